/*
 * Sends a third-party impression GET for each tracking URL through HttpRequest and adds each URL
 * that succeeds to TpImpTaskInfoCache.
 */
package jp.lanmenex.rfp.android.sdk.http;

import android.content.Context;
import android.util.Log;

import jp.lanmenex.rfp.android.sdk.RFP;
import jp.lanmenex.rfp.android.sdk.util.BaseAsyncTask;

/**
 * サードパーティ用のimpリクエストを別スレッドでおこなうためのクラスです
 */
public class TpImpTask extends BaseAsyncTask<String, Void, Void> {

    private Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト(必須)
     */
    public TpImpTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... trackingUrls) {
        if (trackingUrls == null || trackingUrls[0] == null) return null;

        HttpRequest httpRequest = new HttpRequest(context);
        for (String url: trackingUrls) {
            try {
                httpRequest.tpImpRequest(context, url);
                // Only a request that did not throw is cached; a failure is logged unless logging
                // is muted, and the loop moves on to the next URL.
                TpImpTaskInfoCache.add(url);
            } catch (HttpRequestException e) {
                if (!RFP.muteLogOutput()) {
                    Log.d("RFP", "Failed to request: "+url, e);
                }
            }
        }

        return null;
    }
}
