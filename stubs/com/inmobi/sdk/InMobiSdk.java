// Stand-in for the InMobi SDK (InMobiSdk): initialisation completes at once, without an error.
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    private static boolean initialized;

    public enum LogLevel { DEBUG, ERROR }

    public static void init(Context context, String accountId, JSONObject consent, SdkInitializationListener listener) {
        initialized = true;
        listener.onInitializationComplete(null);
    }

    /**
     * Ignored here, unlike the SDK.
     */
    public static void setLogLevel(LogLevel level) {
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
