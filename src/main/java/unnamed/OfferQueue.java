/*
 * Declares one method, offer, which takes any object and returns a boolean.
 */
package unnamed;

public interface OfferQueue {
    boolean offer(Object o);
}
