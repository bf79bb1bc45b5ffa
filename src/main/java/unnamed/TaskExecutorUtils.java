package unnamed;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Helpers that run work on the executor's SERIAL task executor.
 */
public abstract class TaskExecutorUtils {
  /**
   * Coroutines on this dispatcher run one at a time, in the order dispatched, on the serial
   * executor.
   */
  public static CoroutineDispatcher asCoroutineDispatcher(TaskExecutor te) {
    return ExecutorDispatchers.asDispatcher(te.getSerialTaskExecutor());
  }

  public static void executeSerially(TaskExecutor te, Runnable runnable) {
    // Queued behind any work already on the serial executor.
    te.getSerialTaskExecutor().execute(runnable);
  }
}
