package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The clock packs and the clock's layout. Built-in packs come from the string array "packs" of
 * the app, one pack a line: "id|type|colour|style style ...", whose title is the string named by
 * the id and whose styles are drawables. The plugin package kept under "plugin_package" brings its
 * own array of the same name, and the plugins folder holds one folder of PNG styles a pack.
 */
public class PackRegistry {
    public static final String PACK_KEY = "SelectedPack";
    public static final List<PackEntry> packs = new ArrayList<>();
    /** The pack screen is open. */
    public static boolean active = false;
    public static int offset = 0;
    public static float scale = 1f, positionX = 0f, positionY = 0f, angle = 0f, alpha = 1f;
    public static boolean effectEnabled = false, dateEnabled = true, extraFlag = false, autoReload = false, altMode = false;
    public static int dateStyle = 0;
    /** 0: the seconds hand ticks once a second, 1: five times, 2 and up: it sweeps. */
    public static byte secondsMode = 0;
    /** The renderer, which loads the art of a scene. */
    public static LicenseChecker renderer;
    /** The clock's place, turn and size, from applyLayout. */
    public static final float[] layout = new float[16];
    /**
     * selectedIndex is the pack on the pack screen, savedIndex the one drawn; either may be out of
     * range, -1 included.
     */
    private static int selectedIndex = 0, savedIndex = 0;

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static int getSavedIndex() {
        return savedIndex;
    }

    /** Makes the pack the one the wallpaper draws, and keeps it in the "Settings" store. */
    public static void saveIndex(int index) {
        // An out-of-range index is kept but nothing is written, since currentPack is then null.
        savedIndex = index;
        PackEntry pack = currentPack();
        if (pack != null) {
            // Kept as "packageName:packId", so a built-in pack "classic" is ":classic", matching
            // the ":default_pack" default.
            AppContext.prefs().putString(PACK_KEY, pack.packageName + ":" + pack.packId);
        }
    }

    public static int getPackCount() {
        return packs.size();
    }

    /** One pack on or back; the pack screen wraps the index around. */
    public static void moveSelection(boolean forward) {
        // Not bounded here; it can reach -1 or the pack count.
        selectedIndex += forward ? 1 : -1;
    }

    public static void setOffset(int value) {
        offset = value;
    }

    /** Locks and unlocks the packs again after a purchase: "full" packs come with the full version. */
    public static void refreshPacks() {
        for (PackEntry pack : packs) {
            // && binds before ||: "free" is always unlocked, "full" only with the full version,
            // priced packs always locked.
            pack.unlocked = pack.type.equals("free") || pack.type.equals("full") && BillingManager.isFullVersion();
        }
    }

    public static PackEntry currentPack() {
        return savedIndex >= 0 && savedIndex < packs.size() ? packs.get(savedIndex) : null;
    }

    public static void rememberPack(PackEntry pack) {
        // -1 when the pack is not in the list.
        selectedIndex = packs.indexOf(pack);
    }

