package unnamed;

import android.content.Context;

/**
 * Stand-in for the outside remote content loader behind NotificationHelper.requestLink (that
 * code is not here, and nothing calls requestLink): there is nothing to load, so load() reports
 * onCancel.
 */
public class RemoteContentLoader {
    public interface Listener {
        void onResult(RemoteContentLoader loader, int value);

        void onCancel(RemoteContentLoader loader);
    }

    private final Listener listener;

    public RemoteContentLoader(Context context, int appId, boolean allowFullUrl, Listener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onCancel(this);
    }
}
