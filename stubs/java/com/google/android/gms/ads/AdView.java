// Stand-in for the Google AdMob banner view (com.google.android.gms.ads.AdView): an empty view
// that loads nothing over the network (no ad ever arrives, so the listener is never called).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private AdRequest mAdRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** Keeps the request; nothing is fetched. */
    public void loadAd(AdRequest adRequest) {
        mAdRequest = adRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mAdListener = null;
        removeAllViews();
    }
}
