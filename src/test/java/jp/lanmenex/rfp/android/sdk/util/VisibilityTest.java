/*
 * Checks RFPVisibilityTracker and RFPInViewNotifier with a 100 by 100 view in a real activity. The
 * tracker must send the served ad's impression only after the view has stayed in view for a
 * second, and not at all if the view goes away first. The notifier must report visible and
 * invisible only when the state changes. It must count a view mostly outside the window as
 * invisible, and it must go quiet after detach. Main-looper time is moved forward by hand through
 * idle.
 */
package jp.lanmenex.rfp.android.sdk.util;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.await;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.initRfp;
import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.lanmenex.rfp.android.sdk.http.HttpRequest;
import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisibilityTest {
    private Activity activity;
    private View view;

    @Before
    public void setUp() {
        // Built before each test, so each test gets a fresh activity and view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Runs layout so the view has its size and place before any tracker is added.
        idle();
    }

    @Test
    public void measuresTheImpressionOnceTheViewStaysInViewForASecond() throws Exception {
        RFPVisibilityTracker tracker = new RFPVisibilityTracker(activity);
        tracker.addView(view, servedAd());
        long start = System.currentTimeMillis();
        idle();
        // Half a second in, the one-second threshold hasn't passed, so no impression is expected
        // yet.
        Thread.sleep(500);
        assertTrue(requests("/imp?").isEmpty());

        await(() -> requests("/imp?ad_id=1001&").size() == 1);
        // Wall time since addView shows the request waited at least the full second.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        tracker.detach();
    }

    @Test
    public void measuresNoImpressionWhenTheViewLeavesFirst() throws Exception {
        RFPVisibilityTracker tracker = new RFPVisibilityTracker(activity);
        tracker.addView(view, servedAd());
        idle();
        // Hiding the view before a second has passed must cancel the pending impression.
        view.setVisibility(View.GONE);
        idle();
        // 1300 ms covers the full second with margin; still no request shows the measurement was
        // dropped.
        Thread.sleep(1300);
        assertTrue(requests("/imp?").isEmpty());
        tracker.detach();
    }

    @Test
    public void inViewNotifierCallsBackOnlyOnAChange() {
        final List<String> events = new ArrayList<>();
        RFPInViewNotifier notifier = new RFPInViewNotifier(activity, new RFPInViewNotifier.OnVisibilityChangedListener() {
            public void onVisible(View v) { events.add("visible"); }
            public void onInvisible(View v) { events.add("invisible"); }
        });
        notifier.addView(view);
        idle();
        // A redraw with no change of state must not report visible again.
        view.invalidate();
        idle();
        assertEquals(Arrays.asList("visible"), events);

        // 60 of its 100 rows above the window: less than half in view.
        view.setTranslationY(-60);
        idle();
        assertEquals(Arrays.asList("visible", "invisible"), events);

        // After detach, moving the view back into view reports nothing.
        notifier.detach();
        view.setTranslationY(0);
        idle();
        assertEquals(2, events.size());
    }

    private InstreamInfoModelImpl servedAd() throws Exception {
        Context context = initRfp();
        // The first ad of spot-7 has ad_id 1001, the id whose impression the first test awaits.
        return InstreamInfoModelImpl.parseJson(new HttpRequest(context).adOutstreamRequest(context, "spot-7")).get(0);
    }

    private static void idle() {
        // Advances the main looper's clock by 200 ms and runs the tasks due within it.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
    }
}
