/*
 * Robolectric tests of the clock renderer LicenseChecker and the preference and pack code it
 * reads. They cover hand angles from a Calendar, colours and date text applied on the next drawn
 * frame, the delay between frames, number parsing of string preferences, and pack loading with a
 * plugin package. The tests share the preference store from AppContext.prefs() and the static
 * settings of PackRegistry, LicenseChecker and ClockScene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ClockRulesTest {
    private Application app;
    private PrefsReader prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppContext.prefs();
    }

    @Test
    public void handsStandAtTheTimeAndTheAlarmHandAtTheNextAlarm() {
        LicenseChecker r = LicenseChecker.createInstance(app);
        Calendar time = new GregorianCalendar(2024, Calendar.MAY, 1, 22, 8, 30);
        r.updateClock(time);
        // At 22:08:30 the hour hand is 10 × 30 + 8.5 × 0.5 = 304.25 degrees, the minute hand 8.5 ×
        // 6 = 51 and the second hand 30 × 6 = 180; with no alarm set the alarm angle is NaN.
        assertEquals(304.25f, r.hoursAngle, 0.01f);
        assertEquals(51f, r.minutesAngle, 0.01f);
        assertEquals(180f, r.secondsAngle, 0.01f);
        assertTrue(Float.isNaN(r.alarmAngle));

        time.set(Calendar.MILLISECOND, 700);
        // With 700 ms added, mode 0 keeps whole seconds (180), mode 1 steps in fifths of a second
        // (30.6 × 6 = 183.6) and mode 2 moves smoothly (30.7 × 6 = 184.2).
        float[] seconds = {180f, 183.6f, 184.2f};
        for (byte mode = 0; mode < 3; mode++) {
            PackRegistry.setSecondsMode(mode);
            r.updateClock(time);
            assertEquals(seconds[mode], r.secondsAngle, 0.01f);
        }

        Calendar alarm = new GregorianCalendar(2024, Calendar.MAY, 2, 6, 30);
        ((AlarmManager) app.getSystemService(AlarmManager.class)).setAlarmClock(new AlarmManager.AlarmClockInfo(alarm.getTimeInMillis(), null),
                PendingIntent.getBroadcast(app, 0, new Intent("alarm"), PendingIntent.FLAG_IMMUTABLE));
        // The change broadcast makes the renderer read the next alarm; 06:30 gives 6 × 30 + 30 ×
        // 0.5 = 195 degrees on the same 12-hour dial.
        r.handleIntent(new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        r.updateClock(time);
        assertEquals(195f, r.alarmAngle, 0.01f);
    }

    @Test
    public void storedColoursAndDateStyleReachTheNextFrame() {
        // With the seconds colour switch set to "1", the stored red reaches the seconds hand,
        // while the stored blue does not reach the minutes hand, which must stay white.
        prefs.putString(PreferenceKeys.SECONDS_ARROW_COLOR, "1");
        prefs.putInt("SecondsArrowColor", Color.RED);
        prefs.putInt("MinutesArrowColor", Color.BLUE);
        LicenseChecker r = LicenseChecker.createInstance(app);
        r.setVisible(true);
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, 100, 100);
        r.onDrawFrame(null);
        assertEquals(Color.RED, r.secondsColor);
        assertEquals(Color.WHITE, r.minutesColor);

        PackRegistry.dateStyle = 3;
        // settingsChanged makes the next frame pick up the new date style; style 3 is two digits,
        // two digits and a four-digit year, separated by dots.
        LicenseChecker.settingsChanged = true;
        r.onDrawFrame(null);
        assertEquals(DateLabel.text(3, new java.util.Date()), r.dateText);
        assertTrue(r.dateText.matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
    }

    @Test
    public void framesFollowTheSecondsModeTheFrameRateAndTheUpdateInterval() {
        LicenseChecker.createInstance(app);
        // The frame delay depends on the seconds mode: 1000 ms for whole seconds, 200 for fifths
        // and 33, about 30 frames a second, for smooth motion. A frame interval of 100 then
        // replaces the 33, and an update interval of 5000 replaces that.
        assertEquals(1000, LicenseChecker.frameDelayMs());
        PackRegistry.setSecondsMode((byte) 1);
        assertEquals(200, LicenseChecker.frameDelayMs());
        PackRegistry.setSecondsMode((byte) 2);
        assertEquals(33, LicenseChecker.frameDelayMs());
        LicenseChecker.frameIntervalMs = 100;
        assertEquals(100, LicenseChecker.frameDelayMs());
        ClockScene.refreshIntervalMs = 5000;
        assertEquals(5000, LicenseChecker.frameDelayMs());
    }

    @Test
    public void valuesStoredAsStringsReadBackAsNumbers() {
        prefs.putString("scale", "0.75");
        prefs.putString("mode", "2");
        prefs.putString("rate", "30.0");
        prefs.putString("on", "true");
        prefs.putString("bad", "x");
        prefs.putInt("color", 0x80FF0010);
        // Strings parse to the type asked for: "30.0" gives 30 as an integer, an unparsable string
        // or a missing key gives the default, and a stored int comes back unchanged.
        assertEquals(0.75f, prefs.getFloat("scale", 1f), 0f);
        assertEquals(2, (int) prefs.getInteger("mode", 0));
        assertEquals(30, (int) prefs.getInteger("rate", 0));
        assertTrue(prefs.getBoolean("on", false));
        assertEquals(7, (int) prefs.getInteger("bad", 7));
        assertEquals(0x80FF0010, (int) prefs.getInteger("color", 0));
        assertEquals(9, (int) prefs.getInteger("missing", 9));
    }

    @Test
    public void packsLoadBuiltInThenThePluginAndFallBackToTheDefaultPack() {
        LicenseChecker.createInstance(app);
        // Creating the renderer loads three built-in packs: the first unlocked, the second locked,
        // and the third with a price as its type.
        assertEquals(3, PackRegistry.packs.size());
        PackEntry first = PackRegistry.packs.get(0);
        assertEquals("default_pack", first.packId);
        assertEquals("Default", first.title);
        assertTrue(first.unlocked);
        assertFalse(PackRegistry.packs.get(1).unlocked);
        assertEquals("$0.99", PackRegistry.packs.get(2).type);
        assertEquals("default_pack_blue", ClockScene.active.getSelectedValue());

        // The plugin with its resources: the same-named resources, here the app's own.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.example.plugin";
        shadowOf(app.getPackageManager()).installPackage(plugin);
        Resources own = app.getResources();
        ShadowPackageManager.resources.put("com.example.plugin", new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String packageName) {
                // Any identifier asked of the plugin's resources is looked up in the app's own
                // package, whatever package the caller names.
                return own.getIdentifier(name, type, app.getPackageName());
            }
        });
        prefs.putString("plugin_package", "com.example.plugin");
        // The pack key holds the package, a colon and the pack id, so this selects the plugin's
        // classic pack; loading then gives six packs, three of them from the plugin.
        prefs.putString(PackRegistry.PACK_KEY, "com.example.plugin:classic_pack");
        PackRegistry.loadPacks(app, prefs);
        assertEquals(6, PackRegistry.packs.size());
        assertEquals("com.example.plugin", PackRegistry.currentPack().packageName);
        assertEquals("classic_pack", PackRegistry.currentPack().packId);

        shadowOf(app.getPackageManager()).deletePackage("com.example.plugin");
        // With the plugin deleted, reloading keeps the three built-in packs and resets the saved
        // index and key to the default pack, whose key has an empty package part.
        PackRegistry.loadPacks(app, prefs);
        assertEquals(3, PackRegistry.packs.size());
        assertEquals(0, PackRegistry.getSavedIndex());
        assertEquals(":default_pack", prefs.getString(PackRegistry.PACK_KEY, ""));
    }
}
