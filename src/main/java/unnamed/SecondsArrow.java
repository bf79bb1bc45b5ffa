package unnamed;

/**
 * The seconds hand's colour; without a custom colour the hand takes the pack's colour.
 */
public class SecondsArrow {
    public static final ColorValue color = new ColorValue(0f, 0f, 0f, 0f);
    /**
     * False at start, so the pack's colour applies.
     */
    public static boolean customColor = false;
}
