package com.lansavan.ads.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

public class Utils {

    /**
     * Without a context nothing can be asked, so the network counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null; a missing manager is treated like having no active
        // network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // An active network may still be connecting, so only a connected one counts.
        return info != null && info.isConnected();
    }

    /**
     * Searches the whole tree under parent, parent included. A null parent finds nothing.
     */
    public static View findViewWithTag(ViewGroup parent, String tag) {
        return parent == null ? null : parent.findViewWithTag(tag);
    }
}
