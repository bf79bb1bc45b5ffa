/*
 * Connects the Appodeal SDK to the AdViewAdapter framework for banner, MREC and rewarded
 * placements. onCreate configures the SDK, disables two mediated networks and initializes the
 * three formats unless all are already initialized, marking the adapter initialized in either
 * branch. onLoad registers per-format SDK callbacks that capture the placement, adds a tagged SDK
 * view to the placement's container on first use, then calls Appodeal.show. Load or show failures
 * hide the view and call loadNext so the placement can move on. onPause and onDestroy hide both
 * view formats, and onDestroy also searches the window for the tagged views to mark them GONE.
 */
package com.lansavan.ads.providers.appodeal.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.MrecCallbacks;
import com.appodeal.ads.MrecView;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.appodeal.ads.adnetworks.MediationAdNetwork;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;
import com.appodeal.ads.utils.Log;
import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.AdPlacement;
import com.lansavan.ads.core.AdViewAdapter;
import com.lansavan.ads.core.rewarded.RewardedEventsListener;
import com.lansavan.ads.core.util.Utils;

import java.util.List;

public class AppodealAdapter extends AdViewAdapter {
    /**
     * Provider name passed to the base class constructor.
     */
    private static final String NETWORK_APPODEAL = "APPODEAL";

    /**
     * Networks switched off in onCreate before Appodeal.initialize runs, so mediation skips them.
     */
    private static final String[] disabledNetworks = {
            MediationAdNetwork.Meta.getNetworkName(),
            MediationAdNetwork.UnityAds.getNetworkName()
    };

    public AppodealAdapter() {
        super(NETWORK_APPODEAL);
    }


    @Override
    public void onCreate(final Activity activity) {
        // Test mode and verbose SDK logging follow the framework's debug flag; outside debug, SDK
        // logging is off.
        Appodeal.setTesting(AdManagerBase.isDebugMode());
        Appodeal.setLogLevel(AdManagerBase.isDebugMode() ? Log.LogLevel.verbose : Log.LogLevel.none);
        Appodeal.muteVideosIfCallsMuted(true);

        for (String network : disabledNetworks) {
            Appodeal.disableNetwork(network);
        }

        // Rewarded video is not auto-cached, so it is cached only when onCache receives the
        // rewarded type.
        Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
        String appkey = getApplicationID();
        // When all three formats are already initialized, for example when onCreate runs again for
        // a new activity, initialize is skipped and the adapter is marked initialized at once;
        // otherwise that happens in the callback.
        if(Appodeal.isInitialized(Appodeal.BANNER) && Appodeal.isInitialized(Appodeal.MREC) && Appodeal.isInitialized(Appodeal.REWARDED_VIDEO)){
            setInitialized(true);
        }else {
            Appodeal.initialize(activity, appkey, Appodeal.BANNER | Appodeal.MREC | Appodeal.REWARDED_VIDEO, new ApdInitializationCallback() {
                @Override
                public void onInitializationFinished(List<ApdInitializationError> list) {
                    // The error list is not inspected: initialization counts as done even if
                    // formats reported errors, and such failures surface later as load failures
                    // that reach loadNext.
                    setInitialized(true);
                }
            });
        }



        super.onCreate(activity);
    }

    @Override
    public void onInit(Context context) {
        android.util.Log.d(TAG, "onInit");
        // Logs, then hands initialization on to the next adapter through initializeNext.
        initializeNext(context);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        // Both view formats are hidden with one call by OR-ing the flags.
        Appodeal.hide(activity, Appodeal.BANNER_VIEW | Appodeal.MREC);
        super.onPause(activity);
    }

    @Override
    public void onCache(Activity activity, int adFormat) {
        // placement types: 3 = rewarded, 5 = MREC
        if (AdPlacement.TYPE_REWARDED == adFormat) {
            Appodeal.cache(activity, Appodeal.REWARDED_VIDEO);
        } else if (AdPlacement.TYPE_MREC == adFormat) {
            Appodeal.cache(activity, Appodeal.MREC);
        }
        super.onCache(activity, adFormat);
    }

