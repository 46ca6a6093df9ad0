/*
 * Checked exception that HttpRequest throws when a GET gets no response or a status other than
 * 200.
 */
package jp.lanmenex.rfp.android.sdk.http;

/**
 * RFP HTTPリクエストで発生する例外シリアルクラスです
 */
public class HttpRequestException extends java.lang.Exception {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ
     * @param detailMessage 例外メッセージ
     */
    public HttpRequestException(String detailMessage) {
        super(detailMessage);
    }
}
