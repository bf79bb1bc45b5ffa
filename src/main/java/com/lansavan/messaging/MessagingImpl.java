/*
 * Base adapter that push providers subclass. Its provider calls throw NotYetImplementedException,
 * initialize(Context) does nothing, and getName returns a fixed base name that
 * Messaging.loadAdapter uses to spot subclasses that did not override it.
 */
package com.lansavan.messaging;

import android.content.Context;

import androidx.annotation.NonNull;

public class MessagingImpl {

   protected static final String BASE_NAME = "base";

   /**
    * Subclasses bind their provider client here and return themselves; Topics.subscribe calls this
    * before any subscription.
    */
   public MessagingImpl getInstance (Context context) throws NotYetImplementedException {
      throwExceptionNotImplemented();
      return this;
   }

   public String getName () {
      return BASE_NAME;
   }

   public void initialize (Context context) {
   }

   public void initialize (Context context, String projectId, String applicationId, String apiKey, String storageBucket, String appId) throws NotYetImplementedException {
      throwExceptionNotImplemented();
   }

   public void subscribeToTopic (@NonNull String topic) throws NotYetImplementedException {
      throwExceptionNotImplemented();
   }

   public void unsubscribeFromTopic (@NonNull String topic) throws NotYetImplementedException {
      throwExceptionNotImplemented();
   }

   private void throwExceptionNotImplemented() {
      throw new NotYetImplementedException("MessagingImpl is not yet implemented");
   }
}
