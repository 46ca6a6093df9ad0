/*
 * Contract for an object that loads ads, reports to an RFPInstreamAdPlacerListener, sends
 * impression and click events, and builds ad views through a registered RFPInstreamAdViewBinder.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.view.View;
import android.view.ViewGroup;

import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

public interface RFPInstreamAdPlacer {
    void loadAd();
    void setAdListener(RFPInstreamAdPlacerListener listener);
    void measureImp(RFPInstreamInfoModel adItem);
    void sendClickEvent(RFPInstreamInfoModel adItem);
    void registerAdViewBinder(RFPInstreamAdViewBinder binder);
    View placeAd(RFPInstreamInfoModel adData, View convertView, ViewGroup parent);
}
