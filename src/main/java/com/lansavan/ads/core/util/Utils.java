package com.lansavan.ads.core.util;

import android.view.View;
import android.view.ViewGroup;

public class Utils {

    /**
     * Searches the whole tree under parent, parent included. A null parent finds nothing.
     */
    public static View findViewWithTag(ViewGroup parent, String tag) {
        return parent == null ? null : parent.findViewWithTag(tag);
    }
}
