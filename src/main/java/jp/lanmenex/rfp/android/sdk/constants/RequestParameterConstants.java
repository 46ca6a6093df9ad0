/*
 * Request parameter names as snake_case strings. REDIRECT_URL, SESSION_ID, AD_ID, ADVERTISER_ID
 * and DAT repeat the same strings defined in ResponseParameterConstants.
 */
package jp.lanmenex.rfp.android.sdk.constants;

public class RequestParameterConstants {
    public static final String SESSION_ID = "session_id";

    public static final String AD_ID = "ad_id";
    public static final String DAT = "dat";
    public static final String AD_TYPE = "ad_type";
    public static final String NUMBER = "number";
    public static final String ADVERTISER_ID = "advertiser_id";

    public static final String REDIRECT_URL = "redirect_url";
    public static final String SEQUENCE ="sequence";

    public static final String POSITIONS = "positions";

    public static final String ADSPOTID = "adspot_id";
    public static final String IDENTIFIER = "identifier";
}
