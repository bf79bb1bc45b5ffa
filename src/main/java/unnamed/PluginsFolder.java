package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

/**
 * The folder of clock packs: chosen with the system's document-tree picker and kept under
 * PreferenceKeys.PLUGINS_FOLDER, where PackRegistry looks for packs.
 */
public class PluginsFolder {
    /**
     * handleResult knows the picker's result only by this code, so no other request of the
     * activity may use it.
     */
    static final int REQUEST_CODE = 121;

    public static void choose(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_CODE);
    }

    /** Keeps the chosen folder and returns true when the result is the folder picker's. */
    public static boolean handleResult(Context context, int requestCode, int resultCode, Intent data) {
        // A cancelled pick returns false and keeps the former folder.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return false;
        Uri uri = data.getData();
        try {
            // The packs are read later by the wallpaper, so the grant must outlive this screen.
            context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            // The folder is kept even without a lasting grant; later listing may then fail and
            // find no packs.
            e.printStackTrace();
        }
        // The tree URI is kept as is; PackRegistry.list resolves its root document.
        AppContext.prefs().putString(PreferenceKeys.PLUGINS_FOLDER, uri.toString());
        return true;
    }

    public static CharSequence getSummary(Context context) {
        String folder = AppContext.prefs().getString(PreferenceKeys.PLUGINS_FOLDER, "");
        // Decoded only for display, so "%2F" shows as "/".
        return folder.isEmpty() ? context.getString(R.string.plugins_folder_none) : Uri.decode(folder);
    }
}
