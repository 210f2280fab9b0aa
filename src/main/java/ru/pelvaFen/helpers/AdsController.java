/*
 * Decides whether a screen should show an AdMob banner, builds it in the given container when it
 * should, and reports its height and state to an IAdsListener. showOrHideAdsIfNeed is the entry
 * point: it checks isNeedShowBannerAdv and then calls show or hide. That check combines the no-ads
 * preference, a per-screen preference, session or time thresholds and subscription status. The
 * host should forward onPause, onResume and onDestroy so the current AdView follows the lifecycle.
 * The static showYandexBanner works separately: it loads a Yandex banner and lifts a layout by the
 * banner's height.
 */
package ru.pelvaFen.helpers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.helpers.prefs.PrefHelper;

public class AdsController {

    public static final String TAG = "AdsController";

    /**
     * These typeScreen values choose the ad unit id and the preference key that switches the
     * banner.
     */
    public static final int SCREEN_LIST = 0;
    public static final int SCREEN_PREVIEW = 1;
    private final ViewGroup container;
    private final Context context;
    private final int typeScreen;
    private AdView mAdView;

    /**
     * The listener is optional; each callback checks it for null, so it can be set before or after
     * showing.
     */
    private IAdsListener mIAdsListener;

    public AdsController(Context context, ViewGroup container, int typeScreen) {
        this.container = container;
        this.context = context;
        this.typeScreen = typeScreen;
    }

    /**
     * Anything already in container is removed. An OutOfMemoryError while attaching is swallowed,
     * and the view is returned even if it never got attached. The view starts loading its ad.
     */
    private AdView createAdsView() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView admobAdView = new AdView(context);
        admobAdView.setAdUnitId(getUnitId());
        Log.d("getUnitId", getUnitId());

