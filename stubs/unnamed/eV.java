package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Firebase app (the SDK is not served here): q makes the default app from its
 * options; the messaging stand-in needs it before it hands out its instance.
 */
public final class eV {
    private static eV defaultApp;
    public final Context context;
    public final MV options;

    private eV(Context context, MV options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized eV q(Context context, MV options) {
        defaultApp = new eV(context.getApplicationContext(), options);
        Log.i("FirebaseApp", "Default app initialised for project " + options.projectId);
        return defaultApp;
    }

    public static synchronized eV getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return defaultApp;
    }
}
