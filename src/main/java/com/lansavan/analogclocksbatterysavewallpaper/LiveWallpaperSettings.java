/*
 * Provides the settings screen for an analog clock live wallpaper. Each resume rebuilds the
 * preference tree from XML, adds recommended links and has setupPreferences attach listeners, lock
 * full-version entries or wire rewarded-ad controllers. A change listener writes the new value
 * through AppContext.prefs(), and because the activity is registered as a shared-preference
 * listener while resumed, onSharedPreferenceChanged passes the key to applyPreferenceChange. That
 * method copies the stored value into static fields of the rendering classes and raises
 * LicenseChecker.settingsChanged. initListeners must run in onCreate before setupPreferences,
 * which does nothing while the listeners are null, and onPause detaches the listeners that
 * onResume attached.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;
import com.lansavan.opengleslivewallpaper.core.ColourfulDescriptionPreference;
import com.lansavan.opengleslivewallpaper.core.DynamicListPreference;
import com.lansavan.opengleslivewallpaper.core.IconPreference;
import com.lansavan.ads.core.rewarded.RewardedCheckPreference;
import com.lansavan.ads.core.rewarded.RewardedListPreference;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import java.lang.ref.WeakReference;

import unnamed.ClockScene;
import unnamed.SecondsArrow;
import unnamed.CacheUtils;
import unnamed.AdsHelper;
import unnamed.Background;
import unnamed.ActivityLauncher;
import yuku.ambilwarna.AmbilWarnaDialog;
import androidx.core.app.ActivityCompat;
import unnamed.DateLabel;
import com.lansavan.ads.core.AdPlacement;
import com.lansavan.ads.core.rewarded.RewardedController;
import com.lansavan.ads.core.rewarded.RewardedEvents;
import com.lansavan.ads.core.rewarded.RewardedEventsListener;
import unnamed.HoursArrow;
import com.lansavan.ads.core.rewarded.RewardedUtils;
import com.lansavan.analogclocksbatterysavewallpaper.views.MoreClockfacesActivity;
import unnamed.AppContext;
import unnamed.BillingManager;
import unnamed.LicenseChecker;
import unnamed.PreferenceKeys;
import unnamed.MinutesArrow;
import unnamed.ColorValue;
import unnamed.PackRegistry;

/**
 * The activity is also the LicenseChecker settings listener, registered in onCreate and
 * unregistered in onDestroy, and the shared-preference listener, registered only between onResume
 * and onPause.
 */
public class LiveWallpaperSettings extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, LicenseChecker.SettingsListener    {
    /**
     * Handles links, rating, sharing, help, the full-version offer, rewarded unlocks and clockface
     * screens. It is built by initListeners and nulled in onDestroy, and setupPreferences checks
     * it before wiring anything.
     */
    public Preference.OnPreferenceClickListener clickListener=null;
    /**
     * Persists Boolean and String values unchanged under the preference's own key.
     */
    public Preference.OnPreferenceChangeListener changeListener=null;
    /**
     * Parses a String value as an integer and runs side effects (dialogs, pickers, colour flags)
     * before persisting it. Used for background type, date colour and hand colours.
     */
    public Preference.OnPreferenceChangeListener listChangeListener=null;
    /**
     * The frame-rate list is kept so the SECONDS_MODE branch of applyPreferenceChange can push a
     * new rate into it. It is assigned only in the full-version branch of setupPreferences, so it
     * stays null until that branch runs.
     */
    public ListPreference valuePreference=null;
    /**
     * Kept so onPause can detach its listener without another lookup. It may be null when the XML
     * has no ALT_MODE entry.
     */
    public Preference extraPreference=null;
    /**
     * Kept like extraPreference, for the AMBIENT entry, and it may be null too.
     */
    public Preference secondaryPreference =null;
    /**
     * A weak reference to the wait dialog shown while a rewarded ad loads, so holding it does not
     * keep a dismissed dialog reachable. It is reassigned on each ad request and cleared once the
     * dialog is dismissed.
     */
    public WeakReference<AlertDialog> dialogRef;

