package com.lansavan.messaging.gplay;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lansavan.messaging.MessagingImpl;

import unnamed.MV;
import unnamed.eV;

/**
 * Firebase-backed adapter, loaded by name through reflection from Messaging.loadAdapter.
 */
public class GPlayMessagingImpl extends MessagingImpl {

   private FirebaseMessaging firebaseMessaging;

   @Override
   public MessagingImpl getInstance (Context context) {
      // Must run before subscribeToTopic or unsubscribeFromTopic, which otherwise use a null
      // field.
      firebaseMessaging = FirebaseMessaging.getInstance();
      return this;
   }

   @Override
   public String getName() {
      return "google-play";
   }

   @Override
   public void initialize (Context context, String projectId, String applicationId, String apiKey, String storageBucket, String appId) {
      MV options = new MV.b()
           .e(projectId)
           .c(applicationId)
           .b(apiKey)
           .d(storageBucket)
           .f(appId)
           .a();

      // Called with the option values passed to Messaging.initialize, in the order they are
      // supplied.
      eV.q(context, options);
   }

   @Override
   public void subscribeToTopic (@NonNull String topic) {
      firebaseMessaging.subscribeToTopic(topic);
   }

   @Override
   public void unsubscribeFromTopic (@NonNull String topic) {
      firebaseMessaging.unsubscribeFromTopic(topic);
   }

}
