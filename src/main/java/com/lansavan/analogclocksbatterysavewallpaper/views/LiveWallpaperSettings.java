/*
 * Runs the settings screen of the live wallpaper. Each onResume clears the preference list,
 * inflates it again from XML, adds recommended-app links and wires listeners in setupPreferences,
 * and onPause detaches most of those listeners. Edits pass through one of two change listeners,
 * which write values to AppContext.prefs(). The shared-preferences callback then runs
 * applyPreference, which copies each stored value into static fields of the clock, background and
 * license classes and marks the settings as changed. Action items share one click listener, and
 * results from the image chooser and the plugins-folder chooser return through onActivityResult.
 */
package com.lansavan.analogclocksbatterysavewallpaper.views;

import android.app.AlertDialog;
import android.app.LocaleManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.LocaleListCompat;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;
import com.lansavan.analogclocksbatterysavewallpaper.ChooseBackgroundActivity;
import com.lansavan.opengleslivewallpaper.core.IconPreference;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import java.util.Locale;

import unnamed.ActivityLauncher;
import unnamed.AdsHelper;
import unnamed.AlarmArrow;
import unnamed.AnalyticsKeys;
import unnamed.AppContext;
import unnamed.Background;
import unnamed.BillingManager;
import unnamed.CacheUtils;
import unnamed.ClockScene;
import unnamed.ColorPicker;
import unnamed.ColorValue;
import unnamed.DateLabel;
import unnamed.HoursArrow;
import unnamed.KeyEventHelper;
import unnamed.LicenseChecker;
import unnamed.MinutesArrow;
import unnamed.PackRegistry;
import unnamed.PluginsFolder;
import unnamed.PreferenceKeys;
import unnamed.PrefsReader;
import unnamed.SecondsArrow;
import unnamed.ServerEndpoints;
import unnamed.TaskSequence;
import unnamed.ValidationState;

/**
 * Acts as the SharedPreferences listener that is registered on AppContext.prefs() in onResume and
 * unregistered in onPause. It is also handed to LicenseChecker through setSettingsActivity in
 * onCreate and onResume, and that reference is cleared in onDestroy. Static state in
 * LicenseChecker, PackRegistry, Background and ClockScene is the shared channel between this
 * screen and the renderer.
 */
public class LiveWallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, LicenseChecker.SettingsListener {
    /**
     * Assigned in setupPreferences so that onPause can remove its change listener without another
     * lookup by key.
     */
    public Preference ambientPreference;
    /**
     * Built at most once per activity instance by startLoading, and stopped in onDestroy if it
     * exists.
     */
    public TaskSequence initTask;
    /**
     * Assigned only in the full-version branch of setupPreferences. applyPreference updates it on
     * a seconds-mode change only when it is non-null.
     */
    public ListPreference frameRatePreference;
    /**
     * Set false in onCreate and onDestroy and true in onPostCreate. Being static, it reflects the
     * most recent instance that passed through those callbacks.
     */
    public static boolean settingsReady = false;
    /**
     * When the full version is off, setupPreferences blocks these keys through
     * AdsHelper.blockPreference; when it is on, it gives them storeChangeListener. onPause clears
     * their widget layout and click listener.
     */
    public final String[] clickableKeys = {PreferenceKeys.FRAME_RATE, PreferenceKeys.BACKGROUND_INTENSITY, PreferenceKeys.UPDATE_INTERVAL, PreferenceKeys.SECONDS_MODE, PreferenceKeys.DATE_ENABLED, PreferenceKeys.DATE_STYLE, PreferenceKeys.DATE_COLOR, PreferenceKeys.LOW_POWER};

