// Stand-in for the Yandex Mobile Ads SDK (RewardedAd): showing it grants the reward and closes.
package com.yandex.mobile.ads.rewarded;

import android.app.Activity;

public class RewardedAd {
    private RewardedAdEventListener listener;

    public void setAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener == null)
            return;
        // All three fire at once in this stub, unlike the SDK, which waits on the user.
        listener.onAdShown();
        listener.onRewarded(new Reward());
        listener.onAdDismissed();
    }
}
