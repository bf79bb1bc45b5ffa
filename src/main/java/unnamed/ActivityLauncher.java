package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Starts activities from any context.
 */
public class ActivityLauncher {
    public static void start(Context context, Class<?> activity, int flags) {
        Intent intent = new Intent(context, activity);
        intent.addFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Starts the intent; with newTask it also gets FLAG_ACTIVITY_NEW_TASK. ActivityNotFoundException
     * reaches the caller, which decides on a fallback.
     */
    public static void startIntent(Context context, Intent intent, boolean newTask) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
