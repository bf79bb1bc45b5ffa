package unnamed;

/**
 * A clockface plugin listed on the more-clockfaces page: its package, title, description and the
 * URL of its cover image ("" when the page gives none).
 */
public class ClockfaceItem {
    public String packageName;
    public String title;
    public String description;
    /**
     * Must not be null: the adapter calls isEmpty on it.
     */
    public String imageUrl;
}
