/*
 * Callbacks for a rewarded ad: reward granted, load result with placement, error text, closing.
 */
package com.lansavan.ads.core.rewarded;

import com.lansavan.ads.core.AdPlacement;

public interface RewardedEventsListener {
    void onRewardGranted();
    void onLoadingFinished(boolean isLoaded, AdPlacement placement);
    void onError(String textError);
    void onClosed();
}
