// Stand-in for the Yandex Mobile Ads SDK (BannerAdSize): an inline banner size in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {
    final int width;
    final int height;

    BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static BannerAdSize inlineSize(Context context, int width, int maxHeight) {
        return new BannerAdSize(width, maxHeight);
    }
}
