/*
 * Gathers user consent through Google's User Messaging Platform and asks the caller to initialize
 * ad SDKs at most once, and only when consent allows ads. requestConsent fetches the consent
 * status, shows the form if needed and then fires the initialization request. It must run before
 * isPrivacyOptionsRequired, which reads the consent information it stores.
 */
package com.lansavan.ads.ump.admob;

import android.app.Activity;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.lansavan.ads.core.UmpAdapter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobUmpAdapter extends UmpAdapter {
	public static final String TAG = "AdMobUmpAdapter";
	/**
	 * Set by the first initializeAdapter call, so repeated form callbacks or repeated
	 * requestConsent calls request initialization only once.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	private ConsentInformation consentInformation;

	private void initializeAdapter(final OnAdapterInitializationRequestListener onAdapterInitializationRequestListener) {
		// Check whether initialization has been requested.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}

		onAdapterInitializationRequestListener.OnAdapterInitializationRequest();
	}

	@Override
	public boolean isPrivacyOptionsRequired() {
		return consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
	}

	@Override
	public void requestConsent(
		final Activity activity,
		final OnAdapterInitializationRequestListener onAdapterInitializationRequestListener) {

		// Debug geography is forced to the EEA, so the test devices added below are treated as EEA
		// users.
		ConsentDebugSettings.Builder debugSettingsBuilder = new ConsentDebugSettings.Builder(activity)
			.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
		List<String> testDevices = getTestDevices();
		if(testDevices != null) {
			for (String testDeviceId : testDevices) {
				debugSettingsBuilder.addTestDeviceHashedId(testDeviceId);
			}
		}
		ConsentDebugSettings debugSettings = debugSettingsBuilder.build();

		ConsentRequestParameters params = new ConsentRequestParameters.Builder()
			.setConsentDebugSettings(debugSettings)
			.setTagForUnderAgeOfConsent(false)
			.build();

		consentInformation = UserMessagingPlatform.getConsentInformation(activity);
		consentInformation.requestConsentInfoUpdate(
			activity,
			params,
			() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
				// A form error is only logged; canRequestAds can still be true from consent
				// already stored, so initialization may go ahead anyway.
				if(formError != null) {
					Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
				}

				if(consentInformation.canRequestAds()) {
					initializeAdapter(onAdapterInitializationRequestListener);
				}
			}),
			formError -> {
				String failMsg = formError.getMessage();
				Log.w(TAG, String.format("%s: %s", formError.getErrorCode(), failMsg));
				onAdapterInitializationRequestListener.OnConsentGatheringFailed(failMsg);
			}
		);
	}

	@Override
	public void showPrivacyOptionsForm(final Activity activity) {
		// Any error from the privacy options form is ignored.
		UserMessagingPlatform.showPrivacyOptionsForm(activity, (formError) -> {
		});
	}
}
