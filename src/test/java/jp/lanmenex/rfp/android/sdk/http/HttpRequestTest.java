/*
 * Runs HttpRequest against the stub server and throwaway loopback servers. The outstream ad and
 * conversion calls build their URLs from an ad spot id or an ad model. The other calls request
 * exactly the URL they are given. A non-200 status and a refused connection both end in
 * HttpRequestException with different messages. AppConfInfoModel.parseJson needs http_timeout and
 * appconf_retry_interval but fills in a default video cache size.
 */
package jp.lanmenex.rfp.android.sdk.http;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.initRfp;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.requests;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;

import jp.lanmenex.rfp.android.sdk.model.AppConfInfoModel;
import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    /**
     * Prefix for URLs on loopback servers; the port and path are appended per request.
     */
    private static final String LOOPBACK = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":";

    @Test
    public void makesTheDirectRequests() throws Exception {
        Context context = initRfp();
        HttpRequest http = new HttpRequest(context);
        // Returns the raw response body, which is parsed here and again below as instream models.
        String json = http.adOutstreamRequest(context, "spot-9");
        assertEquals(4, new JSONObject(json).getJSONArray("items").length());
        assertEquals(1, requests("/ad?ad_type=14&adspot_id=spot-9&").size());

        InstreamInfoModelImpl ad = InstreamInfoModelImpl.parseJson(json).get(0);
        // The advertiser id set on the parsed ad appears in the conversion query, together with
        // the ad's own session id.
        ad.setAdvertiserId("adv-1");
        http.convRequest(context, ad);
        assertEquals(1, requests("/conv?advertiser_id=adv-1&session_id=s-1001&").size());

        // Cutting the image file from the creative URL leaves the stub server's base URL, so the
        // next three requests land there and are recorded.
        String server = ad.creative_url().replace("/creative.png", "");
        http.videoEventTrackingRequest(context, server + "/video/start");
        http.tpImpRequest(context, server + "/tp/x");
        http.genericRequest(context, server + "/any");
        assertEquals(1, requests("/video/start").size());
        assertEquals(1, requests("/tp/x").size());
        assertEquals(1, requests("/any").size());
    }

    @Test
    public void throwsWhenTheStatusIsNot200OrTheConnectionFails() throws Exception {
        Context context = initRfp();
        HttpServer server = serve(404, "");
        try {
            HttpRequestException e = assertThrows(HttpRequestException.class,
                    () -> new HttpRequest(5).genericRequest(context, LOOPBACK + server.getAddress().getPort() + "/x"));
            assertEquals("HTTP Status Code is 404", e.getMessage());
        } finally {
            server.stop(0);
        }

        // Binding a socket and closing it again gives a port with no listener, so the request gets
        // no response at all.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        HttpRequestException e = assertThrows(HttpRequestException.class,
                () -> new HttpRequest(5).genericRequest(context, LOOPBACK + closedPort + "/x"));
        // With no response there is no status to report, hence this message instead of a status
        // code.
        assertEquals("Null Response", e.getMessage());
    }

    @Test
    public void appConfigNeedsTheTimeoutAndRetryIntervalButNotTheCacheSize() throws Exception {
        assertThrows(JSONException.class, () -> AppConfInfoModel.parseJson("{\"appconf\":{\"appconf_retry_interval\":3}}"));
        assertThrows(JSONException.class, () -> AppConfInfoModel.parseJson("{\"appconf\":{\"http_timeout\":3}}"));
        AppConfInfoModel conf = AppConfInfoModel.parseJson("{\"appconf\":{\"http_timeout\":7,\"appconf_retry_interval\":2}}");
        // http_timeout is read as a double, 7 becoming 7.0.
        assertEquals(7.0, conf.getHttpTimeout(), 0);
        // The cache size is missing from this JSON, so 100 is filled in.
        assertEquals(100, conf.getVideoCacheSize());
    }
}
