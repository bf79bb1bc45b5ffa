// Stand-in for the Appodeal SDK (Appodeal): initialisation completes at once; showing a banner or MREC
// shows its plain view saying it is an ad, showing a rewarded video grants its reward and closes.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.utils.Log;

import java.util.ArrayList;

public class Appodeal {
    public static final int BANNER = 1;
    public static final int BANNER_VIEW = 2;
    public static final int MREC = 4;
    public static final int REWARDED_VIDEO = 8;

    private static int initializedTypes;
    private static BannerView bannerView;
    private static MrecView mrecView;
    private static BannerCallbacks bannerCallbacks;
    private static MrecCallbacks mrecCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;

    /**
     * This stub ignores the flag, while in the Appodeal SDK it switches test mode.
     */
    public static void setTesting(boolean testing) {
    }

    public static void setLogLevel(Log.LogLevel level) {
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    /** The stand-in mediates no networks, so there is none to switch off. */
    public static void disableNetwork(String network) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static boolean isInitialized(int adType) {
        return (initializedTypes & adType) == adType;
    }

    /**
     * Here the callback runs at once with an empty error list, while the Appodeal SDK reports the
     * end of initialisation asynchronously.
     */
    public static void initialize(Context context, String appKey, int adTypes, ApdInitializationCallback callback) {
        initializedTypes |= adTypes;
        callback.onInitializationFinished(new ArrayList<>());
    }

    public static void hide(Activity activity, int adTypes) {
        if ((adTypes & BANNER_VIEW) != 0 && bannerView != null)
            bannerView.setVisibility(View.GONE);
        if ((adTypes & MREC) != 0 && mrecView != null)
            mrecView.setVisibility(View.GONE);
    }

    /** Ads of the stand-in are ready at once, so there is nothing to cache. */
    public static void cache(Activity activity, int adTypes) {
    }

    /**
     * Here the callbacks run in order within this call, while the Appodeal SDK loads and shows ads
     * asynchronously.
     */
    public static boolean show(Activity activity, int adTypes) {
        if (initializedTypes == 0)
            return false;
        if (adTypes == REWARDED_VIDEO && rewardedVideoCallbacks != null) {
            rewardedVideoCallbacks.onRewardedVideoLoaded(false);
            rewardedVideoCallbacks.onRewardedVideoShown();
            rewardedVideoCallbacks.onRewardedVideoFinished(1, "reward");
            rewardedVideoCallbacks.onRewardedVideoClosed(true);
        } else if (adTypes == BANNER_VIEW && bannerView != null) {
            bannerView.showAd();
            if (bannerCallbacks != null) {
                bannerCallbacks.onBannerLoaded(50, false);
                bannerCallbacks.onBannerShown();
            }
        } else if (adTypes == MREC && mrecView != null) {
            mrecView.showAd();
            if (mrecCallbacks != null) {
                mrecCallbacks.onMrecLoaded(false);
                mrecCallbacks.onMrecShown();
            }
        } else {
            return false;
        }
        return true;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static BannerView getBannerView(Context context) {
        return bannerView = new BannerView(context, 50);
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static MrecView getMrecView(Context context) {
        return mrecView = new MrecView(context);
    }

    public static void setMrecCallbacks(MrecCallbacks callbacks) {
        mrecCallbacks = callbacks;
    }
}
