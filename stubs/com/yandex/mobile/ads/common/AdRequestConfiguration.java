// Stand-in for the Yandex Mobile Ads SDK (AdRequestConfiguration): what a rewarded load asks for; every
// unit of the stand-in serves the same ad, so it keeps nothing.
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
