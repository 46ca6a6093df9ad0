/*
 * Stores the SDK's identifiers and user agent in one private SharedPreferences file and derives
 * the audience id and type sent with requests. Setters drop empty input, and their writes use
 * apply(), which updates the in-memory values at once and saves to disk in the background.
 * audienceId and audienceType each read the stored advertising id and fall back to the UUID choice
 * in the same way, so the two values stay consistent.
 */
package jp.lanmenex.rfp.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

public class UserSetting {

    private static final String PREFS_NAME = "jp.lanmenex.rfp.android.sdk_preferences.xml";
    private static final String ADVERTISING_ID = "advertising_id";
    private static final String UUID = "uuid";
    /**
     * audienceType returns these codes as decimal strings: "0" when an advertising id is stored,
     * "1" otherwise.
     */
    private static final int AUDIENCE_TYPE_ADID = 0;
    private static final int AUDIENCE_TYPE_UUID = 1;
    private static final String MEDIA_ID = "media_id";
    private static final String USER_AGENT = "user_agent";

    public static String advertisingId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(ADVERTISING_ID, null);
    }

    /**
     * Null or empty input is ignored, so this method cannot clear a stored id. A non-empty value
     * replaces the old one.
     */
    public static void setAdvertisingId(Context context, String advertisingId) {
        if (TextUtils.isEmpty(advertisingId))
            return;

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(ADVERTISING_ID, advertisingId).apply();
    }

    public static String uuId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(UUID, null);
    }

    /**
     * Write-once: once a non-empty UUID is stored, later calls return early, so the first
     * non-empty value is kept.
     */
    public static void setUUId(Context context, String uuId) {
        if (!TextUtils.isEmpty(uuId(context)))
            return;

        if (TextUtils.isEmpty(uuId))
            return;

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(UUID, uuId).apply();
    }

    /**
     * The advertising id wins over the UUID. The chosen value is encoded with the platform default
     * charset, and Base64.DEFAULT output ends with a line break, which becomes part of the result.
     */
    public static String audienceId(Context context) {

        String advertisingId = advertisingId(context);
        if (!TextUtils.isEmpty(advertisingId))
            return Base64.encodeToString(advertisingId.getBytes(), Base64.DEFAULT);

        String uuId = uuId(context);
        if (!TextUtils.isEmpty(uuId))
            return Base64.encodeToString(uuId.getBytes(), Base64.DEFAULT);

        return null;
    }

    /**
     * Type "1" is returned even when no UUID is stored either, so it can come with a null
     * audienceId.
     */
    public static String audienceType(Context context) {

        String advertisingId = advertisingId(context);
        if (!TextUtils.isEmpty(advertisingId))
            return String.valueOf(AUDIENCE_TYPE_ADID);
        else
            return String.valueOf(AUDIENCE_TYPE_UUID);
    }

    public static String mediaId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(MEDIA_ID, null);
    }

    public static void setMediaId(Context context, String mediaId) {
        if (TextUtils.isEmpty(mediaId))
            return;

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(MEDIA_ID, mediaId).apply();
    }

    /**
     * A missing key reads as "", so use isUserAgentStringExist to tell "never set" apart from a
     * stored empty string.
     */
    public static String userAgentString(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(USER_AGENT, "");
    }

    /**
     * Only null is rejected here, unlike the other setters, so an empty string can be stored and
     * then counts as existing.
     */
    public static void setUserAgentString(Context context, String userAgent) {
        if (userAgent == null)
            return;

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(USER_AGENT, userAgent).apply();
    }

    public static boolean isUserAgentStringExist(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.contains(USER_AGENT);
    }
}
