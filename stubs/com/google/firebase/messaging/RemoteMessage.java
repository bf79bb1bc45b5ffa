package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Messaging's message (the SDK is not served here): the pushed key/value
 * pairs. r0/d give the sender (key "from"), q0/b the data (all keys but "from" and the "google."
 * and "gcm." ones), s0/f the notification part, present when "gcm.notification.body" is set.
 * Built from an intent's extras or with the builder RemoteMessage.b.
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

    public String r0() {
        return values.get("from");
    }

    public String d() {
        return r0();
    }

    public Map<String, String> q0() {
        Map<String, String> data = new HashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            String key = entry.getKey();
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, entry.getValue());
            }
        }
        return data;
    }

    public Map<String, String> b() {
        return q0();
    }

    public Notification s0() {
        String body = values.get(NOTIFICATION_BODY);
        return body == null ? null : new Notification(body);
    }

    public Notification f() {
        return s0();
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        /** The body text. */
        public String a() {
            return body;
        }
    }

    /** Builder: the constructor takes the receiver, a adds a pair, b builds. */
    public static class b {
        private final Map<String, String> values = new HashMap<>();

        public b(String to) {
            values.put("google.to", to);
        }

        public b a(String key, String value) {
            values.put(key, value);
            return this;
        }

        public RemoteMessage b() {
            return new RemoteMessage(new HashMap<>(values));
        }
    }
}
