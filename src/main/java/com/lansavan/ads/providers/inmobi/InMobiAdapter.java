/*
 * Connects the InMobi SDK to the AdViewAdapter framework: rewarded placements are served as
 * InMobiInterstitial ads and banner or MREC placements as InMobiBanner views placed in the
 * placement's container. onInit starts the SDK with a fixed consent object, on the UI thread when
 * given an Activity, and chains to the next adapter without waiting for initialization to
 * complete. onLoad parses the placement ID as a long; a parse failure, a failed load, or an
 * uninitialized SDK for banners hands the placement on through loadNext. The last banner is kept
 * through a weak reference so onPause, onResume and onDestroy can forward lifecycle calls to it.
 */
package com.lansavan.ads.providers.inmobi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.AdPlacement;
import com.lansavan.ads.core.AdViewAdapter;
import com.lansavan.ads.core.rewarded.RewardedEventsListener;
import com.lansavan.ads.core.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdapter extends AdViewAdapter {
    private static final String NETWORK_INMOBI ="INMOBI";
    /**
     * Weak reference to the most recently loaded banner; it does not keep a removed view alive, so
     * every use checks get() for null.
     */
    WeakReference<InMobiBanner> inMobiView;

    /**
     * Holds the most recent rewarded interstitial by a strong reference, replaced on each rewarded
     * load.
     */
    InMobiInterstitial inMobiInterstitial;
    public InMobiAdapter() {
        super(NETWORK_INMOBI);
    }


    @Override
    public void onInit(Context context) {
        Log.d(TAG, "onInit");
        //init in UI thread
        if (context instanceof Activity){
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSdk(context);
                }
            });
        }else {
            initSdk(context);
        }

    }

    private void initSdk(Context context) {
        // Consent is sent as available with GDPR applying, the same values on every init.
        JSONObject consentObject = new JSONObject();
        try {

            consentObject.put("gdpr_consent_available", true);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiSdk.init(context, getApplicationID(), consentObject, new SdkInitializationListener() {
            @Override
            public void onInitializationComplete(@Nullable Error error) {
                if (null != error) {
                    Log.e(TAG, "InMobi initialization failed! Error: " + error.getMessage());
                }
                // Initialization is marked done even when the SDK reports an error; the error is
                // only logged.
                setInitialized(true);
            }
        });
        // Log level follows the framework's debug flag: debug output in debug mode, errors only
        // otherwise.
        InMobiSdk.setLogLevel(AdManagerBase.isDebugMode() ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.ERROR);
        // Called right after init is requested, not from the completion callback, so the next
        // adapter starts while InMobi may still be initializing.
        initializeNext(context);
    }

    /**
     * Runs on the UI thread because it changes view visibility; bannerView may be null, in which
     * case only loadNext runs.
     */
    private void goNextBanner(Activity activity, InMobiBanner bannerView, AdPlacement placement) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView!=null)
                    bannerView.setVisibility(View.GONE);
                loadNext(activity, placement);
            }
        });
    }
    @Override
    public void onLoad(Activity activity, final AdPlacement placement) {
        int placementType = placement.getType();
        // placement types: 1 = banner, 3 = rewarded, 5 = MREC
        if (AdPlacement.TYPE_REWARDED == placementType) {
            long inmobiPlacementID = 0;
            try {
                // An ID such as "1234" becomes 1234L; a null or non-numeric ID throws
                // NumberFormatException and the placement goes to loadNext.
                inmobiPlacementID = Long.parseLong(getPlacementID(placement));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(TAG, "Placement ID number parsing failed!");
                loadNext(activity, placement);
                return;
            }

            final RewardedEventsListener listener = AdManagerBase.getRewardedEventsListener();
            // Returns without loadNext, so the placement is not handed on when no rewarded
            // listener is registered.
            if (listener == null) {
                Log.e(TAG, "Unable to process rewarded ads. Rewarded events listener is null!");
                return;
            }

            InterstitialAdEventListener callbackHandler = new InterstitialAdEventListener() {
                @Override
                public void onAdLoadSucceeded(InMobiInterstitial ad, @NonNull AdMetaInfo info) {
                    super.onAdLoadSucceeded(ad, info);
                    if (null != listener) {
                        listener.onLoadingFinished(true, placement);
                    }
                    // The ad is shown as soon as it loads, so loading and showing are one step for
                    // rewarded placements.
                    ad.show();
                }

                // Leaving the app is reported to the listener as a close.
                public void onUserLeftApplication(InMobiInterstitial ad) {
                    super.onUserLeftApplication(ad);
                    if (listener != null)
                        listener.onClosed();
                }

                @Override
                public void onAdWillDisplay(InMobiInterstitial ad) {
                    super.onAdWillDisplay(ad);
                }

                @Override
                public void onAdClicked(InMobiInterstitial ad, Map<Object, Object> params) {
                    super.onAdClicked(ad, params);

                }

                @Override
                public void onAdDismissed(InMobiInterstitial ad) {
                    super.onAdDismissed(ad);
                    if (listener != null)
                        listener.onClosed();

                }

                @Override
                public void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status) {
                    super.onAdLoadFailed(ad, status);
                    if (listener != null) {
                        listener.onLoadingFinished(false, placement);
                        // A null status yields the message "Ad load failed.", otherwise the status
                        // message is appended after a colon.
                        listener.onError("Ad load failed" + (status != null ? ": " + status.getMessage() : "."));

                    }
                    Log.d("InMobi", "Unable to load interstitial ad (error message: " + status.getMessage());
                    loadNext(activity, placement);

                }

                @Override
                public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                    super.onAdDisplayFailed(inMobiInterstitial);
                    if (listener != null)
                        listener.onError("Ad display failed");
                    // A display failure reports an error but not onLoadingFinished, then passes
                    // the placement on.
                    loadNext(activity, placement);
                }

                @Override
                public void onRewardsUnlocked(InMobiInterstitial ad, Map<Object, Object> rewards) {
                    super.onRewardsUnlocked(ad, rewards);

                    if (listener != null) {
                        // Any unlocked reward grants the reward; the rewards map is ignored.
                        listener.onRewardGranted();
                    }

                }

                @Override
                public void onRequestPayloadCreated(byte[] payload) {
                    super.onRequestPayloadCreated(payload);
                }

                @Override
                public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
                    super.onRequestPayloadCreationFailed(status);
                    if (listener != null) {
                        // A payload creation failure only reports an error; no fallback to the
                        // next provider happens here.
                        listener.onError("Ad load failed" + (status != null ? ": " + status.getMessage() : "."));
                    }

                }
            };
            InMobiInterstitial interstitial = new InMobiInterstitial(activity, inmobiPlacementID, callbackHandler);

            // The interstitial is stored after load is requested; results arrive through
            // callbackHandler.
            interstitial.load();
            inMobiInterstitial = interstitial;
        } else if (AdPlacement.TYPE_BANNER == placementType || AdPlacement.TYPE_MREC == placementType) {
            Log.d(TAG, "onLoad");
            final AdContainer parent = placement.getAdContainer();
            // The SDK readiness check applies only to banners and MRECs; the rewarded path creates
            // the interstitial without it.
            if (!InMobiSdk.isSDKInitialized()) {
                Log.e(TAG, "Banner not created. InMobi ads SDK was not initialized!");
                InMobiBanner bannerView = (InMobiBanner) Utils.findViewWithTag(parent, "InMobiView");
                goNextBanner(activity, bannerView, placement);
                return;
            }
            long inmobiPlacementID = 0;
            try {
                inmobiPlacementID = Long.parseLong(getPlacementID(placement));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(TAG, "Placement ID number parsing failed!");
                goNextBanner(activity, null, placement);
                return;
            }

            // With a null container nothing is loaded and the placement is not handed on.
            if (parent != null) {
                InMobiBanner inMobiBanner = (InMobiBanner) Utils.findViewWithTag(parent, "InMobiView");

                //destroy old view, unless it is this container's banner, which is reloaded; a banner
                //in another container is removed from it, so no dead view stays there
                if (inMobiView != null && inMobiView.get() != null && inMobiView.get() != inMobiBanner) {
                    inMobiView.get().destroy();
                    if (inMobiView.get().getParent() instanceof ViewGroup)
                        ((ViewGroup) inMobiView.get().getParent()).removeView(inMobiView.get());
                    // The reference is emptied here and set to the new banner after load is
                    // requested below.
                    inMobiView.clear();
                }

                if (null == inMobiBanner) {
                    inMobiBanner = new InMobiBanner(activity, inmobiPlacementID);
                    inMobiBanner.setTag("InMobiView");
                    parent.addView(inMobiBanner);
                    // Sizes are in dp and converted to pixels: at density 2.0 a banner is 640x100
                    // and an MREC 600x500; at 2.75 a banner is 880x137, since 137.5 is truncated
                    // by the int cast.
                    float density = activity.getResources().getDisplayMetrics().density;
                    int width = 320;
                    int height = 50;
                    if (AdPlacement.TYPE_MREC == placementType) {
                        width = 300;
                        height = 250;
                    }

                    attachLayoutParams(inMobiBanner, (int) (width * density), (int) (height * density), parent.getGravityCompat());
                    // Only a newly created banner gets the 30-second refresh interval; a reused
                    // view keeps its earlier setting.
                    inMobiBanner.setRefreshInterval(30);
                }
                // Made visible again because an earlier failed load may have set this view GONE
                // through goNextBanner.
                inMobiBanner.setVisibility(View.VISIBLE);
                // container actions: 0 = loading started, 1 = loading finished, 4 = click
                inMobiBanner.setListener(new BannerAdEventListener() {
                    @Override
                    public void onUserLeftApplication(InMobiBanner ad) {
                        super.onUserLeftApplication(ad);
                    }

                    @Override
                    public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
                        super.onAdClicked(ad, params);
                        onAdContainerInteract(placement, AdContainer.CLICKED);
                    }

                    @Override
                    public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus status) {
                        Log.d(TAG, "InMobi ads failed to load: "+status.getMessage());
                        super.onAdLoadFailed(ad, status);
                        // Hides the failed banner on the UI thread and passes the placement on.
                        goNextBanner(activity, ad, placement);
                    }

                    @Override
                    public void onAdLoadSucceeded(InMobiBanner ad, @NonNull AdMetaInfo info) {
                        super.onAdLoadSucceeded(ad, info);
                        onAdContainerInteract(placement, AdContainer.LOADED);
                    }
                });
                // The container is told loading started before the request is made.
                onAdContainerInteract(placement, AdContainer.BEFORE_LOAD);
                inMobiBanner.load();
                // Saved so the lifecycle methods below reach this banner.
                inMobiView = new WeakReference<>(inMobiBanner);
            }
        }

    }

    @Override
    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        // Only the most recent banner is resumed or paused; an earlier banner replaced in onLoad
        // has already been destroyed.
        if (inMobiView!=null && inMobiView.get()!=null){
            inMobiView.get().resume();
        }
        super.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
        if (inMobiView!=null && inMobiView.get()!=null){
            inMobiView.get().pause();
        }
        super.onPause(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        if (null != inMobiView && inMobiView.get()!=null) {
            // Errors from destroy are caught and printed so the base class teardown below still
            // runs.
            try {
                inMobiView.get().destroy();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onDestroy(activity);
    }
}
