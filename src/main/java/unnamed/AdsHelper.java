/*
 * Static helper that connects activities and settings preferences to the ad library. It forwards
 * lifecycle callbacks to AdManagerBase, loads the banner container only while the full version is
 * not owned, and runs the rewarded-ad flow that temporarily unlocks a locked preference. Two
 * static weak references are shared across calls. adContainerRef is set by loadAd and destroyed by
 * onDestroy. dialogRef holds the wait dialog shown while a rewarded ad loads, and the listener
 * built in handleRewardedPreference dismisses and clears it. initAds sets the base response and
 * ads URL before initializing the manager, and setTestIds runs as the initialization callback.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.lansavan.ads.core.AdContainer;
import com.lansavan.ads.core.AdManager;
import com.lansavan.ads.core.AdManagerBase;
import com.lansavan.ads.core.AdPlacement;
import com.lansavan.ads.core.AdViewAdapter;
import com.lansavan.ads.core.rewarded.FullVersionPreference;
import com.lansavan.ads.core.rewarded.RewardedCheckPreference;
import com.lansavan.ads.core.rewarded.RewardedController;
import com.lansavan.ads.core.rewarded.RewardedEvents;
import com.lansavan.ads.core.rewarded.RewardedEventsListener;
import com.lansavan.ads.core.rewarded.RewardedListPreference;
import com.lansavan.ads.core.rewarded.RewardedUtils;
import com.lansavan.analogclocksbatterysavewallpaper.IntentsReceiver;
import com.lansavan.analogclocksbatterysavewallpaper.views.LiveWallpaperSettings;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public abstract class AdsHelper {

    /**
     * Written by loadAd and read by onDestroy; being weak, it does not keep a destroyed activity's
     * view alive.
     */
    public static WeakReference<AdContainer> adContainerRef;
    /**
     * Wait dialog of the current rewarded request; set in onShowAdsEvent and cleared in
     * onLoadingFinished once dismissed.
     */
    public static WeakReference<Dialog> dialogRef;

    public static WeakReference<Dialog> getDialogRef() {
        return dialogRef;
    }

    /**
     * Replaces the shared reference and returns the same reference it was given.
     */
    public static WeakReference<Dialog> setDialogRef(WeakReference<Dialog> dialogRef) {
        AdsHelper.dialogRef = dialogRef;
        return dialogRef;
    }

    public static void dismissDialog(Dialog dialog) {
        dismissIfActive(dialog);
    }

    public static void blockPreference(Preference preference, Preference.OnPreferenceClickListener listener) {
        FullVersionPreference.block(preference, listener);
    }

    /**
     * Dismisses only a showing dialog whose owning activity is still alive. Activity.isDestroyed
     * exists only from API 17, so older devices check isFinishing alone. getBaseContext unwraps
     * one wrapper layer to reach the activity. A non-activity base context is dismissed without
     * further checks.
     */
    public static void dismissIfActive(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismiss(dialog);
                    }
                } else if (!((Activity) context).isFinishing()) {
                    dismiss(dialog);
                }
            } else {
                dismiss(dialog);
            }
        }
    }

    /**
     * Any exception from dismiss is swallowed, so a dialog whose window is already gone does not
     * crash the caller.
     */
    public static void dismiss(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // Do nothing.
        }
    }

    public static void initAds(Activity context) {
        // Base response and ads URL must be configured before initialize runs; setTestIds is
        // passed as the completion callback.
        AdManagerBase.setBaseResponse(context.getString(R.string.admanager_base_response));
        AdManagerBase.setAdsURL(context.getString(R.string.ads_url));
        AdManagerBase.setDebugMode(false);
        AdManagerBase.testAdapter("admob");
        AdManager.initialize(context, context.getString(R.string.admanager_app_id), () -> setTestIds());
    }

    public static void initFullVersion(String vendor, String name) {
        FullVersionPreference.initialize(vendor, name);
    }

    // Registers the test devices with the AdMob adapter once it is available.
    public static void setTestIds() {
        // Null when no adapter is registered under this key, in which case nothing is configured.
        AdViewAdapter adapter = AdManagerBase.getNetworkAdapter("ADMOB");
        if (adapter != null) {
            adapter.setTestIDs(
                    Arrays.asList(
                            "0E443C47E1627FD924B991DE3BD6E0D6",
                            "00A7DC78447407F2834DC4183676E04C",
                            "47B72CC6B1119FAE8E5AD105CDFE2CC2",
                            "EF717ED834934DD567DE0B4AEB4C16A3",
                            "03951773334AFFD052E083A2030951A9"));
            adapter.setTestUmp(Arrays.asList("F6F82F23874BEFD6ED38A7FD6094D7A3",
                    "03951773334AFFD052E083A2030951A9"));
        }
    }

    public static void loadAd(Activity activity, Context context) {
        // Skipped for a null activity or a full-version user, so adContainerRef keeps its previous
        // value in those cases. Otherwise the activity's layout must contain adContainerView,
        // because load is called on the lookup result directly.
        if (activity != null && !BillingManager.isFullVersion()) {
            adContainerRef = new WeakReference<>((AdContainer) activity.findViewById(com.lansavan.ads.ump.admob.R.id.adContainerView));
            adContainerRef.get().load();
        }
    }

    public static boolean handleBackPressed(Activity activity) {
        // Full-version users always get false, leaving back handling to the caller; otherwise the
        // ad manager's result decides.
        if (!BillingManager.isFullVersion()) {
            return AdManagerBase.onBackPressed(activity);
        }
        return false;
    }

    public static void onCreate(Activity activity) {
        AdManagerBase.onCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        // The container is destroyed before the manager, and only if loadAd stored one that has
        // not been collected.
        if (adContainerRef != null && adContainerRef.get() != null)
            adContainerRef.get().destroy();
        AdManagerBase.destroy(activity);
    }

    public static void onPause(Activity activity) {
        AdManagerBase.onPause(activity);
    }

    public static void onRestart(Activity activity) {
        AdManagerBase.onRestart(activity);
    }

    public static void onResume(Activity activity) {
        // Only the settings screens swap their layout on each resume, so buying the full version
        // removes the ad container without restarting it.
        if (activity.getClass() == LiveWallpaperSettings.class || activity.getClass() == com.lansavan.analogclocksbatterysavewallpaper.LiveWallpaperSettings.class) {
            activity.setContentView(BillingManager.isFullVersion() ? R.layout.settings_noad_wrapper : R.layout.settings_wrapper);
        }
        AdManagerBase.onResume(activity);
    }

    public static void onStart(Activity activity) {
        AdManagerBase.onStart(activity);
    }

    public static void onStop(Activity activity) {
        AdManagerBase.onStop(activity);
    }

    public static void cacheAd(Activity context) {
        // Passes a fixed count of 3 to the manager's cache call; onReady in the rewarded dialog
        // calls this before the user picks an option.
        AdManagerBase.cache(context, 3);
    }

    public static void processRewardedCheck(Preference preference, Preference.OnPreferenceClickListener openDialog, Preference.OnPreferenceChangeListener openFullVersionDialog, boolean full) {
        // Both process methods differ only in the preference class passed, so check and list
        // preferences share one path.
        FullVersionPreference.processFullRewarded(preference, RewardedCheckPreference.class, openDialog, openFullVersionDialog, IntentsReceiver.class, full);
    }

    public static void processRewardedList(Preference preference, Preference.OnPreferenceClickListener openDialog, Preference.OnPreferenceChangeListener openFullVersionDialog, boolean full) {
        FullVersionPreference.processFullRewarded(preference, RewardedListPreference.class, openDialog, openFullVersionDialog, IntentsReceiver.class, full);
    }

    public static void handleRewardedPreference(Activity activity, Preference preference) {
        // Only RewardedListPreference and RewardedCheckPreference supply a controller; for any
        // other type, or when the controller is not temporarily locked, nothing happens. Otherwise
        // the rewarded dialog opens, and choosing to watch shows the wait dialog and requests the
        // ad with the listener below.
        RewardedController controller = null;
        if (preference instanceof RewardedListPreference) {
            controller = ((RewardedListPreference) preference).getController();
        } else if (preference instanceof RewardedCheckPreference) {
            controller = ((RewardedCheckPreference) preference).getController();
        }
        if (controller != null && controller.isTemporaryLocked()) {
            RewardedEventsListener listener = new RewardedEventsListener() {

                @Override
                public void onRewardGranted() {
                    // The wait dialog closes first, then the preference is unlocked; unlike the
                    // other callbacks, this one is not posted to the UI thread.
                    onLoadingFinished(true, null);
                    if (preference instanceof RewardedListPreference) {
                        ((RewardedListPreference) preference).unlockTemporary();
                    } else if (preference instanceof RewardedCheckPreference) {
                        ((RewardedCheckPreference) preference).unlockTemporary();
                    }
                }

                @Override
                public void onError(String message) {
                    // Posted to the UI thread before touching the dialog, the preference and the
                    // Toast.
                    activity.runOnUiThread(() -> {
                        onLoadingFinished(false, null);
                        // Refreshes the preference after onShowAdsEvent set its summary to the
                        // loading text.
                        if (preference instanceof RewardedListPreference) {
                            ((RewardedListPreference) preference).notifyChanged();
                        } else if (preference instanceof RewardedCheckPreference) {
                            ((RewardedCheckPreference) preference).notifyChanged();
                        }
                        Toast.makeText(AppContext.getContext(), "Error while loading ads(" + message + ").\nTry it later", Toast.LENGTH_LONG).show();
                    });
                }

                @Override
                public void onClosed() {
                    activity.runOnUiThread(() -> {
                        onLoadingFinished(false, null);
                        if (preference instanceof RewardedListPreference) {
                            ((RewardedListPreference) preference).notifyChanged();
                        } else if (preference instanceof RewardedCheckPreference) {
                            ((RewardedCheckPreference) preference).notifyChanged();
                        }
                    });
                }

                @Override
                public void onLoadingFinished(boolean success, AdPlacement placement) {
                    // Both the reference and its referent are checked, since no request may have
                    // set it or the dialog may already be collected. Clearing it makes later
                    // callbacks skip the dismiss.
                    if (getDialogRef() != null && getDialogRef().get() != null) {
                        AdsHelper.dismissDialog(getDialogRef().get());
                        getDialogRef().clear();
                    }
                }
            };
            RewardedUtils.showRewardedDialog(activity, new RewardedEvents() {
                @Override
                public void onReady() {
                    cacheAd(activity);
                }

                @Override
                public void onShowAdsEvent() {
                    // The wait dialog is stored before the ad is requested, so a callback arriving
                    // during show can still find and dismiss it.
                    setDialogRef(new WeakReference<>(RewardedUtils.showWaitRewardedDialog(activity, this)));
                    showRewardedAd(activity, listener);
                    // Both branches set the same loading summary, so any preference that reached
                    // this point shows it.
                    if (preference instanceof RewardedListPreference) {
                        preference.setSummary(R.string.rewarded_loading_summary);
                    } else if (preference instanceof RewardedCheckPreference) {
                        preference.setSummary(R.string.rewarded_loading_summary);
                    }
                }

                @Override
                public void onBuyFullSelect() {
                    // With billing enabled the purchase runs through BillingManager, which is
                    // attached to this activity first; otherwise the store page for full_id is
                    // opened.
                    if (AppContext.billingEnabled) {
                        BillingManager mBillingManager = BillingManager.getInstance();
                        mBillingManager.attach(activity);
                        mBillingManager.launchPurchase(activity, BillingManager.fullVersionSku);
                    } else {
                        AppContext.store().openUrl(activity, activity.getString(R.string.full_id));
                    }
                }

                @Override
                public void onCancelLoading() {

                }

                @Override
                public void logEvent(String action, String location, String amount) {
                    // The label joins location and preference title; for example, location
                    // "dialog" and title "Seconds hand" give "dialog from Seconds hand".
                    String eventName = location + " from " + preference.getTitle();
                    Bundle event = new Bundle();
                    event.putString(AnalyticsKeys.paramAction, action);
                    event.putString(AnalyticsKeys.paramLabel, eventName);
                    event.putString(AnalyticsKeys.paramValue, amount);
                    AppContext.getAnalytics().logEvent(AnalyticsKeys.eventRewarded, event);
                }
            });
        }
    }

    public static boolean processReverting(Context context, SharedPreferences preferences, String preferenceKey, long defaultInterval, int defaultReverted, Class<?> intentsReceiverClass) {
        return RewardedController.processReverting(context, preferences, preferenceKey, defaultInterval, defaultReverted, intentsReceiverClass);
    }

    public static boolean shouldCheckUpdates(Activity activity) {
        // When a LicenseChecker instance exists, only non-full-version users check; otherwise the
        // stored prefUpdateInterval flag decides, and a missing flag reads as false, meaning
        // checks run.
        if (LicenseChecker.getInstance() != null) {
            return !BillingManager.isFullVersion();
        } else {
            return !new PrefsReader(activity.getApplicationContext()).getBoolean(activity.getResources().getString(R.string.prefUpdateInterval), false);
        }
    }

    public static void showRewardedAd(Activity activity, RewardedEventsListener listener) {
        // The listener is global on the manager and is installed before show, so events for this
        // placement reach it; each call replaces the previous listener.
        AdManagerBase.setRewardedEventsListener(listener);
        AdManagerBase.show(activity, activity.getResources().getString(R.string.admanager_rewarded_placement_id));
    }

}
