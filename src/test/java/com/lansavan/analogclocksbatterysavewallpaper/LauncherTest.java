/*
 * Robolectric tests for the launcher activities. By default StartActivity asks the system to set
 * OpenGLES2WallpaperService as the live wallpaper and then finishes. A set_plugin extra is saved
 * and answered with RESULT_OK. The standalone setting or television mode opens the standalone
 * clock instead. When the picker cannot be resolved, the launcher falls back first to the system
 * chooser with a toast, then to the standalone clock.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.lansavan.analogclocksbatterysavewallpaper.services.OpenGLES2WallpaperService;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric queues the started activities on the application; taking the next one removes
     * it, so each assertion sees the launch caused by the activity just set up.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherAsksToSetThisWallpaper() {
        Activity activity = Robolectric.setupActivity(StartActivity.class);
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", change.getAction());
        ComponentName component = change.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(OpenGLES2WallpaperService.class.getName(), component.getClassName());
        // The intent also carries SET_LOCKSCREEN_WALLPAPER as true, and the launcher finishes once
        // it has started the picker.
        assertTrue(change.getBooleanExtra("SET_LOCKSCREEN_WALLPAPER", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tvLauncherAsksToSetThisWallpaper() {
        Activity activity = Robolectric.setupActivity(StartTVActivity.class);
        Intent change = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", change.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pluginExtraIsStoredAndAnswered() {
        Activity activity = Robolectric.buildActivity(StartActivity.class,
                new Intent().putExtra("set_plugin", "com.example.plugin")).setup().get();
        // The plugin package is stored under plugin_package in the Settings file, the same file
        // PrefsReader opens.
        assertEquals("com.example.plugin", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("plugin_package", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void standaloneSettingAndTvModeOpenTheStandaloneClock() {
        // Uses commit rather than apply, so the value is written before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.prefLaunchStandalone), true).commit();
        Robolectric.setupActivity(StartActivity.class);
        assertEquals(StandaloneActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Clears the standalone setting, so that only the television UI mode can lead to the
        // standalone clock here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        Robolectric.setupActivity(StartActivity.class);
        assertEquals(StandaloneActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withoutThePickerItFallsBackToTheChooserThenToTheStandaloneClock() {
        // With checkActivities on, starting an intent that nothing resolves throws, so the picker
        // intent fails and the launcher has to fall back.
        shadowOf(app).checkActivities(true);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        // Registers a system chooser for the LIVE_WALLPAPER_CHOOSER action so that this fallback
        // resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"), chooser);
        Robolectric.setupActivity(StartActivity.class);
        assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", nextStarted().getAction());
        // The toast text is the choose_word string, a space, then the app name.
        assertEquals(app.getString(R.string.choose_word) + " " + app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());

        // With the chooser removed no wallpaper screen resolves, so the last fallback opens the
        // standalone clock and shows a different toast.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER"), "android");
        Robolectric.setupActivity(StartActivity.class);
        assertEquals(StandaloneActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No wallpaper finded!"));
    }
}
