/*
 * A Clock backed by System.currentTimeMillis; getInstance creates the shared instance on its first
 * call and reuses it afterwards.
 */
package unnamed;

public class SystemClock2 implements Clock {
   public static SystemClock2 instance;

   @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static SystemClock2 getInstance() {
        if(instance == null) {
            instance = new SystemClock2();
        }
        return instance;
    }
}
