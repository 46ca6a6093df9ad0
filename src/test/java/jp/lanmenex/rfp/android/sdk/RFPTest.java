/*
 * Checks RFP's static setup under Robolectric against the stub ad server or a loopback server made
 * for one test. init stores the media id and asks /appconf, and a second init ends a slow failing
 * fetch without a retry. isReadyForAdRequest throws with no media id and otherwise starts init
 * itself. Settings made by the app override the config, and muting silences CustomLogger. Tests
 * that change RFP's private static fields with ReflectionHelpers set the ones they depend on
 * first, and theAppsSettingsWinOverTheServerConfig also puts its two back to null in finally.
 */
package jp.lanmenex.rfp.android.sdk;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.answer;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.await;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.initRfp;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.pointAt;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.requests;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.serve;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import jp.lanmenex.rfp.android.sdk.util.CustomLogger;
import jp.lanmenex.rfp.android.sdk.util.UserSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RFPTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initStoresTheIdsAndFetchesTheAppConfig() throws Exception {
        pointAt(stub().port());
        // Clearing the recorded requests makes the first /appconf entry found below the one this
        // init sent.
        stub().requests().clear();
        RFP.init(context, "media-start");
        // Both conditions are filled in off the test thread, so the test polls until the config is
        // ready and a UUID has been stored.
        await(() -> RFP.isReadyForAdRequest(context) && UserSetting.uuId(context) != null);

        assertEquals("media-start", UserSetting.mediaId(context));
        // No Play services here: the audience id is the UUID.
        assertEquals("1", UserSetting.audienceType(context));
        assertFalse(RFP.getUserAgentString(context).isEmpty());
        // The config request path carries the package name as identifier, and its query carries
        // the media id given to init.
        String appconf = requests("/appconf?identifier=" + context.getPackageName()).get(0);
        assertTrue(appconf.contains("media_id=media-start"));
    }

    @Test
    public void aSecondInitEndsTheFailingConfigFetchThatItCancels() throws Exception {
        final byte[] appconf = Files.readAllBytes(Paths.get("stubs/appconf.json"));
        final AtomicInteger asked = new AtomicInteger();
        // The first fetch fails slowly, so the second init interrupts it during its request.
        HttpServer server = serve(exchange -> {
            // asked counts requests: only the first waits 500 ms and gets a 500 with no body, and
            // later ones get the real config at once.
            boolean first = asked.incrementAndGet() == 1;
            try {
                Thread.sleep(first ? 500 : 0);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            answer(exchange, first ? 500 : 200, first ? new byte[0] : appconf);
        });
        try {
            pointAt(server.getAddress().getPort());
            RFP.init(context, "media-again");
            // The second init starts only once the first request is at the server, so it meets the
            // first fetch still in progress.
            await(() -> asked.get() == 1);
            RFP.init(context, "media-again");
            await(() -> RFP.isReadyForAdRequest(context));
            // A cancelled fetch that went on would ask again 3 s after its failure.
            Thread.sleep(4000);
            // Exactly two requests, the first failed one and the second init's, mean the fetch
            // that was ended never asked again.
            assertEquals(2, asked.get());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void isReadyForAdRequestNeedsAMediaIdAndThenStartsInitOnItsOwn() throws Exception {
        pointAt(stub().port());
        // With both futures null RFP counts as never initialized, which makes the call below
        // throw.
        ReflectionHelpers.setStaticField(RFP.class, "sFutureAppConf", null);
        ReflectionHelpers.setStaticField(RFP.class, "sFutureUserAgentString", null);
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> RFP.isReadyForAdRequest(context));
        assertEquals("RFP not initialized.", e.getMessage());

        // Once a media id is stored, the first check returns false but starts init, and a later
        // check turns true without any init call.
        UserSetting.setMediaId(context, "media-kept");
        assertFalse(RFP.isReadyForAdRequest(context));
        await(() -> RFP.isReadyForAdRequest(context));
    }

    @Test
    public void theAppsSettingsWinOverTheServerConfig() throws Exception {
        initRfp();
        // Nulling the app-set values makes the getters fall back to the values from the served
        // config.
        ReflectionHelpers.setStaticField(RFP.class, "httpRequestTimeoutInterval", null);
        ReflectionHelpers.setStaticField(RFP.class, "videoCacheSize", null);
        try {
            // stubs/appconf.json
            assertEquals(30, RFP.getHttpRequestTimeoutInterval(context));
            assertEquals(50, RFP.getVideoCacheSize(context));

            RFP.setHttpRequestTimeoutInterval(500);
            // 500 is above the upper bound, so the getter returns 240.
            assertEquals(240, RFP.getHttpRequestTimeoutInterval(context));
            // Zero is accepted for both settings; the rejected negatives below leave 5 and 0 in
            // place.
            RFP.setHttpRequestTimeoutInterval(5);
            RFP.setVideoCacheSize(0);
            assertThrows(IllegalArgumentException.class, () -> RFP.setHttpRequestTimeoutInterval(-1));
            assertThrows(IllegalArgumentException.class, () -> RFP.setVideoCacheSize(-1));
            assertEquals(5, RFP.getHttpRequestTimeoutInterval(context));
            assertEquals(0, RFP.getVideoCacheSize(context));
        } finally {
            ReflectionHelpers.setStaticField(RFP.class, "httpRequestTimeoutInterval", null);
            ReflectionHelpers.setStaticField(RFP.class, "videoCacheSize", null);
        }
    }

    @Test
    public void muteLogOutputSilencesTheLogger() {
        try {
            // The finally block unmutes even if logging throws, so later tests still see log
            // output.
            RFP.setMuteLogOutput(true);
            CustomLogger.d("hidden");
            CustomLogger.e("tag", "hidden");
        } finally {
            RFP.setMuteLogOutput(false);
        }
        CustomLogger.w("shown");
        // No message written while muted may reach the log at all, under any tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg.equals("hidden"));
        }
        // The last entry under the RFP tag must be the warning written after unmuting.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("RFP");
        assertEquals("shown", logs.get(logs.size() - 1).msg);
    }
}
