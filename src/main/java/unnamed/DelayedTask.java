/*
 * Runs a subclass's run() after a delay on the main looper of the host's context and tracks
 * whether a post is pending. All instances share one lazily created static handler. schedule
 * always cancels first, so each task has at most one pending post; isScheduled reports whether
 * scheduledTime is nonzero, which schedule sets and cancel or resetScheduledTime clear.
 */
package unnamed;

import android.os.Handler;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzcp;

public abstract class DelayedTask {
    public final MeasurementHost measurementHost;
    public final Runnable runnable;
    public volatile long scheduledTime;
    public static volatile Handler handler;

    public DelayedTask(MeasurementHost host) {
        Preconditions.checkNotNull(host);
        this.measurementHost = host;
         this.runnable = new DelayedRunnable(this, measurementHost);
    }

    // Clears the scheduled time; the time argument is not used.
    public static void resetScheduledTime(DelayedTask task, long time) {
        task.scheduledTime = 0L;
    }

    public final Handler getHandler() {
        if (DelayedTask.handler != null) {
            return DelayedTask.handler;
        }
        // Double-checked locking: the volatile read above skips the lock once the handler exists,
        // and the second check under the class lock stops two threads from each creating one.
        synchronized (DelayedTask.class) {
            if (DelayedTask.handler == null) {
                DelayedTask.handler = new zzcp(this.measurementHost.getContext().getMainLooper());
            }
            return DelayedTask.handler;
        }
    }

    public abstract void run();

    public final void cancel() {
        this.scheduledTime = 0L;
        this.getHandler().removeCallbacks(this.runnable);
    }

    public final void schedule(long j) {
        this.cancel();
        // A negative delay leaves the task cancelled, with nothing posted.
        if (j >= 0L) {
            this.scheduledTime = this.measurementHost.getClock().currentTimeMillis();
            if (!this.getHandler().postDelayed(this.runnable, j)) {
                this.measurementHost.getLog().logChannel().log("Failed to schedule delayed post. time", j);
            }
        }
    }

    public final boolean isScheduled() {
        return this.scheduledTime != 0L;
    }
}
