// Stand-in for the Yandex Mobile Ads SDK (BannerAdEventListener).
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface BannerAdEventListener {
    void onAdLoaded();
    void onAdClicked();
    void onLeftApplication();
    void onReturnedToApplication();
    void onImpression(ImpressionData impressionData);
    void onAdFailedToLoad(AdRequestError error);
}
