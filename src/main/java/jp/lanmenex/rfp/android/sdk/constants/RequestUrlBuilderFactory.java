/*
 * Abstracts where each endpoint's Uri.Builder comes from; the production implementation returns a
 * new builder on every call.
 */
package jp.lanmenex.rfp.android.sdk.constants;

import android.net.Uri;

public interface RequestUrlBuilderFactory {
    Uri.Builder createGettingAdUrlBuilder();
    Uri.Builder createMeasureImpressionUrlBuilder();
    Uri.Builder createSendingClickEventUrlBuilder();
    Uri.Builder createSendingConversionUrlBuilder();
    Uri.Builder createGettingAppConfInfoUrlBuilder();
}
