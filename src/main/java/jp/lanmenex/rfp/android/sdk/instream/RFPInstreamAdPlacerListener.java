/*
 * InstreamAdViewBinderImpl calls the two image callbacks after each creative load, and
 * RFPInstreamAdEvent.sendClickEvent calls onAdClicked with the redirect URL before opening the
 * click URL.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import java.util.List;

import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

/**
 * Public interface for instream ad loading events.
 */

public interface RFPInstreamAdPlacerListener {
    void onAdsLoaded(List<? extends RFPInstreamInfoModel> ads);
    void onAdMainImageLoaded(String imageUrl);

    void onAdsLoadedFail(String errorString);
    void onAdImageLoadedFail(String url, String errorString);
    void onAdClicked(String redirectUrl);
}
