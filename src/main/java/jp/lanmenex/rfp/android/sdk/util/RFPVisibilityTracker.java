/*
 * Measures impressions: a view registered with its model starts a per-view Timer once the tracker
 * reports it at least 50% visible. If the view stays in every visible set until the timer fires,
 * after 1000 ms or 2000 ms for a video model, measureImp runs once and the view is removed from
 * the tracker. Dropping out of the visible set before then cancels the timer, so the next visible
 * report restarts the full wait. The map of pending timers is shared between the callback and the
 * timer thread and is guarded by this object's lock.
 */
package jp.lanmenex.rfp.android.sdk.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import jp.lanmenex.rfp.android.sdk.instream.RFPInstreamAdEvent;
import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

public class RFPVisibilityTracker implements VisibilityTracker.VisibilityTrackerListener {
  private final static int VISIBLE_REQUIREMENT_PERCENTAGE = 50;
  private final static long VIEWABLE_REQUIREMENT_MILLIS = 1000L;
  private final static long VIEWABLE_REQUIREMENT_MILLIS_VIDEO = 2000L;

  /**
   * Weak keys let a view that is no longer referenced elsewhere drop out together with its model.
   */
  private final WeakHashMap<View, RFPInstreamInfoModel> mViewModelMap = new WeakHashMap<>();
  private final WeakHashMap<View, Timer> mScheduledViewMap = new WeakHashMap<>();

  private final VisibilityTracker mVisibilityTracker;

  public RFPVisibilityTracker(@NonNull Activity activity) {
    mVisibilityTracker = new VisibilityTracker(activity);
    mVisibilityTracker.setVisibilityTrackerListener(this);
  }

  public void detach() {
    mVisibilityTracker.detach();
  }

  public void addView(@NonNull View view, @NonNull RFPInstreamInfoModel model) {
    mVisibilityTracker.addView(view, VISIBLE_REQUIREMENT_PERCENTAGE);
    mViewModelMap.put(view, model);
  }

  @Override
  public synchronized void onVisibilityChanged(Set<View> visibleViews, Set<View> invisibleViews) {
    for (final View v: visibleViews) {
      final RFPInstreamInfoModel model = mViewModelMap.get(v);
      // Visible views that were never registered through addView are skipped.
      if (model == null) {
        continue;
      }
      // For example, a video model (non-empty VAST XML) must stay visible for 2000 ms, while any
      // other model needs 1000 ms.
      long millis = model.isVideo()? VIEWABLE_REQUIREMENT_MILLIS_VIDEO: VIEWABLE_REQUIREMENT_MILLIS;

      Timer timer = mScheduledViewMap.get(v);
      // An existing timer means a wait is already running, and it is not restarted, so the delay
      // counts from the first visible report.
      if (timer == null) {
        timer = new Timer();
        timer.schedule(new TimerTask() {
          @Override
          public void run() {
            CustomLogger.d("Measure impression: " + v.hashCode() + ": " + model.title());
            RFPInstreamAdEvent.measureImp(v.getContext(), model);
            // Holds the lock that onVisibilityChanged holds on the UI thread, which uses the same
            // map; cancelling the timer ends its thread.
            synchronized (RFPVisibilityTracker.this) {
              Timer scheduled = mScheduledViewMap.remove(v);
              if (scheduled != null) {
                scheduled.cancel();
              }
              mVisibilityTracker.removeView(v);
            }
          }
        }, millis);
        mScheduledViewMap.put(v, timer);
      }
    }

    // Iterates over a copy because entries are removed from the map inside the loop.
    Set<View> keys = new HashSet<>(mScheduledViewMap.keySet());
    for (View v: keys) {
      // For example, a view visible for 700 ms and then scrolled away loses its timer with no
      // impression, but its model stays mapped so a later visible report starts a new 1000 ms
      // wait.
      if (!visibleViews.contains(v)) {
        Timer timer = mScheduledViewMap.get(v);
        if (timer != null) {
          timer.cancel();
          mScheduledViewMap.remove(v);
        }
      }
    }
  }
}