    @Override
    public void onLoad(final Activity activity, final AdPlacement placement) {
        android.util.Log.d(TAG, "onLoad");
        final int placementType = placement.getType();
        // placement types: 1 = banner, 3 = rewarded, 5 = MREC
        if (AdPlacement.TYPE_REWARDED == placementType) {
            final RewardedEventsListener listener = AdManagerBase.getRewardedEventsListener();
            // Returns without loadNext, so the placement is not handed on when no rewarded
            // listener is registered.
            if (listener == null) {
                android.util.Log.e(TAG, "Unable to process rewarded ads. Rewarded events listener is null!");
                return;
            }
            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {
                @Override
                public void onRewardedVideoLoaded(boolean isPrecache) {
                    if (null != listener)
                        listener.onLoadingFinished(true, placement);
                }

                @Override
                public void onRewardedVideoFailedToLoad() {
                    if (null != listener) {
                        listener.onLoadingFinished(false, placement);
                        listener.onError("Appodeal failed to load ads");
                    }
                    // A failed load reports false and an error, then passes the placement on.
                    loadNext(activity, placement);
                }

                @Override
                public void onRewardedVideoShown() {

                }

                @Override
                public void onRewardedVideoShowFailed() {
                    if (null != listener) {
                        // A show failure is reported to the listener the same way as a load
                        // failure.
                        listener.onLoadingFinished(false, placement);
                        listener.onError("Appodeal failed to show ads");
                    }
                    loadNext(activity, placement);
                }

                @Override
                public void onRewardedVideoFinished(double amount, String currency) {
                    if (null != listener) {
                        // Any completed video grants the reward; amount and currency are ignored.
                        listener.onRewardGranted();
                    }
                }

                @Override
                public void onRewardedVideoClosed(boolean finished) {
                    if (null != listener) {
                        listener.onClosed();
                    }
                }

                @Override
                public void onRewardedVideoExpired() {

                }

                @Override
                public void onRewardedVideoClicked() {

                }
            });
            // Show is requested right after the callbacks are set; the outcome arrives through the
            // callbacks above.
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        } else if (AdPlacement.TYPE_BANNER == placementType || AdPlacement.TYPE_MREC == placementType) {

            final AdContainer parent = placement.getAdContainer();

            // container actions: 0 = banner loading started, 1 = loading finished,
            // 2 = MREC loading started, 3 = impression, 4 = click
            if (AdPlacement.TYPE_BANNER == placementType) {
                // The banner view is found by tag so repeated loads into the same container reuse
                // one view instead of stacking new ones.
                BannerView bannerView = parent != null ? (BannerView) Utils.findViewWithTag(parent, "AppodealView") : null;

                // With a null container no view is created, but callbacks are still set and show
                // is still called.
                if (null == bannerView && null != parent) {

                    bannerView = Appodeal.getBannerView(activity);
                    bannerView.setTag("AppodealView");
                    parent.addView(bannerView);
                    // Lays the view out using the container's gravity.
                    attachLayoutParams(bannerView, parent.getGravityCompat());
                }

                Appodeal.setBannerCallbacks(new BannerCallbacks() {
                    @Override
                    public void onBannerLoaded(int height, boolean isPrecache) {
                        onAdContainerInteract(placement, AdContainer.LOADED);
                    }

                    @Override
                    public void onBannerFailedToLoad() {
                        // Hides the banner and marks its view GONE so the empty slot takes no
                        // space before the next provider tries.
                        Appodeal.hide(activity, Appodeal.BANNER_VIEW);
                        if (parent != null) {
                            BannerView bannerView = (BannerView) Utils.findViewWithTag(parent, "AppodealView");

                            if (bannerView!=null && bannerView.getVisibility() != View.GONE)
                                bannerView.setVisibility(View.GONE);
                        }
                        loadNext(activity, placement);
                    }

                    @Override
                    public void onBannerShown() {

                        onAdContainerInteract(placement, AdContainer.SHOWN);
                    }

                    @Override
                    public void onBannerShowFailed() {
                        // A show failure runs the same cleanup and fallback as a load failure.
                        onBannerFailedToLoad();
                    }

                    @Override
                    public void onBannerClicked() {
                        onAdContainerInteract(placement, AdContainer.CLICKED);
                    }

                    @Override
                    public void onBannerExpired() {

                    }
                });
                // The container is told loading started before show is requested.
                onAdContainerInteract(placement, AdContainer.BEFORE_LOAD);
                Appodeal.show(activity, Appodeal.BANNER_VIEW);
            } else if (AdPlacement.TYPE_MREC == placementType) {
                // Same tag-based reuse as the banner, under a separate tag, so a container can
                // hold one view of each format.
                MrecView mrecView = parent != null ? (MrecView) Utils.findViewWithTag(parent, "AppodealMREC") : null;

                if (null == mrecView && null != parent) {

                    mrecView = Appodeal.getMrecView(activity);
                    mrecView.setTag("AppodealMREC");
                    parent.addView(mrecView);
                    attachLayoutParams(mrecView, parent.getGravityCompat());

                }
                Appodeal.setMrecCallbacks(new MrecCallbacks() {
                    @Override
                    public void onMrecLoaded(boolean isPrecache) {
                        android.util.Log.d(TAG, "MREC loaded state: "+isPrecache);
                        // Finished (1) is reported whatever isPrecache says.
                        onAdContainerInteract(placement, AdContainer.LOADED);
                    }

                    @Override
                    public void onMrecFailedToLoad() {
                        android.util.Log.w(TAG, "MREC failed to load");

                        // Hides the MREC and marks its view GONE, then passes the placement on.
                        Appodeal.hide(activity, Appodeal.MREC);
                        if (parent != null) {
                            MrecView mrecView = (MrecView) Utils.findViewWithTag(parent, "AppodealMREC");

                            if (mrecView!=null && mrecView.getVisibility() != View.GONE)
                                mrecView.setVisibility(View.GONE);
                        }
                        loadNext(activity, placement);
                    }

                    @Override
                    public void onMrecShown() {

                    }

                    @Override
                    public void onMrecShowFailed() {
                        // A show failure takes the same path as a load failure.
                        onMrecFailedToLoad();
                    }

                    @Override
                    public void onMrecClicked() {
                        onAdContainerInteract(placement, AdContainer.CLICKED);
                    }

                    @Override
                    public void onMrecExpired() {

                    }
                });
                // Unlike the banner branch, this MREC branch never reports a shown event;
                // onMrecShown is empty.
                onAdContainerInteract(placement, AdContainer.BEFORE_SHOW);
                Appodeal.show(activity, Appodeal.MREC);
            }


        }
    }


    @Override
    public void onDestroy(Activity activity) {
        android.util.Log.d(TAG, "onDestroy");
        Appodeal.hide(activity, Appodeal.BANNER_VIEW | Appodeal.MREC);

        // Each step of the window chain is null-checked before the root view is cast to ViewGroup
        // and searched.
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null && activity.getWindow().getDecorView().getRootView() != null) {
            BannerView bannerView = (BannerView) Utils.findViewWithTag((ViewGroup) activity.getWindow().getDecorView().getRootView(), "AppodealView");
            if (null != bannerView) {
                bannerView.setVisibility(View.GONE);
            }

            MrecView mrecView = (MrecView) Utils.findViewWithTag((ViewGroup) activity.getWindow().getDecorView().getRootView(), "AppodealMREC");
            if (null != mrecView) {
                mrecView.setVisibility(View.GONE);
            }
        }

        // Base class teardown runs after the SDK views are hidden.
        super.onDestroy(activity);
    }
}
