package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Clock-pack plugins: other apps that bring packs. Tells whether one is installed and opens it.
 */
public class PluginChecker {
    public static boolean isPluginInstalled(Context context, String packageName) {
        return CacheUtils.isPackageInstalled(packageName, context.getPackageManager());
    }

    /** Starts the plugin's own launch activity, when it has one. */
    public void openPlugin(Context context, String packageName) {
        // Null when the package is not installed or has no launch activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is needed because context need not be an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
