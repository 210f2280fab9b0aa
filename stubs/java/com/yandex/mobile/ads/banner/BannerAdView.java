// Stand-in for the Yandex Mobile Ads SDK banner view (com.yandex.mobile.ads.banner.BannerAdView):
// an empty view that loads nothing over the network, so its listener is never called.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends FrameLayout {

    private String mAdUnitId;
    private AdSize mAdSize;
    private BannerAdEventListener mListener;
    private AdRequest mAdRequest;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        mListener = listener;
    }

    /** Keeps the request; nothing is fetched. */
    public void loadAd(AdRequest adRequest) {
        mAdRequest = adRequest;
    }
}
