/*
 * Checks that RFPInstreamAdLoader asks for two ads at positions 3 and 7 and hands both to the
 * success callback. It also checks that the sequence advances only after a load succeeds. After a
 * first load at sequence 0, the SDK is pointed at a server answering 503 and one failure is
 * expected. The SDK is then pointed back at the stub, and the next request must carry sequence 1
 * and bring two more items.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.await;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.initRfp;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.pointAt;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.requests;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.serve;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.stub;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RFPInstreamAdLoaderTest {
    @Test
    public void loadsAdsAndAdvancesTheSequenceAfterEachAnsweredLoad() throws Exception {
        Context context = initRfp();
        final List<RFPInstreamInfoModel> items = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        RFPInstreamAdLoader loader = new RFPInstreamAdLoader.Builder("spot-5")
                .count(2)
                .positions(new Integer[] {3, 7})
                .onSuccess(items::addAll)
                .onFailure(failures::add)
                .build();

        loader.loadAd(context);
        await(() -> items.size() == 2);
        assertEquals(3, items.get(0).position());
        assertEquals(7, items.get(1).position());
        assertEquals("Learn to sail", items.get(1).title());
        // The query shows the builder's values: sequence 0 on the first load, number=2 and the
        // positions joined by an encoded comma.
        assertEquals(1, requests("/ad?ad_type=5&adspot_id=spot-5&sequence=0&number=2&positions=3%2C7&").size());

        // A failed load keeps the sequence.
        HttpServer server = serve(503, "");
        // Redirecting the SDK to this server makes the next load fail; the finally block stops the
        // server even if the await times out.
        pointAt(server.getAddress().getPort());
        try {
            loader.loadAd(context);
            await(() -> failures.size() == 1);
        } finally {
            server.stop(0);
        }
        // Restores the stub's port before the next load, which would otherwise go to the stopped
        // server.
        pointAt(stub().port());
        loader.loadAd(context);
        await(() -> items.size() == 4);
        // sequence=1 here shows the 503 answer did not advance the counter a second time.
        assertEquals(1, requests("/ad?ad_type=5&adspot_id=spot-5&sequence=1&").size());
    }
}
