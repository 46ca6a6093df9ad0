/*
 * Holds the third-party tracking URLs already requested in a static list, locking on it for every
 * lookup, insert and clear; repeated adds keep duplicate entries.
 */
package jp.lanmenex.rfp.android.sdk.http;

import java.util.ArrayList;
import java.util.List;

/**
 * サードパーティのImpが既にリクエストされたかどうかをキャッシュするためのクラスです
 */
public class TpImpTaskInfoCache {

    private static final List<String> cache = new ArrayList<>();

    public static boolean contains(String info) {
        synchronized (cache) {
            return cache.contains(info);
        }
    }

    public static void add(String trackingUrl) {
        synchronized (cache) {
            cache.add(trackingUrl);
        }
    }

    public static void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
