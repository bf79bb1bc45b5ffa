package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installed-package check, and the copy of the more-clockfaces page kept in the app's files.
 */
public class CacheUtils {
    /** The page last read from the cache or loaded; writeCache keeps it once it parsed. */
    public static String cachedHtml;

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 asks only whether the package exists; a missing package throws
            // NameNotFoundException.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The text kept under name, or null when none was written. */
    public static String readCache(Context context, String name) {
        // A missing file throws FileNotFoundException, an IOException, so it gives null like any
        // read error.
        try (InputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8, the encoding writeCache uses.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeCache(Context context, String name, String data) {
        // A null page writes nothing, so the cache written earlier stays.
        if (data == null) {
            return;
        }
        // MODE_PRIVATE overwrites whatever the file held before.
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
