/*
 * Picks and holds the push provider adapter, and routes incoming messages to topic listeners.
 * loadAvailableImplementation tries the Google Play adapter and then the AppGallery one, loading
 * each by name and installing the first that instantiates as the shared static impl; initialize
 * and Topics.subscribe then act on that adapter. Incoming pushes enter through processIntent or
 * processMessage, which try the listener of the parsed topic and then the default one. The debug
 * flag, the token listener and the single Topics object are static and shared by the whole
 * process.
 */
package com.lansavan.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import dalvik.system.PathClassLoader;

import java.util.Objects;

public class Messaging {

   /**
    * When debuggable is set, a non-empty value makes loadAdapter skip every adapter whose name
    * does not contain it, so one adapter can be tested alone.
    */
   protected static String testedAdapter;

   private static final Topics topics = new Topics();
   private static boolean debuggable;

   /**
    * Starts as the base adapter, whose provider calls throw NotYetImplementedException until
    * loadAdapter replaces it.
    */
   protected static MessagingImpl messagingImpl = new MessagingImpl();
   /**
    * Stays null until setTokenListener runs; FCMListenerService then only logs a warning for a new
    * token.
    */
   private static TokenListener tokenListener;

   public static MessagingImpl getImpl () {
      return messagingImpl;
   }

   public static TokenListener getTokenListener () {
      return tokenListener;
   }

   public static boolean isDebuggable () {
      return debuggable;
   }

   public static boolean loadAvailableImplementation (Context context) {
      boolean isLoaded = false;
      String dataDirectory = context.getApplicationInfo().dataDir;
      // The app's own class loader is the parent, so adapter classes packaged with the app are
      // found through it, with the data directory as an extra search path.
      PathClassLoader classLoader = new PathClassLoader(dataDirectory, null, context.getClassLoader());

      // Google Play is tried first and only on KitKat or later; AppGallery is the fallback when
      // that fails.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
         isLoaded = loadAdapter("gplay.GPlayMessagingImpl", classLoader);
      }

      if (!isLoaded) {
         isLoaded = loadAdapter("appgallery.AppGalleryMessagingImpl", classLoader);
      }

      if (!isLoaded) {
         Log.w("Messaging","Could not load any available implementation! Messaging is disabled!");
      }

      return isLoaded;
   }

   /**
    * Delegates to whatever adapter is current, so it needs loadAvailableImplementation to have
    * installed one first; on the base adapter it throws.
    */
   public static void initialize (Context context, String projectId, String applicationId, String apiKey, String storageBucket, String appId) {
      Messaging.getImpl().initialize(context, projectId, applicationId, apiKey, storageBucket, appId);
   }

   /**
    * Both the from and message extras must be strings, otherwise it returns false without running
    * any listener; messages arriving this way are flagged as in push.
    */
   public static boolean processIntent (Intent intent) {
      if (intent == null) return false;

      Bundle bundle = intent.getExtras();
      if (bundle == null) return false;

      String from = bundle.getString("from");
      String value = bundle.getString("message");

      if (from == null || value == null) return false;

      return processMessage(from, value, true);
   }

   public static boolean processMessage (String from, String value) {
      return processMessage(from, value, false);
   }

   public static void setDebuggable (boolean debuggable) {
      Messaging.debuggable = debuggable;
   }

   public static void setImpl (MessagingImpl messagingImpl) {
      Messaging.messagingImpl = messagingImpl;
   }

   public static void setTokenListener (TokenListener tokenListener) {
      Messaging.tokenListener = tokenListener;
   }

   public static Topics topics () {
      return topics;
   }

   /**
    * The name is relative to com.lansavan.messaging, for example gplay.GPlayMessagingImpl, and the
    * class needs an accessible no-argument constructor. Returns true after installing the instance
    * as the current adapter, or false when it is filtered out, missing or not instantiable.
    */
   public static boolean loadAdapter (String name, PathClassLoader classLoader) {

      // Example: with testedAdapter set to appgallery, the gplay name is skipped, so the
      // AppGallery adapter is loaded even where Play is available.
      if (Messaging.isDebuggable() && testedAdapter != null && testedAdapter.length() > 0 && !name.contains(testedAdapter)) {
         return false;
      }

      Class clazz = null;

      try {
         // A missing adapter module simply leaves clazz null
         clazz = classLoader.loadClass("com.lansavan.messaging." + name);
      } catch (ClassNotFoundException ignored) {
      }

      if (clazz == null) {
         Log.w("Messaging", name + " does not exist");
         return false;
      }

      try {
         MessagingImpl impl = (MessagingImpl) clazz.newInstance();

         // An adapter still reporting the base name is logged as an error but is installed anyway.
         if (Objects.equals(impl.getName(), MessagingImpl.BASE_NAME)) {
            Log.e("Messaging", "The name of adapter \"" + name + "\" is not overloaded!");
         }

         Messaging.setImpl(impl);
         Log.i("Messaging", "> Implemented adapter " + impl.getName());
         return true;
      } catch (InstantiationException e) {
         e.printStackTrace();
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      }

      return false;
   }

   /**
    * The listener for the topic parsed from the sender wins, and otherwise the default-topic
    * listener gets the message; false only when neither is registered.
    */
   private static boolean processMessage (String from, String value, boolean isInPush) {
      boolean messageProcessed = topics().callMessageListener(from, value, isInPush);
      if (!messageProcessed) messageProcessed = topics().callDefaultMessageListener(from, value, isInPush);
      return messageProcessed;
   }

   /**
    * Posts a notification that opens toActivity on tap, clearing activities above it. Because the
    * notification id is always 0, each call replaces the previous notification if it is still
    * shown.
    */
   public void sendNotification(Context context, String title, String body, String channelName, Class<?> toActivity) {
      Intent intent = new Intent(context, toActivity);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent,
              PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

      // The builder and the channel created below use the same resource id; channelName is only
      // the label users see.
      String channelId = context.getString(R.string.default_notification_channel_id);
      Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
      NotificationCompat.Builder notificationBuilder =
           new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

      NotificationManager notificationManager =
           (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // Since android Oreo notification channel is needed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         NotificationChannel channel = new NotificationChannel(channelId,
               channelName,
               NotificationManager.IMPORTANCE_DEFAULT);
         notificationManager.createNotificationChannel(channel);
      }

      notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
   }

}
