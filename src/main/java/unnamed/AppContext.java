package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's services, set up once by the Application.
 */
public class AppContext {
    private static final AppContext INSTANCE = new AppContext();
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

    public static AppContext instance() {
        return INSTANCE;
    }

    public static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(context);
    }

    /** The active network: 1 Wi-Fi, 2 mobile, 3 another kind, 4 none. */
    public int connectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return 4;
        int type = network.getType();
        return type == ConnectivityManager.TYPE_WIFI ? 1 : type == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }
}
