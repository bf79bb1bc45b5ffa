// Stand-in for the InMobi SDK (InMobiInterstitial): every load succeeds; showing it unlocks its rewards and
// closes.
package com.inmobi.ads;

import android.content.Context;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.HashMap;

public class InMobiInterstitial {
    private final InterstitialAdEventListener listener;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onAdLoadSucceeded(this, new AdMetaInfo());
    }

    public void show() {
        listener.onAdWillDisplay(this);
        listener.onRewardsUnlocked(this, new HashMap<>());
        listener.onAdDismissed(this);
    }
}