    /**
     * Copies Boolean and String values into AppContext.prefs() under the preference's own key.
     * Returning true lets the Preference accept the new value.
     */
    public final Preference.OnPreferenceChangeListener storeChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            if (newValue instanceof Boolean) {
                AppContext.prefs().putBoolean(key, (Boolean) newValue);
                return true;
            }
            if (newValue instanceof String) {
                AppContext.prefs().putString(key, (String) newValue);
                return true;
            }
            // Any other value type is refused. Returning false makes the Preference keep its old
            // value, and nothing is written.
            return false;
        }
    };

    /**
     * Booleans are stored as in storeChangeListener. A String is either a language tag or a
     * numeric list choice, and it triggers a side effect chosen by key before it is stored.
     */
    public final Preference.OnPreferenceChangeListener actionChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            int value;
            String key = preference.getKey();
            if (newValue instanceof Boolean) {
                AppContext.prefs().putBoolean(key, (Boolean) newValue);
                return true;
            }
            if (newValue instanceof String) {
                if (key.equals(PreferenceKeys.LANGUAGE)) {
                    LiveWallpaperSettings.this.setLocale((String) newValue);
                    AppContext.prefs().putString(key, (String) newValue);
                    return true;
                }
                // Used only by the date-color branch, where it becomes DateLabel.customColor.
                boolean enabled = false;
                // A value that is not numeric falls back to 0. For example, "abc" under the
                // background key takes the built-in chooser branch.
                try {
                    value = Integer.parseInt((String) newValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    value = 0;
                }
                // Background choices work as follows. 0 opens ChooseBackgroundActivity and sets
                // type 1. 1 opens the system image picker, and its result arrives in
                // onActivityResult. Any other number, such as 2, sets type 3 and opens a color
                // picker.
                if (key.equals(PreferenceKeys.BACKGROUND_TYPE)) {
                    if (value == 0) {
                        ActivityLauncher.start(LiveWallpaperSettings.this, ChooseBackgroundActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        Background.setType(1);
                    } else if (value == 1) {
                        // Storage permission is requested with code 120, the only code
                        // onRequestPermissionsResult looks at. The picker below is launched right
                        // after the request, without waiting for its outcome.
                        if (ContextCompat.checkSelfPermission(LiveWallpaperSettings.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(LiveWallpaperSettings.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(LiveWallpaperSettings.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 120);
                        }
                        Intent intent = new Intent();
                        // On KitKat and later, OPEN_DOCUMENT with a persistable grant lets
                        // onActivityResult keep access to the chosen URI. Older versions fall back
                        // to GET_CONTENT.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            intent.setAction("android.intent.action.OPEN_DOCUMENT");
                            intent.addCategory("android.intent.category.OPENABLE");
                            intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        } else {
                            intent.setAction("android.intent.action.GET_CONTENT");
                        }
                        intent.putExtra("android.intent.extra.LOCAL_ONLY", true);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent.setType("image/*");
                        Intent createChooser = Intent.createChooser(intent, LiveWallpaperSettings.this.getString(R.string.background));
                        // Request code 200 is the code that onActivityResult treats as an image
                        // pick.
                        LiveWallpaperSettings.this.startActivityForResult(createChooser, 200);
                    } else {
                        // The type is switched before a color is picked. If the picker is
                        // cancelled, type 3 stays with the previous Background color.
                        Background.setType(3);
                        ColorPicker.show(LiveWallpaperSettings.this, Background.getColor(), false, new ColorPicker.Callback() {
                            @Override
                            public void onColorSelected(int color) {
                                Background.setColor(color);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                } else if (key.equals(PreferenceKeys.DATE_COLOR)) {
                    // Value 0 restores the pack's date color, and value 1 opens a picker. Any
                    // positive value, including 2 or more, sets customColor, but only 1 opens the
                    // picker.
                    if (value > 0) {
                        enabled = true;
                    }
                    DateLabel.customColor = enabled;
                    if (value == 0) {
                        // The current alpha is saved before the pack color is restored, so a later
                        // switch back to custom starts from that alpha.
                        DateLabel.alpha = DateLabel.color.getAlpha();
                        PackRegistry.resetDateColor();
                    } else if (value == 1) {
                        // An alpha below 0.01 is raised to 1.0, so the picker does not open on an
                        // invisible color. For example, 0.0 becomes 1.0, while 0.5 stays.
                        if (DateLabel.alpha < 0.01f) {
                            DateLabel.alpha = 1.0f;
                        }
                        DateLabel.color.setAlpha(DateLabel.alpha);
                        ColorPicker.show(LiveWallpaperSettings.this, DateLabel.color.toArgb(), true, new ColorPicker.Callback() {
                            @Override
                            public void onColorSelected(int color) {
                                DateLabel.color.setArgb(color);
                                DateLabel.alpha = DateLabel.color.getAlpha();
                                // The picked ARGB is stored under the literal key "DateColor",
                                // separate from the list preference that holds the 0/1 choice.
                                AppContext.prefs().putInt("DateColor", color);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                } else if (key.equals(PreferenceKeys.SECONDS_ARROW_COLOR) || key.equals(PreferenceKeys.MINUTES_ARROW_COLOR) || key.equals(PreferenceKeys.HOURS_ARROW_COLOR) || key.equals(PreferenceKeys.ALARM_ARROW_COLOR)) {
                    // All four arrow-color keys go through setArrowColor with the parsed number.
                    LiveWallpaperSettings.this.setArrowColor(key, value);
                }
                // The raw string is stored after the side effects, not the parsed int. The string
                // is stored even when parsing failed and value fell back to 0.
                AppContext.prefs().putString(key, (String) newValue);
                return true;
            }
            return false;
        }
    };

    /**
     * Dispatches clicks by key. Handled keys return true. A recommended-link click opens its URL
     * and then reaches the final return false.
     */
    public final Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if (key.equals(PreferenceKeys.STORE_PAGE)) {
                AppContext.store().openStorePage(LiveWallpaperSettings.this);
                return true;
            }
            // Keys such as "prefLink3" come from addRecommendedLinks. The URL is read from the
            // string resource named key plus "_url", for example "prefLink3_url".
            if (key.contains("prefLink")) {
                Context context = LiveWallpaperSettings.this;
                String urlName = key + "_url";
                int urlId = context.getResources().getIdentifier(urlName, "string", LiveWallpaperSettings.this.getPackageName());
                String url = context.getString(urlId);
                AppContext.store().openUrlInApp(LiveWallpaperSettings.this, url, ServerEndpoints.getCurrentStore());
            } else {
                if (key.equals(PreferenceKeys.RATE)) {
                    AppContext.store().rateApp(LiveWallpaperSettings.this);
                    Toast.makeText(LiveWallpaperSettings.this.getApplicationContext(), LiveWallpaperSettings.this.getString(R.string.vote_string), Toast.LENGTH_LONG).show();
                    return true;
                }
                if (key.equals(PreferenceKeys.SHARE)) {
                    // The shared text is shared_text, a space, the current store's app URL prefix,
                    // and an application id.
                    AppContext.store().shareApp(LiveWallpaperSettings.this.getApplicationContext(), LiveWallpaperSettings.this.getString(R.string.shared_name), new StringBuilder(LiveWallpaperSettings.this.getString(R.string.shared_text)).append(" ").append(ServerEndpoints.getCurrentStore().getAppUrlPrefix()).append("com.example.analogclockswallpaper").toString());
                    return true;
                }
                if (key.equals(PreferenceKeys.PLUGINS_DEVELOPERS)) {
                    // A launch failure is only printed. The analytics event below is logged
                    // whether or not the browser opened.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(LiveWallpaperSettings.this.getString(R.string.for_plugins_developers_link)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityLauncher.startIntent(LiveWallpaperSettings.this.getApplicationContext(), intent, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(AnalyticsKeys.PARAM_ACTION, "Open for plugins developers");
                    bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, "Plugin development");
                    AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_ACTION, bundle);
                    return true;
                }
                if (key.equals(PreferenceKeys.PLUGINS_FOLDER)) {
                    try {
                        PluginsFolder.choose(LiveWallpaperSettings.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(AnalyticsKeys.PARAM_ACTION, "Open plugins folder chooser");
                    bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, "Plugin folder");
                    AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_ACTION, bundle);
                    return true;
                }
                if (key.equals(PreferenceKeys.PRIVACY_POLICY)) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(LiveWallpaperSettings.this.getString(R.string.privacy_link)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityLauncher.startIntent(LiveWallpaperSettings.this.getApplicationContext(), intent, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString(AnalyticsKeys.PARAM_ACTION, "Open privacy policy");
                    bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, "Privacy");
                    AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_ACTION, bundle);
                    return true;
                }
                if (key.equals(PreferenceKeys.LANGUAGE)) {
                    // The system per-app language screen exists from Android 13. On older versions
                    // the click is consumed and nothing opens, and setupPreferences removes this
                    // item there anyway.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        LiveWallpaperSettings.this.startActivityForResult(new Intent("android.settings.APP_LOCALE_SETTINGS", Uri.parse("package:" + LiveWallpaperSettings.this.getPackageName())), 0);
                    }
                    return true;
                }
                if (key.equals(PreferenceKeys.HELP)) {
                    LiveWallpaperSettings.this.showHelpDialog();
                    return true;
                }
                if (key.equals(PreferenceKeys.FULL_VERSION_FEATURE)) {
                    // Passes the item's title so the full-version prompt can name the feature that
                    // was tapped.
                    LicenseChecker.getInstance().showFullVersionRequired(LiveWallpaperSettings.this, preference.getTitle().toString());
                    return true;
                }
                if (key.equals(PreferenceKeys.EXTRA_FEATURE)) {
                    AdsHelper.handleRewardedPreference(LiveWallpaperSettings.this, preference);
                    return true;
                }
                if (key.equals(PreferenceKeys.CLOCKFACE_SELECTION)) {
                    // Records the current pack with PackRegistry before the selection activity
                    // starts.
                    PackRegistry.rememberPack(PackRegistry.currentPack());
                    ActivityLauncher.start(LiveWallpaperSettings.this.getApplicationContext(), PacksSelectionActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, "ClockfaceSelection");
                    bundle.putString(AnalyticsKeys.PARAM_ITEM_NAME, "ClockfaceSelection");
                    bundle.putString(AnalyticsKeys.PARAM_CONTENT_TYPE, "interaction");
                    AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_SELECT_CONTENT, bundle);
                    return true;
                }
                if (key.equals(PreferenceKeys.MORE_CLOCKFACES)) {
                    ActivityLauncher.start(LiveWallpaperSettings.this.getApplicationContext(), MoreClockfacesActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, "MoreClockfaces");
                    bundle.putString(AnalyticsKeys.PARAM_ITEM_NAME, "MoreClockfaces");
                    bundle.putString(AnalyticsKeys.PARAM_CONTENT_TYPE, "interaction");
                    AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_SELECT_CONTENT, bundle);
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Must run after the XML has been inflated, which onResume does just before calling it.
     * Several lookups below are dereferenced without a null check, so the settings XML must define
     * those keys. The method ends by setting LicenseChecker.settingsState to 1.
     */
    public void setupPreferences() {
        PreferenceScreen preferenceScreen = getPreferenceScreen();
        ((ListPreference) findPreference(PreferenceKeys.BACKGROUND_TYPE)).setOnPreferenceChangeListener(this.actionChangeListener);
        // Shared with the click-listener loop further down. onPause builds the same pair of keys
        // again to detach them.
        String[] packKeys = {PreferenceKeys.CLOCKFACE_SELECTION, PreferenceKeys.MORE_CLOCKFACES};
        if (!BillingManager.isFullVersion()) {
            // In the lite version these preferences are locked
            for (String key : this.clickableKeys) {
                Preference preference = preferenceScreen.findPreference(key);
                if (preference != null) {
                    AdsHelper.blockPreference(preference, this.clickListener);
                }
            }
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.adsLayout);
            // When an ads layout with content exists in the full version, it is hidden and taken
            // off its parent, so the list beside it stays. The XML is inflated only into an empty
            // screen, and the prefs listener is paused around this so the reload triggers no change
            // callbacks.
            if (relativeLayout != null && relativeLayout.getChildCount() > 0) {
                relativeLayout.setVisibility(8);
                AppContext.prefs().unregisterListener(this);
                ViewGroup viewGroup = (ViewGroup) relativeLayout.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(relativeLayout);
                }
                if (preferenceScreen.getPreferenceCount() == 0) {
                    addPreferencesFromResource(R.xml.settings);
                }
                AppContext.prefs().registerListener(this);
            }
            // In the full version the otherwise blocked keys become editable, with their values
            // written straight to AppContext.prefs().
            for (String key : this.clickableKeys) {
                Preference preference = preferenceScreen.findPreference(key);
                if (preference != null) {
                    preference.setOnPreferenceChangeListener(this.storeChangeListener);
                }
            }
            ListPreference listPreference = (ListPreference) findPreference(PreferenceKeys.FRAME_RATE);
            this.frameRatePreference = listPreference;
            if (listPreference != null) {
                // The list is synced to the runtime rate when their rounded values differ. For
                // example, frameRate 29.7 rounds to 30; if the list holds "5", it is set to "30".
                // FRAME_RATE is also in clickableKeys, so the listener was already attached by the
                // loop above.
                long round = Math.round(LicenseChecker.frameRate);
                if (round != Math.round(Float.parseFloat(this.frameRatePreference.getValue()))) {
                    this.frameRatePreference.setValue(String.valueOf(Math.round(LicenseChecker.frameRate)));
                    this.frameRatePreference.setOnPreferenceChangeListener(this.storeChangeListener);
                }
            }
            ListPreference dateColorPreference = (ListPreference) findPreference(PreferenceKeys.DATE_COLOR);
            if (dateColorPreference != null) {
                dateColorPreference.setOnPreferenceChangeListener(this.actionChangeListener);
                // The dependency greys out date color and date style while the date is switched
                // off.
                dateColorPreference.setDependency(PreferenceKeys.DATE_ENABLED);
            }
            ListPreference dateStylePreference = (ListPreference) findPreference(PreferenceKeys.DATE_STYLE);
            if (dateStylePreference != null) {
                dateStylePreference.setDependency(PreferenceKeys.DATE_ENABLED);
            }
        }
        // The effect checkbox is wired by AdsHelper, which receives both listeners and the
        // full-version flag so it can gate the item.
        AdsHelper.processRewardedCheck(findPreference(PreferenceKeys.EFFECT), this.clickListener, this.actionChangeListener, BillingManager.isFullVersion());
        Preference secondsColorPreference = findPreference(PreferenceKeys.SECONDS_ARROW_COLOR);
        if (secondsColorPreference != null) {
            secondsColorPreference.setOnPreferenceChangeListener(this.actionChangeListener);
        }
        AdsHelper.processRewardedList(findPreference(PreferenceKeys.MINUTES_ARROW_COLOR), this.clickListener, this.actionChangeListener, BillingManager.isFullVersion());
        // Reads the full-version flag once and reuses it for the remaining rewarded items and seek
        // bars.
        boolean f = BillingManager.isFullVersion();
        AdsHelper.processRewardedList(findPreference(PreferenceKeys.HOURS_ARROW_COLOR), this.clickListener, this.actionChangeListener, f);
        AdsHelper.processRewardedList(findPreference(PreferenceKeys.ALARM_ARROW_COLOR), this.clickListener, this.actionChangeListener, f);
        SeekBarPreference scalePreference = (SeekBarPreference) findPreference(PreferenceKeys.CLOCK_SCALE);
        SeekBarPreference positionXPreference = (SeekBarPreference) findPreference(PreferenceKeys.CLOCK_POSITION_X);
        SeekBarPreference positionYPreference = (SeekBarPreference) findPreference(PreferenceKeys.CLOCK_POSITION_Y);
        SeekBarPreference alphaPreference = (SeekBarPreference) findPreference(PreferenceKeys.CLOCK_ALPHA);
        // The four layout seek bars get allowOutOfRange set to the inverse of the full-version
        // flag.
        scalePreference.setAllowOutOfRange(!f);
        positionXPreference.setAllowOutOfRange(!f);
        positionYPreference.setAllowOutOfRange(!f);
        alphaPreference.setAllowOutOfRange(!f);
        ListPreference packStylePreference = (ListPreference) findPreference(PreferenceKeys.PACK_STYLE);
        if (packStylePreference != null) {
            packStylePreference.setOnPreferenceChangeListener(this.storeChangeListener);
            // Entries, values and the selection come from the active ClockScene, so the list
            // matches the loaded pack and not fixed XML values.
            packStylePreference.setEntries(ClockScene.active.getEntries());
            packStylePreference.setEntryValues(ClockScene.active.getEntryValues());
            packStylePreference.setValue(ClockScene.active.getSelectedValue());
        }
        for (String key : packKeys) {
            findPreference(key).setOnPreferenceClickListener(this.clickListener);
        }
        ((ListPreference) findPreference(PreferenceKeys.CLOCK_ANGLE)).setOnPreferenceChangeListener(this.storeChangeListener);
        // These lookups have no null check, unlike ALT_MODE below, which may be absent from the
        // XML.
        findPreference(PreferenceKeys.EXTRA_FLAG).setOnPreferenceChangeListener(this.storeChangeListener);
        findPreference(PreferenceKeys.AUTO_RELOAD).setOnPreferenceChangeListener(this.storeChangeListener);
        Preference altModePreference = findPreference(PreferenceKeys.ALT_MODE);
        if (altModePreference != null) {
            altModePreference.setOnPreferenceChangeListener(this.storeChangeListener);
        }
        findPreference(PreferenceKeys.DETAILED_RENDERING).setOnPreferenceChangeListener(this.storeChangeListener);
        Preference ambientPreference = findPreference(PreferenceKeys.AMBIENT);
        this.ambientPreference = ambientPreference;
        AdsHelper.processRewardedCheck(ambientPreference, this.clickListener, this.actionChangeListener, f);
        findPreference(PreferenceKeys.DOUBLE_TAP).setOnPreferenceChangeListener(this.storeChangeListener);
        findPreference(PreferenceKeys.LOCK_SCREEN).setOnPreferenceChangeListener(this.storeChangeListener);
        findPreference(PreferenceKeys.PLUGINS_DEVELOPERS).setOnPreferenceClickListener(this.clickListener);
        Preference pluginsFolderPreference = findPreference(PreferenceKeys.PLUGINS_FOLDER);
        // Below Lollipop the plugins-folder item is removed. Otherwise its summary shows what
        // PluginsFolder reports for the current folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            preferenceScreen.removePreference(pluginsFolderPreference);
        } else {
            pluginsFolderPreference.setSummary(PluginsFolder.getSummary(getApplicationContext()));
            pluginsFolderPreference.setOnPreferenceClickListener(this.clickListener);
        }
        Preference languagePreference = findPreference(PreferenceKeys.LANGUAGE);
        if (languagePreference != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                preferenceScreen.removePreference(languagePreference);
            } else {
                languagePreference.setOnPreferenceClickListener(this.clickListener);
                // The summary names the first per-app locale, or the device default when none is
                // set. For example, an empty list on an English device gives "English".
                LocaleListCompat applicationLocales = LocaleListCompat.wrap(getSystemService(LocaleManager.class).getApplicationLocales());
                languagePreference.setSummary((applicationLocales.isEmpty() ? Locale.getDefault() : applicationLocales.get(0)).getDisplayLanguage());
            }
        }
        findPreference(PreferenceKeys.HELP).setOnPreferenceClickListener(this.clickListener);
        Preference ratePreference = findPreference(PreferenceKeys.RATE);
        ratePreference.setOnPreferenceClickListener(this.clickListener);
        // The rate item's summary shows a fixed version label.
        ratePreference.setSummary(getString(R.string.version_word) + " 6.9.2 (build 134)");
        findPreference(PreferenceKeys.SHARE).setOnPreferenceClickListener(this.clickListener);
        Preference storePagePreference = findPreference(PreferenceKeys.STORE_PAGE);
        if (storePagePreference != null) {
            storePagePreference.setOnPreferenceClickListener(this.clickListener);
        }
        findPreference(PreferenceKeys.PRIVACY_POLICY).setOnPreferenceClickListener(this.clickListener);
        LicenseChecker.settingsState = 1;
    }

    /**
     * Runs for every key reported by onSharedPreferenceChanged. Each branch reads the stored value
     * with the current runtime value as default, so a missing key leaves that field unchanged.
     * Keys that match no branch still set settingsChanged at the end.
     */
    public void applyPreference(String key) {
        if (key.equals(PreferenceKeys.PACK_STYLE)) {
            ClockScene.active.select(AppContext.prefs().getString(key, ClockScene.active.getSelectedValue()));
        } else if (key.equals(PreferenceKeys.FRAME_RATE)) {
            // The interval is whole milliseconds of 1000/rate. For example, 30 gives 33 ms and 1
            // gives 1000 ms. A negative rate gives 0. A rate of exactly 0 divides to Infinity,
            // which the long cast turns into Long.MAX_VALUE.
            float rate = AppContext.prefs().getFloat(key, LicenseChecker.frameRate);
            LicenseChecker.frameRate = rate;
            if (rate < 0.0f) {
                LicenseChecker.frameIntervalMs = 0L;
            } else {
                LicenseChecker.frameIntervalMs = (long) (1000.0f / rate);
            }
        } else if (key.equals(PreferenceKeys.BACKGROUND_INTENSITY)) {
            Background.intensity = AppContext.prefs().getFloat(key, Background.intensity);
            Background.renderer.refresh();
        } else if (key.equals(PreferenceKeys.UPDATE_INTERVAL)) {
            // The preference holds seconds and the field holds milliseconds. For example, 5
            // becomes 5000, and the default is the current value divided by 1000.
            ClockScene.refreshIntervalMs = AppContext.prefs().getInteger(key, ClockScene.refreshIntervalMs / 1000).intValue() * 1000;
        } else if (key.equals(PreferenceKeys.EFFECT)) {
            PackRegistry.setEffectEnabled(AppContext.prefs().getBoolean(key, PackRegistry.effectEnabled));
        } else if (key.equals(PreferenceKeys.SECONDS_MODE)) {
            PackRegistry.setSecondsMode(AppContext.prefs().getInteger(key, PackRegistry.secondsMode).byteValue());
            ListPreference listPreference = this.frameRatePreference;
            if (listPreference != null) {
                // Frame rate follows the seconds mode: 1, 5 or 30 frames per second
                byte secondsMode = PackRegistry.secondsMode;
                // A negative mode also yields 5, since it is below 2 and not 0. The rate is
                // written through storeChangeListener, so it is stored just as a user edit would
                // be.
                int fps = secondsMode < 2 ? secondsMode == 0 ? 1 : 5 : 30;
                this.frameRatePreference.setValue(String.valueOf(fps));
                this.storeChangeListener.onPreferenceChange(this.frameRatePreference, String.valueOf(fps));
            }
        } else if (key.equals(PreferenceKeys.DATE_ENABLED)) {
            PackRegistry.dateEnabled = AppContext.prefs().getBoolean(key, PackRegistry.dateEnabled);
        } else if (key.equals(PreferenceKeys.DATE_STYLE)) {
            // The label is redrawn only while the date is shown; otherwise the new style takes
            // effect when the date is enabled again.
            PackRegistry.dateStyle = AppContext.prefs().getInteger(PreferenceKeys.DATE_STYLE, PackRegistry.dateStyle);
            if (PackRegistry.dateEnabled) {
                DateLabel.refresh();
            }
        } else if (key.equals(PreferenceKeys.EXTRA_FLAG)) {
            PackRegistry.extraFlag = AppContext.prefs().getBoolean(key, PackRegistry.extraFlag);
        } else if (key.equals(PreferenceKeys.AUTO_RELOAD)) {
            boolean autoReload = AppContext.prefs().getBoolean(key, PackRegistry.autoReload);
            PackRegistry.autoReload = autoReload;
            // Turning auto-reload on reloads the active scene at once; turning it off only clears
            // the flag.
            if (autoReload) {
                PackRegistry.renderer.load(ClockScene.active);
            }
        } else if (key.equals(PreferenceKeys.ALT_MODE)) {
            PackRegistry.altMode = AppContext.prefs().getBoolean(key, PackRegistry.altMode);
            PackRegistry.applyAltMode();
        } else if (key.equals(PreferenceKeys.LOW_POWER)) {
            LicenseChecker.lowPower = AppContext.prefs().getBoolean(key, LicenseChecker.lowPower);
        } else if (key.equals(PreferenceKeys.AMBIENT)) {
            LicenseChecker.ambient = AppContext.prefs().getBoolean(key, LicenseChecker.ambient);
        } else if (key.equals(PreferenceKeys.DOUBLE_TAP)) {
            LicenseChecker.doubleTap = AppContext.prefs().getBoolean(key, LicenseChecker.doubleTap);
        } else if (key.equals(PreferenceKeys.LOCK_SCREEN)) {
            LicenseChecker.lockScreen = AppContext.prefs().getBoolean(key, LicenseChecker.lockScreen);
        } else if (key.equals(PreferenceKeys.DETAILED_RENDERING)) {
            LicenseChecker.detailedRendering = AppContext.prefs().getBoolean(key, LicenseChecker.detailedRendering);
            // Detailed rendering changes the layer setup, so the layers are rebuilt and the
            // preview target is updated from the scene's state.
            ClockScene.active.getLayers().rebuild();
            ClockScene.preview.target.update(ClockScene.active.getState());
        } else if (key.equals(PreferenceKeys.CLOCK_SCALE)) {
            PackRegistry.setScale(AppContext.prefs().getFloat(key, PackRegistry.scale));
            PackRegistry.applyLayout();
        } else if (key.equals(PreferenceKeys.CLOCK_POSITION_X)) {
            // Each axis is saved on its own, so the other coordinate is passed unchanged from
            // PackRegistry. Every layout branch ends with applyLayout.
            PackRegistry.setPosition(AppContext.prefs().getFloat(key, PackRegistry.positionX), PackRegistry.positionY);
            PackRegistry.applyLayout();
        } else if (key.equals(PreferenceKeys.CLOCK_POSITION_Y)) {
            PackRegistry.setPosition(PackRegistry.positionX, AppContext.prefs().getFloat(key, PackRegistry.positionY));
            PackRegistry.applyLayout();
        } else if (key.equals(PreferenceKeys.CLOCK_ANGLE)) {
            PackRegistry.setAngle(AppContext.prefs().getFloat(key, PackRegistry.angle));
            PackRegistry.applyLayout();
        } else if (key.equals(PreferenceKeys.CLOCK_ALPHA)) {
            PackRegistry.setAlpha(AppContext.prefs().getFloat(key, PackRegistry.alpha));
            PackRegistry.applyLayout();
        }
        // Set even for keys handled by no branch above.
        LicenseChecker.settingsChanged = true;
    }

    /**
     * Scans string resources prefLink1_name, prefLink2_name and so on, stopping at the first
     * missing one. For example, with two links defined, it checks 1 and 2 and stops at 3. The
     * "recommended" category is removed when every linked app is already installed.
     */
    public final void addRecommendedLinks(PreferenceScreen preferenceScreen, Context context) {
        PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.findPreference("recommended");
        PackageManager packageManager = context.getPackageManager();
        int addedCount = 0;
        int linkNumber = 1;
        while (true) {
            String key = "prefLink" + linkNumber;
            int nameId = getResources().getIdentifier(key + "_name", "string", getPackageName());
            if (nameId == 0) {
                break;
            }
            String url = getString(getResources().getIdentifier(key + "_url", "string", getPackageName()));
            // Links to apps that are already installed are not shown
            if (!CacheUtils.isPackageInstalled(url.substring(11), packageManager)) {
                IconPreference iconPreference = new IconPreference(context);
                iconPreference.setKey(key);
                iconPreference.setTitle(getString(nameId));
                iconPreference.setOnPreferenceClickListener(this.clickListener);
                preferenceCategory.addPreference(iconPreference);
                addedCount++;
            }
            linkNumber++;
        }
        if (addedCount == 0) {
            preferenceScreen.removePreference(preferenceCategory);
        }
    }

    /**
     * Walks from the last child to the first, so each removal leaves the indices still to be
     * visited unchanged. Every child is cast to IconPreference, as added by addRecommendedLinks.
     */
    public final void removeRecommendedLinks(PreferenceScreen preferenceScreen, Context context) {
        PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.findPreference("recommended");
        if (preferenceCategory != null) {
            for (int preferenceCount = preferenceCategory.getPreferenceCount() - 1; preferenceCount >= 0; preferenceCount--) {
                IconPreference iconPreference = (IconPreference) preferenceCategory.getPreference(preferenceCount);
                if (iconPreference == null) {
                    break;
                }
                iconPreference.setOnPreferenceClickListener(null);
                preferenceCategory.removePreference(iconPreference);
            }
        }
    }

    /**
     * Later calls on the same instance do nothing while initTask is set. Two steps are queued: the
     * first runs ValidationState.check, and the second acts on the resulting status.
     */
    public final void startLoading() {
        if (this.initTask == null) {
            this.initTask = new TaskSequence();
            this.initTask.add(new TaskSequence.Step(150) {
                @Override
                public void run(TaskSequence sequence) {
                    ValidationState.check(LiveWallpaperSettings.this.getApplicationContext());
                }
            });
            this.initTask.add(new TaskSequence.Step(1230) {
                @Override
                public void run(TaskSequence sequence) {
                    // On this status the stored preferences are cleared, the full version is
                    // turned off, the status is reported, and the screen closes with the
                    // all_failed message.
                    if (ValidationState.status == 43) {
                        new PrefsReader(LiveWallpaperSettings.this.getApplicationContext()).clear();
                        BillingManager.setFullVersion(false);
                        LicenseChecker.getInstance().reportStatus(ValidationState.status);
                        LiveWallpaperSettings.this.finish();
                        AppContext.getMessenger().show(AppContext.getContext().getResources().getString(R.string.all_failed), true);
                    }
                }
            });
            this.initTask.start();
        }
    }

    /**
     * Receives the picked image URI as a string from onActivityResult. It sets background type 2,
     * refreshes the renderer and marks the settings as changed.
     */
    public void setCustomBackground(String uri) {
        Background.setImageUri(uri);
        Background.setType(2);
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.PARAM_ACTION, "Choose background");
        bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, "Own background image");
        AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_ACTION, bundle);
        Background.renderer.refresh();
        LicenseChecker.settingsChanged = true;
    }

    /**
     * The whole tag is passed as the language of a new Locale. LocaleManager exists only from
     * Android 13, so this must run on that version or later.
     */
    public final void setLocale(String languageTag) {
        getSystemService(LocaleManager.class).setApplicationLocales((LocaleList) LocaleListCompat.create(new Locale(languageTag)).unwrap());
    }

    /**
     * Picks the ColorValue by key, and any key that is not seconds, minutes or hours is treated as
     * the alarm arrow. Value 0 resets the color: opaque yellow (1,1,0,1) for the alarm and all
     * zeros for the others. Value 1 opens a picker. Values of 1 or more set customColor, while
     * values of 0 or less clear it; values of 2 or more leave the color unchanged.
     */
    public final void setArrowColor(String key, int value) {
        final boolean isSeconds = key.equals(PreferenceKeys.SECONDS_ARROW_COLOR);
        final boolean isMinutes = key.equals(PreferenceKeys.MINUTES_ARROW_COLOR);
        final boolean isHours = key.equals(PreferenceKeys.HOURS_ARROW_COLOR);
        final boolean isAlarm = key.equals(PreferenceKeys.ALARM_ARROW_COLOR);
        final ColorValue arrowColor = isSeconds ? SecondsArrow.color : isMinutes ? MinutesArrow.color : isHours ? HoursArrow.color : AlarmArrow.color;
        boolean customColor = true;
        if (value == 0) {
            if (isAlarm) {
                arrowColor.set(1.0f, 1.0f, 0.0f, 1.0f);
            } else {
                arrowColor.set(0.0f, 0.0f, 0.0f, 0.0f);
            }
        } else if (value == 1) {
            // An alpha of exactly 0 is raised to 1, so the picker starts on a visible color.
            if (0.0f == arrowColor.getAlpha()) {
                arrowColor.setAlpha(1.0f);
            }
            ColorPicker.show(this, arrowColor.toArgb(), true, new ColorPicker.Callback() {
                @Override
                public void onColorSelected(int color) {
                    arrowColor.setArgb(color);
                    // The picked ARGB goes to a literal key for each arrow, separate from the list
                    // preference that holds the choice.
                    AppContext.prefs().putInt(isSeconds ? "SecondsArrowColor" : isMinutes ? "MinutesArrowColor" : isHours ? "HoursArrowColor" : "AlarmArrowColor", color);
                }

                @Override
                public void onCancel() {
                }
            });
        }
        if (value <= 0) {
            customColor = false;
        }
        if (isSeconds) {
            SecondsArrow.customColor = customColor;
            return;
        }
        if (isMinutes) {
            MinutesArrow.customColor = customColor;
        } else if (isHours) {
            HoursArrow.customColor = customColor;
        } else {
            AlarmArrow.customColor = customColor;
        }
    }

    /**
     * Builds an About dialog from the help layout. The non-full build inserts " (lite_word)" after
     * the description, and each opening is logged to analytics.
     */
    public void showHelpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.help, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.helpTextView);
        if (BillingManager.isFullVersion()) {
            textView.setText(getString(R.string.description) + "\n\n" + getString(R.string.help_text));
        } else {
            textView.setText(getString(R.string.description) + " (" + getString(R.string.lite_word) + ")\n\n" + getString(R.string.help_text));
        }
        builder.setView(inflate);
        builder.setTitle(getString(R.string.about_word));
        builder.show();
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, "Help");
        bundle.putString(AnalyticsKeys.PARAM_ITEM_NAME, "Help");
        bundle.putString(AnalyticsKeys.PARAM_CONTENT_TYPE, "interaction");
        AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_SELECT_CONTENT, bundle);
    }

    /**
     * Request 200 is the image picker started from actionChangeListener. Any other result goes to
     * PluginsFolder.handleResult. settingsState is set to 1 first, and super runs last in every
     * case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LicenseChecker.settingsState = 1;
        if (requestCode == 200 && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            // Masking with 3 keeps only the read (1) and write (2) URI grant bits, which is what
            // takePersistableUriPermission accepts.
            int takeFlags = intent.getFlags() & 3;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ContentResolver contentResolver = getContentResolver();
                if (data != null && contentResolver != null) {
                    try {
                        // A persisted grant keeps the image readable after the activity closes. On
                        // SecurityException a toast is shown, and the URI is still used below.
                        contentResolver.takePersistableUriPermission(data, takeFlags);
                    } catch (SecurityException unused) {
                        Toast.makeText(getApplicationContext(), "Access not granted to " + data.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            String path = null;
            try {
                // data can be null even when the result is OK. The exception is caught and path
                // stays null.
                path = data.toString();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (path == null) {
                Toast.makeText(getApplicationContext(), "Failed to get image", Toast.LENGTH_LONG).show();
            } else if (path.length() > 0) {
                setCustomBackground(path);
            } else {
                Toast.makeText(getApplicationContext(), "Path of image has null length", Toast.LENGTH_LONG).show();
            }
        } else if (PluginsFolder.handleResult(getApplicationContext(), requestCode, resultCode, intent)) {
            findPreference(PreferenceKeys.PLUGINS_FOLDER).setSummary(PluginsFolder.getSummary(getApplicationContext()));
            PackRegistry.reloadPlugins(LicenseChecker.getInstance().service, AppContext.prefs());
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // AdsHelper may consume the back press; only when it does not does the default behaviour
        // close the screen.
        if (!AdsHelper.handleBackPressed(this)) {
            super.onBackPressed();
        }
    }

    /**
     * The screen needs LicenseChecker; without it, it shows a toast and closes. Preferences are
     * not inflated here, because onResume builds them each time.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (LicenseChecker.getInstance() == null) {
            Toast.makeText(getApplicationContext(), "Please wait until wallpaper loaded", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        LicenseChecker.setSettingsActivity(this);
        AdsHelper.initFullVersion(PreferenceKeys.FULL_VERSION_FEATURE, getString(R.string.full_required));
        Intent intent = getIntent();
        if (intent != null) {
            Log.d("settings", intent.toString());
        }
        // Cleared here and set true again in onPostCreate, once creation has finished.
        settingsReady = false;
        startLoading();
        Bundle params = new Bundle();
        params.putString(AnalyticsKeys.PARAM_SCREEN_NAME, "Settings");
        AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_SCREEN_VIEW, params);
        AdsHelper.initAds(this);
        AdsHelper.onCreate(this);
    }

    /**
     * Undoes the registration from onCreate and onResume, resets settingsState to 0, and stops the
     * validation sequence if it is still running.
     */
    @Override
    public void onDestroy() {
        LicenseChecker.setSettingsActivity(null);
        LicenseChecker.settingsState = 0;
        AdsHelper.onDestroy(this);
        settingsReady = false;
        TaskSequence task = this.initTask;
        if (task != null) {
            task.stop();
        }
        super.onDestroy();
    }

    /**
     * KeyEventHelper maps the event to an action code. Codes other than 1, 2 and 4 get the default
     * handling. The handled codes act only on a selected list item, and they return false whether
     * or not anything was selected.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        int actionCode = KeyEventHelper.getActionCode(keyEvent);
        if (actionCode != 1 && actionCode != 2 && actionCode != 4) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        int selectedItemPosition = getSelectedItemPosition();
        if (selectedItemPosition > -1) {
            AdapterView listView = getListView();
            if (listView != null) {
                Object itemAtPosition = listView.getItemAtPosition(selectedItemPosition);
                if (itemAtPosition instanceof SeekBarPreference) {
                    SeekBarPreference seekBarPreference = (SeekBarPreference) itemAtPosition;
                    // On a seek bar, type 4 resets the value and types 1 and 2 step it by 0.05
                    // down or up. On other items, type 1 closes the screen and type 2 clicks the
                    // selected item.
                    if (4 == actionCode) {
                        seekBarPreference.resetToDefault();
                    } else {
                        seekBarPreference.stepBy(1 == actionCode ? -0.05f : 0.05f);
                    }
                } else if (1 == actionCode) {
                    finish();
                } else if (2 == actionCode) {
                    // Simulate a D-pad center press on the selected item
                    BaseInputConnection baseInputConnection = new BaseInputConnection(getWindow().getDecorView(), false);
                    baseInputConnection.sendKeyEvent(new KeyEvent(0L, 0L, 0, 23, 0, 4, 0, 0, 64));
                    // Sends the down event (action 0) and then the up event (action 1) of the same
                    // key, so the view receives a complete press.
                    baseInputConnection.sendKeyEvent(new KeyEvent(0L, 0L, 1, 23, 0, 4, 0, 0, 64));
                }
            }
        }
        return false;
    }

    /**
     * The prefs listener is unregistered before listeners are detached and links removed, so this
     * teardown does not run applyPreference. onResume rebuilds everything that is cleared here.
     */
    @Override
    public void onPause() {
        super.onPause();
        AdsHelper.onPause(this);
        AppContext.prefs().unregisterListener(this);
        removeRecommendedLinks(getPreferenceScreen(), getApplicationContext());
        findPreference(PreferenceKeys.BACKGROUND_TYPE).setOnPreferenceChangeListener(null);
        for (String key : this.clickableKeys) {
            Preference preference = getPreferenceScreen().findPreference(key);
            if (preference != null) {
                // Resets the widget layout of the blocked or editable keys along with their click
                // listener.
                preference.setWidgetLayoutResource(0);
                preference.setOnPreferenceClickListener(null);
            }
        }
        Preference effectPreference = findPreference(PreferenceKeys.EFFECT);
        if (effectPreference != null) {
            effectPreference.setOnPreferenceChangeListener(null);
            effectPreference.setOnPreferenceClickListener(null);
        }
        Preference secondsColorPreference = findPreference(PreferenceKeys.SECONDS_ARROW_COLOR);
        if (secondsColorPreference != null) {
            secondsColorPreference.setOnPreferenceChangeListener(null);
            secondsColorPreference.setOnPreferenceClickListener(null);
        }
        Preference minutesColorPreference = findPreference(PreferenceKeys.MINUTES_ARROW_COLOR);
        if (minutesColorPreference != null) {
            minutesColorPreference.setOnPreferenceChangeListener(null);
            minutesColorPreference.setOnPreferenceClickListener(null);
        }
        Preference hoursColorPreference = findPreference(PreferenceKeys.HOURS_ARROW_COLOR);
        if (hoursColorPreference != null) {
            hoursColorPreference.setOnPreferenceChangeListener(null);
            hoursColorPreference.setOnPreferenceClickListener(null);
        }
        Preference alarmColorPreference = findPreference(PreferenceKeys.ALARM_ARROW_COLOR);
        if (alarmColorPreference != null) {
            alarmColorPreference.setOnPreferenceChangeListener(null);
            alarmColorPreference.setOnPreferenceClickListener(null);
        }
        Preference packStylePreference = findPreference(PreferenceKeys.PACK_STYLE);
        if (packStylePreference != null) {
            packStylePreference.setOnPreferenceChangeListener(null);
        }
        for (String key : new String[]{PreferenceKeys.CLOCKFACE_SELECTION, PreferenceKeys.MORE_CLOCKFACES}) {
            findPreference(key).setOnPreferenceClickListener(null);
        }
        // These lookups have no null check, so the keys must exist in the XML loaded in onResume.
        findPreference(PreferenceKeys.CLOCK_ANGLE).setOnPreferenceChangeListener(null);
        findPreference(PreferenceKeys.EXTRA_FLAG).setOnPreferenceChangeListener(null);
        findPreference(PreferenceKeys.DETAILED_RENDERING).setOnPreferenceChangeListener(null);
        Preference preference = this.ambientPreference;
        if (preference != null) {
            preference.setOnPreferenceChangeListener(null);
        }
        findPreference(PreferenceKeys.LOCK_SCREEN).setOnPreferenceChangeListener(null);
        findPreference(PreferenceKeys.PLUGINS_DEVELOPERS).setOnPreferenceClickListener(null);
        Preference pluginsFolderPreference = findPreference(PreferenceKeys.PLUGINS_FOLDER);
        if (pluginsFolderPreference != null) {
            pluginsFolderPreference.setOnPreferenceClickListener(null);
        }
        Preference languagePreference = findPreference(PreferenceKeys.LANGUAGE);
        if (languagePreference != null) {
            languagePreference.setOnPreferenceClickListener(null);
        }
        findPreference(PreferenceKeys.HELP).setOnPreferenceClickListener(null);
        findPreference(PreferenceKeys.RATE).setOnPreferenceClickListener(null);
        findPreference(PreferenceKeys.SHARE).setOnPreferenceClickListener(null);
        Preference storePagePreference = findPreference(PreferenceKeys.STORE_PAGE);
        if (storePagePreference != null) {
            storePagePreference.setOnPreferenceClickListener(null);
        }
    }

    /**
     * The screen counts as ready only after onCreate and onPostCreate have both finished.
     */
    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        settingsReady = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 120 matches the storage-permission request made from the background-type branch.
        if (requestCode != 120) {
            return;
        }
        if (grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AdsHelper.onRestart(this);
    }

    /**
     * removeAll before inflating keeps repeated resumes from stacking copies of the XML. The order
     * is inflate, add links, wire listeners in setupPreferences, load ads, and register the prefs
     * listener last. setupPreferences may register that listener earlier itself, in its ads-layout
     * branch.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (LicenseChecker.getInstance() == null) {
            return;
        }
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().removeAll();
        }
        LicenseChecker.setSettingsActivity(this);
        LicenseChecker.settingsState = 1;
        AdsHelper.onResume(this);
        addPreferencesFromResource(R.xml.settings);
        addRecommendedLinks(getPreferenceScreen(), getApplicationContext());
        setupPreferences();
        AdsHelper.loadAd(this, getApplicationContext());
        if (!(LicenseChecker.getInstance() == null || AppContext.prefs() == null)) {
            AppContext.prefs().registerListener(this);
        }
        if (!(LicenseChecker.getInstance() == null || AppContext.store() == null)) {
            AppContext.store().showIfDue(this);
        }
    }

    /**
     * Every changed key is passed on. applyPreference ignores keys it has no branch for, apart
     * from setting settingsChanged.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applyPreference(key);
    }

    /**
     * Forwards the start event to AdsHelper after the framework call.
     */
    @Override
    public void onStart() {
        super.onStart();
        AdsHelper.onStart(this);
    }

    /**
     * Forwards the stop event to AdsHelper after the framework call.
     */
    @Override
    public void onStop() {
        super.onStop();
        AdsHelper.onStop(this);
    }
}
