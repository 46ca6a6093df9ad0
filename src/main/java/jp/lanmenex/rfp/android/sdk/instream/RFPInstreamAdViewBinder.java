/*
 * Fills a created ad view with one ad's data; InstreamAdViewBinderImpl implements it.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.view.View;

import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

public interface RFPInstreamAdViewBinder {
    void bindAdData(View view, RFPInstreamInfoModel adData);
}
