/*
 * Reports whether an image at a URL loaded; failures carry an error message.
 */
package jp.lanmenex.rfp.android.sdk.instream;

interface RFPInstreamAdImageLoaderListener {
    void onAdImageLoadedFail(String url, String errorString);
    void onAdImageLoaded(String url);
}
