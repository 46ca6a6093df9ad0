/*
 * Supplies fresh Uri.Builder instances preset with scheme, authority and path for five request
 * endpoints: ad fetch, impression, click, conversion and app configuration. Each method checks DEV
 * to choose between a plain-http development host with a per-endpoint port and a fixed https
 * production host, then sets the path. Callers append query parameters to the returned builder.
 */
package jp.lanmenex.rfp.android.sdk.constants;

import android.net.Uri;

public class RequestUrlConstants {

    /**
     * Read on every builder call, so the endpoint choice follows its current value. When true,
     * each endpoint uses http on DEVHOST with its own port, from 5000 for ads to 5005 for app
     * config.
     */
    private static boolean DEV = false;

    private static String DEVHOST = "172.20.20.10";


    public static Uri.Builder RFPRequestUrlGettingAd() {

        // A new builder is made per call, so query parameters one caller appends never leak into
        // another request.
        Uri.Builder builder = new Uri.Builder();

        if (DEV) {
            builder.scheme("http");
            builder.encodedAuthority(DEVHOST + ":5000");
        } else {
            builder.scheme("https");
            builder.encodedAuthority("ad.adnetwork.example");
        }

        builder.path("/ad");

        return builder;
    }

    public static Uri.Builder RFPRequestUrlMeasureImp() {

        Uri.Builder builder = new Uri.Builder();

        if (DEV) {
            builder.scheme("http");
            builder.encodedAuthority(DEVHOST + ":5002");
        } else {
            builder.scheme("https");
            builder.encodedAuthority("imp.adnetwork.example");
        }

        builder.path("/imp");

        return builder;
    }

    public static Uri.Builder RFPRequestUrlClickEvent() {

        Uri.Builder builder = new Uri.Builder();

        if (DEV) {
            builder.scheme("http");
            builder.encodedAuthority(DEVHOST + ":5003");
        } else {
            builder.scheme("https");
            builder.encodedAuthority("click.adnetwork.example");
        }

        builder.path("/click");

        return builder;
    }

    public static Uri.Builder RFPRequestUrlConversion() {
        Uri.Builder builder = new Uri.Builder();

        if (DEV) {
            builder.scheme("http");
            builder.encodedAuthority(DEVHOST + ":5004");
        } else {
            builder.scheme("https");
            builder.encodedAuthority("conv.adnetwork.example");
        }

        builder.path("/conv");

        return builder;
    }

    public static Uri.Builder RFPRequestURLAppConfInfo() {
        Uri.Builder builder = new Uri.Builder();

        if (DEV) {
            builder.scheme("http");
            builder.encodedAuthority(DEVHOST + ":5005");
        } else {
            builder.scheme("https");
            builder.encodedAuthority("appconf.adnetwork.example");
        }

        builder.path("/appconf");

        return builder;
    }

}
