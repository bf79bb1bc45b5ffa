/*
 * Only constant strings, no logic. Each value is the key a setting is saved under, so changing one
 * leaves earlier saved values unread. Not every stored key is here: PackRegistry keeps the chosen
 * pack under its own "SelectedPack" and reads "plugin_package" as a literal.
 */
package unnamed;

/**
 * Keys of the settings in R.xml.settings and in the "Settings" store. The picked colours are kept
 * apart under the literal keys "DateColor" and "*ArrowColor", so these keys must differ from them.
 */
public class PreferenceKeys {
    public static final String BACKGROUND_TYPE = "background_type";
    public static final String BACKGROUND_INTENSITY = "background_intensity";
    public static final String FRAME_RATE = "frame_rate";
    public static final String UPDATE_INTERVAL = "update_interval";
    public static final String SECONDS_MODE = "seconds_mode";
    public static final String LOW_POWER = "low_power";
    public static final String DATE_ENABLED = "date_enabled";
    public static final String DATE_STYLE = "date_style";
    /**
     * Differs from the literal "DateColor" only in case and the underscore; preference keys are
     * compared as exact strings, so the two stay separate entries.
     */
    public static final String DATE_COLOR = "date_color";
    /**
     * These four arrow keys are lower snake case, so none can match a "*ArrowColor" key, which
     * ends in that capitalised suffix.
     */
    public static final String SECONDS_ARROW_COLOR = "seconds_arrow_color";
    public static final String MINUTES_ARROW_COLOR = "minutes_arrow_color";
    public static final String HOURS_ARROW_COLOR = "hours_arrow_color";
    public static final String ALARM_ARROW_COLOR = "alarm_arrow_color";
    public static final String EFFECT = "effect";
    public static final String AMBIENT = "ambient";
    public static final String CLOCK_SCALE = "clock_scale";
    public static final String CLOCK_POSITION_X = "clock_position_x";
    public static final String CLOCK_POSITION_Y = "clock_position_y";
    public static final String CLOCK_ANGLE = "clock_angle";
    public static final String CLOCK_ALPHA = "clock_alpha";
    public static final String PACK_STYLE = "pack_style";
    public static final String EXTRA_FLAG = "extra_flag";
    public static final String AUTO_RELOAD = "auto_reload";
    public static final String ALT_MODE = "alt_mode";
    public static final String DETAILED_RENDERING = "detailed_rendering";
    public static final String DOUBLE_TAP = "double_tap";
    public static final String LOCK_SCREEN = "lock_screen";
    public static final String CLOCKFACE_SELECTION = "clockface_selection";
    public static final String MORE_CLOCKFACES = "more_clockfaces";
    public static final String PLUGINS_DEVELOPERS = "plugins_developers";
    /**
     * Holds the picker's content: tree URI as a string; PackRegistry also accepts a path starting
     * with "/", and an empty or other value yields no folder packs.
     */
    public static final String PLUGINS_FOLDER = "plugins_folder";
    public static final String LANGUAGE = "language";
    public static final String HELP = "help";
    public static final String RATE = "rate";
    public static final String SHARE = "share";
    public static final String PRIVACY_POLICY = "privacy_policy";
    public static final String STORE_PAGE = "store_page";
    public static final String FULL_VERSION_FEATURE = "full_version_feature";
    /** The value of com.lansavan.ads.core.R.string.com_lansavan_ads_prefRewardedFullVersion. */
    public static final String EXTRA_FEATURE = "rewarded_full_version";
}
