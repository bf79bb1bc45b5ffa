/*
 * Drives the newer settings activity under Robolectric. Each test calls preference listeners,
 * dialog buttons and key events directly, then checks where the values end up. They land in the
 * renderer's static fields, the pack registry, stored preferences, started intents, toasts and
 * dialogs. A fresh renderer is created before each test, and the static full-version flag is
 * returned to lite after each one. Several tests open the screen a second time after changing that
 * flag.
 */
package com.lansavan.analogclocksbatterysavewallpaper.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;

import com.lansavan.analogclocksbatterysavewallpaper.ChooseBackgroundActivity;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;
import com.lansavan.opengleslivewallpaper.core.ColourfulDescriptionPreference;
import com.lansavan.opengleslivewallpaper.core.ColourfulPreference;
import com.lansavan.opengleslivewallpaper.core.SeekBarPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import unnamed.AppContext;
import unnamed.Background;
import unnamed.BillingManager;
import unnamed.LicenseChecker;
import unnamed.PackRegistry;
import unnamed.PreferenceKeys;
import unnamed.PurchaseManager;
import unnamed.SecondsArrow;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {
    private Application app;

    @Before
    public void createRenderer() {
        app = RuntimeEnvironment.getApplication();
        // Settings changes are pushed into LicenseChecker.getInstance(), so an instance must exist
        // before the screen opens.
        LicenseChecker.createInstance(app);
    }

    @After
    public void lite() {
        // Resets the static flag even when a test fails, so lite stays the starting state.
        BillingManager.setFullVersion(false);
    }

    private LiveWallpaperSettings open() {
        return Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
    }

    private static void idle(long ms) {
        // Lets virtual time pass on the main looper. With 0 it runs only the tasks already due,
        // such as work a click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** What the list dialog does when an entry is picked. */
    private static void choose(Preference preference, String value) {
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
        // Runs what the listener posted, so the effects can be checked straight after.
        idle(0);
    }

    private static void click(Preference preference) {
        // Calls the listener directly, not through the screen. It throws NullPointerException if
        // none is set.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private Intent started() {
        // Removes and returns the next started activity's intent, so each call sees a new one. It
        // returns null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aChangedSettingReachesTheRenderer() {
        LiveWallpaperSettings settings = open();
        // Cleared first, so the assertion below shows the angle change itself set it.
        LicenseChecker.settingsChanged = false;
        choose(settings.findPreference(PreferenceKeys.CLOCK_ANGLE), "90");
        assertEquals(90f, PackRegistry.angle, 0f);
        assertTrue(LicenseChecker.settingsChanged);
        // After one change the state counter reads 1.
        assertEquals(1, LicenseChecker.settingsState);
    }

    @Test
    public void storeHelperRatesSharesAndOpensLinks() {
        LiveWallpaperSettings settings = open();
        click(settings.findPreference(PreferenceKeys.RATE));
        Intent rate = started();
        // The rate link must target the Play Store app and end with the app's own package; a
        // thank-you toast follows.
        assertEquals("com.android.vending", rate.getPackage());
        assertTrue(rate.getDataString().endsWith("com.example.analogclocksbatterysavewallpaperlite"));
        assertEquals(settings.getString(R.string.vote_string), ShadowToast.getTextOfLatestToast());

        click(settings.findPreference(PreferenceKeys.SHARE));
        // Share starts a chooser, and the real share intent sits in its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(settings.getString(R.string.shared_text)));

        click(settings.findPreference("prefLink1"));
        assertTrue(started().getDataString().endsWith("details?id=com.example.analogclockswallpaper"));
    }

    @Test
    public void theRatingPromptShowsWhenDueAndKeepsTheAnswer() {
        LiveWallpaperSettings settings = open();
        // No prompt shows on a first open.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A rating of -1 marks "not rated yet". lastShownTime is in seconds of uptime, and moving
        // the clock on 71 seconds makes the prompt due.
        PurchaseManager.rating = -1;
        PurchaseManager.lastShownTime = SystemClock.uptimeMillis() / 1000;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(71));
        AppContext.store().showIfDue(settings);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The negative answer must be stored as a rating of 0. The default of -1 in the read tells
        // an absent value apart from it.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(0f, AppContext.prefs().getFloat("prefRated", -1f), 0f);
    }

    @Test
    public void theRefusedLicenceResetsAndClosesTheScreen() {
        AppContext.prefs().putString(PreferenceKeys.CLOCK_ANGLE, "90");
        // Opening with the full version on makes the licence check refuse. After 1.5 s the screen
        // closes, the flag drops back to lite, the stored angle is cleared and the failure toast
        // is shown.
        BillingManager.setFullVersion(true);
        LiveWallpaperSettings settings = open();
        idle(1500);
        assertTrue(settings.isFinishing());
        assertFalse(BillingManager.isFullVersion());
        assertEquals("", AppContext.prefs().getString(PreferenceKeys.CLOCK_ANGLE, ""));
        assertEquals(settings.getString(R.string.all_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachBackgroundTypeOpensItsChooser() {
        LiveWallpaperSettings settings = open();
        Preference type = settings.findPreference(PreferenceKeys.BACKGROUND_TYPE);
        choose(type, "0");
        // Type "0" opens the app's own background chooser.
        assertEquals(ChooseBackgroundActivity.class.getName(), started().getComponent().getClassName());
        choose(type, "1");
        // Type "1" starts a system chooser for result, asking for any image type.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        assertEquals("image/*", ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        choose(type, "2");
        // Type "2" opens a dialog, which is the colour dialog used in the alpha test below.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pickedColoursKeepTheirAlphaOnlyWhereOffered() {
        LiveWallpaperSettings settings = open();
        // Alpha 0x80 must survive for the seconds hand: the stored value keeps 0x80FF0000 and the
        // custom-colour flag is set.
        SecondsArrow.color.setArgb(0x80FF0000);
        choose(settings.findPreference(PreferenceKeys.SECONDS_ARROW_COLOR), "1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0x80FF0000, AppContext.prefs().prefs.getInt("SecondsArrowColor", 0));
        assertTrue(SecondsArrow.customColor);

        // The background drops alpha: 0x8000FF00 is confirmed and 0xFF00FF00 is read back.
        Background.setColor(0x8000FF00);
        choose(settings.findPreference(PreferenceKeys.BACKGROUND_TYPE), "2");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(0xFF00FF00, Background.getColor());
    }

    @Test
    public void lockedOptionsOfferThePurchaseAndStayLocked() {
        LiveWallpaperSettings settings = open();
        assertNull(settings.findPreference(PreferenceKeys.FRAME_RATE));
        Preference locked = settings.findPreference(PreferenceKeys.FULL_VERSION_FEATURE);
        assertEquals(settings.getString(R.string.full_required), locked.getSummary());
        click(locked);
        // The purchase offer's positive button leaves the flag in lite.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(BillingManager.isFullVersion());
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        Preference rewarded = settings.findPreference(PreferenceKeys.MINUTES_ARROW_COLOR);
        rewarded.getView(null, settings.getListView());
        click(rewarded);
        // A rewarded option must open a different dialog from the purchase offer.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != offer);

        BillingManager.setFullVersion(true);
        settings = open();
        // With the full version the frame-rate option exists, and "5" frames a second gives 1000 /
        // 5 = 200 ms between frames.
        choose(settings.findPreference(PreferenceKeys.FRAME_RATE), "5");
        assertEquals(200L, LicenseChecker.frameIntervalMs);
    }

    @Test
    public void colourfulRowsTakeTheColourTheirXmlNames() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backgroundColor, "@color/full_version_title_text_color").build();
        // The colour named by the XML attribute is resolved to its ARGB value, 0xFF212121, by both
        // row types.
        assertEquals(0xFF212121, new ColourfulPreference(app, attrs).backgroundColor);
        assertEquals(0xFF212121, new ColourfulDescriptionPreference(app, attrs).backgroundColor);
    }

    @Test
    public void keysStepAndResetASeekBar() {
        LiveWallpaperSettings settings = open();
        SeekBarPreference scale = (SeekBarPreference) settings.findPreference(PreferenceKeys.CLOCK_SCALE);
        ListView list = settings.getListView();
        // Scans list positions until the scale row is found, so the key events go to the selected
        // row.
        int position = 0;
        while (list.getItemAtPosition(position) != scale)
            position++;
        list.setSelection(position);
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        settings.onKeyDown(right.getKeyCode(), right);
        idle(0);
        // One right step from 1 gives 1.05, and the centre key brings the value back to 1.
        assertEquals(1.05f, PackRegistry.scale, 0.001f);
        KeyEvent center = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        settings.onKeyDown(center.getKeyCode(), center);
        idle(0);
        assertEquals(1f, PackRegistry.scale, 0.001f);
    }
}
