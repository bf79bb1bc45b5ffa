// Stand-in for Google Play Billing (the store behind unnamed.BillingManager): the store is not reached
// here, so every purchase answers unpaid. Only a test's own call to setPurchased makes one succeed.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private static final Set<String> purchased = new HashSet<>();

    /** For tests only: the store answers that the sku has been bought. */
    public static void setPurchased(String sku) {
        purchased.add(sku);
    }

    public boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    public int launchBillingFlow(Activity activity, String sku) {
        // Immediate; Play Billing reports purchases via a listener.
        return purchased.contains(sku) ? OK : USER_CANCELED;
    }
}
