/*
 * Builds and runs instream ad requests for one ad spot. Builder collects spot id, count,
 * positions, an optional sequence array and callbacks, and build chooses which success callback is
 * wired into the listener each InstreamAdTask reports to. Every loadAd starts a new task holding
 * the same sequence array, so each task's advance of its first element carries into the next
 * request.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;
import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

public class RFPInstreamAdLoader {
    private String mSpotId;
    /**
     * Default when no array is given; a one-element array gives the tasks a shared, mutable
     * counter.
     */
    private Integer[] mSequences = {0};
    private int mCount;
    private List<Integer> mPositions;
    private InstreamAdTask.OnAdsLoadedListener mListener;

    public interface OnSuccess {
        void onSuccess(List<RFPInstreamInfoModel> items);
    }

    interface OnSuccessInternal {
        void onSuccess(List<InstreamInfoModelImpl> items);
    }

    public interface OnFailure {
        void onFailure(String errorString);
    }

    private RFPInstreamAdLoader(String spotId,
                                int count,
                                List<Integer> positions,
                                Integer[] sequences) {
        mSpotId = spotId;
        mCount = count;
        mPositions = positions;
        // A null array keeps the default, so the builder's sequences may be left unset.
        if (null != sequences) {
            mSequences = sequences;
        }
    }

    private RFPInstreamAdLoader(String spotId,
                                int count,
                                List<Integer> positions,
                                Integer[] sequences,
                               final OnSuccess onSuccess,
                               final OnFailure onFailure) {
        this(spotId, count, positions, sequences);
        mListener = new InstreamAdTask.OnAdsLoadedListener() {
            @Override
            public void onAdsLoaded(List<InstreamInfoModelImpl> items) {
                if (null != onSuccess) {
                    // Re-types the same list through List<?> with an unchecked cast; no copy is
                    // made and elements are not checked here.
                    onSuccess.onSuccess((List<RFPInstreamInfoModel>) (List<?>)items);
                }
            }

            @Override
            public void onAdsLoadedFail(String errorString) {
                if (null != onFailure) {
                    onFailure.onFailure(errorString);
                }
            }
        };
    }

    private RFPInstreamAdLoader(String spotId,
                                int count,
                                List<Integer> positions,
                                Integer[] sequences,
                                final OnSuccessInternal onSuccess,
                                final OnFailure onFailure) {
        this(spotId, count, positions, sequences);
        mListener = new InstreamAdTask.OnAdsLoadedListener() {
            @Override
            public void onAdsLoaded(List<InstreamInfoModelImpl> items) {
                // Same wiring as above, but the implementation list is passed on unchanged.
                if (null != onSuccess) {
                    onSuccess.onSuccess(items);
                }
            }

            @Override
            public void onAdsLoadedFail(String errorString) {
                if (null != onFailure) {
                    onFailure.onFailure(errorString);
                }
            }
        };
    }

    /**
     * Each call starts a separate task; two calls run two requests that share mSequences and the
     * same positions list.
     */
    public void loadAd(Context context) {
        new InstreamAdTask(context,
                mSpotId,
                mCount,
                mPositions,
                mSequences,
                mListener).execute();
    }

    public static class Builder {
        private String spotId;
        private Integer[] sequences;
        /**
         * Stays 0 when count is never called.
         */
        private int count;
        private List<Integer> positions;
        private RFPInstreamAdLoader.OnSuccess onSuccess;
        private RFPInstreamAdLoader.OnSuccessInternal onSuccessInternal;
        private RFPInstreamAdLoader.OnFailure onFailure;

        public Builder(@NonNull String spotId) {
            this.spotId = spotId;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder positions(List<Integer> positions) {
            this.positions = positions;
            return this;
        }

        public Builder positions(Integer[] positions) {
            // Arrays.asList wraps the array without copying, so later writes to the array show in
            // the list, and the list cannot grow or shrink.
            this.positions = Arrays.asList(positions);
            return this;
        }

        Builder sequences(@NonNull Integer[] sequences) {
            this.sequences = sequences;
            return this;
        }

        Builder onSuccessInternal(RFPInstreamAdLoader.OnSuccessInternal onSuccess) {
            this.onSuccessInternal = onSuccess;
            return this;
        }

        public Builder onSuccess(RFPInstreamAdLoader.OnSuccess onSuccess) {
            this.onSuccess = onSuccess;
            return this;
        }

        public Builder onFailure(RFPInstreamAdLoader.OnFailure onFailure) {
            this.onFailure = onFailure;
            return this;
        }

        public @NonNull RFPInstreamAdLoader build() {
            // The internal callback wins over the public one when both are set.
            if (null != onSuccessInternal) {
                return new RFPInstreamAdLoader(spotId, count, positions, sequences, onSuccessInternal, onFailure);
            }
            if (null != onSuccess) {
                return new RFPInstreamAdLoader(spotId, count, positions, sequences, onSuccess, onFailure);
            }
            // The cast selects the OnSuccess constructor, since a bare null matches both
            // overloads; with no onFailure either, load results are dropped.
            return new RFPInstreamAdLoader(spotId, count, positions, sequences, (OnSuccess)null, onFailure);
        }
    }
}
