/*
 * Checks DurationFormatUtil and BaseAsyncTask. Durations in milliseconds become minutes and
 * seconds, with the fraction of a second dropped and no rollover into hours. The task must run its
 * work off the main looper and deliver progress, then its result, through the main looper.
 */
package jp.lanmenex.rfp.android.sdk.util;

import static jp.lanmenex.rfp.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void formatsDurationsAsMinutesAndSeconds() {
        // 3725999 ms is 3725 whole seconds, which is 62 minutes and 5 seconds; the remaining 999
        // ms are dropped.
        assertEquals("62:05", DurationFormatUtil.formatDuration(3725999));
        assertEquals("00:00", DurationFormatUtil.formatDuration(999));
    }

    @Test
    public void baseAsyncTaskWorksOnThePoolAndReportsOnTheMainThread() throws Exception {
        final List<String> events = new ArrayList<>();
        BaseAsyncTask<Integer, Integer, String> task = new BaseAsyncTask<Integer, Integer, String>() {
            @Override
            protected String doInBackground(Integer... values) {
                publishProgress(values[0]);
                // The result names the thread it was made on, so the get below fails if the work
                // ran on the main looper.
                return Looper.myLooper() == Looper.getMainLooper() ? "main" : "pool " + values[0];
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                events.add("progress " + values[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                events.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off main");
            }
        };
        task.execute(4);
        assertEquals("pool 4", task.get(5, TimeUnit.SECONDS));
        // The callbacks come through the main looper after get returns, so the test waits for
        // both.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("progress 4", "pool 4"), events);
    }
}
