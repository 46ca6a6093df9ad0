/*
 * Checks how InstreamInfoModelImpl.parseJson reads a response. A top-level visual_format from 0 to
 * 6 picks one of seven layouts for every item, and a missing one gives the first layout. Each
 * layout must inflate through InstreamAdViewBinderImpl with the views it needs. The second test
 * checks that description becomes content and that tp_imp_urls keep their order.
 */
package jp.lanmenex.rfp.android.sdk.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

import jp.lanmenex.rfp.android.sdk.R;
import jp.lanmenex.rfp.android.sdk.instream.InstreamAdViewBinderImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstreamInfoModelImplTest {
    @Test
    public void aTopLevelVisualFormatSetsEveryItemsLayoutAndEachInflates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        InstreamAdViewBinderImpl binder = new InstreamAdViewBinderImpl(context);
        // The index is the visual_format value: layouts[format] is the layout parseJson must pick
        // for it.
        int[] layouts = {
                R.layout.rfp_instream_internal_ad_view_thumbnail_middle,
                R.layout.rfp_instream_internal_ad_view_thumbnail_small,
                R.layout.rfp_instream_internal_ad_view_landscape_photo,
                R.layout.rfp_instream_internal_ad_view_photo_bottom,
                R.layout.rfp_instream_internal_ad_view_photo_middle,
                R.layout.rfp_instream_internal_ad_view_text_only,
                R.layout.rfp_instream_internal_ad_view_web};
        for (int format = 0; format < layouts.length; format++) {
            List<InstreamInfoModelImpl> items =
                    InstreamInfoModelImpl.parseJson("{\"visual_format\":" + format + ",\"items\":[{},{}]}");
            assertEquals(layouts[format], items.get(0).visualFormat());
            assertEquals(layouts[format], items.get(1).visualFormat());

            View view = binder.createView(new FrameLayout(context), layouts[format]);
            assertNotNull(view.findViewById(R.id.rfp_instream_ad_sponsored));
            // Formats 0 to 5 carry a text view; format 6, the web layout, carries a web view
            // instead.
            assertNotNull(view.findViewById(format < 6 ? R.id.rfp_instream_ad_text : R.id.rfp_instream_ad_webview));
            // Only formats 0 to 4 are checked for an image; format 5 is text only.
            if (format < 5) {
                assertNotNull(view.findViewById(R.id.rfp_instream_ad_image));
            }
        }
        // With no visual_format, the layout falls back to the one for format 0.
        assertEquals(layouts[0], InstreamInfoModelImpl.parseJson("{\"items\":[{}]}").get(0).visualFormat());
    }

    @Test
    public void readsDescriptionAsContentAndKeepsTheTrackingUrlsInOrder() throws Exception {
        InstreamInfoModelImpl item = InstreamInfoModelImpl.parseJson(
                "{\"items\":[{\"description\":\"Light shoes\",\"tp_imp_urls\":[\"u2\",\"u1\",\"u3\"]}]}").get(0);
        assertEquals("Light shoes", item.content());
        // The URLs are not in sorted order, so the equality shows they are kept as sent.
        assertArrayEquals(new String[] {"u2", "u1", "u3"}, item.tp_imp_urls());
    }
}
