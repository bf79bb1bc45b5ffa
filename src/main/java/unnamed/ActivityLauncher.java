package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {
    /**
     * The flags go on a fresh intent; from an activity, the new one stays in the caller's task.
     */
    public static void start(Context context, Class<?> activityClass, int flags) {
        startIntent(context, new Intent(context, activityClass).addFlags(flags), false);
    }

    /**
     * Starts the intent in a new task when asked to or when the context is no activity, which can
     * start an activity only that way. Throws ActivityNotFoundException when nothing handles it.
     */
    public static void startIntent(Context context, Intent intent, boolean newTask) {
        if (newTask || !(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
