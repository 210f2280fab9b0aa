// Stand-in for the Yandex Mobile Ads SDK load error (com.yandex.mobile.ads.common.AdRequestError).
package com.yandex.mobile.ads.common;

public class AdRequestError {

    public static class Code {
        public static final int NO_FILL = 4;
    }

    private final int mCode;
    private final String mDescription;

    public AdRequestError(int code, String description) {
        mCode = code;
        mDescription = description;
    }
}
