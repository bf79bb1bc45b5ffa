/*
 * An abstract AtomicLong that is also an OfferQueue; its final offer always throws
 * UnsupportedOperationException, so no subclass can accept offers.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public abstract class OfferlessAtomicLong extends AtomicLong implements OfferQueue {
  private static final long serialVersionUID = -6671519529404341862L;

  @Override
  public final boolean offer(Object o) {
    throw new UnsupportedOperationException("Should not be called!");
  }
}
