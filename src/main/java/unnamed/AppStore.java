package unnamed;

/**
 * An app store: its name, its app's package, and the prefixes that complete a store link such as
 * "details?id=<app id>" to open in the store's app or on its web site.
 */
public class AppStore {
    /**
     * host() and getStorePageUrl build only on webUrlPrefix; appUrlPrefix is just returned by its
     * getter.
     */
    private final String displayName;
    private final String packageName;
    private final String appUrlPrefix;
    private final String webUrlPrefix;

    public AppStore(String displayName, String packageName, String appUrlPrefix, String webUrlPrefix) {
        this.displayName = displayName;
        this.packageName = packageName;
        this.appUrlPrefix = appUrlPrefix;
        this.webUrlPrefix = webUrlPrefix;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppUrlPrefix() {
        return appUrlPrefix;
    }

    public String getWebUrlPrefix() {
        return webUrlPrefix;
    }

    /** The start of this store's web links to an app, up to the app id that ends them. */
    public String host() {
        // The app id must follow "details?id=" directly, with no separator.
        return webUrlPrefix + "details?id=";
    }

    /** This app's page in the store. */
    public String getStorePageUrl() {
        // The web page; ServerEndpoints.APP_ID completes the link.
        return host() + ServerEndpoints.APP_ID;
    }

    /**
     * Also true when this store is a subclass of type, as isInstance is.
     */
    public boolean isType(Class<? extends AppStore> type) {
        return type.isInstance(this);
    }
}
