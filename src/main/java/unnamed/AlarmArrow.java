package unnamed;

/**
 * The alarm hand's colour, opaque yellow unless the user picked another.
 */
public class AlarmArrow {
    /**
     * Read only while customColor is set; otherwise the renderer draws the alarm hand in
     * Color.YELLOW.
     */
    public static final ColorValue color = new ColorValue(1f, 1f, 0f, 1f);
    public static boolean customColor = false;
}
