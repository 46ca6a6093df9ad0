package jp.lanmenex.rfp.stub;

import android.net.Uri;

import java.net.InetAddress;

import jp.lanmenex.rfp.android.sdk.constants.RequestUrlBuilderFactory;

/**
 * Part of the stand-in for the ad network: points every SDK endpoint at StubAdServer on this
 * machine's loopback address, over http. Install it before RFP.init:
 * {@code UrlGenerator.setInstance(new UrlGenerator(new StubRequestUrlBuilderFactory(port)))}.
 */
public class StubRequestUrlBuilderFactory implements RequestUrlBuilderFactory {
    private final String authority;

    public StubRequestUrlBuilderFactory(int port) {
        authority = InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    private Uri.Builder builder(String path) {
        return new Uri.Builder().scheme("http").encodedAuthority(authority).path(path);
    }

    @Override
    public Uri.Builder createGettingAdUrlBuilder() {
        return builder("/ad");
    }

    @Override
    public Uri.Builder createMeasureImpressionUrlBuilder() {
        return builder("/imp");
    }

    @Override
    public Uri.Builder createSendingClickEventUrlBuilder() {
        return builder("/click");
    }

    @Override
    public Uri.Builder createSendingConversionUrlBuilder() {
        return builder("/conv");
    }

    @Override
    public Uri.Builder createGettingAppConfInfoUrlBuilder() {
        return builder("/appconf");
    }
}
