/*
 * A shared task whose call returns null and whose handle passes each event to TaskEvents.forward.
 */
package unnamed;

public final class NoOpTask extends CallableTask implements EventHandler {
   public static final CallableTask INSTANCE = new NoOpTask();

   @Override
   public void handle(TaskEvent event) {
      TaskEvents.forward(event);
   }

   @Override
   public Object call() {
      return null;
   }
}
