/*
 * Turns preferences into gated "full version" entries, using a key, summary and layout kept in
 * static fields. initialize must run before block; otherwise block sets a null key and layout id
 * 0. processFullRewarded picks the path for one preference. If the preference's exact class is the
 * expected rewarded class, its RewardedController gets the listeners, lock state and receiver.
 * Otherwise the preference is either left usable with a change listener or blocked outright
 * through block.
 */
package com.lansavan.ads.core.rewarded;

import android.content.BroadcastReceiver;
import android.preference.Preference;

import com.lansavan.ads.core.R;
import com.lansavan.opengleslivewallpaper.core.ColourfulDescriptionPreference;
import com.lansavan.opengleslivewallpaper.core.DynamicListPreference;
import com.lansavan.opengleslivewallpaper.core.FullVersionCheckPreference;

public class FullVersionPreference {

    private static String fullKey, fullKeySummary;
    private static int fullLayout;

    /**
     * A null preference is ignored. Class checks use exact equality, so a subclass of one of the
     * listed preference types gets none of the type-specific changes.
     */
    public static void block(Preference fullPref, Preference.OnPreferenceClickListener clickListener) {
        if (fullPref == null) {
            return;
        }
        // The row's key is swapped for the shared full-version key, so the preference no longer
        // reads or writes its own stored value.
        fullPref.setKey(fullKey);
        fullPref.setLayoutResource(fullLayout);
        // The same layout id is used for both the row layout and the widget slot.
        fullPref.setWidgetLayoutResource(fullLayout);

        Class cls = fullPref.getClass();
        if (cls == ColourfulDescriptionPreference.class) {
            ((ColourfulDescriptionPreference)fullPref).setDarkTheme(false);
        } else if (cls == FullVersionCheckPreference.class) {
            ((FullVersionCheckPreference)fullPref).setLocked(true);
        }

        fullPref.setOnPreferenceClickListener(clickListener);
        fullPref.setSummary(fullKeySummary);
        // A list preference of this exact class gets its choice dialog turned off, so tapping runs
        // only the click listener.
        if (cls == DynamicListPreference.class) {
            ((DynamicListPreference)fullPref).setDialogEnabled(false);
        }
    }

    public static void initialize(String fullKey, String fullKeySummary) {
        FullVersionPreference.fullKey = fullKey;
        FullVersionPreference.fullKeySummary = fullKeySummary;

        fullLayout = R.layout.com_lansavan_ads_fullversion_preference;
    }

    public static void processFullRewarded(Preference pref, Class<?> cls,
                                            Preference.OnPreferenceClickListener clickListener,
                                            Preference.OnPreferenceChangeListener changeListener,
                                            Class<? extends BroadcastReceiver> receiverClass, boolean locked) {
        if (pref == null) {
            return;
        }

        // Exact class match again: a subclass of cls, or a cls that is neither rewarded type,
        // skips the controller path. In the second case the controller stays null and nothing is
        // changed.
        Class subClass = pref.getClass();
        if (subClass == cls) {
            RewardedController controller = null;
            if (subClass == RewardedListPreference.class) {
                controller =  ((RewardedListPreference)pref).getController();
            } else if (subClass == RewardedCheckPreference.class) {
                controller = ((RewardedCheckPreference)pref).getController();
            }
            if (controller != null) {
                controller.setListeners(clickListener, changeListener);
                // The flag is inverted on the way in. For example, locked = true gives the
                // controller mLocked = false, and updateTemporaryLocked then always yields
                // unlocked.
                controller.setLocked(!locked);
                controller.setReceiverClass(receiverClass);
            }
        } else {
            // In this branch locked = true only attaches the change listener, and false hides the
            // preference behind the full-version gate.
            if (locked) {
                pref.setOnPreferenceChangeListener(changeListener);
            } else {
                block(pref, clickListener);
            }
        }
    }
}
