/*
 * Opens the system live wallpaper picker with this app's wallpaper service preselected, then
 * finishes. It follows the same chain as StartActivity: the direct picker, then the generic
 * chooser, then the app-specific action. Unlike StartActivity, it has no lock-screen extra and no
 * standalone fallback; if all three fail it only shows a toast.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lansavan.analogclocksbatterysavewallpaper.services.OpenGLES2WallpaperService;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

public class StartTVActivity extends Activity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;

        try
        {
            String packageName = getPackageName();
            String classNameWallpaper = OpenGLES2WallpaperService.class.getCanonicalName();

            // The component is built from this app's package name and the service's canonical
            // class name.
            ComponentName component = new ComponentName(packageName, classNameWallpaper);

            intent = new Intent();
            intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            intent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                component);

            // The activity finishes right after this, so the result with request code 1 is never
            // handled.
            startActivityForResult(intent, 1);
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                intent = new Intent();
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
                    intent.setAction(getPackageName() + ".CHANGE_WALLPAPER");

                    // This last attempt is started without expecting a result. Its failure ends in
                    // the toast below.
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
                }
            }
        }

        finish();
    }
}