        // Tablets get the fixed leaderboard size, and phones get an adaptive banner sized to the
        // screen width.
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);

        if (isTablet) {
            admobAdView.setAdSize(AdSize.LEADERBOARD);
        } else {
            admobAdView.setAdSize(getAdSize());
        }
        try {
            admobAdView.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(admobAdView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        admobAdView.loadAd(adRequest);
        return admobAdView;
    }

    private AdSize getAdSize() {
        // Casts context to Activity, so on phones the controller must be built with an Activity
        // context.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Gives the width in dp: for example, 1080 px at density 2.625 gives 411, and the adaptive
        // banner is fitted to that width.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    private String getUnitId() {
        if (typeScreen == SCREEN_LIST) {
            return FonApplication.BANNER_CODE_LIST_ADS_ID;
        } else {
            return FonApplication.BANNER_CODE_PREVIEW_ADS_ID;
        }
    }


    /**
     * Clears the container but leaves mAdView in place; the next show destroys it.
     */
    private void hide() {
        if (container != null) container.removeAllViews();
        if (mIAdsListener != null) mIAdsListener.changeState(false);
    }

    private void show() {
        // Destroys any previous banner before creating a new one, so repeated calls keep only one
        // live AdView.
        if (mAdView != null) mAdView.destroy();
        mAdView = createAdsView();
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // Unregisters itself on the first layout pass, so the callbacks below fire
                        // once per banner and report the measured height.
                        if (mAdView != null)
                            mAdView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);

                        if (mIAdsListener != null)
                            mIAdsListener.adsShow(mAdView.getHeight());

                        if (mIAdsListener != null) mIAdsListener.changeState(true);


                        if (mIAdsListener != null)
                            mIAdsListener.loaded(mAdView.getHeight());
                    }
                });
        // Reports loaded a second time once the ad content arrives, after the first report from
        // the layout listener.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (mIAdsListener != null)
                    mIAdsListener.loaded(mAdView.getHeight());
            }

        });

    }

    /**
     * Attaches a listener and loads the banner with adRequest. llInterface must carry
     * MarginLayoutParams. RuntimeExceptions are swallowed.
     */
    public static void showYandexBanner(BannerAdView bannerAdView, com.yandex.mobile.ads.common.AdRequest adRequest, final LinearLayout llInterface) {

        try {


            bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
                @Override
                public void onAdLoaded() {
                    Log.i("", "showYandexBanner: show");

                    // After a 500 ms delay, the banner's height at that moment becomes
                    // llInterface's bottom margin, which lifts the interface by that amount.
                    if (llInterface != null)


                        bannerAdView.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) llInterface.getLayoutParams();
                                mlp.bottomMargin = bannerAdView.getHeight();
                                llInterface.setLayoutParams(mlp);

                                llInterface.requestLayout();

                            }
                        },500);
                }

                @Override
                public void onAdFailedToLoad(AdRequestError adRequestError) {

                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onLeftApplication() {

                }

                @Override
                public void onReturnedToApplication() {

                }

                @Override
                public void onImpression(ImpressionData impressionData) {

                }
            });
            bannerAdView.loadAd(adRequest);

        } catch (RuntimeException e) {

        }
    }

    /**
     * Returns false outright when noads is 1 or SUBSCRIBED_STATUS is 1. Otherwise the banner needs
     * the screen's preference flag, a non-empty unit id and the timing test below.
     */
    public boolean isNeedShowBannerAdv() {
        PrefHelper prefHelper = new PrefHelper(context, "main");
        int noAds = prefHelper.getInt("noads", 0);


        if (noAds == 1) {
            return false;
        }


        boolean typeScreenShow = prefHelper.getBoolean(typeScreen == SCREEN_LIST ? "banner_state_list" : "banner_state_preview");


        boolean isEnoughTimeOrFirstBooot = false;

        // With AD_STOP 0 the test counts sessions: AD_SHOW 3 needs an mCountSessionApp of at least
        // 4. Otherwise it counts seconds since TIME_APP_RUNNING: with AD_STOP 3600, 4000 s passes
        // and 3000 s does not.
        if (FonApplication.AD_STOP == 0) {
            if (FonApplication.mCountSessionApp > FonApplication.AD_SHOW) {
                isEnoughTimeOrFirstBooot = true;
            }
        } else {
            isEnoughTimeOrFirstBooot = (System.currentTimeMillis() / 1000) - FonApplication.TIME_APP_RUNNING >= FonApplication.AD_STOP;

            // the current time lies before the recorded start time minus AD_STOP
            if (System.currentTimeMillis() / 1000 < (FonApplication.TIME_APP_RUNNING) - FonApplication.AD_STOP)
                isEnoughTimeOrFirstBooot = true;

        }


        boolean needShow = typeScreenShow && isEnoughTimeOrFirstBooot && !TextUtils.isEmpty(getUnitId());

        // Status 1 suppresses the banner, while 0 and every other value leave needShow as
        // computed.
        if (FonApplication.SUBSCRIBED_STATUS == 0) {
            return needShow;
        } else if (FonApplication.SUBSCRIBED_STATUS == 1) {
            return false;
        } else {
            return needShow;
        }
    }

    /**
     * Exceptions from destroying the AdView are printed and ignored, and the container itself is
     * not cleared.
     */
    public void onDestroy() {
        try {

            if (mAdView != null) {
                mAdView.destroy();
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause() {
        if (mAdView != null) mAdView.pause();
    }

    public void onResume() {
        if (mAdView != null) mAdView.resume();
    }

    /**
     * Clears the current banner first, so listeners see changeState(false) before a fresh banner
     * may appear.
     */
    public void reloadAds() {
        hide();
        showOrHideAdsIfNeed();
    }

    public void setIAdsListener(IAdsListener mIAdsListener) {
        this.mIAdsListener = mIAdsListener;
    }

    public void showOrHideAdsIfNeed() {
        // The banner is shown only when ConfigHelper.getAds() also returns 0.
        if (isNeedShowBannerAdv() && ConfigHelper.getAds() == 0) {
            show();
        } else {
            hide();
        }
    }

    public interface IAdsListener {
        public void adsShow(int height);

        public void changeState(boolean isShow);

        public void failLoad();

        void loaded(int height);
    }

}
