/*
 * Loads a remote image into an ImageView, using an ImageCache hit when there is one and otherwise
 * downloading and decoding it in a LoadImageTask. Before any work, the view is tagged with the
 * requested URL. A bitmap is applied only if the tag still holds that URL, so a recycled view that
 * has since been asked for another image keeps the newer one. The optional listener hears of each
 * image that is set and of each download that fails.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.lanmenex.rfp.android.sdk.R;
import jp.lanmenex.rfp.android.sdk.util.BaseAsyncTask;
import jp.lanmenex.rfp.android.sdk.util.ImageCache;

class ImageLoader {

    private RFPInstreamAdImageLoaderListener listener;

    public void load(ImageView imageView, String urlString){
        lock(imageView, urlString);

        Bitmap imageBitmap = ImageCache.getImage(urlString);
        if (null == imageBitmap) {
            // Clears the previous bitmap so a recycled view does not show the old image while this
            // one downloads.
            imageView.setImageResource(android.R.color.transparent);
            LoadImageTask loadImageTask = new LoadImageTask(imageView);
            loadImageTask.execute(urlString);
        } else if (checkAndSetImageBitmap(imageView, urlString, imageBitmap) && listener != null) {
            // imageViewがlock状態でない場合(他の画像へ移ったなど)は無視
            // 画像読み込み成功時処理
            listener.onAdImageLoaded(urlString);
        }
    }

    public void setListener(RFPInstreamAdImageLoaderListener listener) {
        this.listener = listener;
    }

    /**
     * imageViewとurlStringに対しlockをかける
     * (非同期処理なのと画像のリサイクルがあるので、別のURLがセットされたViewは無視する)
     */
    private void lock(ImageView imageView, String urlString) {
        imageView.setTag(R.string.rfp_instream_ad_image_load_key, urlString);
    }

    /**
     * imageViewのロックがurlStringのままであればimageBitmapをセットする<br>
     */
    private boolean checkAndSetImageBitmap(ImageView imageView, String urlString, Bitmap imageBitmap) {

        // ロック解除されていなければ画像をセットする
        Object tag = imageView.getTag(R.string.rfp_instream_ad_image_load_key);
        // Compared by reference, so this passes only when the tag is the very String object given
        // to lock for this load, as it is in both callers.
        if (urlString != tag) {
            return false;
        }
        imageView.setImageBitmap(imageBitmap);
        return true;
    }

    private class LoadImageTask extends BaseAsyncTask<String, Void, Bitmap> {

        private ImageView imageView;
        private String urlString;

        public LoadImageTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            urlString = params[0];

            InputStream inputStream;
            try {
                inputStream = new URL(urlString).openStream();
                try {
                    // decodeStream returns null for data it cannot decode, which then takes the
                    // same failure path as a download error.
                    return BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // 画像読み込み失敗時イベント
            if (result == null) {
                // Failure is reported even if the view has since been tagged with another URL.
                if (listener != null)
                    listener.onAdImageLoadedFail(urlString, "failed to load image bitmap");
                return;
            }
            // A view retagged in the meantime gets nothing, and the bitmap is neither cached nor
            // reported.
            if (!checkAndSetImageBitmap(imageView, urlString, result)) {
                return;
            }

            // 一度画像をセットすればキャッシュするように
            ImageCache.setImage(urlString, result);

            if (listener != null)
                listener.onAdImageLoaded(urlString);
        }
    }

}
