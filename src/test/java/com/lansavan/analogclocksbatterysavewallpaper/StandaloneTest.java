/*
 * Tests the full-screen standalone clock activity under Robolectric. One test checks that it sets
 * the full-screen flag, raises LicenseChecker's active and force-render flags, and marks itself
 * stopped after pause and stop. The other checks that the screen-timeout preference, stored in
 * minutes as a string, decides whether and how long FLAG_KEEP_SCREEN_ON stays set. Each activity
 * reads the timeout when it is created, so the preference is written first.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.LicenseChecker;

@RunWith(RobolectricTestRunner.class)
public class StandaloneTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Tests a single bit of the window flags, so other flags set on the window do not affect the
     * answer.
     */
    private boolean keepsScreenOn(StandaloneActivity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private StandaloneActivity startWithTimeout(String minutes) {
        // commit() writes synchronously, so the value is already stored when the activity's
        // onCreate reads it. The value is minutes as a string: "0" means off, "-1" means always,
        // and e.g. "2" means two minutes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefStandaloneScreenTimeout), minutes).commit();
        return Robolectric.setupActivity(StandaloneActivity.class);
    }

    @Before
    public void supportGles2() {
        // The clock renders with GL ES 2, which Robolectric reports as unsupported unless this is
        // installed.
        Gles2Device.install(app);
    }

    @Test
    public void standaloneClockShowsFullScreenAndTakesTouches() {
        // Only this test touches the renderer's static flags, so only it creates the renderer
        // instance.
        LicenseChecker.createInstance(app);
        ActivityController<StandaloneActivity> controller = Robolectric.buildActivity(StandaloneActivity.class).setup();
        StandaloneActivity activity = controller.get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(LicenseChecker.standaloneActive);
        // Cleared first, so the assertion after the touch proves the touch itself set it.
        LicenseChecker.forceRender = false;
        // A down event at (1, 1), with down time 0, the current uptime and no meta state.
        activity.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(LicenseChecker.forceRender);
        // Pausing and then stopping must clear the active flag and set the stopped flag.
        controller.pause().stop();
        assertFalse(LicenseChecker.standaloneActive);
        assertTrue(LicenseChecker.standaloneStopped);
    }

    @Test
    public void screenTimeoutOffOnAlwaysAndForMinutes() {
        // With "0" the flag is never set.
        assertFalse(keepsScreenOn(startWithTimeout("0")));
        StandaloneActivity always = startWithTimeout("-1");
        // Five hours of looper time pass, and "-1" must still keep the screen on, so no timer ever
        // clears it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(5));
        assertTrue(keepsScreenOn(always));
        StandaloneActivity twoMinutes = startWithTimeout("2");
        assertTrue(keepsScreenOn(twoMinutes));
        // With "2" the flag is set at start and cleared once two minutes have passed. The
        // activity's screenTimeout field holds the parsed 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(keepsScreenOn(twoMinutes));
        assertEquals(2, twoMinutes.screenTimeout);
    }
}
