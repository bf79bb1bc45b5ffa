/*
 * Shows the clock full screen on a GL surface and can keep the display awake for a time set in the
 * preferences. onResume starts rendering, reads the timeout in minutes and sets or clears
 * FLAG_KEEP_SCREEN_ON. A positive value posts ScreenTimeoutRunnable on the shared static handler,
 * which clears the flag when it fires. onStop cancels that callback and the render and reports the
 * stop to LicenseChecker, and touches are passed on to LicenseChecker.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.lang.ref.WeakReference;

import unnamed.LicenseChecker;
import unnamed.Messenger;

public class StandaloneActivity extends Activity
{
	public LansaVanGLSurfaceView surfaceView;
	public int screenTimeout = 0;

	public static class ScreenTimeoutRunnable implements Runnable
	{
        /**
         * A weak reference, so a runnable still queued on the static handler does not keep a
         * finished activity alive.
         */
        public final WeakReference<Activity> activityRef;

        public ScreenTimeoutRunnable(Activity activity)
        {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run()
        {
            // Removes any other queued copies of this runnable before clearing the flag.
            getHandler().removeCallbacks(this);

            Activity activity = activityRef.get();
            
            if (activity != null)
            	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
    
    public static class ScreenHandler extends Handler {}
    public static final ScreenHandler handler = new ScreenHandler();

    public ScreenTimeoutRunnable timeoutRunnable;

    public SharedPreferences settings;

    public static ScreenHandler getHandler() {
        return handler;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// No title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setContentView(R.layout.activity_standalone);

        new Messenger(this);

        /********************* Init gl surface view **********************/
		surfaceView = (LansaVanGLSurfaceView) findViewById(R.id.packSelectionSurfaceView);

        /********************* Timeout screen handler **********************/
		timeoutRunnable = new ScreenTimeoutRunnable(this);
	}
	
    @Override
    public void onDestroy() {
        
        surfaceView.cancelScheduledRender();
        surfaceView = null;
        
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (LicenseChecker.getInstance() != null)
            LicenseChecker.standaloneActive = true;

        surfaceView.scheduleRender();
        
        // The preference is stored as a string of minutes. A value that is not a number throws
        // here.
        screenTimeout = Integer.valueOf(settings.getString( getString(R.string.prefStandaloneScreenTimeout), "0"));

        if (screenTimeout == 0)
        {
            // 0 lets the screen sleep normally.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            
            // A negative value keeps the screen on with no timeout. Example: "5" posts the
            // runnable after 5 * 60 * 1000 = 300000 ms.
            if (screenTimeout > 0)
            {
                handler.postDelayed(timeoutRunnable, screenTimeout * 60 * 1000);
            }
        }
    }
    
	@Override
    public void onStop()
    {
        super.onStop();

        // Stops a pending timeout so it cannot fire while the activity is stopped. onResume posts
        // it again.
        getHandler().removeCallbacks(timeoutRunnable);

        if (LicenseChecker.getInstance() != null)
        {
            LicenseChecker.standaloneActive = false;
            LicenseChecker.standaloneStopped = true;
        }

        surfaceView.cancelScheduledRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (LicenseChecker.getInstance() != null)
            LicenseChecker.getInstance().handleTouch(event);

        return super.onTouchEvent(event);
    }
}
