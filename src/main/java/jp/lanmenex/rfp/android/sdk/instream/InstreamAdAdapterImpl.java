/*
 * Wraps a ListAdapter and mixes ad rows into its rows, using one InstreamAdPositionAdjusterImpl
 * shared with an InstreamAdPlacerImpl. The placer loads ads into the shared adjuster. This adapter
 * asks the adjuster for the combined count, which positions hold ads and which wrapped position
 * each content row maps to. Wrapped-data changes and newly loaded ads both trigger
 * notifyDataSetChanged, and placer events pass on to an optional client listener.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.List;

import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;
import jp.lanmenex.rfp.android.sdk.model.RFPInstreamInfoModel;

public class InstreamAdAdapterImpl<T extends ListAdapter> extends BaseAdapter implements RFPInstreamAdAdapter<T>{

    private final T originalAdapter;
    private final InstreamAdPositionAdjusterImpl adjuster;
    private final RFPInstreamAdPlacer adPlacer;

    private RFPInstreamAdLoadListener clientAdListener;

    public InstreamAdAdapterImpl(Context context, T originalAdapter, String adSpotId, int count, List<Integer> positions) {
        // The same adjuster instance goes to the placer, so ads it inserts change what getCount
        // and the position lookups here return.
        adjuster = new InstreamAdPositionAdjusterImpl();
        adPlacer = new InstreamAdPlacerImpl(context, adjuster, adSpotId, count, positions);

        this.originalAdapter = originalAdapter;
        // Forwards change and invalidation of the wrapped data so that views of this adapter
        // refresh too.
        this.originalAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
        adPlacer.setAdListener(new RFPInstreamAdPlacerListener() {
            @Override
            public void onAdsLoaded(List<? extends RFPInstreamInfoModel> instreamInfoModels) {
                // The placer has already inserted the new ads into the adjuster when this runs, so
                // the refresh picks up the larger count.
                notifyDataSetChanged();
                if (clientAdListener != null)
                    clientAdListener.instreamAdLoaderDidFinishLoadingAds();
            }

            @Override
            public void onAdMainImageLoaded(String imageUrl) {
                if (clientAdListener != null)
                    clientAdListener.instreamAdLoaderDidFinishLoadingMainImage(imageUrl);
            }

            @Override
            public void onAdsLoadedFail(String reason) {
                if (clientAdListener != null)
                    clientAdListener.instreamAdLoaderDidFailToLoadAdError(reason);
            }

            @Override
            public void onAdImageLoadedFail(String url, String reason) {
                if (clientAdListener != null)
                    clientAdListener.instreamAdLoaderDidFailToLoadImageError(reason);
            }

            @Override
            public void onAdClicked(String redirectUrl) {
                if (clientAdListener != null)
                    clientAdListener.instreamAdLoaderDidClick(redirectUrl);
            }
        });
    }

    @Override
    public void loadAd() {
        if (clientAdListener != null)
            clientAdListener.instreamAdLoaderDidStartLoadingAd();

        adPlacer.loadAd();
        // Runs after adPlacer.loadAd returns and records the combined count that the adjuster
        // computes from the wrapped adapter's current size.
        adjuster.setCurrentAdapterSize(getCount());
    }

    @Override
    public void setAdListener(RFPInstreamAdLoadListener listener) {
        this.clientAdListener = listener;
    }

    @Override
    public int getCount() {
        return adjuster.getAdjustedCount(originalAdapter.getCount());
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is reserved for ads and each wrapped type is shifted up by one, so a wrapped
        // adapter with types 0 and 1 yields 3 types, with its type 1 reported as 2.
        return originalAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return adjuster.isAd(position) ? 0 :
                1 + originalAdapter.getItemViewType(adjuster.getOriginalPosition(position));
    }

    @Override
    public Object getItem(int position) {
        RFPClickURLInfoModel rfpClickURLInfoModel = adjuster.getAdData(position);
        return rfpClickURLInfoModel == null ?
                originalAdapter.getItem(adjuster.getOriginalPosition(position)) : rfpClickURLInfoModel;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an item's id changes when ads are inserted before
        // it.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return adjuster.isAd(position) || originalAdapter.isEnabled(adjuster.getOriginalPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Ad rows are always enabled, so the wrapped adapter's answer also holds for the combined
        // list.
        return originalAdapter.areAllItemsEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RFPClickURLInfoModel adData = adjuster.getAdData(position);
        if (adData == null) {
            return originalAdapter.getView(adjuster.getOriginalPosition(position), convertView, parent);
        }
        // Ad rows share view type 0, so any convertView passed here was made for an ad row; the
        // cast requires the adjuster's ad data to be an RFPInstreamInfoModel.
        return adPlacer.placeAd((RFPInstreamInfoModel) adData, convertView, parent);
    }
}
