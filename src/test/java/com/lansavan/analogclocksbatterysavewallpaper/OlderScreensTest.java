/*
 * Drives the lite, unpaid build's older settings activity and pack picker under Robolectric,
 * through the preference listeners and button clicks a user would trigger. A GL ES 2 device and a
 * fresh LicenseChecker instance are set up before each test. The tests then check effects on
 * shared static state: the renderer's seconds colour, the full-version flag, and the pack
 * registry's saved index and active flag. The full-version flag is static, so a test that sets it
 * resets it in a finally block.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TextView;

import com.lansavan.ads.core.rewarded.RewardedListPreference;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Calendar;

import unnamed.AppContext;
import unnamed.BillingManager;
import unnamed.LicenseChecker;
import unnamed.PackRegistry;
import unnamed.PreferenceKeys;

/** The older settings and packs screens, on the program's state (lite, unpaid). */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Robolectric's application for this test. It is passed to the GL ES 2 setup and the renderer
     * factory, and it resolves strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void wallpaperRuns() {
        // Robolectric reports no GL ES 2 support by default, so the device is made to claim it
        // before any wallpaper code runs.
        Gles2Device.install(app);
        // A fresh renderer instance is created for every test, because the settings screens push
        // values into LicenseChecker.getInstance().
        LicenseChecker.createInstance(app);
    }

    @Test
    public void olderSettingsLockAndOfferLikeTheNewerAndBringAColourToTheRenderer() {
        LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
        // In the lite build the frame-rate option is not on the screen at all, so findPreference
        // returns null.
        assertNull(settings.findPreference(PreferenceKeys.FRAME_RATE));
        // Clicking a full-version-only option must open a dialog, which is the purchase offer
        // tested in detail in LiveWallpaperSettingsTest.
        click(settings.findPreference(PreferenceKeys.FULL_VERSION_FEATURE));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A rewarded option, bound as the list binds it, offers an ad that unlocks it.
        RewardedListPreference minutes = (RewardedListPreference) settings.findPreference(PreferenceKeys.MINUTES_ARROW_COLOR);
        // The preference's own click handling depends on its view, so getView is called before the
        // click; the null argument asks for a fresh view.
        minutes.getView(null, settings.getListView());
        click(minutes);
        // Pressing the dialog's rewarded button starts the ad flow. The button id comes from the
        // ads library's own R class, not the app's.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(com.lansavan.ads.core.R.id.button_rewarded).performClick();
        // Ten seconds of main-looper time pass so that the delayed reward callback runs before the
        // lock state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(minutes.getController().isTemporaryLocked());

        Preference seconds = settings.findPreference(PreferenceKeys.SECONDS_ARROW_COLOR);
        // The change listener is called directly with entry "1", as the list dialog would call it.
        // For the seconds colour this opens a colour dialog instead of saving at once.
        seconds.getOnPreferenceChangeListener().onPreferenceChange(seconds, "1");
        // The positive button confirms the colour, and idle() then runs whatever the click posted
        // to the main thread.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // updateClock makes the renderer reread its settings, so secondsColor reflects the value
        // just saved. The assertion compares it with the stored "SecondsArrowColor" integer.
        LicenseChecker.getInstance().updateClock(Calendar.getInstance());
        assertEquals(AppContext.prefs().getInteger("SecondsArrowColor", 0).intValue(), LicenseChecker.getInstance().secondsColor);
    }

    @Test
    public void olderSettingsShowEachOptionOnceAfterTheUpgrade() {
        ActivityController<LiveWallpaperSettings> controller = Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
        int shown = controller.get().getPreferenceScreen().getPreferenceCount();
        controller.pause();
        // The flag is switched between pause and resume, so resume is the step that sees the
        // upgrade. The same preference count proves nothing was added a second time.
        BillingManager.setFullVersion(true);
        try {
            controller.resume();
            assertEquals(shown, controller.get().getPreferenceScreen().getPreferenceCount());
        } finally {
            // The flag is static and would leak into later tests if left on.
            BillingManager.setFullVersion(false);
        }
    }

    /**
     * Calls the click listener directly, skipping the preference screen's own click dispatch. It
     * throws NullPointerException if the preference has no listener.
     */
    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Test
    public void olderPacksScreenBrowsesSelectsAndCloses() {
        ActivityController<PacksSelectionActivity> controller = Robolectric.buildActivity(PacksSelectionActivity.class).setup();
        PacksSelectionActivity screen = controller.get();
        TextView title = screen.findViewById(R.id.packTitleTextView);
        // The picker opens on the "Default" pack, and one press of next moves to "Classic".
        assertEquals("Default", title.getText().toString());
        screen.findViewById(R.id.nextImageButton).performClick();
        assertEquals("Classic", title.getText().toString());
        // An unpaid user sees the upgrade text as Classic's price. Choosing Classic must therefore
        // leave the screen open, while stepping back and choosing Default closes it.
        assertEquals(app.getString(R.string.upgrade), screen.priceView.getText().toString());
        screen.findViewById(R.id.chooseImageButton).performClick();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.prevImageButton).performClick();
        screen.findViewById(R.id.chooseImageButton).performClick();
        assertTrue(screen.isFinishing());
        // Only after the full pause, stop and destroy does the test check that index 0 was saved
        // and that the registry no longer counts as active.
        controller.pause().stop().destroy();
        assertEquals(0, PackRegistry.getSavedIndex());
        assertFalse(PackRegistry.active);
    }
}
