/*
 * Google Play adapter that sets up the default Firebase app from explicit option values and sends
 * topic subscription changes to FirebaseMessaging. The client must be fetched by getInstance
 * before the subscribe calls run.
 */
package com.lansavan.messaging.gplay;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lansavan.messaging.MessagingImpl;

public class GPlayMessagingImpl extends MessagingImpl {

   private FirebaseMessaging firebaseMessaging;

   @Override
   public MessagingImpl getInstance (Context context) {
      // Caches the client that both subscription methods use; they depend on this having run
      // first, which Topics.subscribe does.
      firebaseMessaging = FirebaseMessaging.getInstance();
      return this;
   }

   @Override
   public String getName() {
      return "google-play";
   }

   @Override
   public void initialize (Context context, String projectId, String applicationId, String apiKey, String storageBucket, String appId) {
      FirebaseOptions options = new FirebaseOptions.Builder()
           .setProjectId(projectId)
           .setApplicationId(applicationId)
           .setApiKey(apiKey)
           .setStorageBucket(storageBucket)
           .setAppId(appId)
           .build();

      // This sets up the default Firebase app that FirebaseMessaging.getInstance relies on, so
      // initialize should run before getInstance.
      FirebaseApp.initializeApp(context, options);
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
