package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Messaging's message (the SDK is not served here): the pushed key/value
 * pairs. getFrom gives the sender (key "from"), getData the data (all keys but "from" and the
 * "google." and "gcm." ones), getNotification the notification part, present when
 * "gcm.notification.body" is set. Built from an intent's extras or with RemoteMessage.Builder.
 */
public class RemoteMessage {
    private static final String NOTIFICATION_BODY = "gcm.notification.body";
    private final Map<String, String> values;

    RemoteMessage(Bundle extras) {
        values = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) values.put(key, value.toString());
            }
        }
    }

    private RemoteMessage(Map<String, String> values) {
        this.values = values;
    }

    public String getFrom() {
        return values.get("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            // The SDK also leaves out message_type and collapse_key; this stub keeps them.
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, entry.getValue());
            }
        }
        return data;
    }

    public Notification getNotification() {
        String body = values.get(NOTIFICATION_BODY);
        return body == null ? null : new Notification(body);
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    /** Builder: the constructor takes the receiver, addData adds a pair, build builds. */
    public static class Builder {
        private final Map<String, String> values = new HashMap<>();

        /**
         * Nothing is checked here; the SDK throws on an empty receiver.
         */
        public Builder(String to) {
            values.put("google.to", to);
        }

        public Builder addData(String key, String value) {
            values.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(values));
        }
    }
}
