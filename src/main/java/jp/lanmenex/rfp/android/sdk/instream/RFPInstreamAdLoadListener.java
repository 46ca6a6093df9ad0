/*
 * Callbacks for an ad load's stages: start, finish, main image loaded, ad or image failure with a
 * message, and a click with its redirect URL.
 */
package jp.lanmenex.rfp.android.sdk.instream;

public interface RFPInstreamAdLoadListener {
    void instreamAdLoaderDidStartLoadingAd();
    void instreamAdLoaderDidFinishLoadingAds();
    void instreamAdLoaderDidFinishLoadingMainImage(String url);
    void instreamAdLoaderDidFailToLoadAdError(String errorString);
    void instreamAdLoaderDidFailToLoadImageError(String errorString);
    void instreamAdLoaderDidClick(String redirectUrl);
}
