package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The app's services, set up once by the Application.
 */
public class AppContext {
    /**
     * Only connectionType needs an instance; everything else is static.
     */
    private static final AppContext INSTANCE = new AppContext();
    private static Context context;
    private static PrefsReader prefs;
    private static Messenger messenger;
    private static PurchaseManager store;
    /** Purchases go through the billing store (BillingManager), not the store's product page. */
    public static boolean billingEnabled = true;

    /**
     * Must run before any getter, which return null until then. prefs and messenger are made first
     * because the store is built from them.
     */
    public static void init(Context appContext) {
        context = appContext;
        prefs = new PrefsReader(appContext);
        messenger = new Messenger(appContext);
        store = new StoreLauncher(messenger, prefs);
    }

    public static Context getContext() {
        return context;
    }

    /** The "Settings" store. */
    public static PrefsReader prefs() {
        return prefs;
    }

    /** The store of the packs' settings: the "Settings" store. */
    public static PrefsReader getPackPreferences() {
        return prefs;
    }

    /**
     * A new PluginChecker on every call; none is kept.
     */
    public static PluginChecker getPluginLauncher() {
        return new PluginChecker();
    }

    public static Messenger getMessenger() {
        return messenger;
    }

    /** The store helper: store page, links, rating prompt and sharing. */
    public static PurchaseManager store() {
        return store;
    }

    public static AppContext instance() {
        return INSTANCE;
    }

    /**
     * Uses the context set by init.
     */
    public static FirebaseAnalytics getAnalytics() {
        return FirebaseAnalytics.getInstance(context);
    }

    /** The active network: 1 Wi-Fi, 2 mobile, 3 another kind, 4 none. */
    public int connectionType(Context context) {
        // Uses the context passed in, not the one set by init.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) return 4;
        int type = network.getType();
        // Any other connected type, Ethernet for instance, gives 3.
        return type == ConnectivityManager.TYPE_WIFI ? 1 : type == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }
}
