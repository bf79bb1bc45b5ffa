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
import com.lansavan.opengleslivewallpaper.core.RewardedCheckPreference;
import com.lansavan.opengleslivewallpaper.core.RewardedListPreference;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import java.lang.ref.WeakReference;

import unnamed.ListValues;
import unnamed.SecondHandSettings;
import unnamed.ThemeUtils;
import unnamed.PackageChecker;
import unnamed.AdsManager;
import unnamed.BackgroundSettings;
import unnamed.ImagePathResolver;
import unnamed.IntentUtils;
import unnamed.ColorPickerDialog;
import unnamed.PermissionCompat;
import unnamed.DateSettings;
import unnamed.RewardedAd;
import unnamed.RewardCallback;
import unnamed.AdCallback;
import unnamed.HourHandSettings;
import unnamed.AdLoader;
import unnamed.AppContainer;
import unnamed.MinuteHandSettings;
import unnamed.ColorSetting;
import unnamed.ClockFaceSettings;

public class LiveWallpaperSettings extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener, AppContainer.ConfigListener    {
    public Preference.OnPreferenceClickListener clickListener=null;
    public Preference.OnPreferenceChangeListener changeListener=null;
    public Preference.OnPreferenceChangeListener listChangeListener=null;
    public ListPreference valuePreference=null;
    public Preference extraPreference=null;
    public Preference secondaryPreference =null;
    public WeakReference<AlertDialog> dialogRef;

