package unnamed;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

/**
 * In-app billing: the full version counts only once the store confirms its purchase.
 */
public class BillingManager {
    /**
     * Not final; launchPurchase compares the sku with its value at the time of the call.
     */
    public static String fullVersionSku = "full_version";

    private static BillingManager instance;
    /**
     * Set only by attach, launchPurchase and setFullVersion; false until one of them sets it.
     */
    private static boolean fullVersion;
    private final BillingClient client = new BillingClient();

    /**
     * Created on the first call.
     */
    public static BillingManager getInstance() {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }

    public static boolean isFullVersion() {
        return fullVersion;
    }

    /** The store confirms that the full version was bought. */
    public static boolean isFullVersionOwned() {
        // Asks the client on every call, unlike isFullVersion, which returns the kept flag.
        return getInstance().client.isPurchased(fullVersionSku);
    }

    /** Drops the full version (the settings screen does so when the licence check fails). */
    public static void setFullVersion(boolean full) {
        fullVersion = full;
    }

    /**
     * Binds the store to the activity; a full version bought before is restored here.
     */
    public void attach(Activity activity) {
        // Can only set the flag; a missing purchase never clears it.
        if (client.isPurchased(fullVersionSku))
            fullVersion = true;
    }

    public void launchPurchase(Activity activity, String sku) {
        // Only a successful flow for the full-version sku sets the flag; other products leave it
        // as it is.
        if (client.launchBillingFlow(activity, sku) == BillingClient.OK && fullVersionSku.equals(sku))
            fullVersion = true;
    }
}
