package unnamed;

/**
 * The store the app opens its links in, and the forms of its links that push messages carry.
 */
public final class ServerEndpoints {
    static final String APP_ID = "com.example.analogclocksbatterysavewallpaperlite";
    private static final AppStore PRIMARY = new AppStore("Google Play", "com.android.vending",
            "market://", "https://play.google.com/store/apps/");
    private static final AppStore SECONDARY = new WebStore("Google Play", "http://play.google.com/store/apps/");
    private static final AppStore FALLBACK = new WebStore("Google Play", "market://");

    private ServerEndpoints() {
    }

    public static AppStore primary() {
        return PRIMARY;
    }

    public static AppStore secondary() {
        return SECONDARY;
    }

    public static AppStore fallback() {
        return FALLBACK;
    }

    /**
     * Always the primary store; secondary and fallback are only reached through their own getters.
     */
    public static AppStore getCurrentStore() {
        return PRIMARY;
    }
}
