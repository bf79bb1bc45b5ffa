package unnamed;

/**
 * The minutes hand's colour; without a custom colour the hand takes the pack's colour.
 */
public class MinutesArrow {
    public static final ColorValue color = new ColorValue(0f, 0f, 0f, 0f);
    /**
     * Static, so every reader shares one choice and one colour.
     */
    public static boolean customColor = false;
}
