package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps that run one after another on the main thread, each after its own delay counted from the
 * end of the step before. stop cancels the steps still to come.
 */
public class TaskSequence {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Step> steps = new ArrayList<>();
    private int next;

    public abstract static class Step {
        /**
         * Milliseconds counted from the end of the step before; for the first step, counted from
         * start.
         */
        final int delayMs;

        public Step(int delayMs) {
            this.delayMs = delayMs;
        }

        public abstract void run(TaskSequence sequence);
    }

    private final Runnable runNext = new Runnable() {
        @Override
        public void run() {
            // next moves on before the step runs, so a step that calls stop leaves nothing for the
            // schedule() below to post.
            steps.get(next++).run(TaskSequence.this);
            schedule();
        }
    };

    public void add(Step step) {
        steps.add(step);
    }

    public void start() {
        next = 0;
        // Drops any post still pending, so restarting never runs two chains at once.
        handler.removeCallbacks(runNext);
        schedule();
    }

    public void stop() {
        handler.removeCallbacks(runNext);
        // Moving next to the end also stops a step that is running now from scheduling the one
        // after it.
        next = steps.size();
    }

    private void schedule() {
        // An empty sequence, or one past its last step, posts nothing.
        if (next < steps.size())
            handler.postDelayed(runNext, steps.get(next).delayMs);
    }
}
