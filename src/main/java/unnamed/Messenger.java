/*
 * Each show call posts a Runnable to a handler bound to the main looper, and the toast is built
 * and shown when that looper runs it, not on the caller's thread.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the app's short messages as toasts, from any thread.
 */
public class Messenger {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Messenger(Context context) {
        this.context = context;
    }

    public void show(final String text, final boolean longDuration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
