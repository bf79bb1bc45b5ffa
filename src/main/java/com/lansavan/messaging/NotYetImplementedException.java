package com.lansavan.messaging;

/**
 * Thrown by the base MessagingImpl until an adapter is installed.
 */
public class NotYetImplementedException extends RuntimeException {
   /**
    * Unchecked, so the methods that throw it need no throws clause.
    */
   public NotYetImplementedException (String message) {
      super(message);
   }
}
