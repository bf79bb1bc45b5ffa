/*
 * Connects the AdMob SDK to the AdViewAdapter framework for rewarded, interstitial, banner and
 * medium-rectangle placements. onCreate first tries to gather consent through a UMP adapter loaded
 * by class name. It then sets test device IDs and initializes MobileAds, and marks the adapter
 * initialized only when the SDK reports completion. onLoad chooses a path by placement type:
 * full-screen ads are shown as soon as they load, while banners go into the placement's
 * AdContainer and report their events back to the framework. Most load failures hand the placement
 * to loadNext. The latest banner view is held weakly so that lifecycle calls can pause, resume and
 * destroy it.
 */
package com.lansavan.ads.providers.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.AdPlacement;
import com.lansavan.ads.core.AdViewAdapter;
import com.lansavan.ads.core.UmpAdapter;
import com.lansavan.ads.core.rewarded.RewardedEventsListener;
import com.lansavan.ads.core.util.ClassLoader;
import com.lansavan.ads.core.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdMobAdapter extends AdViewAdapter {
    private static final String NETWORK_ADMOB = "ADMOB";

    /**
     * Read once when the class loads. onCreate compares it against Lollipop to decide whether to
     * attempt the consent step.
     */
    private static final int ANDROID_SDK_VERSION = Build.VERSION.SDK_INT;
    /**
     * Passed to getPlacementID together with the placement for banner and medium-rectangle loads.
     * Interstitial lookups pass no such value.
     */
    private static final String bannerTestUnitId = "ca-app-pub-3940256099942544/6300978111";
    /**
     * Has the same role for rewarded placement lookups.
     */
    private static final String rewardedTestUnitId = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Holding the view weakly means the adapter does not keep it alive. It is reassigned on each
     * banner load, so it points only at the most recently loaded banner.
     */
    private WeakReference<AdView> adMobView;

    public AdMobAdapter() {
        super(NETWORK_ADMOB);
    }

    /**
     * Posts to the UI thread because view changes must happen there. adView is null when no tagged
     * view was found, and then only the hand-off to loadNext runs.
     */
    private void goNextBanner(Activity activity, AdView adView, AdPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
                loadNext(activity, placement);
            }
        });
    }

    /**
     * Collects the IDs from getTestIDs, skipping a null list, and then always appends one fixed
     * ID. The list is applied as the request configuration before MobileAds.initialize is called.
     */
    private void initializeSDK(Activity activity) {
        List<String> testDeviceIds = new ArrayList<>();
        List<String> deviceIds = getTestIDs();
        if (deviceIds != null) {
            testDeviceIds.addAll(deviceIds);
        }
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        // toBuilder starts from the SDK's current configuration, so only the test device list
        // changes.
        RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                // The adapter counts as initialized only from this point, after MobileAds reports
                // completion, and not when initialize returns.
                setInitialized(true);
            }
        });
    }

    /**
     * On API 21 and up, the consent adapter is loaded by class name. initializeSDK runs in every
     * handled outcome: consent requested, consent gathering failed, or the class could not be
     * instantiated. Below API 21 the SDK is initialized directly. super.onCreate runs once the
     * consent request has started, so SDK initialization may finish after it.
     */
    @Override
    public void onCreate(Activity activity) {
        if (ANDROID_SDK_VERSION >= Build.VERSION_CODES.LOLLIPOP)
            ClassLoader.LoadClass("com.lansavan.ads.ump.admob.AdMobUmpAdapter", ClassLoader.getPathClassLoader(activity), new ClassLoader.Callbacks() {
                @Override
                public void onGettingInstance(Object instance) {
                    UmpAdapter umpAdapter = (UmpAdapter) instance;
                    // The consent step gets its test devices from getTestUmp, not from the ad test
                    // IDs used in initializeSDK.
                    umpAdapter.setTestDevices(getTestUmp());
                    umpAdapter.requestConsent(activity, new UmpAdapter.OnAdapterInitializationRequestListener() {
                        @Override
                        public void OnAdapterInitializationRequest() {
                            Log.d(TAG, "OnAdapterInitializationRequest");
                            initializeSDK(activity);
                        }

                        @Override
                        public void OnConsentGatheringFailed(String message) {
                            Log.e(TAG, "OnConsentGatheringFailed: " + message);
                            initializeSDK(activity);
                        }
                    });
                }

                @Override
                public void onGettingInstanceFailed(String message) {
                    // Overrides the default warning-only handler, so a missing or failing consent
                    // adapter still leads to SDK initialization.
                    initializeSDK(activity);
                }
            });
        else
            initializeSDK(activity);
        super.onCreate(activity);
    }

    /**
     * Destroys the latest banner and drops the weak reference. Any exception is printed rather
     * than thrown, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        if (adMobView != null && adMobView.get() != null) {
            try {
                adMobView.get().destroy();
                adMobView.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy(activity);
    }

    /**
     * Does no SDK work, since initialization happens in onCreate. It only forwards to
     * initializeNext.
     */
    @Override
    public void onInit(Context context) {
        Log.d(TAG, "onInit");
        initializeNext(context);
    }

    /**
     * Dispatches on the placement type. Types other than rewarded, interstitial, banner and medium
     * rectangle fall through with nothing loaded.
     */
    @Override
    public void onLoad(Activity activity, AdPlacement placement) {
        int placementType = placement.getType();
        // 3: rewarded
        if (AdPlacement.TYPE_REWARDED == placementType) {
            String placementID = getPlacementID(placement, rewardedTestUnitId);
            if (placementID == null) {
                Log.e(TAG, "Placement ID was not found!");
                loadNext(activity, placement);
            } else {
                RewardedEventsListener listener = AdManagerBase.getRewardedEventsListener();
                // Every rewarded callback reports through this listener. When it is null, nothing
                // is loaded.
                if (listener == null) {
                    Log.e(TAG, "Unable to process rewarded ads. Rewarded events listener is null!");
                } else {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    RewardedAd.load(activity, placementID, adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            if (listener != null) {
                                listener.onLoadingFinished(false, placement);
                                listener.onError(getNetworkName() + " failed to load ads");
                            }
                            loadNext(activity, placement);
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                            super.onAdLoaded(rewardedAd);
                            if (listener != null) {
                                // Success is reported to the listener before the ad is shown. The
                                // ad is shown at once rather than kept for later.
                                listener.onLoadingFinished(true, placement);
                            }
                            if (rewardedAd != null) {
                                // The full-screen callback is attached before show so that
                                // dismissal and show failures are caught. A show failure reports
                                // an error and moves on to loadNext, while dismissal only calls
                                // onClosed.
                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        if (listener != null) {
                                            listener.onClosed();
                                        }
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                        if (listener != null) {
                                            listener.onError("failed to show ads");
                                        }
                                        loadNext(activity, placement);
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                    }
                                });
                                // The reward is granted through the listener only when the SDK
                                // reports that the user earned it.
                                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                        if (listener != null) {
                                            listener.onRewardGranted();
                                        }
                                    }
                                });
                            } else {
                                loadNext(activity, placement);
                            }
                        }
                    });
                }
            }
        } else if (AdPlacement.TYPE_INTERSTITIAL == placementType) {
            // 2: interstitial
            String placementID = getPlacementID(placement);
            // Interstitials involve no listener. A load failure goes to loadNext, and a loaded ad
            // is shown immediately.
            if (placementID == null) {
                Log.e(TAG, "Placement ID was not found!");
                loadNext(activity, placement);
            } else {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(activity, placementID, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                loadNext(activity, placement);
                            }

                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);
                                interstitialAd.show(activity);
                            }
                        });
            }
        } else if (AdPlacement.TYPE_BANNER == placementType || AdPlacement.TYPE_MREC == placementType) {
            // 1: banner, 5: medium rectangle
            Log.d(TAG, "onLoad");
            String placementID = getPlacementID(placement, bannerTestUnitId);
            AdContainer adContainer = placement.getAdContainer();
            AdView bannerView = null;
            if (adContainer != null) {
                // A view tagged AdMobView left in this container by an earlier load is reused, so
                // repeated loads do not stack views.
                bannerView = (AdView) Utils.findViewWithTag(adContainer, "AdMobView");
            }
            // With no placement ID, the existing banner view, if any, is hidden before moving on.
            if (placementID == null) {
                Log.e(TAG, "Placement ID was not found!");
                goNextBanner(activity, bannerView, placement);
            } else {
                if (adContainer != null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    final AdView finalBannerView;
                    if (bannerView == null) {
                        finalBannerView = new AdView(activity);
                        finalBannerView.setTag("AdMobView");
                        if (AdPlacement.TYPE_BANNER == placementType) {
                            // The adaptive banner is sized from the container width, or the screen
                            // width, in dp, and the SDK picks a height for that width in the
                            // current orientation. A medium rectangle has a fixed size.
                            finalBannerView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adContainer.getContainerOrScreenWidthDP()));
                        } else {
                            finalBannerView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                        }
                        // Size and unit ID are set only on a newly created view. A reused view
                        // keeps the values it was given on its first load.
                        finalBannerView.setAdUnitId(placementID);
                        adContainer.addView(finalBannerView);
                        // Layout params are applied after the view is added to the container,
                        // using the container's gravity.
                        attachLayoutParams(finalBannerView, adContainer.getGravityCompat());
                    } else {
                        finalBannerView = bannerView;
                    }
                    // Shown again because goNextBanner may have hidden this view after an earlier
                    // failure.
                    finalBannerView.setVisibility(View.VISIBLE);
                    // The listener is replaced on every load, so its callbacks refer to the
                    // current placement and view.
                    finalBannerView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            try {
                                super.onAdClosed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            try {
                                // On failure, this view is hidden and the placement moves on.
                                // Exceptions raised in the callback are printed rather than passed
                                // back to the SDK.
                                super.onAdFailedToLoad(adError);
                                Log.d(TAG, "Ads failed with message \"" + adError.getMessage() + "\"");
                                goNextBanner(activity, finalBannerView, placement);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // Clicks, loads and openings are forwarded to the framework as
                            // AdContainer events. Closures and impressions are not forwarded.
                            onAdContainerInteract(placement, AdContainer.CLICKED);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            onAdContainerInteract(placement, AdContainer.LOADED);
                        }

                        @Override
                        public void onAdOpened() {
                            onAdContainerInteract(placement, AdContainer.SHOWN);
                        }
                    });
                    // BEFORE_LOAD is sent before loadAd, so the framework sees it ahead of LOADED
                    // or a failure.
                    onAdContainerInteract(placement, AdContainer.BEFORE_LOAD);
                    finalBannerView.loadAd(adRequest);
                    // Stored after the load starts, so that pause, resume and destroy act on this
                    // banner.
                    adMobView = new WeakReference<>(finalBannerView);
                }
            }
        }
    }

    /**
     * Pauses the latest banner along with the activity. A view that was never loaded or has
     * already been collected is skipped.
     */
    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
        if (adMobView != null && adMobView.get() != null) {
            adMobView.get().pause();
        }
        super.onPause(activity);
    }

    /**
     * Resumes the latest banner, mirroring onPause, and skips it when the view is gone.
     */
    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        if (adMobView != null && adMobView.get() != null) {
            adMobView.get().resume();
        }
        super.onResume(activity);
    }
}
