/*
 * Entry activity that routes the user and always finishes itself. A "set_plugin" extra is saved as
 * plugin_package, and then the wallpaper flow below still runs. If the launch-standalone
 * preference is on, or the device is in television mode, it opens StandaloneActivity instead.
 * Otherwise it tries three ways to open a live wallpaper picker, in order. If all of them fail, it
 * shows a toast and falls back to StandaloneActivity.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.app.UiModeManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.lansavan.analogclocksbatterysavewallpaper.services.OpenGLES2WallpaperService;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import unnamed.ActivityLauncher;

public class StartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String pack = getIntent().getStringExtra("set_plugin");

        if (pack != null)
        {
            SharedPreferences settings = getApplicationContext().getSharedPreferences("Settings", MODE_PRIVATE);

            // commit writes synchronously, so the value is saved before the activity finishes
            // below.
            settings.edit().putString("plugin_package", pack).commit();

            // There is no return here, so the wallpaper picker is still opened after the plugin is
            // stored.
            setResult(RESULT_OK);
        }
        else if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
        		getApplicationContext().getString(R.string.prefLaunchStandalone), false))
        {
        	ActivityLauncher.start(getApplicationContext(), StandaloneActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP |
                      Intent.FLAG_ACTIVITY_NEW_TASK);

        	finish();
        	return;
        }
        else
        {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);

            // On a television, the activity goes straight to the standalone clock.
            if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
            {
                ActivityLauncher.start(getApplicationContext(), StandaloneActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP |
                      Intent.FLAG_ACTIVITY_NEW_TASK);

                finish();
                return;
            }
        }

        Intent intent;

        try
        {
            String packageName = getPackageName();
            String classNameWallpaper = OpenGLES2WallpaperService.class.getCanonicalName();

            // Names this app's wallpaper service, so the system picker opens with it preselected.
            ComponentName component = new ComponentName(packageName, classNameWallpaper);

            intent = new Intent();
            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                component);

            intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);

            // The activity finishes right after this, so the result with request code 1 is not
            // handled here.
            startActivityForResult(intent, 1);
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                intent = new Intent();
                // The second attempt opens the generic live wallpaper list, and the toast tells
                // the user which entry to pick.
                intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");

                startActivityForResult(intent, 1);

                Toast.makeText(getApplicationContext(), 
                                getString(R.string.choose_word) + " " +
                                getString(io.presage.R.string.app_name),
                                Toast.LENGTH_LONG).show();
            }
            catch (ActivityNotFoundException e2)
            {
                try
                {
                    intent = new Intent();
                    // The third attempt uses an action built from this app's own package name and
                    // is started without expecting a result.
                    intent.setAction(getPackageName() + ".CHANGE_WALLPAPER");

                    startActivity(intent);

                    Toast.makeText(getApplicationContext(), 
                                    getString(R.string.choose_word) + " " +
                                    getString(io.presage.R.string.app_name),
                                    Toast.LENGTH_LONG).show();
                }
                catch (ActivityNotFoundException e3)
                {

                    Toast.makeText(getApplicationContext(),
                                    "No wallpaper finded! Try to find it manually!",
                                    Toast.LENGTH_LONG).show();

                    // When no picker exists at all, the standalone clock is shown instead.
                    ActivityLauncher.start(getApplicationContext(), StandaloneActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        }

        finish();
    }
}
