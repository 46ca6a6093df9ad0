package jp.lanmenex.rfp.android.sdk.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of downloaded ad images by URL, bounded to an eighth of the app's heap; the
 * least recently used images are dropped first.
 */
public class ImageCache {
  /**
   * maxMemory is a long, so the min keeps the limit inside an int on a very large heap. The limit
   * is in bytes, so sizeOf must also count bytes.
   */
  private static final LruCache<String, Bitmap> cache =
      new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
          return bitmap.getByteCount();
        }
      };

  public static Bitmap getImage(String url) {
    return cache.get(url);
  }

  public static void setImage(String url, Bitmap bitmap) {
    cache.put(url, bitmap);
  }
}
