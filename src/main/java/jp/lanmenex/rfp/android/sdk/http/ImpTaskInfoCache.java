/*
 * Keeps a static record of which ad impressions were already sent, keyed by ad id and session id,
 * and locks on the shared list for every access.
 */
package jp.lanmenex.rfp.android.sdk.http;

import java.util.ArrayList;
import java.util.List;

import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;

/**
 * 広告のImpが既にリクエストされたかどうかをキャッシュするためのクラスです
 */
public class ImpTaskInfoCache {

    /**
     * A list, so lookups are linear and the same key can be stored more than once.
     */
    private static final List<String> cache = new ArrayList<>();

    public static boolean contains(RFPClickURLInfoModel info) {
        synchronized (cache) {
            return cache.contains(getCustomIdentifier(info));
        }
    }

    /**
     * Each element is checked under its own lock, so the result is not one atomic snapshot.
     */
    static List<RFPClickURLInfoModel> getListNotContained(List<RFPClickURLInfoModel> info) {
        List<RFPClickURLInfoModel> ret = new ArrayList<>();
        for (RFPClickURLInfoModel i: info) {
            if (!contains(i)) { ret.add(i); }
        }

        return ret;
    }

    public static void clear() {
        synchronized (cache) {
            cache.clear();
        }
    }

    static void setInfo(RFPClickURLInfoModel info) {
        synchronized (cache) {
            cache.add(getCustomIdentifier(info));
        }
    }

    /**
     * Ad id 12 with session s1 gives the key "12:s1".
     */
    private static String getCustomIdentifier(RFPClickURLInfoModel info) {
        return info.ad_id() + ":" + info.session_id();
    }
}
