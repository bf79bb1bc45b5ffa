/*
 * Gives each thread its own Boolean flag, starting as FALSE until set.
 */
package unnamed;

public final class BooleanThreadLocal extends ThreadLocal<Boolean> {

    @Override
    public final Boolean initialValue() {
        return Boolean.FALSE;
    }
}