    /** Loads the packs and selects the kept one, or default_pack when it is gone. */
    public static void loadPacks(Context context, PrefsReader prefs) {
        // Indices from before the reload point into the new list until a pack is picked below.
        packs.clear();
        // The empty source gives built-in packs an empty packageName, which setDefaultPack relies
        // on.
        addPacks(context.getResources(), context.getPackageName(), "");
        String plugin = prefs.getString("plugin_package", "");
        if (plugin.length() > 0) {
            try {
                // A plugin that is no longer installed adds no packs; loading goes on.
                addPacks(context.getPackageManager().getResourcesForApplication(plugin), plugin, plugin);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        String folder = prefs.getString(PreferenceKeys.PLUGINS_FOLDER, "");
        // An empty or unknown folder setting lists nothing; entries that are not folders yield no
        // images.
        for (String[] dir : list(context, folder)) {
            List<String[]> images = new ArrayList<>();
            for (String[] file : list(context, dir[1])) {
                // The match is case-sensitive, so "face.PNG" is not taken.
                if (file[0].endsWith(".png")) {
                    images.add(file);
                }
            }
            if (!images.isEmpty()) {
                // The folder name is both id and title; the first image's location becomes
                // packageName, so the kept key follows it.
                PackEntry pack = pack(dir[0], images.get(0)[1], "free", Color.WHITE, dir[0]);
                pack.styles = new String[images.size()];
                pack.styleNames = new String[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    // "hour.png" becomes the style name "hour".
                    pack.styleNames[i] = images.get(i)[0].replaceFirst("\\.png$", "");
                    pack.styles[i] = images.get(i)[1];
                }
                packs.add(pack);
            }
        }
        String kept = prefs.getString(PACK_KEY, ":default_pack");
        for (int i = 0; i < packs.size(); i++) {
            if (kept.equals(packs.get(i).packageName + ":" + packs.get(i).packId)) {
                savedIndex = selectedIndex = i;
                return;
            }
        }
        setDefaultPack("default_pack");
    }

    public static void setDefaultPack(String packId) {
        for (int i = 0; i < packs.size(); i++) {
            // Only built-in packs match, so a plugin pack with the same id is never picked.
            if (packs.get(i).packId.equals(packId) && packs.get(i).packageName.isEmpty()) {
                selectedIndex = i;
                saveIndex(i);
                return;
            }
        }
    }

    public static void reloadPlugins(Context context, PrefsReader prefs) {
        loadPacks(context, prefs);
        // Makes the renderer load the art again for the new list.
        LicenseChecker.reloadRequested = true;
    }

    private static void addPacks(Resources res, String packageName, String source) {
        int id = res.getIdentifier("packs", "array", packageName);
        // id 0 means the package has no "packs" array, so it adds no packs.
        for (String line : id == 0 ? new String[0] : res.getStringArray(id)) {
            // "|" is regex alternation and must be escaped. "default_pack|free|#FFFFFF|face hands"
            // gives styles "face" and "hands"; fewer than four fields or a bad colour throws.
            String[] f = line.split("\\|");
            int title = res.getIdentifier(f[0], "string", packageName);
            // Without a string named by the id, the title is the id.
            PackEntry pack = pack(f[0], source, f[1], Color.parseColor(f[2]), title == 0 ? f[0] : res.getString(title));
            pack.styles = pack.styleNames = f[3].split(" ");
            packs.add(pack);
        }
    }

    private static PackEntry pack(String packId, String packageName, String type, int color, CharSequence title) {
        PackEntry pack = new PackEntry();
        pack.packId = packId;
        pack.packageName = packageName;
        pack.type = type;
        pack.color = color;
        pack.title = title;
        // Priced packs stay locked until bought; "full" packs come with the full version.
        pack.unlocked = type.equals("free");
        return pack;
    }

    /** Names and locations of the entries of a folder: a path, or a document tree or folder URI. */
    private static List<String[]> list(Context context, String folder) {
        List<String[]> found = new ArrayList<>();
        // File.list is null for a missing or unreadable folder; sorting keeps style order the same
        // between loads.
        if (folder.startsWith("/")) {
            String[] names = new File(folder).list();
            Arrays.sort(names == null ? new String[0] : names);
            for (String name : names == null ? new String[0] : names) {
                found.add(new String[]{name, new File(folder, name).getPath()});
            }
        } else if (folder.startsWith("content:")) {
            Uri uri = Uri.parse(folder);
            // A document URI lists that document's children, a tree URI those of the tree's root.
            // The order is the provider's, not sorted.
            String doc = DocumentsContract.isDocumentUri(context, uri) ? DocumentsContract.getDocumentId(uri) : DocumentsContract.getTreeDocumentId(uri);
            try (Cursor c = context.getContentResolver().query(DocumentsContract.buildChildDocumentsUriUsingTree(uri, doc),
                    new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    found.add(new String[]{c.getString(0), DocumentsContract.buildDocumentUriUsingTree(uri, c.getString(1)).toString()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return found;
    }

    /** The date goes back to the pack's colour. */
    public static void resetDateColor() {
        PackEntry pack = currentPack();
        // With no pack selected the date is white.
        DateLabel.color.setArgb(pack == null ? Color.WHITE : pack.color);
    }

    public static void setEffectEnabled(boolean enabled) {
        effectEnabled = enabled;
    }

    public static void setSecondsMode(byte mode) {
        secondsMode = mode;
    }

    public static void setScale(float value) {
        scale = value;
    }

    public static void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public static void setAngle(float value) {
        angle = value;
    }

    public static void setAlpha(float value) {
        alpha = value;
    }

    /** Places the clock: moved by the position, turned clockwise by the angle, sized by the scale. */
    public static void applyLayout() {
        // Built under the array's lock, so a reader holding it never sees a half-built matrix.
        synchronized (layout) {
            android.opengl.Matrix.setIdentityM(layout, 0);
            android.opengl.Matrix.translateM(layout, 0, positionX, positionY, 0f);
            // Positive angles in rotateM turn counter-clockwise, hence the minus. The steps apply
            // in reverse: scale, then turn, then move.
            android.opengl.Matrix.rotateM(layout, 0, -angle, 0f, 0f, 1f);
            android.opengl.Matrix.scaleM(layout, 0, scale, scale, 1f);
        }
        // The matrix changes nothing on screen until the next frame is drawn.
        LicenseChecker.forceRender = true;
    }

    /** Draws the clock again in the other mode. */
    public static void applyAltMode() {
        LicenseChecker.reloadRequested = true;
    }
}
