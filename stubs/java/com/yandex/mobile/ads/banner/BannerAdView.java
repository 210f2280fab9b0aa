// Stand-in for the Yandex Mobile Ads SDK banner view (com.yandex.mobile.ads.banner.BannerAdView):
// an empty view that loads nothing over the network; loadAd reports "no fill" to its listener.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView extends FrameLayout {

    private String mAdUnitId;
    private AdSize mAdSize;
    private BannerAdEventListener mListener;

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

    /** No ad network here: every request ends as "no fill", delivered on the view's thread. */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (mListener != null) {
                mListener.onAdFailedToLoad(new AdRequestError(AdRequestError.Code.NO_FILL, "No ads here"));
            }
        });
    }

    public void destroy() {
        mListener = null;
        removeAllViews();
    }
}
