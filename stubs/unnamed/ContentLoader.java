package unnamed;

import android.content.Context;

/**
 * Stand-in for the outside local content loader behind NotificationHelper.requestLink (that
 * code is not here, and nothing calls requestLink): there is nothing to load, so load() reports
 * onCancel.
 */
public class ContentLoader {
    public interface Listener {
        void onResult(ContentLoader loader, int value);

        void onCancel(ContentLoader loader);
    }

    private final Listener listener;

    public ContentLoader(Context context, int appId, boolean allowFullUrl, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onCancel(this);
    }
}
