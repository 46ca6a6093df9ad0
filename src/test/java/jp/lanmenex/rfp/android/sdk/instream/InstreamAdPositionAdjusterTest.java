/*
 * Unit tests for InstreamAdPositionAdjusterImpl alone, using bare ad models that carry only a
 * position. Ads given out of order are placed by position, and one beyond the list end is dropped.
 * Each adjusted position maps back to its original row, or to -1 for an ad. A later batch's
 * positions are offset by the adapter size at that time, and an ad landing on a taken position
 * replaces the one there.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Collections;

import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;

import org.junit.Test;

public class InstreamAdPositionAdjusterTest {
    private final InstreamAdPositionAdjusterImpl adjuster = new InstreamAdPositionAdjusterImpl();

    @Test
    public void placesAdsAmongTheRowsAndSkipsOnesBeyondTheList() {
        InstreamInfoModelImpl late = ad(4);
        InstreamInfoModelImpl early = ad(1);
        adjuster.setCurrentAdapterSize(5);
        // Given out of order; ad(20) lies beyond five rows plus two ads and is dropped.
        adjuster.insertAds(Arrays.asList(late, ad(20), early));

        // Five rows plus two ads give seven, and with no rows nothing is counted.
        assertEquals(7, adjuster.getAdjustedCount(5));
        assertEquals(0, adjuster.getAdjustedCount(0));
        assertSame(early, adjuster.getAdData(1));
        assertSame(late, adjuster.getAdData(4));
        assertNull(adjuster.getAdData(2));
        assertFalse(adjuster.isAd(20));
        // -1 marks the ads at positions 1 and 4; the other positions count the original rows in
        // order.
        int[] originals = {0, -1, 1, 2, -1, 3, 4};
        for (int position = 0; position < originals.length; position++) {
            assertEquals(originals[position], adjuster.getOriginalPosition(position));
        }
    }

    @Test
    public void offsetsALaterBatchAndReplacesAnAdAtATakenPosition() {
        adjuster.setCurrentAdapterSize(10);
        adjuster.insertAds(Collections.singletonList(ad(2)));
        InstreamInfoModelImpl second = ad(1);
        adjuster.setCurrentAdapterSize(11);
        adjuster.insertAds(Collections.singletonList(second));
        // The second batch is offset by the adapter size: 11 + 1 = 12.
        assertEquals(12, second.position());

        InstreamInfoModelImpl replacement = ad(0);
        adjuster.setCurrentAdapterSize(12);
        // 12 + 0 = 12 is already taken, so this ad replaces the one there and the total stays at
        // two.
        adjuster.insertAds(Collections.singletonList(replacement));
        assertSame(replacement, adjuster.getAdData(12));
        assertEquals(2, adjuster.getAds().size());
    }

    private static InstreamInfoModelImpl ad(int position) {
        InstreamInfoModelImpl ad = new InstreamInfoModelImpl();
        ad.setPosition(position);
        return ad;
    }
}
