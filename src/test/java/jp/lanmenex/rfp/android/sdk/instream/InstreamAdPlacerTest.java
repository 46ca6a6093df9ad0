/*
 * Tests RFPInstreamAdPlacer, which loads ads for a spot without wrapping an adapter. setUp asks
 * for two ads at positions 1 and 3 and waits until onAdsLoaded fills loaded, so each test starts
 * from the stub server's two ads. The tests check the request query, view building through a
 * binder, that view clicks and sendClickEvent both report and open the redirect, that impressions
 * and tracking go out once per ad however often it is placed, and that an offered view of another
 * format is replaced.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.await;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.initRfp;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.requests;
import static jp.lanmenex.rfp.android.sdk.instream.InstreamAdAdapterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.lanmenex.rfp.android.sdk.R;
import jp.lanmenex.rfp.android.sdk.RFP;
import jp.lanmenex.rfp.android.sdk.http.ImpTaskInfoCache;
import jp.lanmenex.rfp.android.sdk.http.TpImpTaskInfoCache;
import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;
import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;
import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstreamAdPlacerTest {
    private Context context;
    private RFPInstreamAdPlacer placer;
    private final List<RFPInstreamInfoModel> loaded = new ArrayList<>();
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = initRfp();
        // The count 2 and positions 1 and 3 appear in the ad query as number=2 and
        // positions=1%2C3, the comma URL-encoded.
        placer = RFP.createInstreamAdPlacer(context, "spot-4", 2, Arrays.asList(1, 3));
        placer.setAdListener(new RFPInstreamAdPlacerListener() {
            public void onAdsLoaded(List<? extends RFPInstreamInfoModel> ads) { loaded.addAll(ads); }
            public void onAdMainImageLoaded(String imageUrl) { }
            public void onAdsLoadedFail(String errorString) { }
            public void onAdImageLoadedFail(String url, String errorString) { }
            public void onAdClicked(String redirectUrl) { clicks.add(redirectUrl); }
        });
        placer.loadAd();
        await(() -> !loaded.isEmpty());
    }

    @Test
    public void loadsPlacesAndReportsAds() throws Exception {
        assertEquals(1, requests("/ad?ad_type=5&adspot_id=spot-4&sequence=0&number=2&positions=1%2C3&").size());
        assertEquals(2, loaded.size());
        // The second ad keeps the position it was requested at.
        assertEquals(3, loaded.get(1).position());

        // The binder is registered before placeAd, which uses it to build the view.
        placer.registerAdViewBinder(new InstreamAdViewBinderImpl(context));
        View view = placer.placeAd(loaded.get(1), null, new FrameLayout(context));
        assertEquals("Learn to sail", text(view, R.id.rfp_instream_advertiser_name));
        // Placing the ad is enough to send its impression, for ad 1002 here.
        await(() -> requests("/imp?ad_id=1002&").size() == 1);

        view.performClick();
        // Both paths report to onAdClicked, so clicks holds the second ad's redirect and then the
        // first's.
        placer.sendClickEvent(loaded.get(0));
        String first = ((RFPClickURLInfoModel) loaded.get(0)).redirect_url();
        assertEquals(Arrays.asList(((RFPClickURLInfoModel) loaded.get(1)).redirect_url(), first), clicks);
        // the most recent intent first
        assertEquals(first, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getData().getQueryParameter("redirect_url"));
    }

    @Test
    public void sendsEachImpressionOnceHoweverOftenTheAdIsPlaced() throws Exception {
        final RFPInstreamInfoModel ad = loaded.get(0);
        final String[] tpUrls = ((RFPClickURLInfoModel) ad).tp_imp_urls();
        FrameLayout parent = new FrameLayout(context);
        View first = placer.placeAd(ad, null, parent);
        // Waits until the impression and both third-party URLs are recorded as sent before placing
        // the ad again.
        await(() -> ImpTaskInfoCache.contains((RFPClickURLInfoModel) ad)
                && TpImpTaskInfoCache.contains(tpUrls[0]) && TpImpTaskInfoCache.contains(tpUrls[1]));

        // With no view offered, each placement builds a new view.
        assertNotSame(first, placer.placeAd(ad, null, parent));
        placer.placeAd(ad, first, parent);
        placer.measureImp(ad);
        // The pause gives any repeated request time to reach the server before the counts are
        // checked.
        Thread.sleep(300);
        assertEquals(1, requests("/imp?ad_id=1001&").size());
        assertEquals(2, requests("/tp/1001/").size());
    }

    @Test
    public void buildsANewViewWhenTheOfferedOneShowsAnotherFormat() {
        FrameLayout parent = new FrameLayout(context);
        View thumbnail = placer.placeAd(loaded.get(0), null, parent);
        // text only
        ((InstreamInfoModelImpl) loaded.get(1)).setVisualFormatId(5);
        View text = placer.placeAd(loaded.get(1), thumbnail, parent);
        assertNotSame(thumbnail, text);
        // The text-only view has no image view.
        assertNull(text.findViewById(R.id.rfp_instream_ad_image));
        assertEquals("Learn to sail", text(text, R.id.rfp_instream_advertiser_name));
    }
}
