package unnamed;

import android.content.Context;

/**
 * Stand-in for the job dispatcher library's driver (the library is not served here): the context
 * whose WorkManager runs the jobs.
 */
public class JobDriver {
    final Context context;

    public JobDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
