package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * CheckBoxPreference that can be locked at runtime; a locked box keeps its value when clicked.
 */
public class FullVersionCheckPreference extends CheckBoxPreference {
    /**
     * Starts unlocked, so the box acts as a plain CheckBoxPreference until setLocked(true).
     */
    public boolean locked = false;

    public FullVersionCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    protected void onClick() {
        // While locked, the click still reaches the click listener but the value can't change.
        if (!locked)
            super.onClick();
    }
}
