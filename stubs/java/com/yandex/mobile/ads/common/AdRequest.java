// Stand-in for the Yandex Mobile Ads SDK request (com.yandex.mobile.ads.common.AdRequest): carries nothing.
package com.yandex.mobile.ads.common;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
