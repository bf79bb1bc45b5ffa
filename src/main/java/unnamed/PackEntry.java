package unnamed;

/**
 * A clock pack: built in (packageName empty), from a plugin package, or from a folder (packageName
 * is a content: URI or a path). type is "free", "full" or a price text. Each style is the name of
 * a drawable of the pack, or for a folder pack the URI or path of its image.
 */
public class PackEntry {
    public String packId;
    public String packageName;
    public String type;
    public CharSequence title;
    /**
     * Worked out from type, and again by PackRegistry.refreshPacks.
     */
    public boolean unlocked;
    /** The pack's colour for the hands and the date. */
    public int color;
    /**
     * Built-in and plugin packs share one array for both; folder packs drop ".png" from the names.
     */
    public CharSequence[] styles, styleNames;
}
