/*
 * Stand-in for Google Mobile Ads' AdView (play-services-ads): the ad service can't be had here,
 * so no ad is fetched. The view keeps the size and unit id it is given.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize mAdSize;
    private String mAdUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /** No ad service answers on this host: the request is taken and nothing is shown. */
    public void loadAd(AdRequest request) {
    }
}
