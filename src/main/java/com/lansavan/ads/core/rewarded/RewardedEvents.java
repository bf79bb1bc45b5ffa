/*
 * Callbacks the rewarded dialogs fire: event logging, button choices, loading cancel and
 * readiness.
 */
package com.lansavan.ads.core.rewarded;

public interface RewardedEvents {
    void logEvent(String category, String action, String label);
    void onBuyFullSelect();
    void onShowAdsEvent();
    void onCancelLoading();
    void onReady();
}
