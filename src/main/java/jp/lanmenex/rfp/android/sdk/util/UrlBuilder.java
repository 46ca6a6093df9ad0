/*
 * Assembles complete request URL strings for ad fetching, impression, click, conversion and
 * app-configuration calls. Each public method takes a fresh base builder from RequestUrlConstants
 * and appends its endpoint-specific query parameters. It then passes the builder through
 * appendCommonParameters, which adds audience, media, device and SDK fields, before building the
 * string. Because parameters are appended in call order, endpoint fields always precede the common
 * ones in the query.
 */
package jp.lanmenex.rfp.android.sdk.util;

import android.content.Context;
import android.net.Uri;

import java.util.Iterator;
import java.util.List;

import jp.lanmenex.rfp.android.sdk.constants.RequestUrlConstants;
import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;

public class UrlBuilder {

    public static String adInstreamUrl(Context context, String adSpotId, int adCount, /* @Nullable */ List<Integer> positions, int sequence) {
        Uri.Builder builder = RequestUrlConstants.RFPRequestUrlGettingAd();

        builder.appendQueryParameter("ad_type", "5");

        builder.appendQueryParameter("adspot_id", adSpotId);
        builder.appendQueryParameter("sequence", String.valueOf(sequence));

        // A count of zero or less leaves the number parameter out of the query entirely.
        if (0 < adCount) {
            builder.appendQueryParameter("number", String.valueOf(adCount));
        }

        // Null omits the parameter, while an empty list still sends positions with an empty value,
        // since join returns "" for it.
        if (positions != null) {
            builder.appendQueryParameter("positions", join(positions, ","));
        }

        builder = appendCommonParameters(context, builder);
        return builder.build().toString();
    }

    public static String adOutstreamUrl(Context context, String adSpotId) {
        Uri.Builder builder = RequestUrlConstants.RFPRequestUrlGettingAd();

        builder.appendQueryParameter("ad_type", "14");
        builder.appendQueryParameter("adspot_id", adSpotId);

        builder = appendCommonParameters(context, builder);
        return builder.build().toString();
    }

    public static String impUrl(Context context, RFPClickURLInfoModel item) {
        Uri.Builder builder = RequestUrlConstants.RFPRequestUrlMeasureImp();

        builder.appendQueryParameter("ad_id", item.ad_id());
        builder.appendQueryParameter("dat", item.dat());
        builder.appendQueryParameter("session_id", item.session_id());

        builder = appendCommonParameters(context, builder);
        return builder.build().toString();
    }

    public static String clickUrl(Context context, RFPClickURLInfoModel item) {
        Uri.Builder builder = RequestUrlConstants.RFPRequestUrlClickEvent();

        builder.appendQueryParameter("ad_id", item.ad_id());
        builder.appendQueryParameter("dat", item.dat());
        // The redirect target travels as an ordinary query value, so Uri.Builder percent-encodes
        // it and its own query string cannot merge into this one.
        builder.appendQueryParameter("redirect_url", item.redirect_url());
        builder.appendQueryParameter("session_id", item.session_id());

        builder = appendCommonParameters(context, builder);
        return builder.build().toString();
    }

    public static String convUrl(Context context, RFPClickURLInfoModel item) {
        Uri.Builder builder = RequestUrlConstants.RFPRequestUrlConversion();

        builder.appendQueryParameter("advertiser_id", item.advertiser_id());
        builder.appendQueryParameter("session_id", item.session_id());

        builder = appendCommonParameters(context, builder);
        return builder.build().toString();
    }

    public static String appconfUrl(Context context) {
        Uri.Builder builder = RequestUrlConstants.RFPRequestURLAppConfInfo();
        // Uses the running app's package name, so the value differs for each host app.
        builder.appendQueryParameter("identifier", context.getPackageName());
        builder = appendCommonParameters(context, builder);
        return builder.build().toString();
    }


    /**
     * Mutates and returns the same builder it receives, so the callers' reassignment changes
     * nothing. Only audience_id is guarded by emptyIfNull, so it is always sent, possibly with an
     * empty value, while the other values are appended as returned.
     */
    private static Uri.Builder appendCommonParameters(Context context, Uri.Builder builder) {
        builder.appendQueryParameter("audience_id", emptyIfNull(UserSetting.audienceId(context)));
        builder.appendQueryParameter("audience_id_type", UserSetting.audienceType(context));
        builder.appendQueryParameter("media_id", UserSetting.mediaId(context));

        builder.appendQueryParameter("os", DeviceInfo.osName());
        builder.appendQueryParameter("os_version", DeviceInfo.osVersion());
        builder.appendQueryParameter("device", DeviceInfo.deviceName());
        builder.appendQueryParameter("language",DeviceInfo.language());
        builder.appendQueryParameter("country",DeviceInfo.country());

        builder.appendQueryParameter("sdk_version", "3.8.1");

        return builder;
    }

    /**
     * Seeding the builder with the first element puts the delimiter only between items: [3] gives
     * "3" and [1, 4, 7] gives "1,4,7". Null or empty input gives "", and a null element is written
     * as "null".
     */
    private static String join(List<Integer> values, String delimiter) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        Iterator<Integer> it = values.iterator();
        StringBuilder sb = new StringBuilder(String.valueOf(it.next()));
        while (it.hasNext()) {
            sb.append(delimiter).append(it.next());
        }
        return sb.toString();
    }

    // Maps null to an empty string; the value itself is passed through unencoded.
    private static String emptyIfNull(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }
}
