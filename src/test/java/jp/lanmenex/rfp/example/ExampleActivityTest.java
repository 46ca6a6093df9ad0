/*
 * Starts ExampleActivity against the server that stub() returns and checks that its list reaches
 * eight rows mixing content and ads. Row 1 is the "Weather" item, and row 2 is an ad view showing
 * the served advertiser's name. It also expects the app config request, the ad request and an
 * impression for ad 1001.
 */
package jp.lanmenex.rfp.example;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.await;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.pointAt;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.requests;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jp.lanmenex.rfp.android.sdk.R;
import jp.lanmenex.rfp.android.sdk.http.ImpTaskInfoCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {
    @Test
    public void showsServedAdsAmongItsRows() throws Exception {
        pointAt(stub().port());
        // Clearing the impression cache and the request log lets this test see its own impression
        // even if an earlier test already measured ad 1001.
        ImpTaskInfoCache.clear();
        stub().requests().clear();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The list is the first child of the content frame, where the activity put it.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Ads arrive asynchronously, so the count reaches 8 only after they are merged into the
        // rows.
        await(() -> list.getAdapter().getCount() == 8);
        assertEquals("Weather", list.getAdapter().getItem(1));
        TextView title = list.getAdapter().getView(2, null, list).findViewById(R.id.rfp_instream_advertiser_name);
        assertEquals("Fresh coffee, delivered", title.getText().toString());
        assertFalse(requests("/appconf").isEmpty());
        assertFalse(requests("/ad?").isEmpty());
        await(() -> !requests("/imp?ad_id=1001").isEmpty());
    }
}
