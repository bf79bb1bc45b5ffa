package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Firebase app (the SDK is not served here): initializeApp makes the default app
 * from its options; the messaging stand-in needs it before it hands out its instance.
 */
public final class FirebaseApp {
    private static FirebaseApp defaultApp;
    public final Context context;
    public final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // Replaces any default app; Firebase throws when the default already exists.
        defaultApp = new FirebaseApp(context.getApplicationContext(), options);
        Log.i("FirebaseApp", "Default app initialised for project " + options.projectId);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return defaultApp;
    }
}
