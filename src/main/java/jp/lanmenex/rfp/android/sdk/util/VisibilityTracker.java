package jp.lanmenex.rfp.android.sdk.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Watches an activity's window and, on the main thread, at most once per CHECK_INTERVAL_MILLIS
 * after a draw or an addView, sorts the tracked views into visible and invisible ones for the
 * listener. A view is visible when it is shown, attached, and at least its minimum percentage of
 * its area is on screen. removeView may be called from any thread.
 */
public class VisibilityTracker {
  private static final long CHECK_INTERVAL_MILLIS = 100L;

  /**
   * Tracked views with their minimum visible percentage; weak keys let dropped views be freed.
   */
  private final Map<View, Integer> mTrackedViews = new WeakHashMap<>();
  /**
   * The check always runs on the main thread, whichever thread builds the tracker.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private final Rect mVisibleRect = new Rect();
  private final WeakReference<View> mRootView;
  private VisibilityTrackerListener mVisibilityTrackerListener;
  /**
   * Merges every draw and addView within one interval into a single pending check.
   */
  private boolean mCheckScheduled = false;

  private final ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
    @Override
    public boolean onPreDraw() {
      scheduleVisibilityCheck();
      // Returning true lets the draw go ahead; the tracker only watches.
      return true;
    }
  };

  private final Runnable mVisibilityCheck = new Runnable() {
    @Override
    public void run() {
      // The flag is cleared before the check, so a draw during the listener call can schedule the
      // next check.
      mCheckScheduled = false;
      checkVisibility();
    }
  };

  public VisibilityTracker(Activity activity) {
    View rootView = activity.getWindow().getDecorView();
    mRootView = new WeakReference<>(rootView);
    // The tracker holds the decor view only weakly. The view tree observer still holds this
    // listener, and through it the tracker, until detach.
    rootView.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
  }

  public void setVisibilityTrackerListener(VisibilityTrackerListener listener) {
    mVisibilityTrackerListener = listener;
  }

  public void addView(View view, int minPercentageViewed) {
    // The lock is needed because removeView may run on another thread while checkVisibility
    // iterates the map.
    synchronized (mTrackedViews) {
      mTrackedViews.put(view, minPercentageViewed);
    }
    scheduleVisibilityCheck();
  }

  public void removeView(View view) {
    synchronized (mTrackedViews) {
      mTrackedViews.remove(view);
    }
  }

  public void detach() {
    View rootView = mRootView.get();
    if (rootView != null && rootView.getViewTreeObserver().isAlive()) {
      rootView.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
    }
    // Drops a pending check, so the listener is not called after detach.
    mHandler.removeCallbacks(mVisibilityCheck);
    mCheckScheduled = false;
    synchronized (mTrackedViews) {
      mTrackedViews.clear();
    }
  }

  private void scheduleVisibilityCheck() {
    if (mCheckScheduled) {
      return;
    }
    mCheckScheduled = true;
    mHandler.postDelayed(mVisibilityCheck, CHECK_INTERVAL_MILLIS);
  }

  private void checkVisibility() {
    // The views are sorted into new sets under the lock, and the listener is called after the lock
    // is released. The listener can therefore add or remove views without breaking the iteration.
    Set<View> visibleViews = new HashSet<>();
    Set<View> invisibleViews = new HashSet<>();
    synchronized (mTrackedViews) {
      for (Map.Entry<View, Integer> entry : mTrackedViews.entrySet()) {
        if (isVisible(entry.getKey(), entry.getValue())) {
          visibleViews.add(entry.getKey());
        } else {
          invisibleViews.add(entry.getKey());
        }
      }
    }
    if (mVisibilityTrackerListener != null) {
      mVisibilityTrackerListener.onVisibilityChanged(visibleViews, invisibleViews);
    }
  }

  private boolean isVisible(View view, int minPercentageViewed) {
    // isShown is false for a view whose hierarchy is not attached to a window.
    if (!view.isShown() || !view.getGlobalVisibleRect(mVisibleRect)) {
      return false;
    }
    // The areas are multiplied as longs so a large view cannot overflow an int. Integer
    // cross-multiplication avoids rounding. For example, at 60% a 1000x200 view with 120000 px
    // shown gives 12000000 >= 12000000, which counts as visible.
    long visibleArea = (long) mVisibleRect.width() * mVisibleRect.height();
    long totalArea = (long) view.getWidth() * view.getHeight();
    // A zero-size view is never visible, even with a minimum of 0.
    return totalArea > 0 && visibleArea * 100 >= minPercentageViewed * totalArea;
  }

  public interface VisibilityTrackerListener {
    void onVisibilityChanged(Set<View> visibleViews, Set<View> invisibleViews);
  }
}
