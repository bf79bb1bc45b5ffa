/*
 * Keeps the topic names, their listeners and a locale. Provider topics are named locale_topic and,
 * in debug mode, also DEBUG_locale_topic. subscribe registers every listed topic with the current
 * adapter; when the locale saved in SharedPreferences differs, it first drops the old locale's
 * topics. callMessageListener strips that prefix from an incoming sender to find a listener, and
 * callDefaultMessageListener is the fallback Messaging uses.
 */
package com.lansavan.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Topics {
   public static final String DEFAULT_TOPIC = "default_topic";

   private final ArrayList<String> topics = new ArrayList<>();
   private final HashMap<String,TopicEventListener> topicListeners = new HashMap<>();

   private String locale = "en";

   /**
    * Registers default_topic with a logging listener, so it is subscribed like any other topic and
    * the fallback has a listener until setDefaultMessageListener replaces it.
    */
   public Topics () {
      add(DEFAULT_TOPIC, (from, payload, isInPush) ->
           Log.w("Messaging:Topics", "Message from topic " + from + (isInPush ? " from intent" : "") + " received: " + payload + "\nAdd your default topics listener with @setDefaultMessageListener"));
   }

   /**
    * A topic added without a listener delivers only to the default listener. Duplicates are kept
    * in the list and subscribed twice.
    */
   public Topics add (String topic) {
      topics.add(topic);
      return this;
   }

   public ArrayList<String> all() {
      return topics;
   }

   public boolean callDefaultMessageListener (String from, String payload, boolean isInPush) {
      TopicEventListener listener = topicListeners.get(DEFAULT_TOPIC);

      if (listener != null) {
         listener.OnMessageReceived(from, payload, isInPush);
         return true;
      }

      return false;
   }

   public boolean callMessageListener (String from, String payload, boolean isInPush) {
      // Example with locale en and not debuggable, so the prefix is en_: the sender
      // /topics/en_news finds en_ at 8, giving news. The sender /topics/news has no en_, so
      // topics/ at 1 plus 7 gives news. A sender with neither prefix is looked up whole.
      String debugPrefix = (Messaging.isDebuggable() ? "DEBUG_" : "") + getLocale() + "_";

      int prefixIndex = from.indexOf(debugPrefix);
      if (prefixIndex < 0) {
         prefixIndex = from.indexOf("topics/");
         prefixIndex = prefixIndex > -1 ? prefixIndex + "topics/".length() : 0;
      } else  {
         prefixIndex += debugPrefix.length();
      }

      String topic = from.substring(prefixIndex);

      TopicEventListener listener = topicListeners.get(topic);

      if (listener != null) {
         listener.OnMessageReceived(from, payload, isInPush);
         return true;
      }

      return false;
   }

   public String getLocale() {
      return locale;
   }

   public Topics setDefaultMessageListener (TopicEventListener listener) {
      topicListeners.put(DEFAULT_TOPIC, listener);
      return this;
   }

   public Topics setLocale(String locale) {
      this.locale = locale;
      return this;
   }

   public Topics subscribe (Context context, SharedPreferences sharedPreferences) {
      if (!Messaging.loadAvailableImplementation(context)) {
         return this;
      }

      // An empty saved locale means a first run: the current locale is stored and nothing is
      // unsubscribed. Example: saved fr with current en unsubscribes the fr_ topics, saves en,
      // then subscribes the en_ topics.
      String oldLocale = sharedPreferences.getString("locale", "");
      MessagingImpl messagingImpl = Messaging.getImpl().getInstance(context);

      if (oldLocale.length() == 0) {
         sharedPreferences.edit().putString("locale", oldLocale = getLocale()).apply();
      } else if (!oldLocale.equals(getLocale())) {
         subscribeByLanguage(messagingImpl, oldLocale, false);
         sharedPreferences.edit().putString("locale", oldLocale = getLocale()).apply();
      }

      subscribeByLanguage(messagingImpl, oldLocale, true);

      return this;
   }

   /**
    * Names come from this object's list, so topics must be added before subscribe runs.
    */
   public void subscribeByLanguage (MessagingImpl messagingImpl, String locale, boolean toSubscribe) {
      for (String topic : all()) {
         subscribe(messagingImpl, locale + "_" + topic, toSubscribe);
         if (Messaging.isDebuggable()) {
            subscribe(messagingImpl, "DEBUG_" + locale + "_" + topic, toSubscribe);
         }
      }
   }

   public Topics add (String topic, TopicEventListener listener) {
      topics.add(topic);
      topicListeners.put(topic, listener);
      return this;
   }

   public void subscribe (MessagingImpl messagingImpl, String topic, boolean toSubscribe) {
      if (toSubscribe) {
         messagingImpl.subscribeToTopic(topic);
      } else {
         messagingImpl.unsubscribeFromTopic(topic);
      }
   }
}
