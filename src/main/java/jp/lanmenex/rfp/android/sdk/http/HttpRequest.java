package jp.lanmenex.rfp.android.sdk.http;

import android.content.Context;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.lanmenex.rfp.android.sdk.RFP;
import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;
import jp.lanmenex.rfp.android.sdk.util.CustomLogger;
import jp.lanmenex.rfp.android.sdk.util.UrlGenerator;

/**
 * RFP HTTPリクエストをおこなうためのラッパクラスです
 */
public class HttpRequest extends BaseHttpRequest {

    public HttpRequest(Context context) {
        // The configured interval is in seconds and is converted here to the milliseconds
        // BaseHttpRequest expects.
        setTimeout(RFP.getHttpRequestTimeoutInterval(context)*1000);
    }
    public HttpRequest(int timeoutSec) {
        // The value is in seconds; for example 5 becomes a 5000 ms connect and read timeout.
        setTimeout(timeoutSec*1000);
    }

    /**
     * インストリーム広告のリクエストをおこないます
     *
     * @param context 必須、コンテキスト
     * @param adSpotId 必須、広告枠ID
     * @param count 必須、インリード枠に表示させる広告枠の総数
     * @param positions 必須、インリード枠に表示させる広告のポジション
     * @param sequence 必須、一回あたり取得するインストリーム広告のリクエスト回数
     * @return インストリーム広告情報(JSON形式の文字列)
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public String adInstreamRequest(Context context, String adSpotId, int count, List<Integer> positions, int sequence)
        throws HttpRequestException {
        String requestUrl = UrlGenerator.adInstreamUrl(context, adSpotId, count, positions, sequence);
        return this.requestHttpGet(context, requestUrl);
    }

    /**
     * アウトストリーム広告のリクエストをおこないます
     *
     * @param context コンテキスト(必須)
     * @param adSpotId 広告枠ID(必須)
     * @return アウトストリーム広告情報(JSON形式の文字列)
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public String adOutstreamRequest(Context context, String adSpotId) throws HttpRequestException {
        String requestUrl = UrlGenerator.adOutstreamUrl(context, adSpotId);
        return this.requestHttpGet(context, requestUrl);
    }

    /**
     * 広告のimpリクエストをおこないます
     *
     * @param context コンテキスト(必須)
     * @param rfpClickUrlInfo 広告画像に関する情報をもつオブジェクト(必須)
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public void impRequest(Context context, RFPClickURLInfoModel rfpClickUrlInfo)
        throws HttpRequestException {
        String requestUrl = UrlGenerator.impUrl(context, rfpClickUrlInfo);
        // The body is discarded; only success or failure matters for tracking calls.
        this.requestHttpGet(context, requestUrl);
    }

    /**
     * 広告のclickリクエストをおこないます
     *
     * @param context コンテキスト(必須)
     * @param rfpClickUrlInfo 広告画像に関する情報をもつオブジェクト(必須)
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public void clickRequest(Context context, RFPClickURLInfoModel rfpClickUrlInfo)
        throws HttpRequestException {
        String requestUrl = UrlGenerator.clickUrl(context, rfpClickUrlInfo);
        this.requestHttpGet(context, requestUrl);
    }

    /**
     * 広告のconvリクエストをおこないます
     *
     * @param context コンテキスト(必須)
     * @param rfpClickUrlInfo 広告画像に関する情報をもつオブジェクト(必須)
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public void convRequest(Context context, RFPClickURLInfoModel rfpClickUrlInfo)
        throws HttpRequestException {
        String requestUrl = UrlGenerator.convUrl(context, rfpClickUrlInfo);
        this.requestHttpGet(context, requestUrl);
    }

    /**
     * アプリ設定のリクエストをおこないます
     *
     * @param context コンテキスト(必須)
     * @return アプリ設定情報
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public String appconfRequest(Context context) throws HttpRequestException {
        String requestUrl = UrlGenerator.appconfUrl(context);
        // Passes false so fetching the app config waits at most one second for the User-Agent
        // instead of blocking on it.
        return this.requestHttpGet(context, requestUrl, false);
    }

    /**
     * サードパーティのimpリクエストをおこないます
     *
     * @param context コンテキスト(必須)
     * @param trackingUrl サードパーティImpトラッキングURL
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public void tpImpRequest(Context context, String trackingUrl) throws HttpRequestException {
        genericRequest(context, trackingUrl);
    }

    /**
     * インストリーム動画の再生イベントトラッキングコールをおこないます
     *
     * @param context コンテキスト(必須)
     * @param trackingUrl トラッキングURL
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public void videoEventTrackingRequest(Context context, String trackingUrl) throws HttpRequestException {
        genericRequest(context, trackingUrl);
    }

    /**
     * 汎用のGETリクエストをおこないます
     *
     * @param context コンテキスト(必須)
     * @param url request URL
     * @throws HttpRequestException リクエストに失敗した場合
     */
    public void genericRequest(Context context, String url) throws HttpRequestException {
        this.requestHttpGet(context, url);
    }

    // HTTPのGETリクエストをおこない、コンテントをString形式で返す
    // isUAEnforcedをtrueとしてリクエストする
    private String requestHttpGet(Context context, String requestUrl) throws HttpRequestException {
        // Every caller except appconfRequest goes through here and waits for the User-Agent
        // without a limit.
        return requestHttpGet(context, requestUrl, true);
    }

    // HTTPのGETリクエストをおこない、コンテントをString形式で返す
    // isUAEnforcedがtrueの場合、User-Agent取得時の待ちやタイムアウトの判定にこだわらない
    private String requestHttpGet(Context context, String requestUrl, boolean isUAEnforced) throws HttpRequestException {
        CustomLogger.d("requestUrl=" + requestUrl);
        HttpRequestItem request = new HttpRequestItem(requestUrl);
        if (isUAEnforced) {
            request.userAgent = RFP.getUserAgentString(context);
        } else { // 待ち時間をmaxedでも1sec
            // The User-Agent lookup may return empty after the wait; execute then omits the header
            // rather than failing.
            request.userAgent = RFP.getUserAgentString(context, 1L, TimeUnit.SECONDS);
        }
        HttpResponseItem response = execute(request);
        // Null means execute caught an exception, such as a timeout, a bad URL or a connection
        // error.
        if (response == null) {
            throw new HttpRequestException("Null Response");
        } else if (!response.ok()) {
            // Any status other than 200 is reported as a failure, including 204 and 3xx responses.
            throw new HttpRequestException("HTTP Status Code is " + response.status);
        }

        return response.toString();
    }
}
