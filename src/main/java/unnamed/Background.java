package unnamed;

/**
 * What the wallpaper draws behind the clock: type 1 is a built-in image (assets
 * textures/background/background&lt;index+1&gt;.jpg), 2 the image the user picked, 3 a solid colour.
 * The choice is kept in the "Settings" store; intensity dims the background.
 */
public class Background {
    /**
     * Keys in the "Settings" store; renaming one loses what users saved under it.
     */
    public static final String TYPE_KEY = "BackgroundType", COLOR_KEY = "BackgroundColor", IMAGE_KEY = "BackgroundImage";
    public static final String INDEX_KEY = "BackgroundIndex";
    public static int type = 1;
    public static int index = 0;
    public static int color = 0xFF000000;
    public static String imageUri = "";
    public static float intensity = 1f;
    /** The renderer, which reloads the background on refresh(). */
    public static LicenseChecker renderer;

    /**
     * Saved at once; the renderer shows it only after its next refresh.
     */
    public static void setType(int value) {
        type = value;
        AppContext.prefs().putInt(TYPE_KEY, value);
    }

    public static int getColor() {
        return color;
    }

    public static void setColor(int value) {
        color = value;
        AppContext.prefs().putInt(COLOR_KEY, value);
    }

    public static void setImageUri(String value) {
        imageUri = value;
        AppContext.prefs().putString(IMAGE_KEY, value);
    }

    public static void load(PrefsReader prefs) {
        // Each current value is the default, so a missing key leaves that field unchanged.
        type = prefs.getInteger(TYPE_KEY, type);
        color = prefs.getInteger(COLOR_KEY, color);
        imageUri = prefs.getString(IMAGE_KEY, imageUri);
        index = prefs.getInteger(INDEX_KEY, index);
        intensity = prefs.getFloat(PreferenceKeys.BACKGROUND_INTENSITY, intensity);
    }

    public static int getCurrentIndex() {
        return index;
    }

    /** Steps to the next or the previous built-in image, wrapping around at both ends. */
    public static void switchBackground(boolean forward) {
        // If the folder can't be listed, count stays 1 and index becomes 0.
        int count = 1;
        try {
            // Math.max keeps count at 1 or more, so the modulo below never divides by zero, even
            // for an empty folder.
            count = Math.max(1, AppContext.getContext().getAssets().list("textures/background").length);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        // Going back adds count - 1 instead of subtracting 1, so the sum stays non-negative: with
        // 5 images, 0 goes to 4.
        index = (index + (forward ? 1 : count - 1)) % count;
    }

    /** The renderer loads the background again before its next frame. */
    public static void notifyChanged() {
        LicenseChecker.refreshRequested = true;
    }
}
