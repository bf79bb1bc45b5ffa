package unnamed;

import java.util.Arrays;

/**
 * The styles of the selected pack (names and values for the pack style list), the selected style
 * and its art layers, and how often the clock is brought up to date.
 */
public class ClockScene {
    /**
     * The one scene the renderer loads; Preview draws with its layers too.
     */
    public static final ClockScene active = new ClockScene();
    public static final Preview preview = new Preview();
    /** The update interval; 0 leaves the pace to the frame rate and the seconds mode. */
    public static int refreshIntervalMs = 0;

    /**
     * Empty until a pack is loaded; entries and values match index for index.
     */
    public CharSequence[] entries = {}, values = {};
    public String selected = "";
    public final Layers layers = new Layers();

    public CharSequence[] getEntries() {
        return entries;
    }

    public CharSequence[] getEntryValues() {
        return values;
    }

    public String getSelectedValue() {
        return selected;
    }

    /**
     * Kept as given, even a style the pack lacks; the art loads again on the next frame.
     */
    public void select(String value) {
        selected = value;
        layers.rebuild();
    }

    /** Takes the styles of a pack; a selection the pack does not have falls back to its first style. */
    public void setStyles(CharSequence[] names, CharSequence[] styles) {
        entries = names;
        values = styles;
        // An empty style list keeps the old selection. With styles {"a", "b"} and "c" selected,
        // "a" is selected.
        if (styles.length > 0 && !Arrays.asList(styles).contains(selected)) {
            selected = styles[0].toString();
        }
    }

    public Layers getLayers() {
        return layers;
    }

    public String getState() {
        return selected;
    }

    /** The art of the selected style, drawn by the renderer. */
    public static class Layers {
        /** Loads the art again on the next frame. */
        public void rebuild() {
            LicenseChecker.reloadRequested = true;
        }

        /** Shows the style in a preview that draws only when asked. */
        public void update(String style) {
            LicenseChecker.forceRender = true;
        }
    }

    /** The preview of the pack screen, which shares the renderer and so the active scene. */
    public static class Preview {
        /**
         * The same object as active.layers, so rebuilding either reloads the art of the one
         * renderer.
         */
        public final Layers target = active.layers;
    }
}
