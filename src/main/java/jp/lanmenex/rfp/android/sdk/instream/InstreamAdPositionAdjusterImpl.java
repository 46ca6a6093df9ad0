/*
 * Maps positions in a list that mixes ads into an adapter's items, keeping one ad model per
 * occupied position. insertAds takes a batch's positions relative to the previous insert, shifts
 * them by beforeAdapterSize and stores them in arrival order; setCurrentAdapterSize must be called
 * before each insert, since it bounds which ads fit. The lookups sort the stored positions on each
 * call to tell whether a position holds an ad and how many ads precede it. Every ad handled here
 * must be an InstreamInfoModelImpl, or the casts throw.
 */
package jp.lanmenex.rfp.android.sdk.instream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.lanmenex.rfp.android.sdk.model.InstreamInfoModelImpl;
import jp.lanmenex.rfp.android.sdk.model.RFPClickURLInfoModel;

/**
 * Keeps track of ad position
 */

class InstreamAdPositionAdjusterImpl {
    /**
     * Offset added to the next batch's positions: the adapter size at the last insert plus the ads
     * accepted then.
     */
    private int beforeAdapterSize;
    private int currentAdapterSize;
    private List<RFPClickURLInfoModel> ads;

    public InstreamAdPositionAdjusterImpl() {
        currentAdapterSize = 0;
        beforeAdapterSize = 0;
        ads = new ArrayList<>();
    }

    public void setCurrentAdapterSize(int size) {
        currentAdapterSize = size;
    }

    public int getAdjustedCount(int originalCount) {
        if (0 == originalCount) {
            return 0;
        }

        // Counted in list order with a bound that grows per counted ad: originalCount 3 and ads at
        // 1, 4, 10 count 1 (1<=3), then 2 (4<=4), then skip 10 (10>5), giving 5.
        int adsSize = getAdsSize(ads, originalCount);

        return (originalCount + adsSize);
    }

    /**
     * Returns position of original list
     * @param position AdList position
     * @return original list position
     */
    public int getOriginalPosition(int position) {
        // binarySearch needs the sorted array; when position is not an ad, ~idx is the insertion
        // point, which is the number of ads before it: ads at 2 and 5 with position 4 give 4 - 1 =
        // 3.
        int idx = Arrays.binarySearch(getAdPositions(), position);
        if (idx < 0) {
            return (position - ~idx);
        }
        return -1;
    }

    public boolean isAd(int position) {
        int idx = Arrays.binarySearch(getAdPositions(), position);
        return idx >= 0;
    }

    public RFPClickURLInfoModel getAdData(int position) {
        // Looked up by position, since ads keep the order in which they arrived, not their order
        // of position.
        for (RFPClickURLInfoModel ad: ads) {
            if (((InstreamInfoModelImpl) ad).position() == position) {
                return ad;
            }
        }
        return null;
    }

    public void clearAds() {
        ads.clear();
        currentAdapterSize = 0;
        beforeAdapterSize = 0;
    }

    public void insertAds(List<? extends RFPClickURLInfoModel> newAds) {
        if (null == newAds || newAds.size() < 1) {
            return;
        }
        // Counted from the batch's unshifted positions, before beforeAdapterSize is added below.
        int adsSize = getAdsSize(newAds, currentAdapterSize);
        int newAdCount = 0;

        Iterator<? extends RFPClickURLInfoModel> itr = newAds.iterator();
        while (itr.hasNext()) {
            InstreamInfoModelImpl newAd = (InstreamInfoModelImpl) itr.next();
            int newAdPos = newAd.position() + beforeAdapterSize;
            // Example: adapter size 10 and a first batch at 3, 8, 20 give adsSize 2 and a bound of
            // 12, so the ad at 20 is dropped.
            if (currentAdapterSize + adsSize < newAdPos) {
                continue;
            }

            // Changes the caller's model in place; all later lookups read this shifted position.
            newAd.setPosition(newAdPos);

            int exchangedIdx = -1;
            int idx = 0;
            for (RFPClickURLInfoModel ad: ads) {
                int pos = ((InstreamInfoModelImpl) ad).position();
                if (newAdPos == pos) {
                    exchangedIdx = idx;
                    break;
                }
                idx++;
            }
            // An ad at an already used position replaces the old one, so each position holds one
            // ad; a replacement still counts in newAdCount.
            if (-1 < exchangedIdx) {
                ads.set(exchangedIdx, newAd);
            } else {
                ads.add(newAd);
            }

            newAdCount++;
        }
        beforeAdapterSize = currentAdapterSize + newAdCount;
    }

    /**
     * Returns the internal list itself, in arrival order, not a copy.
     */
    List<? extends RFPClickURLInfoModel> getAds() {
        return ads;
    }

    private int[] getAdPositions() {
        int[] positions = new int[ads.size()];
        for (int i = 0; i < ads.size(); i++) {
            InstreamInfoModelImpl item = (InstreamInfoModelImpl) ads.get(i);
            positions[i] = item.position();
        }

        Arrays.sort(positions);
        return positions;
    }

    private int getAdsSize(List<? extends RFPClickURLInfoModel> adsInfo, int originalCount) {
        int adsSize = 0;

        Iterator<? extends RFPClickURLInfoModel> ite = adsInfo.iterator();

        while (ite.hasNext()) {
            InstreamInfoModelImpl ad = (InstreamInfoModelImpl) ite.next();
            if (ad.position() > originalCount + adsSize) {
                continue;
            }
            adsSize++;
        }

        return adsSize;
    }

}
