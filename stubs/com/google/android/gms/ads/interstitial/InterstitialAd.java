// Stand-in for Google Mobile Ads (InterstitialAd): every load succeeds; showing it logs the unit shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {
    private final String adUnitId;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd(adUnitId));
    }

    /**
     * Only logs here; the SDK opens a full-screen ad.
     */
    public void show(Activity activity) {
        Log.i("MobileAds", "interstitial shown: " + adUnitId);
    }
}
