// Stand-in for the Yandex Mobile Ads SDK (RewardedAdEventListener).
package com.yandex.mobile.ads.rewarded;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.ImpressionData;

public interface RewardedAdEventListener {
    void onRewarded(Reward reward);
    void onAdShown();
    void onAdDismissed();
    void onAdClicked();
    void onAdImpression(ImpressionData impressionData);
    void onAdFailedToShow(AdError error);
}
