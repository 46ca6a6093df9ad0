/*
 * Builds the production endpoint URLs. Each method creates a new Uri.Builder with the https
 * scheme, a fixed host and a one-segment path, then returns it unbuilt, so callers can append
 * query parameters before calling build.
 */
package jp.lanmenex.rfp.android.sdk.constants;

import android.net.Uri;

public class RequestUrlBuilderFactoryProduction  implements RequestUrlBuilderFactory {
    @Override
    public Uri.Builder createGettingAdUrlBuilder() {
        Uri.Builder builder = new Uri.Builder();
        // encodedAuthority takes the host as given, without percent-encoding, so it must already
        // be a valid authority; path, by contrast, encodes its argument apart from slashes.
        builder.scheme("https")
                .encodedAuthority("ads.sample-network.example")
                .path("/ad");
        return builder;
    }

    @Override
    public Uri.Builder createMeasureImpressionUrlBuilder() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority("impressions.sample-network.example")
                .path("/imp");
        return builder;
    }

    @Override
    public Uri.Builder createSendingClickEventUrlBuilder() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority("clicks.sample-network.example")
                .path("/click");
        return builder;
    }

    @Override
    public Uri.Builder createSendingConversionUrlBuilder() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority("conversions.sample-network.example")
                .path("/conv");

        return builder;
    }

    @Override
    public Uri.Builder createGettingAppConfInfoUrlBuilder() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .encodedAuthority("config.sample-network.example")
                .path("/appconf");

        return builder;
    }
}
