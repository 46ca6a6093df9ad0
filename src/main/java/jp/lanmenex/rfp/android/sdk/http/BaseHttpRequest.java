/*
 * Performs one blocking HTTP GET per execute call and wraps the outcome as a status plus body. A
 * caller fills an HttpRequestItem with the URL and an optional cookie and user agent, and sets the
 * timeout before calling execute. It gets back an HttpResponseItem, or null when any exception
 * occurs. The body is read only for status 200, so toString yields an empty string for every other
 * status.
 */
package jp.lanmenex.rfp.android.sdk.http;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class BaseHttpRequest {

    /**
     * Milliseconds, used for both the connect and the read timeout; HttpRequest sets it as seconds
     * times 1000.
     */
    private int timeout = 10000; // 10sec

    void setTimeout(int timeout) { this.timeout = timeout; }

    HttpResponseItem execute(HttpRequestItem request) {
        HttpURLConnection conn = null;
        BufferedReader br = null;
        try {
            // リクエスト作成
            URL url = new URL(request.requestUrl);
            conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            // Headers are added only for non-empty values, so the default empty cookie and user
            // agent send no header.
            if (!TextUtils.isEmpty(request.cookie)) {
                conn.addRequestProperty("Cookie", request.cookie);
            }
            if (!TextUtils.isEmpty(request.userAgent)) {
                conn.addRequestProperty("User-Agent", request.userAgent);
            }
            conn.connect();

            // コンテントの取得
            int status = conn.getResponseCode();
            // Any status but 200, including other 2xx codes such as 204, returns with null content
            // and no body read.
            if (status != HttpURLConnection.HTTP_OK) {
                return new HttpResponseItem(status, null);
            }
            InputStream in = conn.getInputStream();
            br = new BufferedReader(new InputStreamReader(in), 8*1024);
            StringBuilder contentBuf = new StringBuilder();
            String line;
            // readLine drops line terminators, so a body of two lines "a" and "b" becomes "ab".
            while ((line = br.readLine()) != null) {
                contentBuf.append(line);
            }
            String content = contentBuf.toString();

            return new HttpResponseItem(status, content);
        } catch (Exception e) {
            // Malformed URLs, timeouts and I/O errors all become null, and the finally block still
            // closes the reader and disconnects.
            return null;
        } finally {
            // 破棄
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    // NOP
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    static class HttpRequestItem {
        String requestUrl;
        String cookie = "";
        String userAgent = "";

        HttpRequestItem(String url) {
            this(url, null);
        }
        /**
         * A null or empty cookie leaves the field at its empty default.
         */
        HttpRequestItem(String url, String cookie) {
            this.requestUrl = url;
            if (cookie != null && cookie.length() > 0) {
                this.cookie = cookie;
            }
        }
    }
    static class HttpResponseItem {
        int status;
        String content;

        HttpResponseItem(int status, String content) {
            this.status = status;
            this.content = content;
        }

        boolean ok() { return (status == HttpURLConnection.HTTP_OK); }

        @Override
        @NonNull
        public String toString() {
            return ok() ? content : "";
        }
    }
}
