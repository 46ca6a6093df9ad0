package jp.lanmenex.rfp.android.sdk.instream;

import android.widget.ListAdapter;

/**
 * A public interface for an adapter that manages a list with
 * placed native ads.
 *
 * @param <T> type of wrapped ListAdapter.
 *
 */

public interface RFPInstreamAdAdapter<T extends ListAdapter> extends ListAdapter {
    /**
     * Sets up the ads placed into the wrapped list.
     */
    void loadAd();
    void setAdListener(RFPInstreamAdLoadListener listener);
}
