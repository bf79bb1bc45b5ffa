package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date under the clock: its colour, used instead of the pack's when customColor is set, and
 * its text in the style PackRegistry.dateStyle picks.
 */
public class DateLabel {
    /**
     * SimpleDateFormat patterns, in the order dateStyle indexes them.
     */
    public static final String[] STYLES = {"EEE d", "d MMMM", "EEEE, d MMMM", "dd.MM.yyyy"};
    public static final ColorValue color = new ColorValue(1f, 1f, 1f, 1f);
    public static boolean customColor = false;
    public static float alpha = 1f;

    public static String text(int style, Date date) {
        // floorMod maps any style into range: 5 gives "d MMMM", -1 gives "dd.MM.yyyy".
        return new SimpleDateFormat(STYLES[Math.floorMod(style, STYLES.length)], Locale.getDefault()).format(date);
    }

    /** Draws the label again on the next frame. */
    public static void refresh() {
        LicenseChecker.refreshRequested = true;
    }
}
