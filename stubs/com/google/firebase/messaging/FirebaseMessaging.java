package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

import com.google.firebase.FirebaseApp;

/**
 * Stand-in for Firebase Messaging's topic subscription (the SDK and its server are not here): one
 * instance per initialised app (getInstance) keeps the topics this device is subscribed to and
 * logs each change.
 */
public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;
    private static FirebaseApp app;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp current = FirebaseApp.getInstance();
        if (instance == null || app != current) {
            instance = new FirebaseMessaging();
            app = current;
        }
        return instance;
    }

    /**
     * Applies at once and returns nothing; the SDK returns a Task completed later.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        Log.i(TAG, "Subscribed to " + topic + "; topics now " + topics);
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        Log.i(TAG, "Unsubscribed from " + topic + "; topics now " + topics);
    }
}
