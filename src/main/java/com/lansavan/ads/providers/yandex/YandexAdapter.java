/*
 * Loads Yandex banner, MREC and rewarded ads into the shared ad framework and reports results
 * through placement callbacks. It falls through to the next network when a placement ID is missing
 * or a load or show fails. onInit starts the Yandex SDK, onLoad branches on the placement type,
 * and onDestroy releases the banner view and rewarded ad left by the latest loads. Rewarded ads
 * are shown as soon as they load, so a load on a rewarded placement is also a show.
 */
package com.lansavan.ads.providers.yandex;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.AdPlacement;
import com.lansavan.ads.core.AdViewAdapter;
import com.lansavan.ads.core.rewarded.RewardedEventsListener;
import com.lansavan.ads.core.util.Utils;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.lang.ref.WeakReference;

public class YandexAdapter extends AdViewAdapter {
	private static final String NETWORK_YANDEX = "YANDEX";
	private static final String bannerTestUnitId = "demo-banner-yandex";
	private static final String rewardedTestUnitId = "demo-rewarded-yandex";

	public YandexAdapter() {
		setNetworkName(NETWORK_YANDEX);
		creation();
	}

	/**
	 * Starts the SDK asynchronously. The adapter is marked initialized only when Yandex calls
	 * back, but initializeNext runs right away, so the next adapter's setup does not wait for that
	 * callback.
	 */
	private void init(Context context) {
		MobileAds.initialize(context, new InitializationListener() {
			@Override
			public void onInitializationCompleted() {
				setInitialized(true);
			}
		});

		initializeNext(context);
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");

		// Each reference is weak and may already be cleared, hence the double null check.
		// Exceptions from destroy are only logged, so the rewarded teardown and super.onDestroy
		// still run.
		if (bannerView != null && bannerView.get() != null) {
			try {
				bannerView.get().destroy();
				bannerView.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (rewardAd != null && rewardAd.get() != null) {
			rewardAd.get().setAdEventListener(null);
			rewardAd.clear();
		}

		super.onDestroy(activity);
	}

	@Override
	public void onInit(Context context) {
		Log.d(TAG, "onInit");
		init(context);
	}

	/**
	 * The latest banner view and rewarded ad are held weakly and overwritten by each new load.
	 * They are read again only in onDestroy and when a newer rewarded ad replaces an older one.
	 */
	private WeakReference<BannerAdView> bannerView;
	private WeakReference<RewardedAd> rewardAd;
	@Override
	public void onLoad(final Activity activity, final AdPlacement placement) {
		int adType = placement.getType();

		// 3: rewarded video
		if(AdPlacement.TYPE_REWARDED == adType) {
			String placementID = getPlacementID(placement, rewardedTestUnitId);

			if (placementID == null) {
				Log.e(TAG, "Placement ID was not found!");
				loadNext(activity, placement);
				return;
			}

			// Without the shared listener there is nowhere to report a reward or a close, so the
			// request is dropped here without trying the next network.
			final RewardedEventsListener listener = AdManagerBase.getRewardedEventsListener();
			if(listener == null) {
				Log.e(TAG, "Unable to process rewarded ads. Rewarded events listener is null!");
				return;
			}

			final AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(placementID).build();
			final RewardedAdLoader rewardedAdLoader = new RewardedAdLoader(activity);
			rewardedAdLoader.setAdLoadListener(new RewardedAdLoadListener() {
				@Override
				public void onAdLoaded(final RewardedAd rewarded) {
					// Detach the previous ad's listener so a stale ad cannot grant a reward or
					// report a close for this newer load.
					if(rewardAd != null && rewardAd.get() != null) {
						rewardAd.get().setAdEventListener(null);
					}

					rewardAd = new WeakReference<>(rewarded);
					rewarded.setAdEventListener(new RewardedAdEventListener() {
						@Override public void onRewarded(Reward reward) { if(listener != null) { listener.onRewardGranted(); } }
						@Override public void onAdShown() { }
						@Override public void onAdDismissed() { if(listener != null) { listener.onClosed(); } }
						@Override public void onAdClicked() { }
						@Override public void onAdImpression(ImpressionData impressionData) { }
						@Override
						public void onAdFailedToShow(AdError error) {
							if(listener != null) {
								listener.onError(getNetworkName() + " failed to show ads: " + error.getDescription());
							}

							loadNext(activity, placement);
						}
					});

					// Loading is reported as finished before show is called, so the listener
					// learns of success even if showing then fails through onAdFailedToShow.
					if(listener != null) {
						listener.onLoadingFinished(true, placement);
					}

					rewarded.show(activity);
				}

				@Override
				public void onAdFailedToLoad(AdRequestError error) {
					if(listener != null) {
						listener.onLoadingFinished(false, placement);
						listener.onError(getNetworkName() + " failed to load ads: " + error.getDescription());
					}

					loadNext(activity, placement);
				}
			});
			rewardedAdLoader.loadAd(adRequestConfiguration);
		} else if(AdPlacement.TYPE_INTERSTITIAL == adType) {

		} else if( AdPlacement.TYPE_BANNER == adType ||
				   AdPlacement.TYPE_MREC == adType ) {
			Log.d(TAG, "onLoad");
			String placementID = getPlacementID(placement, bannerTestUnitId);

			if (placementID == null) {
				Log.e(TAG, "Placement ID was not found!");
				loadNext(activity, placement);
				return;
			}

			AdContainer adContainer = placement.getAdContainer();
			if (adContainer != null) {
				AdRequest adRequest = new AdRequest.Builder().build();
				// A view tagged YandexView that an earlier load left in the container is reused.
				// Only a new view gets a size, an ad unit and layout params, so a reused view
				// keeps its first ad unit and size.
				BannerAdView bannerAdView = (BannerAdView) Utils.findViewWithTag(adContainer, "YandexView");
				if (bannerAdView == null) {
					bannerAdView = new BannerAdView(activity);
					bannerAdView.setTag("YandexView");

					// Width is zero when the container has not been laid out yet, so 320 is used.
					// For example, a banner with width 0 becomes an inline 320x50 request, and an
					// MREC becomes 320x250.
					int width = adContainer.getWidth();
					if(width == 0) {
						width = 320;
					}

					bannerAdView.setAdSize(AdPlacement.TYPE_BANNER == adType ?
						BannerAdSize.inlineSize(activity, width, 50) : BannerAdSize.inlineSize(activity, width, 250));
					bannerAdView.setAdUnitId(placementID);
					adContainer.addView(bannerAdView);
					attachLayoutParams(bannerAdView, adContainer.getGravityCompat());
				}

				bannerAdView.setVisibility(View.VISIBLE);
				final BannerAdView loadingView = bannerAdView;
				// The listener is replaced on every load, so only the latest request's callbacks
				// reach onAdContainerInteract.
				bannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
					@Override public void onAdLoaded() { onAdContainerInteract(placement, AdContainer.LOADED); }
					@Override public void onAdClicked() { onAdContainerInteract(placement, AdContainer.CLICKED); }
					@Override public void onLeftApplication() {	}
					@Override public void onReturnedToApplication() { }
					@Override public void onImpression(ImpressionData impressionData) { }
					@Override
					public void onAdFailedToLoad(AdRequestError error) {
						try {
							Log.d(TAG, "Ads failed with code \"" + error.getCode() + "\": " + error.getDescription());

							// This hides the view this listener was set on, which need not be the
							// most recently loaded banner.
							loadingView.setVisibility(View.GONE);

							loadNext(activity, placement);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				// BEFORE_LOAD is sent before loadAd so the container hears of the request before
				// any LOADED or CLICKED event.
				onAdContainerInteract(placement, AdContainer.BEFORE_LOAD);
				bannerAdView.loadAd(adRequest);
				bannerView = new WeakReference<>(bannerAdView);
			}
		}
	}

	@Override
	public void onPause(Activity activity) {
		Log.d(TAG, "onPause");
		super.onPause(activity);
	}

	@Override
	public void onResume(Activity activity) {
		Log.d(TAG, "onResume");
		super.onResume(activity);
	}
}
