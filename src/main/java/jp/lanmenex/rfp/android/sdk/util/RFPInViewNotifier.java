/*
 * Turns the snapshots of a 50%-threshold VisibilityTracker into edge events. A view triggers
 * onVisible or onInvisible only when it was not in the same set at the previous callback, and both
 * sets are replaced after each round of notifications.
 */
package jp.lanmenex.rfp.android.sdk.util;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class RFPInViewNotifier implements VisibilityTracker.VisibilityTrackerListener {
  private static final int VISIBLE_REQUIREMENT_PERCENTAGE = 50;

  private final VisibilityTracker mVisibilityTracker;
  private final Set<View> mPreviousVisibleViews = new HashSet<>();
  private final Set<View> mPreviousInvisibleViews = new HashSet<>();
  private final OnVisibilityChangedListener mOnVisibilityChangedListener;

  public RFPInViewNotifier(@NonNull Activity activity, OnVisibilityChangedListener listener) {
    mVisibilityTracker = new VisibilityTracker(activity);
    mVisibilityTracker.setVisibilityTrackerListener(this);
    mOnVisibilityChangedListener = listener;
  }

  public void detach() {
    mVisibilityTracker.detach();
  }

  public void addView(@NonNull View view) {
    mVisibilityTracker.addView(view, VISIBLE_REQUIREMENT_PERCENTAGE);
  }

  @Override
  public void onVisibilityChanged(Set<View> visibleViews, Set<View> invisibleViews) {
    // A view that stays visible across callbacks is reported once; if it drops out of the visible
    // set and comes back, it is reported again.
    for (View v: visibleViews) {
      if (!mPreviousVisibleViews.contains(v)) {
        // With a null listener no events fire, but the previous-state sets are still updated.
        if (mOnVisibilityChangedListener != null) {
          mOnVisibilityChangedListener.onVisible(v);
        }
      }
    }

    for (View v: invisibleViews) {
      if (!mPreviousInvisibleViews.contains(v)) {
        if (mOnVisibilityChangedListener != null) {
          mOnVisibilityChangedListener.onInvisible(v);
        }
      }
    }

    // The sets are replaced wholesale, so the comparison is always against the immediately
    // preceding snapshot only.
    mPreviousVisibleViews.clear();
    mPreviousVisibleViews.addAll(visibleViews);

    mPreviousInvisibleViews.clear();
    mPreviousInvisibleViews.addAll(invisibleViews);
  }

  public interface OnVisibilityChangedListener {
    void onVisible(View view);
    void onInvisible(View view);
  }
}