    /**
     * Rebuilds listeners and locks after an ad failure. It returns at once if initListeners has
     * not run or onDestroy has cleared the listeners.
     */
    public void onAdsFailedToLoad() {
        setupPreferences();
    }
    /**
     * Exposes this activity to callers that ask for an Activity.
     */
    public Activity getActivity() {
        return this;
    }
    /**
     * Builds the three listener objects. Until this runs, setupPreferences returns without wiring
     * anything.
     */
    public void initListeners()    {
        clickListener=new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key=preference.getKey();
                // The store page opens the developer's app listing from a string resource and
                // consumes the click.
                if (key.equals(PreferenceKeys.STORE_PAGE))    {
                    AppContext.store().openUrl(LiveWallpaperSettings.this, getString(R.string.all_apps));
                    return true;
                }
                // Recommended-link keys come from addRecommendedLinks, and the URL resource name
                // is the key plus "_url", so prefLink2 reads prefLink2_url. This branch returns
                // nothing itself, so the click ends at the final return false.
                if (key.contains("prefLink")) {
                    int url_id=getResources().getIdentifier(key+"_url", "string", getPackageName());
                    String url=getString(url_id);
                    AppContext.store().openUrl(LiveWallpaperSettings.this, url);
                }   else if (key.equals(PreferenceKeys.RATE))  {
                    // Opens the rating flow, then shows a thank-you toast.
                    AppContext.store().rateApp(LiveWallpaperSettings.this);
                    Toast.makeText(getApplicationContext(), getString(R.string.vote_string), Toast.LENGTH_LONG).show();
                    return true;
                }   else if (key.equals(PreferenceKeys.SHARE))  {
                    // The shared text is the localized message followed by a store link for this
                    // package.
                    AppContext.store().shareApp(getApplicationContext(), getString(R.string.shared_name), getString(R.string.shared_text)+" "+"https://play.google.com/store/apps/details?id="+"com.lansavan.analogclocksbatterysavewallpaperlite");
                    return true;
                }
                else if (key.equals(PreferenceKeys.PLUGINS_DEVELOPERS))  {
                    // If the browser cannot be started, the exception is only printed, and the
                    // analytics event below is still logged.
                    try {
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.for_plugins_developers_link)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityLauncher.startIntent(getApplicationContext(), intent, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Bundle b=new Bundle();
                    b.putString("content_type", "Open for plugins developers");
                    b.putString("item_id", "Plugin development");
                    AppContext.getAnalytics().logEvent("select_content", b);
                    return true;
                }   else if (key.equals(PreferenceKeys.PRIVACY_POLICY))  {
                    try {
                        // Same pattern as the plugins link: an ACTION_VIEW intent in a new task,
                        // then a select_content event.
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityLauncher.startIntent(getApplicationContext(), intent, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Bundle b=new Bundle();
                    b.putString("content_type", "Open privacy policy");
                    b.putString("item_id", "Privacy");
                    AppContext.getAnalytics().logEvent("select_content", b);
                    return true;
                }   else if (key.equals(PreferenceKeys.HELP))  {
                    // The help dialog is built fresh on each click.
                    showHelpDialog();
                    return true;
                }
                else if (key.equals(PreferenceKeys.FULL_VERSION_FEATURE))    {
                    // Entries locked by lockAsFullVersion carry this key, and their title names
                    // the feature in the purchase prompt.
                    LicenseChecker.getInstance().showFullVersionRequired(LiveWallpaperSettings.this, preference.getTitle().toString());
                    return true;
                }
                else if (key.equals(PreferenceKeys.EXTRA_FEATURE))    {
                    // The rewarded flow applies only to the two rewarded preference types. Any
                    // other preference gets a null controller, shows no dialog and still has its
                    // click consumed below.
                    final Preference clicked=preference;
                    final RewardedController reward;
                    if (clicked instanceof RewardedListPreference) {
                        reward=((RewardedListPreference)clicked).getController();
                    } else if (clicked instanceof  RewardedCheckPreference)  {
                        reward=((RewardedCheckPreference)clicked).getController();
                    } else {
                        reward=null;
                    }
                    // The offer dialog appears only when a controller exists and
                    // updateTemporaryLocked reports true.
                    if (reward!=null && reward.updateTemporaryLocked() ) {
                        // This callback is handed to AdsHelper.showRewardedAd and reports on a
                        // single ad request for the clicked preference.
                        final RewardedEventsListener callback=new RewardedEventsListener() {
                            @Override
                            public void onLoadingFinished(boolean success, AdPlacement placement) {
                                // Dismisses the wait dialog only if it still exists and is
                                // showing, then clears the reference so repeated callbacks skip
                                // it.
                                if (dialogRef!=null && dialogRef.get()!=null && dialogRef.get().isShowing()) {
                                    dialogRef.get().dismiss();
                                    dialogRef.clear();
                                }
                            }
                            @Override
                            public void onClosed() {
                                // Closing the ad without a reward closes the wait dialog on the UI
                                // thread and refreshes the preference so its summary drops the
                                // loading text.
                                runOnUiThread(() -> {
                                    onLoadingFinished(false, null);
                                    if (clicked instanceof RewardedListPreference) {
                                        ((RewardedListPreference)clicked).notifyChanged();
                                    } else if (clicked instanceof  RewardedCheckPreference)  {
                                        ((RewardedCheckPreference)clicked).notifyChanged();
                                    }
                                });
                            }
                            @Override
                            public void onRewardGranted() {
                                // On a reward, the wait dialog closes first, then the preference
                                // is unlocked temporarily through its own method.
                                onLoadingFinished(true, null);
                                if (clicked instanceof RewardedListPreference) {
                                    ((RewardedListPreference)clicked).unlockTemporary();
                                } else if (clicked instanceof  RewardedCheckPreference)  {
                                    ((RewardedCheckPreference)clicked).unlockTemporary();
                                }
                            }
                            @Override
                            public void onError(String errorString) {
                                // Load errors take the same path as onClosed, then show the error
                                // text in a long toast.
                                runOnUiThread(() -> {
                                    onLoadingFinished(false, null);
                                    if (clicked instanceof RewardedListPreference) {
                                        ((RewardedListPreference)clicked).notifyChanged();
                                    } else if (clicked instanceof  RewardedCheckPreference)  {
                                        ((RewardedCheckPreference)clicked).notifyChanged();
                                    }
                                    Toast.makeText(AppContext.getContext(), "Error while loading ads("+errorString+").\nTry it later", Toast.LENGTH_LONG ).show();
                                });
                            }
                        };
                        // The offer dialog reports the user's choice through these events: watch
                        // an ad, buy the full version, or just log.
                        RewardedUtils.showRewardedDialog(LiveWallpaperSettings.this, new RewardedEvents() {
                            @Override
                            public void onShowAdsEvent() {
                                // The wait dialog is shown before the ad is requested so the
                                // callback has a dialog to dismiss, and the preference summary
                                // switches to the loading text.
                                dialogRef=new WeakReference<>(RewardedUtils.showWaitRewardedDialog(LiveWallpaperSettings.this, this));
                                AdsHelper.showRewardedAd(LiveWallpaperSettings.this, callback);
                                if (clicked instanceof RewardedListPreference) {
                                    ((RewardedListPreference)clicked).setSummary(R.string.rewarded_loading_summary);
                                } else if (clicked instanceof  RewardedCheckPreference)  {
                                    ((RewardedCheckPreference)clicked).setSummary(R.string.rewarded_loading_summary);
                                }
                            }
                            @Override
                            public void onCancelLoading() {
                            }
                            @Override
                            public void onReady() {
                                // When the offer dialog is ready, an ad is cached ahead of time so
                                // a later request may start faster.
                                AdsHelper.cacheAd(LiveWallpaperSettings.this);
                            }
                            @Override
                            public void onBuyFullSelect() {
                                // Starts the full-version purchase from the offer dialog.
                                LicenseChecker.getInstance().purchase(LiveWallpaperSettings.this, BillingManager.fullVersionSku);
                            }
                            @Override
                            public void logEvent(String item_id, String item_name, String item_category) {
                                // Appends the preference title to the item name, so "Video" from
                                // the preference titled "Effect" is logged as "Video from Effect".
                                item_name+=" from " + clicked.getTitle();
                                Bundle b=new Bundle();
                                b.putString("item_id", item_id);
                                b.putString("item_name", item_name);
                                b.putString("item_category", item_category);
                                AppContext.getAnalytics().logEvent("view_item", b);
                            }
                        });
                    }
                    // The click is consumed even when no dialog was shown, so a locked rewarded
                    // preference never opens its own editor from here.
                    return true;
                }
                else if (key.equals(PreferenceKeys.CLOCKFACE_SELECTION))    {
                    // Opens the pack selection screen with CLEAR_TOP and NEW_TASK, because it is
                    // started from the application context, then logs a view_item event.
                    ActivityLauncher.start(getApplicationContext(), PacksSelectionActivity.class, (Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "ClockfaceSelection");
                    bundle.putString("item_name", "ClockfaceSelection");
                    bundle.putString("item_category", "interaction");
                    AppContext.getAnalytics().logEvent("view_item", bundle);
                    return true;
                }
                else if (key.equals(PreferenceKeys.MORE_CLOCKFACES))    {
                    // Same pattern for the screen listing more clockfaces.
                    ActivityLauncher.start(getApplicationContext(), MoreClockfacesActivity.class, (Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "MoreClockfaces");
                    bundle.putString("item_name", "MoreClockfaces");
                    bundle.putString("item_category", "interaction");
                    AppContext.getAnalytics().logEvent("view_item", bundle);
                    return true;
                }
                // Returning false for any other key lets the preference's default click handling
                // run, for example opening a list dialog.
                return false;
            }
        };
        // Any other value type returns false, which makes the preference reject the change and
        // keep its old value.
        changeListener=new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key=preference.getKey();
                if (newValue instanceof Boolean) {
                    AppContext.prefs().putBoolean(key, (boolean)newValue);
                    return true;
                }   else if (newValue instanceof String) {
                    AppContext.prefs().putString(key, (String)newValue);
                    return true;
                }   else return false;
            }
        };
        // Boolean values pass straight through; only String values take the integer path below.
        listChangeListener=new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key=preference.getKey();
                if (newValue instanceof Boolean) {
                    AppContext.prefs().putBoolean(key, (boolean)newValue);
                    return true;
                }   else if (newValue instanceof String) {
                    String s=(String)newValue;
                    // Every list value routed here must be an integer string, because
                    // Integer.valueOf throws NumberFormatException otherwise.
                    int value=Integer.valueOf(s);
                    // List values map to Background types in a shifted way: 0 opens the background
                    // chooser and sets type 1; 1 opens the image picker, and type 2 is set later
                    // by onBackgroundImagePicked; any other value sets type 3 and opens a colour
                    // picker.
                    if (key.equals(PreferenceKeys.BACKGROUND_TYPE)) {
                        if (value==0)    {
                            ActivityLauncher.start(LiveWallpaperSettings.this, ChooseBackgroundActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            Background.setType(1);
                        }   else if (value==1)   {
                            // Storage permissions are requested with code 120 when either is
                            // missing. The picker below launches at once without waiting for the
                            // answer.
                            if (            ContextCompat.checkSelfPermission(LiveWallpaperSettings.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                    ||ContextCompat.checkSelfPermission(LiveWallpaperSettings.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                ActivityCompat.requestPermissions(LiveWallpaperSettings.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        120);
                            }
                            Intent intent;
                            intent=new Intent();
                            // From KitKat on, the document picker with a persistable grant is used
                            // so onActivityResult can take a lasting permission on the chosen URI.
                            // Older systems fall back to ACTION_GET_CONTENT.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)  {
                                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            }   else {
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                            }
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)    {
                                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                            }
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setType("image/*");
                            Intent intentChooser=Intent.createChooser(intent, getString(R.string.background));
                            // Request code 200 is what onActivityResult checks for the picked
                            // image.
                            startActivityForResult(intentChooser, 200);
                        }   else {
                            Background.setType(3);
                            // The picker starts at the current background colour with no alpha
                            // slider. Cancelling keeps the old colour, but the type has already
                            // been switched to 3.
                            AmbilWarnaDialog dialog = new AmbilWarnaDialog(LiveWallpaperSettings.this,
                                    Background.getColor(), false,
                                    new AmbilWarnaDialog.OnAmbilWarnaListener() {

                                        @Override
                                        public void onOk(AmbilWarnaDialog dialog, int color) {
                                            Background.setColor(color);
                                        }

                                        @Override
                                        public void onCancel(AmbilWarnaDialog dialog) {
                                        }
                                    });
                            dialog.show();
                        }
                    }   else if (key.equals(PreferenceKeys.DATE_COLOR))    {
                        // Hiding the date remembers its current alpha, then makes the colour fully
                        // transparent so a later custom choice can restore it.
                        if (value==0) {
                            DateLabel.alpha = DateLabel.color.getAlpha();
                            DateLabel.color.set(0f, 0f, 0f, 0f);
                        }   else if (value==1) {
                            // A remembered alpha below 0.01 is treated as hidden and reset to 1,
                            // so a remembered 0.005 comes back as fully opaque instead of
                            // invisible.
                            if (DateLabel.alpha<0.01f) DateLabel.alpha= 1f;
                            DateLabel.color.setAlpha(DateLabel.alpha);

                            // This picker supports alpha. On OK the ARGB colour is applied, its
                            // alpha becomes the new remembered value, and the colour is stored as
                            // an int under "DateColor".
                            new AmbilWarnaDialog(LiveWallpaperSettings.this, DateLabel.color.toArgb(),
                                    true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                                        @Override
                                        public void onOk(AmbilWarnaDialog dialog, int color) {
                                            DateLabel.color.setArgb(color);
                                            DateLabel.alpha=DateLabel.color.getAlpha();
                                            AppContext.prefs().putInt("DateColor", color);
                                        }

                                        @Override
                                        public void onCancel(AmbilWarnaDialog dialog) { }
                                    }).show();

                        }
                        // Any value above 0 marks the date colour as custom, including values that
                        // open no dialog.
                        DateLabel.customColor=value>0;
                    }   else if (key.equals(PreferenceKeys.SECONDS_ARROW_COLOR) || key.equals(PreferenceKeys.MINUTES_ARROW_COLOR) || key.equals(PreferenceKeys.HOURS_ARROW_COLOR))  {
                        // The three hand-colour keys share one handler, which picks the hand from
                        // the key.
                        applyColorValue(key, value);
                    }
                    // Once the side effects are done, the raw string such as "1" is persisted
                    // under the list's key and true lets the list show the new value.
                    AppContext.prefs().putString(key, s);
                    return true;
                }   else return false;
            }
        };
    }

    /**
     * Keys other than the seconds and minutes keys fall through to the hours hand, so this assumes
     * it is only called with the three hand-colour keys.
     */
    public final void applyColorValue(String key, int newValue) {
        // These literal keys hold the picked ARGB int. The list choice itself is stored under the
        // PreferenceKeys key by the caller.
        final String secondHandKey="SecondsArrowColor",
                minutesHandKey="MinutesArrowColor",
                hoursHandKey="HoursArrowColor";
        boolean isSecondHand=key.equals(PreferenceKeys.SECONDS_ARROW_COLOR), isMinutesHand=key.equals(PreferenceKeys.MINUTES_ARROW_COLOR);
        ColorValue targetColor= isSecondHand ?
                SecondsArrow.color : (isMinutesHand ? MinutesArrow.color : HoursArrow.color);
        // Value 0 makes the hand fully transparent. Value 1 opens an alpha-enabled picker. Other
        // values only update the customColor flag below.
        if (newValue==0) {
            targetColor.set(0f, 0f, 0f, 0f);
        }   else if (newValue==1) {
            // An alpha of exactly 0, left by an earlier choice of 0, is raised to 1 so the picker
            // opens on a visible colour.
            if (0f==targetColor.getAlpha()) targetColor.setAlpha( 1f);

            new AmbilWarnaDialog(LiveWallpaperSettings.this, targetColor.toArgb(), true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    // The ColorValue and key chosen when the method ran are captured by the
                    // dialog, so OK updates the same hand that was clicked.
                    targetColor.setArgb(color);
                    String key=isSecondHand ? secondHandKey : (isMinutesHand ? minutesHandKey : hoursHandKey);
                    AppContext.prefs().putInt(key, color);
                }
                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            }).show();
        }
        // customColor is true for any value above 0, so 1 and any higher value both count as
        // custom.
        if (isSecondHand) SecondsArrow.customColor=newValue>0;
        else if (isMinutesHand) MinutesArrow.customColor=newValue>0;
        else HoursArrow.customColor=newValue>0;
    }

    /**
     * Frame rate, background intensity, update interval, seconds mode and the three date entries.
     * In the lite version they are locked, in the full version they get changeListener, and
     * onPause clears the widget and click listener on any still found under these keys.
     */
    public final String[] listeningKeys={
            PreferenceKeys.FRAME_RATE, PreferenceKeys.BACKGROUND_INTENSITY, PreferenceKeys.UPDATE_INTERVAL, PreferenceKeys.SECONDS_MODE,
            PreferenceKeys.DATE_ENABLED, PreferenceKeys.DATE_STYLE, PreferenceKeys.DATE_COLOR};

    /**
     * Wires the preferences inflated by onResume. It has to run after addPreferencesFromResource,
     * because findPreference returns null for entries that are not inflated yet.
     */
    public void setupPreferences() {
        // Returns without doing anything before initListeners or after onDestroy.
        if (changeListener==null || clickListener==null) return;
        // The background type list gets listChangeListener in both versions, because its integer
        // values drive dialogs and pickers.
        Preference simplePref = (ListPreference) findPreference(PreferenceKeys.BACKGROUND_TYPE);
        simplePref.setOnPreferenceChangeListener(listChangeListener);
        // In the lite version each listening entry is locked, which changes its key to
        // FULL_VERSION_FEATURE, so the full-version lookups below would no longer find it.
        if (!BillingManager.isFullVersion())   {
            for(String key : listeningKeys) {
                Preference p=getPreferenceScreen().findPreference(key);
                if (p!=null) lockAsFullVersion(p);
            }
        } else {
            // In the full version an already populated ads container is hidden and taken off its
            // parent, so the list beside it stays. The preference tree is built from XML only when
            // the screen is empty, with the preference listener detached, so the inflation does not
            // trigger applyPreferenceChange for every key.
            RelativeLayout adsLayout=(RelativeLayout) findViewById(R.id.adsLayout);
            // Only an ads container that already has children is handled; a missing or empty one
            // is left alone.
            if (adsLayout!=null && adsLayout.getChildCount()>0) {
                adsLayout.setVisibility(View.GONE);
                AppContext.prefs().unregisterListener(this);
                ViewGroup parent=(ViewGroup)adsLayout.getParent();
                if (parent!=null) parent.removeView(adsLayout);
                // The tree is rebuilt here only when the screen has no preferences left.
                if (getPreferenceScreen().getPreferenceCount()==0) addPreferencesFromResource(R.xml.settings);
                AppContext.prefs().registerListener((SharedPreferences.OnSharedPreferenceChangeListener)this);
            }
            // changeListener stores these values as strings or booleans without the integer
            // handling of listChangeListener.
            for(String key : listeningKeys) {
                Preference p=getPreferenceScreen().findPreference(key);
                if (p!=null) p.setOnPreferenceChangeListener(changeListener);
            }

            valuePreference =(ListPreference)findPreference(PreferenceKeys.FRAME_RATE);
            // The list is resynced when its stored value and the live frame rate differ after
            // rounding. With a rate of 29.6 and a stored "5", for example, 30 differs from 5 and
            // the list is set to "30".
            if (valuePreference !=null && Math.round(LicenseChecker.frameRate)!=Math.round(Float.valueOf(valuePreference.getValue())))    {
                valuePreference.setValue(String.valueOf(Math.round(LicenseChecker.frameRate)));
                valuePreference.setOnPreferenceChangeListener(changeListener);
            }
            // Seconds mode is read back in applyPreferenceChange, which also moves the frame-rate
            // list.
            simplePref = findPreference(PreferenceKeys.SECONDS_MODE);
            simplePref.setOnPreferenceChangeListener(changeListener);


            // Date colour and style depend on the date switch, so Android disables both while the
            // date is off.
            ListPreference listPreference = (ListPreference)findPreference(PreferenceKeys.DATE_COLOR);
            if (listPreference!=null) {
                listPreference.setOnPreferenceChangeListener(listChangeListener);
                listPreference.setDependency(PreferenceKeys.DATE_ENABLED);
            }
            listPreference = (ListPreference)findPreference(PreferenceKeys.DATE_STYLE);
            if (listPreference!=null) listPreference.setDependency(PreferenceKeys.DATE_ENABLED);
        }
        // Only an entry whose runtime class is exactly RewardedCheckPreference gets a rewarded
        // controller; any other EFFECT entry is handled by applyRewardedLock's else branch.
        applyRewardedLock(findPreference(PreferenceKeys.EFFECT), RewardedCheckPreference.class);

        // The seconds-hand colour has no lock in either version. The minute and hour colours go
        // through the rewarded lock.
        simplePref = findPreference(PreferenceKeys.SECONDS_ARROW_COLOR);
        if (simplePref!=null) simplePref.setOnPreferenceChangeListener(listChangeListener);
        applyRewardedLock(findPreference(PreferenceKeys.MINUTES_ARROW_COLOR), RewardedListPreference.class);
        applyRewardedLock(findPreference(PreferenceKeys.HOURS_ARROW_COLOR), RewardedListPreference.class);

        ((SeekBarPreference)findPreference(PreferenceKeys.CLOCK_SCALE)).setAllowOutOfRange(!BillingManager.isFullVersion());
        ((SeekBarPreference)findPreference(PreferenceKeys.CLOCK_POSITION_X)).setAllowOutOfRange(!BillingManager.isFullVersion());
        ((SeekBarPreference)findPreference(PreferenceKeys.CLOCK_POSITION_Y)).setAllowOutOfRange(!BillingManager.isFullVersion());
        ((SeekBarPreference)findPreference(PreferenceKeys.CLOCK_ALPHA)).setAllowOutOfRange(!BillingManager.isFullVersion());

        // The pack style list is filled at runtime from the active scene: entries, values and the
        // current choice.
        ListPreference list = (ListPreference) findPreference(PreferenceKeys.PACK_STYLE);
        if (list!=null) {
            list.setOnPreferenceChangeListener(changeListener);
            list.setEntries(ClockScene.active.getEntries());
            list.setEntryValues(ClockScene.active.getEntryValues());
            list.setValue(ClockScene.active.getSelectedValue());
        }
        // These entries are looked up without a null check, so settings.xml must contain each of
        // them.
        findPreference(PreferenceKeys.CLOCKFACE_SELECTION).setOnPreferenceClickListener(clickListener);
        findPreference(PreferenceKeys.MORE_CLOCKFACES).setOnPreferenceClickListener(clickListener);
        findPreference(PreferenceKeys.CLOCK_ANGLE).setOnPreferenceChangeListener(changeListener);
        findPreference(PreferenceKeys.EXTRA_FLAG).setOnPreferenceChangeListener(changeListener);
        findPreference(PreferenceKeys.AUTO_RELOAD).setOnPreferenceChangeListener(changeListener);
        // ALT_MODE and AMBIENT may be missing from the XML, so their lookups are null-checked.
        extraPreference = findPreference(PreferenceKeys.ALT_MODE);
        if (extraPreference!=null)  extraPreference.setOnPreferenceChangeListener(changeListener);
        secondaryPreference = findPreference(PreferenceKeys.AMBIENT);
        if (secondaryPreference!=null)  secondaryPreference.setOnPreferenceChangeListener(changeListener);
        findPreference(PreferenceKeys.DETAILED_RENDERING).setOnPreferenceChangeListener(changeListener);
        findPreference(PreferenceKeys.PLUGINS_DEVELOPERS).setOnPreferenceClickListener(clickListener);
        findPreference(PreferenceKeys.HELP).setOnPreferenceClickListener(clickListener);
        // The rate entry also shows the app version in its summary.
        Preference ratePref=findPreference(PreferenceKeys.RATE);
        ratePref.setOnPreferenceClickListener(clickListener);
        ratePref.setSummary(getString(R.string.version_word) + " 5.6.3");
        findPreference(PreferenceKeys.SHARE).setOnPreferenceClickListener(clickListener);
        findPreference(PreferenceKeys.STORE_PAGE).setOnPreferenceClickListener(clickListener);
        findPreference(PreferenceKeys.PRIVACY_POLICY).setOnPreferenceClickListener(clickListener);

        // A nonzero settingsState marks the settings screen as open. It is set again in onResume
        // and onActivityResult and cleared in onDestroy.
        LicenseChecker.settingsState =1;
    }
    /**
     * Builds an About dialog from the help layout. In the lite version the description is followed
     * by the lite word in parentheses, then a blank line and the help text.
     */
    public void showHelpDialog()   {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.help, null);
        TextView helpText=(TextView)dialogView.findViewById(R.id.helpTextView);
        if (BillingManager.isFullVersion()) helpText.setText(getString(R.string.description)+"\n\n"+getString(R.string.help_text));
        else helpText.setText(getString(R.string.description)+" ("+getString(R.string.lite_word)+")"+"\n\n"+getString(R.string.help_text));
        alertDialog.setView(dialogView);
        alertDialog.setTitle(getString(R.string.about_word));
        // The dialog is shown before the dismiss listener is set on the builder.
        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) { }
        });
        // Each opening of help is logged as a view_item event.
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Help");
        bundle.putString("item_name", "Help");
        bundle.putString("item_category", "interaction");
        AppContext.getAnalytics().logEvent("view_item", bundle);
    }
    /**
     * Called on return from the image picker or any other activity started for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // settingsState is set again because returning from the picker does not go through
        // setupPreferences first.
        LicenseChecker.settingsState =1;
        if (requestCode==200) {
            if(resultCode==RESULT_OK && data!=null)   {
                Uri uri=data.getData();
                // Only the read and write grant bits from the result intent are kept, since those
                // are the flags takePersistableUriPermission accepts.
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ContentResolver resolver = getContentResolver();
                    if (uri != null && resolver != null) {
                        try {
                            // If the lasting grant is refused, a toast names the URI, and the path
                            // is still passed on below.
                            resolver.takePersistableUriPermission(uri, takeFlags);
                        } catch (SecurityException ex) {
                            Toast toast=Toast.makeText(getApplicationContext(), "Access not granted to " + uri.toString(), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
                // The URI string becomes the background path. A null string and an empty string
                // each get their own toast and leave the background unchanged.
                String path = data.getDataString();
                if (path==null) {
                    Toast toast=Toast.makeText(getApplicationContext(), "Failed to get image", Toast.LENGTH_LONG);
                    toast.show();
                }   else if (path.length()>0) onBackgroundImagePicked(path);
                else {
                    Toast toast=Toast.makeText(getApplicationContext(), "Path of image has null length", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        // The superclass call comes last, after the picked image has been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies one stored value into the static rendering state. Each read uses the current field as
     * its default, so a key missing from storage leaves the field unchanged.
     */
    public void applyPreferenceChange(String key) {
        if (key.equals(PreferenceKeys.PACK_STYLE))    {
            // Selects the pack whose value is stored, falling back to the active scene's current
            // selection.
            ClockScene.active.select(AppContext.prefs().getString(key, ClockScene.active.getSelectedValue()));
        }   else if (key.equals(PreferenceKeys.FRAME_RATE))  {
            LicenseChecker.frameRate=AppContext.prefs().getFloat(key, LicenseChecker.frameRate);
            // A negative rate gives an interval of 0. Otherwise the interval is 1000 / rate
            // truncated to a long: 30 gives 33 ms and 5 gives 200 ms, while a rate of exactly 0
            // gives Infinity, which the long cast turns into Long.MAX_VALUE.
            if (LicenseChecker.frameRate<0) LicenseChecker.frameIntervalMs=0;
            else LicenseChecker.frameIntervalMs =(long)(1000f/ LicenseChecker.frameRate);
        }   else if (key.equals(PreferenceKeys.BACKGROUND_INTENSITY)) {
            Background.intensity=AppContext.prefs().getFloat(key, Background.intensity);
            // The background renderer refreshes so the new intensity shows right away.
            Background.renderer.refresh();
        }   else if (key.equals(PreferenceKeys.UPDATE_INTERVAL)) {
            // The interval is stored in seconds and kept in milliseconds, so a stored 5 becomes
            // 5000 ms, and the default is the current value turned back into seconds.
            ClockScene.refreshIntervalMs=1000*AppContext.prefs().getInteger(key, ClockScene.refreshIntervalMs/1000).intValue();
        }   else if (key.equals(PreferenceKeys.EFFECT)) {
            PackRegistry.setEffectEnabled(AppContext.prefs().getBoolean(key, PackRegistry.effectEnabled));
        }   else if (key.equals(PreferenceKeys.SECONDS_MODE)) {
            // The stored integer is narrowed to a byte for PackRegistry.
            PackRegistry.setSecondsMode(AppContext.prefs().getInteger(key, PackRegistry.secondsMode).byteValue());
            if (valuePreference !=null)   {
                // each power mode maps to a frame rate: 0 -> 1, 1 -> 5, otherwise 30
                int val=0;
                // Modes below 2 are the low-power ones: 0 gives 1 fps and 1 gives 5 fps.
                if (PackRegistry.secondsMode <2)	{
                    if (PackRegistry.secondsMode ==0) val=1;
                    else val=5;
                }	else val=30;
                valuePreference.setValue(String.valueOf(val));
                // The change listener is called directly so that the new frame rate is also
                // written to prefs. That write fires the FRAME_RATE branch above through the
                // shared-preference listener.
                changeListener.onPreferenceChange(valuePreference, String.valueOf(val));
            }
        }   else if (key.equals(PreferenceKeys.DATE_ENABLED)) {
            // Only the flag is updated here; the date is redrawn when its style changes.
            PackRegistry.dateEnabled=AppContext.prefs().getBoolean(key, PackRegistry.dateEnabled);
        }   else if (key.equals(PreferenceKeys.DATE_STYLE)) {
            // The date is redrawn only while it is enabled; otherwise the new style is stored and
            // takes effect later.
            PackRegistry.dateStyle =AppContext.prefs().getInteger(PreferenceKeys.DATE_STYLE, PackRegistry.dateStyle);
            if (PackRegistry.dateEnabled) {
                DateLabel.refresh();
            }
        }   else if (key.equals(PreferenceKeys.EXTRA_FLAG)) {
            // Stored as a plain flag with no immediate redraw.
            PackRegistry.extraFlag=AppContext.prefs().getBoolean(key, PackRegistry.extraFlag);
        }   else if (key.equals(PreferenceKeys.ALT_MODE))    {
            PackRegistry.altMode =AppContext.prefs().getBoolean(key, PackRegistry.altMode);
        }   else if (key.equals(PreferenceKeys.AMBIENT))    {
            LicenseChecker.ambient =AppContext.prefs().getBoolean(key, LicenseChecker.ambient);
        }   else if (key.equals(PreferenceKeys.DETAILED_RENDERING))    {
            // Stored as a flag on LicenseChecker, like AMBIENT above.
            LicenseChecker.detailedRendering =AppContext.prefs().getBoolean(key, LicenseChecker.detailedRendering);
        }   else if (key.equals(PreferenceKeys.AUTO_RELOAD))    {
            PackRegistry.autoReload =AppContext.prefs().getBoolean(key, PackRegistry.autoReload);
            // After the flag changes, the active scene is loaded again and the preview target gets
            // the scene's state, so the change shows in the preview.
            PackRegistry.renderer.load(ClockScene.active);
            ClockScene.preview.target.update(ClockScene.active.getState());
        }   else if (key.equals(PreferenceKeys.CLOCK_SCALE)) {
            // Scale, position, angle and alpha each call applyLayout after changing one value.
            // Position X and Y pass the other coordinate unchanged.
            PackRegistry.setScale(AppContext.prefs().getFloat(key, PackRegistry.scale));
            PackRegistry.applyLayout();
        }   else if (key.equals(PreferenceKeys.CLOCK_POSITION_X)) {
            PackRegistry.setPosition(AppContext.prefs().getFloat(key, PackRegistry.positionX), PackRegistry.positionY);
            PackRegistry.applyLayout();
        }   else if (key.equals(PreferenceKeys.CLOCK_POSITION_Y)) {
            PackRegistry.setPosition(PackRegistry.positionX, AppContext.prefs().getFloat(key, PackRegistry.positionY));
            PackRegistry.applyLayout();
        }   else if (key.equals(PreferenceKeys.CLOCK_ANGLE))    {
            PackRegistry.angle=AppContext.prefs().getFloat(key, PackRegistry.angle);
            PackRegistry.applyLayout();
        }   else if (key.equals(PreferenceKeys.CLOCK_ALPHA)) {
            PackRegistry.setAlpha(AppContext.prefs().getFloat(key, PackRegistry.alpha));
            PackRegistry.applyLayout();
        }
        // Set for every key, including keys no branch handles, so the rest of the app sees that
        // settings changed.
        LicenseChecker.settingsChanged =true;
    }
    @Override
    public void onBackPressed() {
        // AdsHelper may consume the back press, for example to show an ad; otherwise the activity
        // closes normally.
        if (!AdsHelper.handleBackPressed(this)) super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialises the activity, or closes it at once when the wallpaper singleton does not
        // exist yet.
        super.onCreate(savedInstanceState);
        // The settings depend on the renderer singleton, so the screen closes when the
        // wallpaper has not created it yet.
        if (LicenseChecker.getInstance()==null) {
            Toast toast=Toast.makeText(getApplicationContext(), "Please wait until wallpaper loaded", Toast.LENGTH_LONG);
            toast.show();
            finish();
            return;
        }
        // Registers before building listeners, so LicenseChecker can call back into
        // setupPreferences through onAdsFailedToLoad.
        LicenseChecker.setSettingsActivity((LicenseChecker.SettingsListener)this);
        initListeners();

        Bundle bundle = new Bundle();
        bundle.putString("destination", "Settings");
        AppContext.getAnalytics().logEvent("app_open", bundle);

        // Ads are initialised here and loaded on each onResume.
        AdsHelper.initAds(this);
        AdsHelper.onCreate(this);
    }
    @Override
    public void onDestroy() {
        // The listeners are nulled so a late setupPreferences call, for example from an ad
        // failure, returns at once. settingsState 0 marks the screen as closed.
        LicenseChecker.setSettingsActivity((LicenseChecker.SettingsListener)null);
        clickListener=null;
        changeListener=null;
        LicenseChecker.settingsState =0;
        AdsHelper.onDestroy(this);
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Undoes what onResume and setupPreferences attached, so nothing reacts while the activity
        // is in the background.
        super.onPause();
        AdsHelper.onPause(this);
        // Unregistered first, so writes during teardown do not reach applyPreferenceChange.
        AppContext.prefs().unregisterListener(this);
        // Recommended links are removed because onResume adds them again, which would otherwise
        // duplicate them.
        removeRecommended(getPreferenceScreen(), getApplicationContext());
        Preference listPreference = findPreference(PreferenceKeys.BACKGROUND_TYPE);
        listPreference.setOnPreferenceChangeListener(null);
        for(String key : listeningKeys) {
            Preference p=getPreferenceScreen().findPreference(key);
            if (p!=null) {
                // This clears the full-version widget set by lockAsFullVersion. Locked preferences
                // carry FULL_VERSION_FEATURE by now, so only preferences that were never locked are
                // found here.
                p.setWidgetLayoutResource(0);
                p.setOnPreferenceClickListener(null);
            }
        }
        // EFFECT and the three hand-colour entries may be rewarded preferences, so both listener
        // kinds are cleared.
        listPreference = findPreference(PreferenceKeys.EFFECT);
        if (listPreference!=null) {
            listPreference.setOnPreferenceChangeListener(null);
            listPreference.setOnPreferenceClickListener(null);
        }

        listPreference = findPreference(PreferenceKeys.SECONDS_ARROW_COLOR);
        if (listPreference!=null) {
            listPreference.setOnPreferenceChangeListener(null);
            listPreference.setOnPreferenceClickListener(null);
        }
        listPreference = findPreference(PreferenceKeys.MINUTES_ARROW_COLOR);
        if (listPreference!=null) {
            listPreference.setOnPreferenceChangeListener(null);
            listPreference.setOnPreferenceClickListener(null);
        }
        listPreference = findPreference(PreferenceKeys.HOURS_ARROW_COLOR);
        if (listPreference!=null) {
            listPreference.setOnPreferenceChangeListener(null);
            listPreference.setOnPreferenceClickListener(null);
        }
        listPreference = findPreference(PreferenceKeys.PACK_STYLE);
        if (listPreference!=null) listPreference.setOnPreferenceChangeListener(null);
        // These lookups assume the entries still exist under their original keys, as
        // setupPreferences never locks them.
        findPreference(PreferenceKeys.CLOCKFACE_SELECTION).setOnPreferenceClickListener(null);
        findPreference(PreferenceKeys.MORE_CLOCKFACES).setOnPreferenceClickListener(null);
        findPreference(PreferenceKeys.CLOCK_ANGLE).setOnPreferenceChangeListener(null);
        findPreference(PreferenceKeys.EXTRA_FLAG).setOnPreferenceChangeListener(null);
        findPreference(PreferenceKeys.AUTO_RELOAD).setOnPreferenceChangeListener(null);
        if (extraPreference!=null)  extraPreference.setOnPreferenceChangeListener(null);
        if (secondaryPreference !=null)  secondaryPreference.setOnPreferenceChangeListener(null);
        findPreference(PreferenceKeys.DETAILED_RENDERING).setOnPreferenceChangeListener(null);
        findPreference(PreferenceKeys.PLUGINS_DEVELOPERS).setOnPreferenceClickListener(null);
        findPreference(PreferenceKeys.HELP).setOnPreferenceClickListener(null);
        findPreference(PreferenceKeys.RATE).setOnPreferenceClickListener(null);
        findPreference(PreferenceKeys.SHARE).setOnPreferenceClickListener(null);
        findPreference(PreferenceKeys.STORE_PAGE).setOnPreferenceClickListener(null);
    }
    @Override
    public void onPostCreate(Bundle b)  {
        // Only forwards to the superclass.
        super.onPostCreate(b);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 120 matches the storage permission request made when choosing an image background.
        // Both outcomes return without further action, because the picker was already launched.
        switch (requestCode) {
            case 120: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                return;
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Forwards the restart to the ads helper.
        AdsHelper.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the wallpaper singleton nothing is built or registered.
        if (LicenseChecker.getInstance()==null) return;
        // The tree is cleared and inflated again on every resume, so keys changed by
        // lockAsFullVersion and listeners cleared by onPause start fresh each time.
        if (getPreferenceScreen()!=null) getPreferenceScreen().removeAll();
        LicenseChecker.settingsState =1;
        addPreferencesFromResource(R.xml.settings);
        // Recommended links go in before setupPreferences; they carry clickListener set by
        // addRecommendedLinks itself.
        addRecommendedLinks(getPreferenceScreen(), getApplicationContext());
        setupPreferences();
        AdsHelper.onResume(this);
        AdsHelper.loadAd(this, getApplicationContext());
        // The preference listener is registered only after the tree is built and wired.
        if (LicenseChecker.getInstance()!=null && AppContext.prefs()!=null) {
            AppContext.prefs().registerListener((SharedPreferences.OnSharedPreferenceChangeListener)this);
        }
        if (LicenseChecker.getInstance()!=null && AppContext.store()!=null) {
            // Lets the store helper show its prompt if it is due.
            AppContext.store().showIfDue(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every changed key is forwarded, including ones written by this activity's own listeners.
        applyPreferenceChange(key);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards the start to the ads helper.
        AdsHelper.onStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Forwards the stop to the ads helper.
        AdsHelper.onStop(this);
    }
    /**
     * Replaces the preference's key with FULL_VERSION_FEATURE so that a click reaches the full-version
     * offer instead of the original setting. Because the key changes, later lookups by the old key
     * no longer find this preference.
     */
    public final void lockAsFullVersion(final Preference p) {
        p.setKey(PreferenceKeys.FULL_VERSION_FEATURE);
        // The full-version layout is used both as the row layout and as its widget.
        p.setLayoutResource(R.layout.com_lansavan_ads_fullversion_preference);
        p.setWidgetLayoutResource(R.layout.com_lansavan_ads_fullversion_preference);
        if(p instanceof ColourfulDescriptionPreference) {
            ((ColourfulDescriptionPreference)p).setDarkTheme(false);
        }
        // With the new key, a click reaches the FULL_VERSION_FEATURE branch of clickListener,
        // which opens the purchase prompt.
        p.setOnPreferenceClickListener(clickListener);
        p.setSummary(getString(R.string.full_required));
        // A dynamic list also gets its dialog disabled, so a click cannot open the list of values.
        if (p instanceof DynamicListPreference) {
            ((DynamicListPreference)p).setDialogEnabled(false);
        }
    }

    /**
     * Chooses between the rewarded lock and the plain full-version lock, based on the exact
     * runtime class of the preference.
     */
    public void applyRewardedLock(final Preference clicked, final Class classForEvent) {
        // A missing entry is skipped, so XML without that key is tolerated.
        if (clicked == null) return;
        Class clickedClass = clicked.getClass();
        // The classes are compared exactly, so a subclass of the expected class takes the else
        // branch and is handled like a plain preference.
        if (clickedClass==classForEvent) {
            RewardedController reward=null;
            if (clickedClass == RewardedListPreference.class) {
                reward=((RewardedListPreference)clicked).getController();
            }   else if (clickedClass == RewardedCheckPreference.class) {
                reward=((RewardedCheckPreference)clicked).getController();
            } else {
                // Reached only when the expected class is neither rewarded type.
                return;
            }
            if (reward!=null) {
                // The controller gets both listeners, is locked unless the full version is owned,
                // and is given the receiver class IntentsReceiver.
                reward.setListeners(clickListener, listChangeListener);
                reward.setLocked(!BillingManager.isFullVersion());
                reward.setReceiverClass(IntentsReceiver.class);
            }
        } else {
            // For a non-rewarded entry, the full version gets listChangeListener and the lite
            // version gets the full-version lock.
            if (BillingManager.isFullVersion()) {
                clicked.setOnPreferenceChangeListener(listChangeListener);
            } else lockAsFullVersion(clicked);
        }
    }

    /**
     * Removes every child of the "recommended" category and detaches its click listener. Nothing
     * happens if the category is missing.
     */
    public final void removeRecommended(final PreferenceScreen preferenceScreen, Context ctx) {
        final PreferenceCategory category = (PreferenceCategory) preferenceScreen.findPreference("recommended");
        if (category == null) return;
        int count = category.getPreferenceCount();
        // Iterates from the last index down so each removal does not shift the indices still to be
        // visited.
        for (int i = count - 1; i >= 0; --i) {
            // Every child is cast to IconPreference, as addRecommendedLinks creates them.
            IconPreference preference = (IconPreference)category.getPreference(i);
            if (preference == null) break;
            preference.setOnPreferenceClickListener(null);
            category.removePreference(preference);
        }
    }

    /**
     * Applies a picked image as the background: the URI string is stored, the type becomes 2, the
     * event is logged and the renderer refreshes.
     */
    public void onBackgroundImagePicked(String bgImagePath) {
        Background.setImageUri(bgImagePath);
        Background.setType(2);
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Choose background");
        bundle.putString("item_id", "Own background image");
        AppContext.getAnalytics().logEvent("select_content", bundle);
        Background.renderer.refresh();
        // Marks settings as changed, as applyPreferenceChange does for stored keys.
        LicenseChecker.settingsChanged =true;
    }

    /**
     * Adds one entry for each numbered link resource whose target package is not installed, and
     * removes the category if none was added.
     */
    public final void addRecommendedLinks(final PreferenceScreen preferenceScreen, Context ctx) {
        final PreferenceCategory category = (PreferenceCategory) preferenceScreen.findPreference("recommended");
        PackageManager pm = ctx.getPackageManager();
        int i = 1;
        int addedCount=0;
        // Probes prefLink1, prefLink2 and so on until a name resource is missing: if names 1 and 2
        // exist but not 3, the loop runs twice.
        while (true) {
            String itemNum = String.valueOf(i++);
            String key="prefLink"+itemNum, nameResName=key+"_name", urlResName=key+"_url";
            int nameResId=getResources().getIdentifier(nameResName, "string", getPackageName());
            // getIdentifier returns 0 for an unknown resource, which ends the scan.
            if (nameResId==0) break;
            int urlResId=getResources().getIdentifier(urlResName, "string", getPackageName());
            // Each name resource must have a matching URL resource, because getString fails for an
            // id of 0.
            String url=getString(urlResId);
            // the package name follows an 11-character prefix of the link
            String packageName=url.substring(11);
            // Links to packages that are already installed are left out.
            if (!CacheUtils.isPackageInstalled(packageName, pm)) {
                IconPreference preference = new IconPreference(ctx);
                preference.setKey(key);
                preference.setTitle(getString(nameResId));
                // Clicks go to the prefLink branch of clickListener, which opens the URL resource.
                preference.setOnPreferenceClickListener(clickListener);
                category.addPreference(preference);
                addedCount++;
            }
        }
        // An empty category is removed so no blank heading is shown.
        if (addedCount==0) preferenceScreen.removePreference(category);
    }
}
