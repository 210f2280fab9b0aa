// Stand-in for the Yandex Mobile Ads SDK banner size (com.yandex.mobile.ads.banner.AdSize):
// a width and height in dp (FULL_SCREEN is match-parent, -1).
package com.yandex.mobile.ads.banner;

public class AdSize {

    public static final AdSize FULL_SCREEN = new AdSize(-1, -1);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** A banner that keeps the standard height of 50 dp. */
    public static AdSize stickySize(int width) {
        return new AdSize(width, 50);
    }

    public static AdSize flexibleSize(int width, int height) {
        return new AdSize(width, height);
    }

    public int getWidth() {
        return mWidth;
    }
}
