/*
 * Fetches one batch of instream ads off the main thread and reports the parsed items or an error
 * message to a listener from the post-execute callback. The background loop polls RFP readiness
 * every 100 ms, then sends a single request carrying the first element of a sequence array shared
 * with the caller. After a response has been parsed, that element is advanced, so the next task
 * sends the next number.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import jp.lanmenex.rfp.android.sdk.RFP;
import jp.lanmenex.rfp.android.sdk.http.HttpRequest;
import jp.lanmenex.rfp.android.sdk.http.HttpRequestException;
import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;
import jp.lanmenex.rfp.android.sdk.util.BaseAsyncTask;

import org.json.JSONException;

class InstreamAdTask extends BaseAsyncTask<Void, Void, String> {
    private static final int MAX_RETRY = 10;
    private static final int MAX_SEQUENCE = 1000;

    private Context mContext;
    private String mAdSpotId;
    private int mAdCount;
    private List<Integer> mPositions;
    /**
     * Single-element array owned by the caller; only index 0 is read and written.
     */
    private Integer[] mSequence;
    private OnAdsLoadedListener mListener;

    private int mRetry;

    private Exception mException = null;

    InstreamAdTask(
            Context context,
            String spotId,
            int count,
            List<Integer> positions,
            Integer[] sequence,
            OnAdsLoadedListener listener) {
        mContext = context;
        mAdSpotId = spotId;
        mAdCount = count;
        mPositions = positions;
        mSequence = sequence;
        mListener = listener;

        mRetry = 0;
    }

    @Override
    protected String doInBackground(Void... params) {
        while (!isCancelled()) {
            // Incremented before the check, so the tenth pass fails: at most nine readiness checks
            // with about 0.9 s of waiting.
            mRetry++;
            if (mRetry >= MAX_RETRY) {
                mException = new Exception("Failed to init RFP.");
                return "";
            }

            if (!RFP.isReadyForAdRequest(mContext)) {
                sleep();
                continue;
            }

            // Only one request is sent; a request failure ends the task without retrying.
            try {
                HttpRequest httpRequest = new HttpRequest(mContext);
                return httpRequest.adInstreamRequest(
                        mContext, mAdSpotId, mAdCount, mPositions, mSequence[0]);
            } catch (HttpRequestException e) {
                mException = e;
                return "";
            }
        }

        return "";
    }

    @Override
    protected void onPostExecute(String jsonResponse) {
        // An empty body with no recorded error is reported as "No ads".
        if (null == mException && TextUtils.isEmpty(jsonResponse)) {
            mException = new Exception("No ads");
        }

        if (null != mException) {
            if (null != mListener) {
                mListener.onAdsLoadedFail(mException.getMessage());
            }
            return;
        }

        try {
            List<InstreamInfoModelImpl> items = InstreamInfoModelImpl.parseJson(jsonResponse);
            if (null != mListener) {
                mListener.onAdsLoaded(items);
            }
        } catch (JSONException e) {
            if (null != mListener) {
                mListener.onAdsLoadedFail("Malformed ad response");
            }
        }

        // Reached after a parsed or a malformed response, not after the earlier failure returns;
        // wraps 999 back to 0.
        mSequence[0] = (mSequence[0] + 1) % MAX_SEQUENCE;
    }

    private void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Not handled
        }
    }

    interface OnAdsLoadedListener {
        void onAdsLoaded(List<InstreamInfoModelImpl> items);
        void onAdsLoadedFail(String errorString);
    }
}
