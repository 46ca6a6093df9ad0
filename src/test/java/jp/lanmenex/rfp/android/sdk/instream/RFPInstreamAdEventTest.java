/*
 * Checks impression and click reporting for one served in-stream ad, counting the requests that
 * the helper requests() reports. It parses the second ad of a spot-6 response and measures its
 * impression twice, expecting one /imp request and one third-party request. It then clears both
 * caches and expects a second pair. Finally it expects a click to open a URI that carries the ad's
 * id, dat and redirect URL.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.await;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.initRfp;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import jp.lanmenex.rfp.android.sdk.http.HttpRequest;
import jp.lanmenex.rfp.android.sdk.http.ImpTaskInfoCache;
import jp.lanmenex.rfp.android.sdk.http.TpImpTaskInfoCache;
import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RFPInstreamAdEventTest {
    @Test
    public void measuresEachImpressionOnceUntilTheCacheIsClearedAndSendsClicks() throws Exception {
        Context context = initRfp();
        final InstreamInfoModelImpl ad = InstreamInfoModelImpl.parseJson(
                new HttpRequest(context).adOutstreamRequest(context, "spot-6")).get(1);
        final String tpUrl = ad.tp_imp_urls()[0];

        RFPInstreamAdEvent.measureImp(context, ad);
        // Waits until both caches hold this ad, so the second measureImp call below finds it
        // already measured and sends nothing.
        await(() -> ImpTaskInfoCache.contains(ad) && TpImpTaskInfoCache.contains(tpUrl));
        RFPInstreamAdEvent.measureImp(context, ad);
        // Nothing signals that no request was sent, so a fixed pause gives any duplicate request
        // time to arrive before the counts are taken.
        Thread.sleep(300);
        assertEquals(1, requests("/imp?ad_id=1002&dat=d1002&session_id=s-1002&").size());
        assertEquals(1, requests("/tp/1002/a").size());

        // Clearing both caches makes the same ad count as unmeasured again; without it the third
        // call would send nothing and the await below would time out.
        ImpTaskInfoCache.clear();
        TpImpTaskInfoCache.clear();
        assertFalse(ImpTaskInfoCache.contains(ad));
        RFPInstreamAdEvent.measureImp(context, ad);
        await(() -> requests("/imp?ad_id=1002&").size() == 2 && requests("/tp/1002/a").size() == 2);

        RFPInstreamAdEvent.sendClickEvent(context, ad);
        // The click opens a URI rather than sending a request, so the test reads it from the next
        // activity the application started.
        Uri click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData();
        assertEquals("/click", click.getPath());
        assertEquals("1002", click.getQueryParameter("ad_id"));
        assertEquals("d1002", click.getQueryParameter("dat"));
        assertEquals(ad.redirect_url(), click.getQueryParameter("redirect_url"));
    }
}
