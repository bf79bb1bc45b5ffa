package com.lansavan.messaging;

/**
 * Handles the messages of one topic; isInPush is true for a message taken from a tapped intent.
 */
public interface TopicEventListener {
   /**
    * GlobalApplication's listener ignores isInPush and always shows a notification.
    */
   void OnMessageReceived (String from, String payload, boolean isInPush);
}
