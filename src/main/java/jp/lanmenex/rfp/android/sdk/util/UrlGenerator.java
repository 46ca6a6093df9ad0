/*
 * Builds the request URLs for fetching ads, reporting impressions, clicks and conversions, and
 * loading app configuration. Each public static method hands off to a shared instance. That
 * instance takes a base Uri.Builder from its factory and appends the parameters for that endpoint.
 * appendCommonParameters then adds identity and device parameters read from UserSetting and
 * DeviceInfo, and the builder is turned into a string. Because of this order, the common
 * parameters always come after the endpoint-specific ones in the query.
 */
package jp.lanmenex.rfp.android.sdk.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import jp.lanmenex.rfp.android.sdk.constants.RequestUrlBuilderFactory;
import jp.lanmenex.rfp.android.sdk.constants.RequestUrlBuilderFactoryProduction;
import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;

public class UrlGenerator {
    /**
     * All static methods go through this instance, which starts with the production factory;
     * setInstance swaps it for every later call.
     */
    private static UrlGenerator instance = new UrlGenerator();

    private final RequestUrlBuilderFactory urlBuilderFactory;

    public UrlGenerator() {
        this.urlBuilderFactory = new RequestUrlBuilderFactoryProduction();
    }

    /**
     * Pair this constructor with setInstance to make every static method build its URLs from
     * another factory's base URLs.
     */
    public UrlGenerator(RequestUrlBuilderFactory factory) {
        this.urlBuilderFactory = factory;
    }

    public static void setInstance(final UrlGenerator generator) {
        instance = generator;
    }

    public static String adInstreamUrl(Context context, String adSpotId, int adCount, List<Integer> positions, int sequence) {
        return instance.adInstreamUrlImpl(context, adSpotId, adCount, positions, sequence);
    }

    /**
     * Parameters are appended in a fixed order, and optional ones are left out entirely rather
     * than sent empty.
     */
    private String adInstreamUrlImpl(Context context, String adSpotId, int adCount, List<Integer> positions, int sequence) {
        Uri.Builder builder = urlBuilderFactory.createGettingAdUrlBuilder();

        builder.appendQueryParameter("ad_type", "5");

        builder.appendQueryParameter("adspot_id", adSpotId);

        builder.appendQueryParameter("sequence", String.valueOf(sequence));

        // Only a positive count is sent, so an adCount of 0 or -1 leaves out "number" altogether,
        // while 3 adds "number=3".
        if (0 < adCount) {
            builder.appendQueryParameter("number", String.valueOf(adCount));
        }

        // A null list leaves out "positions", and [1, 4, 7] becomes "1,4,7". An empty list still
        // adds the key with an empty value.
        if (positions != null) {
            builder.appendQueryParameter("positions", TextUtils.join(",", positions));
        }

        builder = appendCommonParameters(context, builder);

        return builder.build().toString();
    }

    public static String adOutstreamUrl(Context context, String adSpotId) {
        return instance.adOutstreamUrlImpl(context, adSpotId);
    }

    private String adOutstreamUrlImpl(Context context, String adSpotId) {
        Uri.Builder builder = urlBuilderFactory.createGettingAdUrlBuilder();

        builder.appendQueryParameter("ad_type", "14");

        builder.appendQueryParameter("adspot_id", adSpotId);

        builder = appendCommonParameters(context, builder);

        return builder.build().toString();
    }

    public static String impUrl(Context context, RFPClickURLInfoModel item) {
        return instance.impUrlImpl(context, item);
    }

    /**
     * The item must be non-null, since its fields are read directly. The URL carries no ad-type or
     * spot parameters, only the item's identifiers plus the common set.
     */
    private String impUrlImpl(Context context, RFPClickURLInfoModel item) {
        Uri.Builder builder = urlBuilderFactory.createMeasureImpressionUrlBuilder();

        builder.appendQueryParameter("ad_id", item.ad_id());

        builder.appendQueryParameter("dat", item.dat());

        builder.appendQueryParameter("session_id", item.session_id());

        builder = appendCommonParameters(context, builder);

        return builder.build().toString();
    }

    public static String clickUrl(Context context, RFPClickURLInfoModel item) {
        return instance.clickUrlImpl(context, item);
    }

    private String clickUrlImpl(Context context, RFPClickURLInfoModel item) {
        Uri.Builder builder = urlBuilderFactory.createSendingClickEventUrlBuilder();

        builder.appendQueryParameter("ad_id", item.ad_id());

        builder.appendQueryParameter("dat", item.dat());

        // Uri.Builder encodes the value, so any "?" or "&" inside the redirect URL stays part of
        // this one parameter instead of splitting the outer query.
        builder.appendQueryParameter("redirect_url", item.redirect_url());

        builder.appendQueryParameter("session_id", item.session_id());

        builder = appendCommonParameters(context, builder);

        return builder.build().toString();
    }

    public static String convUrl(Context context, RFPClickURLInfoModel item) {
        return instance.convUrlImpl(context, item);
    }

    private String convUrlImpl(Context context, RFPClickURLInfoModel item) {
        Uri.Builder builder = urlBuilderFactory.createSendingConversionUrlBuilder();

        builder.appendQueryParameter("advertiser_id", item.advertiser_id());

        builder.appendQueryParameter("session_id", item.session_id());

        builder = appendCommonParameters(context, builder);

        return builder.build().toString();
    }

    public static String appconfUrl(Context context) {
        return instance.appconfUrlImpl(context);
    }

    private String appconfUrlImpl(Context context) {
        Uri.Builder builder = urlBuilderFactory.createGettingAppConfInfoUrlBuilder();

        // The app is identified by its package name from the Context, not by any stored setting.
        builder.appendQueryParameter("identifier", context.getPackageName());

        builder = appendCommonParameters(context, builder);

        return builder.build().toString();
    }

    /**
     * The builder passed in is changed in place and also returned, so reassigning it in the
     * callers is not required.
     */
    private static Uri.Builder appendCommonParameters(Context context, Uri.Builder builder) {
        // audienceId returns null when no identifier is stored. Here that becomes an empty value,
        // so the "audience_id" key is always present.
        builder.appendQueryParameter("audience_id", emptyIfNull(UserSetting.audienceId(context)));

        builder.appendQueryParameter("audience_id_type", UserSetting.audienceType(context));

        builder.appendQueryParameter("media_id", UserSetting.mediaId(context));

        builder.appendQueryParameter("os", DeviceInfo.osName());

        builder.appendQueryParameter("os_version", DeviceInfo.osVersion());

        builder.appendQueryParameter("device", DeviceInfo.deviceName());

        builder.appendQueryParameter("language", DeviceInfo.language());

        builder.appendQueryParameter("country", DeviceInfo.country());

        // The SDK version is a literal here, so it only changes when this line is edited.
        builder.appendQueryParameter("sdk_version", "3.8.3");

        return builder;
    }

    // send empty string where audienceId is null
    private static String emptyIfNull(String source) {
        if (source == null) {
            return "";
        }
        return source;
    }
}
