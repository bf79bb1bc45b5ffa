/*
 * Receives Firebase Cloud Messaging events and passes them to Messaging. Every push intent is
 * turned into a data message, whose sender and message entry are queued to MyWorker through
 * WorkManager instead of being handled in the service. New registration tokens go straight to the
 * TokenListener set on Messaging.
 */
package com.lansavan.messaging.gplay;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lansavan.messaging.Messaging;
import com.lansavan.messaging.MyWorker;
import com.lansavan.messaging.TokenListener;

import java.util.Map;

public class FCMListenerService extends FirebaseMessagingService {

   private static final String TAG = "FCMListenerService";
   private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

   /**
    * Rebuilds a RemoteMessage from every intent extra so all pushes go through onMessageReceived;
    * a token refresh, or a push whose rebuild fails, goes to the stock handler.
    */
   @Override
   public void handleIntent(@NonNull Intent intent) {
      try {
         // Token refresh intents and intents without extras keep the stock handling, so onNewToken
         // is still called.
         if (intent.getExtras() != null && !ACTION_NEW_TOKEN.equals(intent.getAction())) {
            RemoteMessage.Builder builder = new RemoteMessage.Builder(TAG);
            for (String key : intent.getExtras().keySet()) {
               builder.addData(key, intent.getExtras().get(key).toString());
            }
            onMessageReceived(builder.build());
         } else {
            super.handleIntent(intent);
         }
      } catch (Exception e) {
         super.handleIntent(intent);
      }
   }

   private void handleNow() {
      Log.d(TAG, "Short lived task is done.");
   }

   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      Log.d(TAG, "From: " + remoteMessage.getFrom());

      Map<String, String> data = remoteMessage.getData();

      // Only data messages are forwarded, and a notification-only message is just logged. A data
      // map without a message key still queues a job, which MyWorker then fails.
      if (data.size() > 0) {
         Log.d(TAG, "Message data payload: " + data);
         scheduleJob(remoteMessage.getFrom(), data.get("message"));
      }

      if (remoteMessage.getNotification() != null) {
         Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
      }
   }

   @Override
   public void onNewToken(String token) {
      Log.d(TAG, "Refreshed token received");

      // Without a listener, the token is dropped after the warning.
      TokenListener tokenListener = Messaging.getTokenListener();
      if (tokenListener != null) {
         tokenListener.OnNewToken(token);
      } else {
         Log.w(TAG, "Token listener was not set! Use Messaging.setTokenListener() to process receiving token");
      }
   }

   /**
    * Moves the listener calls out of the service into a one-time WorkManager job; these keys must
    * match the ones MyWorker reads.
    */
   private void scheduleJob(String from, String value) {
      // [START dispatch_job]
      OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MyWorker.class);
      Data.Builder builderData = new Data.Builder();
      builderData.putString("from", from);
      builderData.putString("message", value);
      builder.setInputData(builderData.build());

      WorkManager.getInstance(this).beginWith(builder.build()).enqueue();
      // [END dispatch_job]
   }
}
