/*
 * A list setting whose summary shows the chosen entry and whose dialog can be switched off at run
 * time through setDialogEnabled, leaving the row visible but not editable through the dialog.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class DynamicListPreference extends ListPreference {
    public boolean dialogEnabled = true;

    public DynamicListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialogEnabled(boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
    }

    public DynamicListPreference(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public CharSequence getSummary() {
        // The summary is a format pattern: "Mode: %s" with entry "Fast" gives "Mode: Fast", and
        // null comes back when either part is missing.
        final CharSequence entry = getEntry();
        CharSequence summary = super.getSummary();
        if (summary != null && entry != null) {
            String formatted = String.format(summary.toString(), entry);
            return formatted;
        }

        return null;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Rebinds the row so the summary follows the new value.
        notifyChanged();
    }

    @Override
    public void showDialog(Bundle state) {
        if (dialogEnabled)
            super.showDialog(state);
    }
}
