package unnamed;

import android.os.Bundle;

/**
 * Stand-in for the job dispatcher library's job base (the library is not served here). The
 * dispatcher's WorkManager worker makes the job with its no-argument constructor and calls
 * onStartJob with the request's extras; true means the job did its work.
 */
public abstract class JobService {
    public abstract boolean onStartJob(Bundle extras);
}
