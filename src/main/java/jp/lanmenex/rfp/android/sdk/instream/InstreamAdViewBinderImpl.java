/*
 * Inflates ad item views and fills them from one ad model, loading the creative image and
 * reporting image results to an optional listener. createView stores a view holder in the view's
 * tag and bindAdData reads it back, so bindAdData works only on views made by createView. The
 * holder looks up each widget once; a layout may omit any of them, and each missing widget is
 * skipped when binding.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lanmenex.rfp.android.sdk.R;
import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;
import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

public class InstreamAdViewBinderImpl implements RFPInstreamAdViewBinder {
    private final Context context;
    private RFPInstreamAdPlacerListener internalAdListener;

    public InstreamAdViewBinderImpl(Context context) {
        this.context = context;
    }

    public View createView(ViewGroup parent, int layoutId) {
        // With attachToRoot false the parent only supplies layout params; the caller adds the
        // view.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        AdViewHolder holder = new AdViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindAdData(View view, RFPInstreamInfoModel adData) {
        InstreamInfoModelImpl instreamInfoModel = (InstreamInfoModelImpl) adData;
        // Throws if the view was not made by createView, since its tag would not be an
        // AdViewHolder.
        AdViewHolder holder = (AdViewHolder) view.getTag();
        holder.setData(instreamInfoModel);
        loadAdImage(instreamInfoModel, holder.adImage, holder.adIndicator);
    }

    static class AdViewHolder {
        private final TextView advertiserName;
        private final TextView adText;
        private final ImageView adImage;
        private final ProgressBar adIndicator;
        private final AdWebView adWebView;
        private final TextView adSponsoredLabel;

        void setData(InstreamInfoModelImpl data) {
            if (null != advertiserName) {
                advertiserName.setText(data.title());
            }
            if (null != adText) {
                adText.setText(data.content());
            }
            if (null != adWebView) {
                adWebView.setSize((int)data.width(), (int)data.height());
                // The progress bar is also handed to the web view along with the ad's HTML.
                adWebView.loadData(data.html(), "text/html; charset=utf-8", "UTF-8", adIndicator);
                adWebView.invalidate();
            }
            String displayedAdvertiser = data.displayedAdvertiser();
            // A null or empty displayed advertiser leaves the label's current text unchanged.
            if (null != adSponsoredLabel && null != displayedAdvertiser && 0 < displayedAdvertiser.length()) {
                adSponsoredLabel.setText(displayedAdvertiser);
            }
        }

        AdViewHolder(View rootView) {
            // Each lookup returns null when the layout lacks that id; setData and loadAdImage
            // check for null.
            advertiserName = rootView.findViewById(R.id.rfp_instream_advertiser_name);
            adText = rootView.findViewById(R.id.rfp_instream_ad_text);
            adImage = rootView.findViewById(R.id.rfp_instream_ad_image);
            adIndicator = rootView.findViewById(R.id.rfp_instream_ad_indicator);
            adWebView = rootView.findViewById(R.id.rfp_instream_ad_webview);
            adSponsoredLabel = rootView.findViewById(R.id.rfp_instream_ad_sponsored);
        }
    }

    /**
     * No creative URL, or no image view in the layout, means no image load and the progress bar
     * stays as it was. Otherwise the bar is hidden on success and on failure.
     */
    protected void loadAdImage(RFPInstreamInfoModel adData, final ImageView adImage, final ProgressBar progress) {
        final String creativeUrl = adData.creative_url();
        if (TextUtils.isEmpty(creativeUrl) || null == adImage) {
            return;
        }

        if (null != progress) {
            // Shown before the load starts; both callbacks below hide it again.
            progress.setVisibility(View.VISIBLE);
        }

        // A new loader for each bind.
        ImageLoader loader = new ImageLoader();
        loader.setListener(new RFPInstreamAdImageLoaderListener() {
            @Override
            public void onAdImageLoadedFail(String url, String errorString) {
                // internalAdListener is read when the callback runs, so a listener set after
                // binding still receives the result.
                if (null != internalAdListener) {
                    internalAdListener.onAdImageLoadedFail(url, errorString);
                }
                if (null != progress) {
                    progress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdImageLoaded(String url) {
                if (null != internalAdListener) {
                    internalAdListener.onAdMainImageLoaded(url);
                }
                if (null != progress) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
        loader.load(adImage, creativeUrl);
    }

    public void setAdListener(RFPInstreamAdPlacerListener listener) {
        // May stay null, in which case image results only toggle the progress bar.
        internalAdListener = listener;
    }
}
