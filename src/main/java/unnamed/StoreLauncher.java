package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * The app's store helper: store page, links, rating and sharing, each logged as a user action.
 */
public class StoreLauncher extends PurchaseManager {
    public StoreLauncher(Messenger messenger, PrefsReader prefs) {
        super(messenger, prefs);
    }

    private static void log(String action, String item) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.PARAM_ACTION, action);
        bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, item);
        AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_ACTION, bundle);
    }

    @Override
    public void onUrlOpened(String url) {
        log("Open link", url);
    }

    @Override
    public void onStoreOpened(String url) {
        log("Open store page", url);
    }

    @Override
    public void onAppRated(Context context) {
        log("Rate", getRatingLabel());
    }

    @Override
    public void onShared(Context context, String subject, String message) {
        log("Share", subject);
    }
}