    @Override
    public void onAdsFailedToLoad() {
        setupPreferences();
    }
    @Override
    public Activity getActivity() {
        return this;
    }
    public void initListeners()    {
        clickListener=new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                String key=preference.getKey();
                if (key.equals(AppContainer.ALL_APPS_KEY))    {
                    AppContainer.getInstance().getStoreHelper().openLink(getString(R.string.all_apps), LiveWallpaperSettings.this);
                    return true;
                }
                // Keys such as "prefLink3" come from addRecommendedLinks; the URL is read from the
                // string resource named key plus "_url", for example "prefLink3_url". Unlike the
                // other branches, this one falls through and returns false.
                if (key.contains("prefLink")) {
                    int url_id=getResources().getIdentifier(key+"_url", "string", getPackageName());
                    String url=getString(url_id);
                    AppContainer.getInstance().getStoreHelper().openLink(url, LiveWallpaperSettings.this);
                }   else if (key.equals(AppContainer.RATE_KEY))  {
                    AppContainer.getInstance().getStoreHelper().rateApp(LiveWallpaperSettings.this);
                    Toast.makeText(getApplicationContext(), getString(R.string.vote_string), Toast.LENGTH_LONG).show();
                    return true;
                }   else if (key.equals(AppContainer.SHARE_KEY))  {
                    AppContainer.getInstance().getStoreHelper().shareApp(getApplicationContext(), getString(R.string.shared_name), getString(R.string.shared_text)+" "+"https://play.google.com/store/apps/details?id="+"com.lansavan.analogclocksbatterysavewallpaperlite");
                    return true;
                }
                else if (key.equals(AppContainer.PLUGIN_DEVELOPERS_KEY))  {
                    try {
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.for_plugins_developers_link)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_NEW_TASK);
                        IntentUtils.launch(getApplicationContext(), intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Bundle b=new Bundle();
                    b.putString("content_type", "Open for plugins developers");
                    b.putString("item_id", "Plugin development");
                    AppContainer.getInstance().analytics.logEvent("select_content", b);
                    return true;
                }   else if (key.equals(AppContainer.PRIVACY_KEY))  {
                    try {
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link)));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET|Intent.FLAG_ACTIVITY_NEW_TASK);
                        IntentUtils.launch(getApplicationContext(), intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    Bundle b=new Bundle();
                    b.putString("content_type", "Open privacy policy");
                    b.putString("item_id", "Privacy");
                    AppContainer.getInstance().analytics.logEvent("select_content", b);
                    return true;
                }   else if (key.equals(AppContainer.HELP_KEY))  {
                    showHelpDialog();
                    return true;
                }
                else if (key.equals(AppContainer.FULL_VERSION_KEY))    {
                    AppContainer.getInstance().showFullVersionOffer(LiveWallpaperSettings.this, preference.getTitle().toString());
                    return true;
                }
                else if (key.equals(AppContainer.REWARDED_KEY))    {
                    // A locked rewarded preference shows an ad offer; the preference refreshes
                    // after a reward, and only its display is refreshed after a close or an error.
                    // An unlocked or non-rewarded preference just consumes the click.
                    final Preference clicked=preference;
                    final RewardedAd reward;
                    if (clicked instanceof RewardedListPreference) {
                        reward=((RewardedListPreference)clicked).getRewardHelper();
                    } else if (clicked instanceof  RewardedCheckPreference)  {
                        reward=((RewardedCheckPreference)clicked).getRewardHelper();
                    } else {
                        reward=null;
                    }
                    if (reward!=null && reward.isLocked() ) {
                        final AdCallback callback=new AdCallback() {
                            @Override
                            public void dismissLoadingDialog(boolean success) {
                                // Only a weak reference to the loading dialog is held. It may
                                // already be gone, so it is checked before being dismissed.
                                if (dialogRef!=null && dialogRef.get()!=null && dialogRef.get().isShowing()) {
                                    dialogRef.get().dismiss();
                                    dialogRef.clear();
                                }
                            }
                            @Override
                            public void onAdClosed() {
                                // Ad callbacks may arrive off the UI thread, so UI updates are
                                // posted to it.
                                runOnUiThread(() -> {
                                    dismissLoadingDialog(false);
                                    if (clicked instanceof RewardedListPreference) {
                                        ((RewardedListPreference)clicked).notifyChanged();
                                    } else if (clicked instanceof  RewardedCheckPreference)  {
                                        ((RewardedCheckPreference)clicked).notifyChanged();
                                    }
                                });
                            }
                            @Override
                            public void onRewarded() {
                                dismissLoadingDialog(true);
                                if (clicked instanceof RewardedListPreference) {
                                    ((RewardedListPreference)clicked).refreshReward();
                                } else if (clicked instanceof  RewardedCheckPreference)  {
                                    ((RewardedCheckPreference)clicked).refreshReward();
                                }
                            }
                            @Override
                            public void onError(String errorString) {
                                runOnUiThread(() -> {
                                    dismissLoadingDialog(false);
                                    if (clicked instanceof RewardedListPreference) {
                                        ((RewardedListPreference)clicked).notifyChanged();
                                    } else if (clicked instanceof  RewardedCheckPreference)  {
                                        ((RewardedCheckPreference)clicked).notifyChanged();
                                    }
                                    Toast.makeText(GlobalApplication.getAppContext(), "Error while loading ads("+errorString+").\nTry it later", Toast.LENGTH_LONG ).show();
                                });
                            }
                        };
                        AdLoader.showRewardDialog(LiveWallpaperSettings.this, new RewardCallback() {
                            @Override
                            public void onWatchAd() {
                                // The loading dialog is shown before the ad is requested so it can
                                // be dismissed by any of the callbacks above.
                                dialogRef=new WeakReference<>(AdLoader.showLoadingDialog(LiveWallpaperSettings.this, this));
                                AdsManager.setRewardCallback(LiveWallpaperSettings.this, callback);
                                AdsManager.loadRewardedAd();
                                if (clicked instanceof RewardedListPreference) {
                                    ((RewardedListPreference)clicked).setSummary(R.string.rewarded_loading_summary);
                                } else if (clicked instanceof  RewardedCheckPreference)  {
                                    ((RewardedCheckPreference)clicked).setSummary(R.string.rewarded_loading_summary);
                                }
                            }
                            @Override
                            public void onCancel() {
                            }
                            @Override
                            public void onAdsOption() {
                                AdsManager.showAdsOption(LiveWallpaperSettings.this);
                            }
                            @Override
                            public void onBuyFullVersion() {
                                // When freeUnlock is set, full licence state is granted directly
                                // without a purchase.
                                if (AppContainer.freeUnlock) {
                                    AppContainer.licenseState=AppContainer.fullLicenseState;
                                    AppContainer.getInstance().updateLicense();
                                } else {
                                    AppContainer.getInstance().billing.purchase(LiveWallpaperSettings.this.getString(R.string.full_id), LiveWallpaperSettings.this);
                                }
                            }
                            @Override
                            public void onLogEvent(String item_id, String item_name, String item_category) {
                                // The source preference title is appended so the analytics event
                                // shows where the offer was opened.
                                item_name+=" from " + clicked.getTitle();
                                Bundle b=new Bundle();
                                b.putString("item_id", item_id);
                                b.putString("item_name", item_name);
                                b.putString("item_category", item_category);
                                AppContainer.getInstance().analytics.logEvent("view_item", b);
                            }
                        });
                    }
                    return true;
                }
                else if (key.equals(AppContainer.CLOCKFACE_SELECTION_KEY))    {
                    IntentUtils.startActivity(getApplicationContext(), PacksSelectionActivity.class, (Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "ClockfaceSelection");
                    bundle.putString("item_name", "ClockfaceSelection");
                    bundle.putString("item_category", "interaction");
                    AppContainer.getInstance().analytics.logEvent("view_item", bundle);
                    return true;
                }
                else if (key.equals(AppContainer.MORE_CLOCKFACES_KEY))    {
                    IntentUtils.startActivity(getApplicationContext(), MoreClockfacesActivity.class, (Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK));
                    Bundle bundle = new Bundle();
                    bundle.putString("item_id", "MoreClockfaces");
                    bundle.putString("item_name", "MoreClockfaces");
                    bundle.putString("item_category", "interaction");
                    AppContainer.getInstance().analytics.logEvent("view_item", bundle);
                    return true;
                }
                return false;
            }
        };
        changeListener=new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key=preference.getKey();
                if (newValue instanceof Boolean) {
                    AppContainer.getInstance().prefs.put(key, (boolean)newValue);
                    return true;
                }   else if (newValue instanceof String) {
                    AppContainer.getInstance().prefs.put(key, (String)newValue);
                    return true;
                }   else return false;
            }
        };
        // Handles list values stored as numeric strings; a string that is not a number throws
        // NumberFormatException. The raw string is stored after the side effects run.
        listChangeListener=new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String key=preference.getKey();
                if (newValue instanceof Boolean) {
                    AppContainer.getInstance().prefs.put(key, (boolean)newValue);
                    return true;
                }   else if (newValue instanceof String) {
                    String s=(String)newValue;
                    int value=Integer.valueOf(s);
                    if (key.equals(AppContainer.BACKGROUND_TYPE_KEY)) {
                        // Value 0 opens the built-in background chooser, 1 picks an image from
                        // storage, and any other value picks a solid colour. The stored type
                        // numbers differ from these list values: a built-in choice is stored as 1,
                        // a solid colour as 3, and an image picked in onBackgroundImagePicked as
                        // 2.
                        if (value==0)    {
                            IntentUtils.startActivity(LiveWallpaperSettings.this, ChooseBackgroundActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            BackgroundSettings.setType(1);
                        }   else if (value==1)   {
                            if (            ContextCompat.checkSelfPermission(LiveWallpaperSettings.this,
                                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                    ||ContextCompat.checkSelfPermission(LiveWallpaperSettings.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                // The picker is launched at once, without waiting for the result
                                // of request code 120.
                                PermissionCompat.requestPermissions(LiveWallpaperSettings.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        120);
                            }
                            Intent intent;
                            intent=new Intent();
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)  {
                                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                // Asking for a persistable grant is what lets onActivityResult
                                // keep access to the image after a restart.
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
                            // Request code 200 is matched in onActivityResult.
                            startActivityForResult(intentChooser, 200);
                        }   else {
                            BackgroundSettings.setType(3);
                            ColorPickerDialog dialog = new ColorPickerDialog(LiveWallpaperSettings.this,
                                    BackgroundSettings.getColor(), false,
                                    new ColorPickerDialog.Listener() {

                                        @Override
                                        public void onColorPicked(ColorPickerDialog dialog, int color) {
                                            BackgroundSettings.setColor(color);
                                        }

                                        @Override
                                        public void onCancel(ColorPickerDialog dialog) {
                                        }
                                    });
                            dialog.show();
                        }
                    }   else if (key.equals(AppContainer.DATE_COLOR_KEY))    {
                        // Value 0 hides the date by making its colour fully transparent. The alpha
                        // is kept first so that choosing value 1 later restores it.
                        if (value==0) {
                            DateSettings.alpha = DateSettings.color.getAlpha();
                            DateSettings.color.setRgba(0f, 0f, 0f, 0f);
                        }   else if (value==1) {
                            // An alpha near zero would leave the date invisible after re-enabling,
                            // so it is reset to opaque.
                            if (DateSettings.alpha<0.01f) DateSettings.alpha= 1f;
                            DateSettings.color.setAlpha(DateSettings.alpha);

                            new ColorPickerDialog(LiveWallpaperSettings.this, DateSettings.color.getColor(),
                                    true, new ColorPickerDialog.Listener() {
                                        @Override
                                        public void onColorPicked(ColorPickerDialog dialog, int color) {
                                            DateSettings.color.setColor(color);
                                            DateSettings.alpha=DateSettings.color.getAlpha();
                                            AppContainer.getInstance().prefs.put("DateColor", color);
                                        }

                                        @Override
                                        public void onCancel(ColorPickerDialog dialog) { }
                                    }).show();

                        }
                        // The date is enabled for any nonzero value.
                        DateSettings.enabled=value>0;
                    }   else if (key.equals(AppContainer.SECONDS_HAND_COLOR_KEY) || key.equals(AppContainer.MINUTES_HAND_COLOR_KEY) || key.equals(AppContainer.HOURS_HAND_COLOR_KEY))  {
                        applyColorValue(key, value);
                    }
                    AppContainer.getInstance().prefs.put(key, s);
                    return true;
                }   else return false;
            }
        };
    }

    /**
     * Value 0 makes the hand colour fully transparent, and 1 opens a picker for a custom colour.
     * Any other value only updates the customColor flag, which is true for every value above zero.
     */
    public final void applyColorValue(String key, int newValue) {
        // Picked colours are stored under these fixed names, which differ from the list preference
        // keys.
        final String secondHandKey="SecondsArrowColor",
                minutesHandKey="MinutesArrowColor",
                hoursHandKey="HoursArrowColor";
        boolean isSecondHand=key.equals(AppContainer.SECONDS_HAND_COLOR_KEY), isMinutesHand=key.equals(AppContainer.MINUTES_HAND_COLOR_KEY);
        ColorSetting targetColor= isSecondHand ?
                SecondHandSettings.color : (isMinutesHand ? MinuteHandSettings.color : HourHandSettings.color);
        if (newValue==0) {
            targetColor.setRgba(0f, 0f, 0f, 0f);
        }   else if (newValue==1) {
            // A hand made fully transparent by value 0 becomes opaque again before the picker
            // opens, so the picker does not start from an invisible colour.
            if (0f==targetColor.getAlpha()) targetColor.setAlpha( 1f);

            new ColorPickerDialog(LiveWallpaperSettings.this, targetColor.getColor(), true, new ColorPickerDialog.Listener() {
                @Override
                public void onColorPicked(ColorPickerDialog dialog, int color) {
                    targetColor.setColor(color);
                    String key=isSecondHand ? secondHandKey : (isMinutesHand ? minutesHandKey : hoursHandKey);
                    AppContainer.getInstance().prefs.put(key, color);
                }
                @Override
                public void onCancel(ColorPickerDialog dialog) {
                }
            }).show();
        }
        if (isSecondHand) SecondHandSettings.customColor=newValue>0;
        else if (isMinutesHand) MinuteHandSettings.customColor=newValue>0;
        else HourHandSettings.customColor=newValue>0;
    }

    public final String[] listeningKeys={
            AppContainer.FPS_KEY, AppContainer.BACKGROUND_PARAM_KEY, AppContainer.UPDATE_PERIOD_KEY, AppContainer.POWER_MODE_KEY,
            AppContainer.SHOW_DATE_KEY, AppContainer.DATE_STYLE_KEY, AppContainer.DATE_COLOR_KEY};

    /**
     * Wires listeners onto the current preference tree. It runs from onResume and again from
     * onAdsFailedToLoad, and it does nothing until initListeners has run. Every preference found
     * by key without a null check must exist in R.xml.settings.
     */
    public void setupPreferences() {
        // After onDestroy clears the listeners, a late callback such as onAdsFailedToLoad must not
        // rebind them.
        if (changeListener==null || clickListener==null) return;
        Preference simplePref = (ListPreference) findPreference(AppContainer.BACKGROUND_TYPE_KEY);
        simplePref.setOnPreferenceChangeListener(listChangeListener);
        // In the lite version each listening key is locked, which renames its key. The
        // full-version branch below therefore finds only preferences that were never locked.
        if (!AppContainer.isFullVersion)   {
            for(String key : listeningKeys) {
                Preference p=getPreferenceScreen().findPreference(key);
                if (p!=null) lockAsFullVersion(p);
            }
        } else {
            // In the full version an already populated ads container is removed together with its
            // siblings. The preference tree is then rebuilt from XML with the preference listener
            // detached, so the inflation does not trigger applyPreferenceChange for every key.
            RelativeLayout adsLayout=(RelativeLayout) findViewById(R.id.adsLayout);
            if (adsLayout!=null && adsLayout.getChildCount()>0) {
                adsLayout.setVisibility(View.GONE);
                AppContainer.getInstance().prefs.unregisterListener(this);
                ViewGroup parent=(ViewGroup)adsLayout.getParent();
                if (parent!=null) parent.removeAllViewsInLayout();
                addPreferencesFromResource(R.xml.settings);
                AppContainer.getInstance().prefs.registerListener((SharedPreferences.OnSharedPreferenceChangeListener)this);
            }
            for(String key : listeningKeys) {
                Preference p=getPreferenceScreen().findPreference(key);
                if (p!=null) p.setOnPreferenceChangeListener(changeListener);
            }

            valuePreference =(ListPreference)findPreference(AppContainer.FPS_KEY);
            // The stored frames-per-second value is rounded on both sides so that small float
            // differences, such as 30.0 against "30", do not rewrite the list. The listener is
            // attached only when the values differ.
            if (valuePreference !=null && Math.round(AppContainer.fps)!=Math.round(Float.valueOf(valuePreference.getValue())))    {
                valuePreference.setValue(String.valueOf(AppContainer.fps));
                valuePreference.setOnPreferenceChangeListener(changeListener);
            }
            simplePref = findPreference(AppContainer.POWER_MODE_KEY);
            simplePref.setOnPreferenceChangeListener(changeListener);


            ListPreference listPreference = (ListPreference)findPreference(AppContainer.DATE_COLOR_KEY);
            if (listPreference!=null) {
                listPreference.setOnPreferenceChangeListener(listChangeListener);
                listPreference.setDependency(AppContainer.SHOW_DATE_KEY);
            }
            listPreference = (ListPreference)findPreference(AppContainer.DATE_STYLE_KEY);
            if (listPreference!=null) listPreference.setDependency(AppContainer.SHOW_DATE_KEY);
        }
        applyRewardedLock(findPreference(AppContainer.REWARDED_OPTION_KEY), RewardedCheckPreference.class);

        simplePref = findPreference(AppContainer.SECONDS_HAND_COLOR_KEY);
        if (simplePref!=null) simplePref.setOnPreferenceChangeListener(listChangeListener);
        applyRewardedLock(findPreference(AppContainer.MINUTES_HAND_COLOR_KEY), RewardedListPreference.class);
        applyRewardedLock(findPreference(AppContainer.HOURS_HAND_COLOR_KEY), RewardedListPreference.class);

        ((SeekBarPreference)findPreference(AppContainer.SCALE_KEY)).setAllowOutOfRange(!AppContainer.isFullVersion);
        ((SeekBarPreference)findPreference(AppContainer.POSITION_X_KEY)).setAllowOutOfRange(!AppContainer.isFullVersion);
        ((SeekBarPreference)findPreference(AppContainer.POSITION_Y_KEY)).setAllowOutOfRange(!AppContainer.isFullVersion);
        ((SeekBarPreference)findPreference(AppContainer.INTENSITY_KEY)).setAllowOutOfRange(!AppContainer.isFullVersion);

        ListPreference list = (ListPreference) findPreference(AppContainer.SKIN_KEY);
        if (list!=null) {
            list.setOnPreferenceChangeListener(changeListener);
            list.setEntries(ListValues.skins.getEntries());
            list.setEntryValues(ListValues.skins.getEntryValues());
            list.setValue(ListValues.skins.getCurrentValue());
        }
        findPreference(AppContainer.CLOCKFACE_SELECTION_KEY).setOnPreferenceClickListener(clickListener);
        findPreference(AppContainer.MORE_CLOCKFACES_KEY).setOnPreferenceClickListener(clickListener);
        findPreference(AppContainer.CLOCK_OPTION_KEY).setOnPreferenceChangeListener(changeListener);
        findPreference(AppContainer.DISPLAY_OPTION_KEY).setOnPreferenceChangeListener(changeListener);
        findPreference(AppContainer.THEME_KEY).setOnPreferenceChangeListener(changeListener);
        extraPreference = findPreference(AppContainer.EXTRA_OPTION_KEY);
        if (extraPreference!=null)  extraPreference.setOnPreferenceChangeListener(changeListener);
        secondaryPreference = findPreference(AppContainer.SECONDARY_OPTION_KEY);
        if (secondaryPreference!=null)  secondaryPreference.setOnPreferenceChangeListener(changeListener);
        findPreference(AppContainer.TERTIARY_OPTION_KEY).setOnPreferenceChangeListener(changeListener);
        findPreference(AppContainer.PLUGIN_DEVELOPERS_KEY).setOnPreferenceClickListener(clickListener);
        findPreference(AppContainer.HELP_KEY).setOnPreferenceClickListener(clickListener);
        Preference ratePref=findPreference(AppContainer.RATE_KEY);
        ratePref.setOnPreferenceClickListener(clickListener);
        // This version text is typed in by hand and does not follow the build.
        ratePref.setSummary(getString(R.string.version_word) + " 5.6.3");
        findPreference(AppContainer.SHARE_KEY).setOnPreferenceClickListener(clickListener);
        findPreference(AppContainer.ALL_APPS_KEY).setOnPreferenceClickListener(clickListener);
        findPreference(AppContainer.PRIVACY_KEY).setOnPreferenceClickListener(clickListener);

        // A nonzero settingsActive marks the settings screen as open. It is set again in onResume
        // and onActivityResult and cleared in onDestroy.
        AppContainer.settingsActive =1;
    }
    public void showHelpDialog()   {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.help, null);
        TextView helpText=(TextView)dialogView.findViewById(R.id.helpTextView);
        if (AppContainer.isFullVersion) helpText.setText(getString(R.string.description)+"\n\n"+getString(R.string.help_text));
        else helpText.setText(getString(R.string.description)+" ("+getString(R.string.lite_word)+")"+"\n\n"+getString(R.string.help_text));
        alertDialog.setView(dialogView);
        alertDialog.setTitle(getString(R.string.about_word));
        alertDialog.show();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) { }
        });
        Bundle bundle = new Bundle();
        bundle.putString("item_id", "Help");
        bundle.putString("item_name", "Help");
        bundle.putString("item_category", "interaction");
        AppContainer.getInstance().analytics.logEvent("view_item", bundle);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppContainer.settingsActive =1;
        if (requestCode==200) {
            if(resultCode==RESULT_OK && data!=null)   {
                Uri uri=data.getData();
                // Only the read and write bits granted with the result are kept, because
                // takePersistableUriPermission accepts only those flags.
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    ContentResolver resolver = getContentResolver();
                    if (uri != null && resolver != null) {
                        try {
                            resolver.takePersistableUriPermission(uri, takeFlags);
                        } catch (SecurityException ex) {
                            // The image path is still resolved even when the persistent grant
                            // fails.
                            Toast toast=Toast.makeText(getApplicationContext(), "Access not granted to " + uri.toString(), Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }
                }
                String path = ImagePathResolver.getPath(this, uri);
                // A null path and an empty path are reported separately; only a non-empty path is
                // applied as the background.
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
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies one changed preference into the static runtime state and marks the wallpaper for
     * redraw. Unknown keys only set needsRedraw.
     */
    public void applyPreferenceChange(String key) {
        if (key.equals(AppContainer.SKIN_KEY))    {
            ListValues.skins.select(AppContainer.getInstance().prefs.get(key, ListValues.skins.getCurrentValue()));
        }   else if (key.equals(AppContainer.FPS_KEY))  {
            AppContainer.fps=AppContainer.getInstance().prefs.get(key, AppContainer.fps);
            // A negative rate disables frame delay. Otherwise the delay is 1000 divided by the
            // rate, so a rate of 30 gives a delay of 33 ms, 5 gives 200 ms and 1 gives 1000 ms.
            if (AppContainer.fps<0) AppContainer.frameDelayMs=0;
            else AppContainer.frameDelayMs =(long)(1000f/ AppContainer.fps);
        }   else if (key.equals(AppContainer.BACKGROUND_PARAM_KEY)) {
            BackgroundSettings.backgroundParam=AppContainer.getInstance().prefs.get(key, BackgroundSettings.backgroundParam);
            BackgroundSettings.loader.reload();
        }   else if (key.equals(AppContainer.UPDATE_PERIOD_KEY)) {
            // The stored value is in seconds. For example, 5 becomes 5000 ms.
            ListValues.updatePeriodMs=1000*AppContainer.getInstance().prefs.get(key, ListValues.updatePeriodMs).intValue();
        }   else if (key.equals(AppContainer.REWARDED_OPTION_KEY)) {
            ClockFaceSettings.setRewardedOption(AppContainer.getInstance().prefs.get(key, ClockFaceSettings.rewardedOption));
        }   else if (key.equals(AppContainer.POWER_MODE_KEY)) {
            ClockFaceSettings.setPowerMode(AppContainer.getInstance().prefs.get(key, ClockFaceSettings.powerMode).byteValue());
            if (valuePreference !=null)   {
                // each power mode maps to a frame rate: 0 -> 1, 1 -> 5, otherwise 30
                int val=0;
                if (ClockFaceSettings.powerMode <2)	{
                    if (ClockFaceSettings.powerMode ==0) val=1;
                    else val=5;
                }	else val=30;
                valuePreference.setValue(String.valueOf(val));
                // The change listener is called directly so that the new frame rate is also
                // written to prefs. That write fires the FPS_KEY branch above through the
                // shared-preference listener.
                changeListener.onPreferenceChange(valuePreference, String.valueOf(val));
            }
        }   else if (key.equals(AppContainer.SHOW_DATE_KEY)) {
            ClockFaceSettings.showDate=AppContainer.getInstance().prefs.get(key, ClockFaceSettings.showDate);
        }   else if (key.equals(AppContainer.DATE_STYLE_KEY)) {
            ClockFaceSettings.dateStyle =AppContainer.getInstance().prefs.get(AppContainer.DATE_STYLE_KEY, ClockFaceSettings.dateStyle);
            // The date text is rebuilt only while the date is shown; otherwise the style is only
            // stored.
            if (ClockFaceSettings.showDate) {
                DateSettings.update();
            }
        }   else if (key.equals(AppContainer.DISPLAY_OPTION_KEY)) {
            ClockFaceSettings.displayOption=AppContainer.getInstance().prefs.get(key, ClockFaceSettings.displayOption);
        }   else if (key.equals(AppContainer.EXTRA_OPTION_KEY))    {
            AppContainer.extraOption =AppContainer.getInstance().prefs.get(key, AppContainer.extraOption);
        }   else if (key.equals(AppContainer.SECONDARY_OPTION_KEY))    {
            AppContainer.secondaryOption =AppContainer.getInstance().prefs.get(key, AppContainer.secondaryOption);
        }   else if (key.equals(AppContainer.TERTIARY_OPTION_KEY))    {
            AppContainer.tertiaryOption =AppContainer.getInstance().prefs.get(key, AppContainer.tertiaryOption);
        }   else if (key.equals(AppContainer.THEME_KEY))    {
            AppContainer.theme =AppContainer.getInstance().prefs.get(key, AppContainer.theme);
            // The old theme's resources are released before reloading. The clock then takes the
            // skin selected under the new theme.
            ThemeUtils.release();
            ThemeUtils.reload();
            ListValues.clock.skin=ListValues.skins.getSelected();
        }   else if (key.equals(AppContainer.SCALE_KEY)) {
            ClockFaceSettings.setScale(AppContainer.getInstance().prefs.get(key, ClockFaceSettings.scale));
            ClockFaceSettings.apply();
        }   else if (key.equals(AppContainer.POSITION_X_KEY)) {
            // Each axis is read separately and the other axis keeps its current value.
            ClockFaceSettings.setPosition(AppContainer.getInstance().prefs.get(key, ClockFaceSettings.positionX), ClockFaceSettings.positionY);
            ClockFaceSettings.apply();
        }   else if (key.equals(AppContainer.POSITION_Y_KEY)) {
            ClockFaceSettings.setPosition(ClockFaceSettings.positionX, AppContainer.getInstance().prefs.get(key, ClockFaceSettings.positionY));
            ClockFaceSettings.apply();
        }   else if (key.equals(AppContainer.CLOCK_OPTION_KEY))    {
            ClockFaceSettings.clockOption=AppContainer.getInstance().prefs.get(key, ClockFaceSettings.clockOption);
            ClockFaceSettings.apply();
        }   else if (key.equals(AppContainer.INTENSITY_KEY)) {
            ClockFaceSettings.setIntensity(AppContainer.getInstance().prefs.get(key, ClockFaceSettings.intensity));
            ClockFaceSettings.apply();
        }
        AppContainer.needsRedraw =true;
    }
    @Override
    public void onBackPressed() {
        if (!AdsManager.handleBackPressed(this)) super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings depend on the AppContainer singleton, so the screen closes when the
        // wallpaper has not created it yet.
        if (AppContainer.getInstance()==null) {
            Toast toast=Toast.makeText(getApplicationContext(), "Please wait until wallpaper loaded", Toast.LENGTH_LONG);
            toast.show();
            finish();
            return;
        }
        // The listener is registered before initListeners, so a config callback can arrive while
        // the listeners are still null; setupPreferences returns early in that case.
        AppContainer.setConfigListener((AppContainer.ConfigListener)this);
        initListeners();

        Bundle bundle = new Bundle();
        bundle.putString("destination", "Settings");
        AppContainer.getInstance().analytics.logEvent("app_open", bundle);

        AdsManager.initialize(getApplicationContext());
        AdsManager.onCreate(this);
    }
    @Override
    public void onDestroy() {
        AppContainer.setConfigListener((AppContainer.ConfigListener)null);
        clickListener=null;
        changeListener=null;
        AppContainer.settingsActive =0;
        AdsManager.onDestroy(this);
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
        AdsManager.onPause(this);
        // The listener is detached before the handlers are cleared so that no preference event
        // reaches a half-unwired screen. onResume rebuilds and rewires everything.
        AppContainer.getInstance().prefs.unregisterListener(this);
        removeRecommended(getPreferenceScreen(), getApplicationContext());
        Preference listPreference = findPreference(AppContainer.BACKGROUND_TYPE_KEY);
        listPreference.setOnPreferenceChangeListener(null);
        for(String key : listeningKeys) {
            Preference p=getPreferenceScreen().findPreference(key);
            if (p!=null) {
                // This clears the full-version widget set by lockAsFullVersion. Locked preferences
                // carry FULL_VERSION_KEY by now, so only preferences that were never locked are
                // found here.
                p.setWidgetLayoutResource(0);
                p.setOnPreferenceClickListener(null);
            }
        }
        listPreference = findPreference(AppContainer.REWARDED_OPTION_KEY);
        if (listPreference!=null) {
            listPreference.setOnPreferenceChangeListener(null);
            listPreference.setOnPreferenceClickListener(null);
        }

        listPreference = findPreference(AppContainer.SECONDS_HAND_COLOR_KEY);
        if (listPreference!=null) {
            listPreference.setOnPreferenceChangeListener(null);
            listPreference.setOnPreferenceClickListener(null);
        }
        listPreference = findPreference(AppContainer.MINUTES_HAND_COLOR_KEY);
        if (listPreference!=null) {
            listPreference.setOnPreferenceChangeListener(null);
            listPreference.setOnPreferenceClickListener(null);
        }
        listPreference = findPreference(AppContainer.HOURS_HAND_COLOR_KEY);
        if (listPreference!=null) {
            listPreference.setOnPreferenceChangeListener(null);
            listPreference.setOnPreferenceClickListener(null);
        }
        listPreference = findPreference(AppContainer.SKIN_KEY);
        if (listPreference!=null) listPreference.setOnPreferenceChangeListener(null);
        findPreference(AppContainer.CLOCKFACE_SELECTION_KEY).setOnPreferenceClickListener(null);
        findPreference(AppContainer.MORE_CLOCKFACES_KEY).setOnPreferenceClickListener(null);
        findPreference(AppContainer.CLOCK_OPTION_KEY).setOnPreferenceChangeListener(null);
        findPreference(AppContainer.DISPLAY_OPTION_KEY).setOnPreferenceChangeListener(null);
        findPreference(AppContainer.THEME_KEY).setOnPreferenceChangeListener(null);
        if (extraPreference!=null)  extraPreference.setOnPreferenceChangeListener(null);
        if (secondaryPreference !=null)  secondaryPreference.setOnPreferenceChangeListener(null);
        findPreference(AppContainer.TERTIARY_OPTION_KEY).setOnPreferenceChangeListener(null);
        findPreference(AppContainer.PLUGIN_DEVELOPERS_KEY).setOnPreferenceClickListener(null);
        findPreference(AppContainer.HELP_KEY).setOnPreferenceClickListener(null);
        findPreference(AppContainer.RATE_KEY).setOnPreferenceClickListener(null);
        findPreference(AppContainer.SHARE_KEY).setOnPreferenceClickListener(null);
        findPreference(AppContainer.ALL_APPS_KEY).setOnPreferenceClickListener(null);
    }
    @Override
    public void onPostCreate(Bundle b)  {
        super.onPostCreate(b);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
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
        AdsManager.onRestart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppContainer.getInstance()==null) return;
        // The whole tree is rebuilt on each resume so that the licence state and installed-package
        // links are current.
        if (getPreferenceScreen()!=null) getPreferenceScreen().removeAll();
        AppContainer.settingsActive =1;
        addPreferencesFromResource(R.xml.settings);
        addRecommendedLinks(getPreferenceScreen(), getApplicationContext());
        setupPreferences();
        AdsManager.attach(this, getApplicationContext());
        AdsManager.onResume(this);
        if (AppContainer.getInstance()!=null && AppContainer.getInstance().prefs!=null) {
            // The listener is registered only after setupPreferences, so building the screen does
            // not trigger applyPreferenceChange.
            AppContainer.getInstance().prefs.registerListener((SharedPreferences.OnSharedPreferenceChangeListener)this);
        }
        if (AppContainer.getInstance()!=null && AppContainer.getInstance().getStoreHelper()!=null) {
            AppContainer.getInstance().getStoreHelper().onActivityResumed(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applyPreferenceChange(key);
    }

    @Override
    public void onStart() {
        super.onStart();
        AdsManager.onStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        AdsManager.onStop(this);
    }
    /**
     * Replaces the preference's key with FULL_VERSION_KEY so that a click reaches the full-version
     * offer instead of the original setting. Because the key changes, later lookups by the old key
     * no longer find this preference.
     */
    public final void lockAsFullVersion(final Preference p) {
        p.setKey(AppContainer.FULL_VERSION_KEY);
        p.setLayoutResource(R.layout.fullversion_preference);
        p.setWidgetLayoutResource(R.layout.fullversion_preference);
        if(p instanceof ColourfulDescriptionPreference) {
            ((ColourfulDescriptionPreference)p).setDarkTheme(false);
        }
        p.setOnPreferenceClickListener(clickListener);
        p.setSummary(getString(R.string.full_required));
        // The list dialog is switched off so a locked list cannot be opened and its value changed.
        if (p instanceof DynamicListPreference) {
            ((DynamicListPreference)p).setDialogEnabled(false);
        }
    }

    /**
     * A preference of exactly the expected rewarded class gets unlocked by watching an ad. Any
     * other class falls back to the plain rule: it is editable in the full version and locked
     * otherwise. The check uses exact class equality, so subclasses take the fallback path.
     */
    public void applyRewardedLock(final Preference clicked, final Class classForEvent) {
        if (clicked == null) return;
        Class clickedClass = clicked.getClass();
        if (clickedClass==classForEvent) {
            RewardedAd reward=null;
            if (clickedClass == RewardedListPreference.class) {
                reward=((RewardedListPreference)clicked).getRewardHelper();
            }   else if (clickedClass == RewardedCheckPreference.class) {
                reward=((RewardedCheckPreference)clicked).getRewardHelper();
            } else {
                return;
            }
            if (reward!=null) {
                // The rewarded helper is given both listeners so that, once unlocked, it behaves
                // like an ordinary setting.
                reward.setListeners(clickListener, listChangeListener);
                // Ads are required only in the lite version.
                reward.setRequired(!AppContainer.isFullVersion);
                reward.setReceiverClass(IntentsReceiver.class);
            }
        } else {
            if (AppContainer.isFullVersion) {
                clicked.setOnPreferenceChangeListener(listChangeListener);
            } else lockAsFullVersion(clicked);
        }
    }

    public final void removeRecommended(final PreferenceScreen preferenceScreen, Context ctx) {
        final PreferenceCategory category = (PreferenceCategory) preferenceScreen.findPreference("recommended");
        if (category == null) return;
        int count = category.getPreferenceCount();
        // The loop walks backwards so that the indexes still to visit stay valid while children
        // are removed.
        for (int i = count - 1; i >= 0; --i) {
            // The cast assumes every child of the "recommended" category is an IconPreference, as
            // addRecommendedLinks creates them.
            IconPreference preference = (IconPreference)category.getPreference(i);
            if (preference == null) break;
            preference.setOnPreferenceClickListener(null);
            preferenceScreen.removePreference(preference);
        }
    }

    public void onBackgroundImagePicked(String bgImagePath) {
        BackgroundSettings.setImagePath(bgImagePath);
        BackgroundSettings.setType(2);
        Bundle bundle = new Bundle();
        bundle.putString("content_type", "Choose background");
        bundle.putString("item_id", "Own background image");
        AppContainer.getInstance().analytics.logEvent("select_content", bundle);
        BackgroundSettings.loader.reload();
        AppContainer.needsRedraw =true;
    }

    public final void addRecommendedLinks(final PreferenceScreen preferenceScreen, Context ctx) {
        final PreferenceCategory category = (PreferenceCategory) preferenceScreen.findPreference("recommended");
        // The loop probes string resources prefLink1, prefLink2, and so on, and stops at the first
        // number that has no "_name" resource, so the numbering must have no gaps or later links
        // are never reached.
        PackageManager pm = ctx.getPackageManager();
        int i = 1;
        int addedCount=0;
        while (true) {
            String itemNum = String.valueOf(i++);
            String key="prefLink"+itemNum, nameResName=key+"_name", urlResName=key+"_url";
            int nameResId=getResources().getIdentifier(nameResName, "string", getPackageName());
            if (nameResId==0) break;
            int urlResId=getResources().getIdentifier(urlResName, "string", getPackageName());
            String url=getString(urlResId);
            // the package name follows an 11-character prefix of the link
            String packageName=url.substring(11);
            // A link is offered only for packages not yet installed; its key keeps the "prefLink"
            // prefix, which the click listener uses to look up the matching "_url" resource.
            if (!PackageChecker.isInstalled(packageName, pm)) {
                IconPreference preference = new IconPreference(ctx);
                preference.setKey(key);
                preference.setTitle(getString(nameResId));
                preference.setOnPreferenceClickListener(clickListener);
                category.addPreference(preference);
                addedCount++;
            }
        }
        // When every linked package is already installed the category would be empty, so it is
        // taken off the screen instead.
        if (addedCount==0) preferenceScreen.removePreference(category);
    }
}
