// Stand-in for the Yandex Mobile Ads SDK (Reward): what a shown rewarded ad grants.
package com.yandex.mobile.ads.rewarded;

/**
 * Empty in this stub, unlike the SDK's Reward, which carries an amount and type.
 */
public class Reward {
}
