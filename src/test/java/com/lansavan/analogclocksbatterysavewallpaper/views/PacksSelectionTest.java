/*
 * Robolectric tests of the pack chooser screen, driven through its buttons and arrow keys while
 * reading the title and price views after each step. PackRegistry's statics and the saved pack
 * preference show what was chosen or unlocked. Choosing an unlocked pack ends the screen, while a
 * locked one leaves it open. A saved plugin pack whose package is not installed makes the screen
 * show a toast and go back to the first pack.
 */
package com.lansavan.analogclocksbatterysavewallpaper.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaper.Gles2Device;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppContext;
import unnamed.BillingManager;
import unnamed.LicenseChecker;
import unnamed.PackEntry;
import unnamed.PackRegistry;

@RunWith(RobolectricTestRunner.class)
public class PacksSelectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A device with GL ES 2, whose wallpaper renderer is up as when the settings open the packs. */
    @Before
    public void wallpaperRuns() {
        Gles2Device.install(app);
        // Creating the renderer loads the packs into PackRegistry (three built-in ones, as
        // ClockRulesTest shows), so the screen has packs to browse.
        LicenseChecker.createInstance(app);
    }

    private static String title(PacksSelectionActivity screen) {
        // Both helpers cast the found view to TextView and read its current text, so they see the
        // screen's state right after a click.
        return ((TextView) screen.findViewById(R.id.packTitleTextView)).getText().toString();
    }

    private static String price(PacksSelectionActivity screen) {
        return ((TextView) screen.findViewById(R.id.priceTextView)).getText().toString();
    }

    @Test
    public void choosesAnUnlockedPackAndOffersTheLockedOne() {
        // setup() runs create, start and resume; the controller is kept so the test can run the
        // rest of the lifecycle later.
        ActivityController<PacksSelectionActivity> controller = Robolectric.buildActivity(PacksSelectionActivity.class).setup();
        PacksSelectionActivity screen = controller.get();
        assertEquals("Default", title(screen));
        // An unlocked pack shows the bought word in place of a price, and the full-version button
        // is hidden.
        assertEquals(app.getString(R.string.bought_word), price(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.fullVersionImageButton).getVisibility());
        screen.findViewById(R.id.nextImageButton).performClick();
        assertEquals("Classic", title(screen));
        assertEquals(app.getString(R.string.upgrade), price(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fullVersionImageButton).getVisibility());
        // Locked: choosing it asks the store, which answers unpaid, so the screen stays.
        screen.findViewById(R.id.chooseImageButton).performClick();
        assertFalse(screen.isFinishing());
        assertFalse(PackRegistry.packs.get(1).unlocked);
        screen.findViewById(R.id.prevImageButton).performClick();
        screen.findViewById(R.id.chooseImageButton).performClick();
        assertTrue(screen.isFinishing());
        // The saved index and key are read only after pause, stop and destroy; they must name the
        // Default pack, index 0, with an empty package part before the colon.
        controller.pause().stop().destroy();
        assertEquals(0, PackRegistry.getSavedIndex());
        assertEquals(":default_pack", AppContext.prefs().getString(PackRegistry.PACK_KEY, ""));
    }

    @Test
    public void browsingWrapsAroundAndTheFullVersionUnlocksFullPacks() {
        PacksSelectionActivity screen = Robolectric.setupActivity(PacksSelectionActivity.class);
        // Previous from the first pack wraps to the last, the priced pack, whose price text
        // matches the type ClockRulesTest finds for it.
        screen.findViewById(R.id.prevImageButton).performClick();
        assertEquals("Premium", title(screen));
        assertEquals("$0.99", price(screen));
        // The right arrow key moves forward like the next button, and from the last pack it wraps
        // to the first.
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("Default", title(screen));
        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("Classic", title(screen));
        // With the full version, the purchase flow ends with the "full" pack unlocked on screen.
        BillingManager.setFullVersion(true);
        screen.findViewById(R.id.chooseImageButton).performClick();
        // The flag is cleared right after the click, and the assertions below show the unlock
        // outlives it.
        BillingManager.setFullVersion(false);
        assertTrue(PackRegistry.packs.get(1).unlocked);
        assertEquals(app.getString(R.string.bought_word), price(screen));
    }

    @Test
    public void aPluginWithoutResourcesFallsBackToTheDefaultPack() {
        // A plugin entry whose package is not installed, made current both as the saved and as the
        // selected index.
        PackEntry plugin = new PackEntry();
        plugin.packId = "gone_pack";
        plugin.packageName = "com.example.gone";
        plugin.type = "free";
        PackRegistry.packs.add(plugin);
        PackRegistry.saveIndex(PackRegistry.packs.size() - 1);
        PackRegistry.setSelectedIndex(PackRegistry.packs.size() - 1);
        PacksSelectionActivity screen = Robolectric.setupActivity(PacksSelectionActivity.class);
        // The toast is posted to the main looper, so the looper is run before the toast text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.plugin_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Default", title(screen));
        assertEquals(0, PackRegistry.getSavedIndex());
    }
}
