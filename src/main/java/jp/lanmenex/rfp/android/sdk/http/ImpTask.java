/*
 * Sends an impression request for each given ad info model through HttpRequest and records each
 * one that succeeds in ImpTaskInfoCache.
 */
package jp.lanmenex.rfp.android.sdk.http;

import android.content.Context;

import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;
import jp.lanmenex.rfp.android.sdk.util.BaseAsyncTask;

/**
 * 広告のimpリクエストを別スレッドでおこなうためのクラスです
 */
public class ImpTask extends BaseAsyncTask<RFPClickURLInfoModel, Void, Void> {

    private Context context;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public ImpTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(RFPClickURLInfoModel... rfpClickUrlInfoModels) {
        // A null array or a null first element stops the whole run before any request is made.
        if (rfpClickUrlInfoModels == null || rfpClickUrlInfoModels[0] == null) return null;

        HttpRequest httpRequest = new HttpRequest(context);
        for (RFPClickURLInfoModel r: rfpClickUrlInfoModels) {
            try {
                httpRequest.impRequest(context, r);
                // Reached only when impRequest did not throw, so failed impressions stay out of
                // the cache and the loop moves on to the next model.
                ImpTaskInfoCache.setInfo(r);
            } catch (HttpRequestException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
