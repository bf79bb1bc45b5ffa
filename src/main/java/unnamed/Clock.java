/*
 * A source of the current time in milliseconds, exposed through one method.
 */
package unnamed;

public interface Clock {
    long currentTimeMillis();
}
