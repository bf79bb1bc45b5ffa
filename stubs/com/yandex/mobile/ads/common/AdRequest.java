// Stand-in for the Yandex Mobile Ads SDK (AdRequest): an empty banner request built by its Builder.
package com.yandex.mobile.ads.common;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
