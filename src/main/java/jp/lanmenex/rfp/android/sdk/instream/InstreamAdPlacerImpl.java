/*
 * Loads in-stream ads for one ad spot and builds or reuses the list views that show them. loadAd
 * hands loaded ads first to the shared position adjuster and then to the listener. placeAd binds
 * an ad to a view through the view binder and records the pair in a weak map, which the click
 * handler reads to find the ad behind a clicked view.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import jp.lanmenex.rfp.android.sdk.R;
import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;
import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

public class InstreamAdPlacerImpl implements RFPInstreamAdPlacer{

    /**
     * Weak keys let discarded views be collected without this map holding them, and each entry
     * gives the ad its view currently shows.
     */
    private final Map<View, RFPInstreamInfoModel> adDataWeakMap = new WeakHashMap<>();
    private final Context context;
    private final InstreamAdPositionAdjusterImpl adjuster;
    private InstreamAdViewBinderImpl adViewBinder;
    private RFPInstreamAdPlacerListener internalAdListener;

    private List<Integer> positions;
    /**
     * A one-element array starting at 0; the same array object is passed to every loader that
     * loadAd builds.
     */
    private Integer[] sequence;
    private String adSpotId;
    private int adCount;

    public InstreamAdPlacerImpl(Context context, InstreamAdPositionAdjusterImpl adjuster, String adSpotId, int adCount, List<Integer> positions) {
        this.context = context;
        this.adSpotId = adSpotId;
        this.adCount = adCount;
        this.positions = positions;

        this.adjuster = adjuster != null ? adjuster : new InstreamAdPositionAdjusterImpl();
        this.adViewBinder = new InstreamAdViewBinderImpl(context);
        this.sequence = new Integer[1];
        this.sequence[0] = 0;
    }

    @Override
    public void registerAdViewBinder(RFPInstreamAdViewBinder adViewBinder) {
        // Any other RFPInstreamAdViewBinder fails this cast, and the current listener is handed to
        // the new binder so events keep flowing after a swap.
        this.adViewBinder = (InstreamAdViewBinderImpl) adViewBinder;
        this.adViewBinder
                        .setAdListener(internalAdListener);
    }

    @Override
    public void setAdListener(RFPInstreamAdPlacerListener listener) {
        internalAdListener = listener;
        // Also passed to the binder, so registerAdViewBinder and setAdListener may be called in
        // either order.
        this.adViewBinder.setAdListener(internalAdListener);
    }

    @Override
    public void measureImp(RFPInstreamInfoModel adItem) {
        RFPInstreamAdEvent.measureImp(context, adItem);
    }

    @Override
    public void sendClickEvent(RFPInstreamInfoModel adItem) {
        RFPInstreamAdEvent.sendClickEvent(context, adItem, internalAdListener);
    }

    @Override
    public void loadAd() {
        RFPInstreamAdLoader loader = new RFPInstreamAdLoader.Builder(adSpotId)
                        .count(adCount)
                        .positions(positions)
                        .sequences(sequence)
                        .onSuccessInternal(new RFPInstreamAdLoader.OnSuccessInternal() {
                    @Override
                    public void onSuccess(List<InstreamInfoModelImpl> instreamInfoModels) {
                        // Ads go into the adjuster before the listener runs, so a listener that
                        // refreshes the list sees the new positions.
                        adjuster.insertAds(instreamInfoModels);

                        if (internalAdListener != null)
                            internalAdListener.onAdsLoaded(instreamInfoModels);
                    }
                })
                        .onFailure(new RFPInstreamAdLoader.OnFailure() {
                    @Override
                    public void onFailure(String reason) {

                        if (internalAdListener != null)
                            internalAdListener.onAdsLoadedFail(reason);
                    }
                })
                        .build();

        loader.loadAd(context);
    }

    @Override
    public View placeAd(RFPInstreamInfoModel infoModel, View convertView, ViewGroup parent) {
        InstreamInfoModelImpl adData = (InstreamInfoModelImpl) infoModel;
        View adView = convertView;
        RFPInstreamInfoModel shownAdData = adDataWeakMap.get(adView);
        // A new view is built when none is given for reuse, or when the given one shows an ad of
        // another format, whose layout may lack this format's views.
        if (adView == null || (shownAdData != null
                && ((InstreamInfoModelImpl) shownAdData).visualFormat() != adData.visualFormat())) {
            adView = adViewBinder.createView(parent, adData.visualFormat());
        }

        // Looked up again because adView may be a newly created view with no entry yet, which then
        // counts as showing a different ad.
        RFPInstreamInfoModel oldAdData = adDataWeakMap.get(adView);
        // A reference comparison: when the same ad is placed on the same view again, binding,
        // listener setup and the impression call are all skipped.
        if (oldAdData != infoModel) {
            adDataWeakMap.put(adView, infoModel);
            adViewBinder.bindAdData(adView, adData);
            // click listenerのセット
            adView.setOnClickListener(clickListener);
            // The ad web view is set non-clickable, so touchListener routes its taps to the click
            // handling of its parent.
            if (adView.getId() == R.id.rfp_instream_ad_webview_frame) {
                View webview = adView.findViewById(R.id.rfp_instream_ad_webview);
                webview.setOnTouchListener(touchListener);
            }

            measureImp(adData);
        }

        return adView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view is the key placeAd stored, so the lookup gives the ad that view
            // currently shows.
            sendClickEvent(adDataWeakMap.get(view));
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only a finger lift is treated as a click; every other event returns false so the web
            // view still handles it itself.
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            } else {
                // The lift becomes performClick on the parent, and true is returned only when a
                // click listener ran there.
                if (view.getId() == R.id.rfp_instream_ad_webview
                        && ((View)view.getParent()).performClick()) {
                    return true;
                }
            }
            return false;
        }
    };

}
