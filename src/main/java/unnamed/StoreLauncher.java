/*
 * Extends PurchaseManager with store, link, rating and sharing handlers that only write an info
 * line to the log under the StoreLauncher tag; the rating line takes its label from getRatingLabel
 * in the base class.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * The app's store helper: store page, links, rating and sharing, each written to the log.
 */
public class StoreLauncher extends PurchaseManager {
    private static final String TAG = "StoreLauncher";

    /**
     * Passes the messenger and the preferences reader straight to PurchaseManager, since this
     * class keeps no state of its own.
     */
    public StoreLauncher(Messenger messenger, PrefsReader prefs) {
        super(messenger, prefs);
    }

    @Override
    public void onUrlOpened(String url) {
        Log.i(TAG, "link opened: " + url);
    }

    @Override
    public void onStoreOpened(String url) {
        Log.i(TAG, "store page opened: " + url);
    }

    @Override
    public void onAppRated(Context context) {
        Log.i(TAG, "rated: " + getRatingLabel());
    }

    @Override
    public void onShared(Context context, String subject, String message) {
        Log.i(TAG, "shared: " + subject);
    }
}
