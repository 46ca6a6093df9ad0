/*
 * Sends ad impression and click events. measureImp sends an impression for a model not yet in
 * ImpTaskInfoCache, plus each third-party impression URL not yet in TpImpTaskInfoCache;
 * sendClickEvent notifies an optional listener and then opens the generated click URL with a view
 * intent. Both return at once on a null item and need an item that is also an
 * RFPClickURLInfoModel.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import jp.lanmenex.rfp.android.sdk.http.ImpTask;
import jp.lanmenex.rfp.android.sdk.http.ImpTaskInfoCache;
import jp.lanmenex.rfp.android.sdk.http.TpImpTask;
import jp.lanmenex.rfp.android.sdk.http.TpImpTaskInfoCache;
import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;
import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;
import jp.lanmenex.rfp.android.sdk.util.UrlGenerator;

public class RFPInstreamAdEvent {
    public static void measureImp(Context context, RFPInstreamInfoModel item) {
        if (null == item) {
            return;
        }
        RFPClickURLInfoModel clickUrlInfoModel = (RFPClickURLInfoModel) item;
        // A cached model skips its third-party beacons too, not only its own impression.
        if (ImpTaskInfoCache.contains(clickUrlInfoModel)) {
            return;
        }

        // send imp
        new ImpTask(context).execute(clickUrlInfoModel);

        // send tp imp beacon
        String impUrls[] = clickUrlInfoModel.tp_imp_urls();
        if (null != impUrls && impUrls.length > 0) {
            for (String impUrl : impUrls) {
                if (TpImpTaskInfoCache.contains(impUrl)) {
                    continue;
                }
                new TpImpTask(context).execute(impUrl);
            }
        }
    }

    public static void sendClickEvent(Context context, RFPInstreamInfoModel item) {
        sendClickEvent(context, item, null);
    }

    public static void sendClickEvent(Context context, RFPInstreamInfoModel item, RFPInstreamAdPlacerListener listener) {
        if (null == item) {
            return;
        }

        RFPClickURLInfoModel clickUrlInfoModel = (RFPClickURLInfoModel) item;

        if (null != listener) {
            // Called before the activity starts, so it fires even when nothing can open the URL.
            listener.onAdClicked(clickUrlInfoModel.redirect_url());
        }

        String clickUrl = UrlGenerator.clickUrl(context, clickUrlInfoModel);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        // Starting an activity from a context that is not an activity needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The failure is only logged; neither caller nor listener hears of it.
            e.printStackTrace();
        }
    }
}
