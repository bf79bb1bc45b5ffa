/*
 * Robolectric tests for the background picker. A tap moves the static Background index forward and
 * requests a licence refresh, and the choice is stored so that Background.load reads it back.
 * Stepping past either end wraps between 0 and 3.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppContext;
import unnamed.Background;
import unnamed.LicenseChecker;

@RunWith(RobolectricTestRunner.class)
public class ChooseBackgroundTest {

    @Test
    public void aTapShowsTheNextImageAndTheWallpaperTakesIt() {
        Background.index = 0;
        ChooseBackgroundActivity screen = Robolectric.setupActivity(ChooseBackgroundActivity.class);
        LicenseChecker.refreshRequested = false;
        screen.onSingleTapUp(null);
        assertEquals(1, Background.getCurrentIndex());
        assertTrue(LicenseChecker.refreshRequested);
        // The index is reset first so that load has to restore the tapped value 1 from the stored
        // settings.
        Background.index = 0;
        Background.load(AppContext.prefs());
        assertEquals(1, Background.index);
    }

    @Test
    public void theIndexWrapsAtBothEnds() {
        Background.index = 0;
        ChooseBackgroundActivity screen = Robolectric.setupActivity(ChooseBackgroundActivity.class);
        screen.showPrevious();
        assertEquals(3, Background.getCurrentIndex());
        screen.showNext();
        assertEquals(0, Background.getCurrentIndex());
    }
}
