package unnamed;

import android.content.Context;

/**
 * The app's services, set up once by the Application.
 */
public class AppContext {
    private static Context context;
    private static PrefsReader prefs;

    public static void init(Context appContext) {
        context = appContext;
        prefs = new PrefsReader(appContext);
    }

    public static Context getContext() {
        return context;
    }

    /** The "Settings" store. */
    public static PrefsReader prefs() {
        return prefs;
    }
}
