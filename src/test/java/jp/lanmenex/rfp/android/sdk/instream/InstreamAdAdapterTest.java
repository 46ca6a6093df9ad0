/*
 * Drives RFPInstreamAdAdapter, created by RFP.createInstreamAdAdapter over six rows, and records
 * each listener callback as a string in calls, so tests can wait for events and check their order.
 * Tests cover ads placed from the stub server's response with their impression, third-party
 * tracking and click intent; a web-format response shown in AdWebView with its taps passed on; and
 * the error text of each load failure. setUp brings RFP up against the stub server, and some tests
 * point the SDK at a loopback server of their own.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.await;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.initRfp;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.pointAt;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.requests;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import jp.lanmenex.rfp.android.sdk.R;
import jp.lanmenex.rfp.android.sdk.RFP;
import jp.lanmenex.rfp.android.sdk.model.AppConfInfoModel;
import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstreamAdAdapterTest {
    private Context context;
    /**
     * Entries are "start", "finish", or an event prefix followed by a URL or error text, such as
     * "fail No ads".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = initRfp();
    }

    @Test
    public void placesTheServedAdsInTheListAndTracksThem() throws Exception {
        final RFPInstreamAdAdapter<ArrayAdapter<String>> adapter = load("spot-3");
        await(() -> calls.contains("finish"));
        // The start event must come before everything else, the finish event included.
        assertEquals("start", calls.get(0));
        // One ad request for the spot, with sequence 0.
        assertEquals(1, requests("/ad?ad_type=5&adspot_id=spot-3&sequence=0&").size());

        // Six rows with the ads served at 2 and 5; those at 9 and 14 lie beyond the list.
        assertEquals(8, adapter.getCount());
        // The ad at 2 pushes original row r2 down to position 3.
        assertEquals("r2", adapter.getItem(3));
        // The ad at 5 and the row after it report different view types.
        assertEquals(0, adapter.getItemViewType(5));
        assertEquals(1, adapter.getItemViewType(6));
        InstreamInfoModelImpl item = (InstreamInfoModelImpl) adapter.getItem(2);
        // The ad view's text fields come from the first served ad.
        View ad = adapter.getView(2, null, new ListView(context));
        assertEquals("Fresh coffee, delivered", text(ad, R.id.rfp_instream_advertiser_name));
        assertEquals("Beans roasted this week, at your door.", text(ad, R.id.rfp_instream_ad_text));
        assertEquals("Sponsored by Roastery", text(ad, R.id.rfp_instream_ad_sponsored));

        // Loading the image is reported with the creative URL, and only after that is a bitmap
        // drawable in the ImageView.
        await(() -> calls.contains("image " + item.creative_url()));
        assertTrue(((ImageView) ad.findViewById(R.id.rfp_instream_ad_image)).getDrawable() instanceof BitmapDrawable);
        // Impressions go out asynchronously: one /imp with the ad id, dat and session id, and two
        // third-party tracking requests for ad 1001.
        await(() -> requests("/imp?ad_id=1001&dat=d1001&session_id=s-1001&").size() == 1
                && requests("/tp/1001/").size() == 2);

        // A click reports the redirect URL to the listener and starts an ACTION_VIEW intent to a
        // /click path carrying that URL as redirect_url.
        ad.performClick();
        assertTrue(calls.contains("click " + item.redirect_url()));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("/click", intent.getData().getPath());
        assertEquals(item.redirect_url(), intent.getData().getQueryParameter("redirect_url"));
    }

    @Test
    public void showsTheWebFormatInAdWebViewAndPassesItsTapsOn() throws Exception {
        // One html item at position 1, so adapter position 1 is the ad.
        HttpServer server = serve(200, "{\"visual_format\":6,\"items\":[{\"ad_id\":\"w1\",\"session_id\":\"sw\","
                + "\"html\":\"<b>Hello</b>\",\"width\":300,\"height\":50,\"position\":1,"
                + "\"displayed_advertiser\":\"PR\",\"redirect_url\":\"https://landing.test/w1\"}]}");
        pointAt(server.getAddress().getPort());
        try {
            RFPInstreamAdAdapter<ArrayAdapter<String>> adapter = load("spot-web");
            await(() -> calls.contains("finish"));
            View ad = adapter.getView(1, null, new ListView(context));
            // The view built is the web view frame, not the image and text layout.
            assertEquals(R.id.rfp_instream_ad_webview_frame, ad.getId());
            AdWebView web = ad.findViewById(R.id.rfp_instream_ad_webview);
            assertEquals("<b>Hello</b>", shadowOf(web).getLastLoadData().data);
            assertEquals("PR", text(ad, R.id.rfp_instream_ad_sponsored));

            // A synthetic ACTION_UP at (1, 1) counts as a tap and reports the item's redirect URL.
            web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            assertTrue(calls.contains("click https://landing.test/w1"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void reportsEachLoadFailureToTheListener() throws Exception {
        // A truncated JSON body, a 500 status and an empty 200 body each give their own error
        // text.
        assertEquals("Malformed ad response", failureFrom(200, "{\"items\":"));
        assertEquals("HTTP Status Code is 500", failureFrom(500, ""));
        assertEquals("No ads", failureFrom(200, ""));

        // An app config that never arrives.
        ReflectionHelpers.setStaticField(RFP.class, "sFutureAppConf", new FutureTask<AppConfInfoModel>(() -> null));
        // calls is cleared after the future is swapped in, so only this load's events count.
        calls.clear();
        load("spot-x");
        await(() -> calls.contains("fail Failed to init RFP."));
    }

    /**
     * Serves one fixed status and body, loads, and waits for exactly two events, start and then
     * the failure; returns the failure text without its "fail " prefix.
     */
    private String failureFrom(int status, String body) throws Exception {
        HttpServer server = serve(status, body);
        pointAt(server.getAddress().getPort());
        calls.clear();
        try {
            load("spot-x");
            await(() -> calls.size() == 2);
            return calls.get(1).substring("fail ".length());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Each call builds fresh rows and sets the listener before loadAd, so the start event is
     * recorded too.
     */
    private RFPInstreamAdAdapter<ArrayAdapter<String>> load(String adSpotId) {
        ArrayAdapter<String> rows = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                new String[] {"r0", "r1", "r2", "r3", "r4", "r5"});
        RFPInstreamAdAdapter<ArrayAdapter<String>> adapter = RFP.createInstreamAdAdapter(context, rows, adSpotId);
        adapter.setAdListener(new RFPInstreamAdLoadListener() {
            public void instreamAdLoaderDidStartLoadingAd() { calls.add("start"); }
            public void instreamAdLoaderDidFinishLoadingAds() { calls.add("finish"); }
            public void instreamAdLoaderDidFinishLoadingMainImage(String url) { calls.add("image " + url); }
            public void instreamAdLoaderDidFailToLoadAdError(String error) { calls.add("fail " + error); }
            public void instreamAdLoaderDidFailToLoadImageError(String error) { calls.add("image failed " + error); }
            public void instreamAdLoaderDidClick(String redirectUrl) { calls.add("click " + redirectUrl); }
        });
        adapter.loadAd();
        return adapter;
    }

    /**
     * Shared with InstreamAdPlacerTest to read a TextView inside a built ad view.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
