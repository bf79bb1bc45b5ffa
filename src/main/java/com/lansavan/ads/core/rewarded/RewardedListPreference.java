/*
 * List preference whose lock and drawing go through a RewardedController, built in init from every
 * constructor. Its choice dialog is allowed only while the row is unlocked: each
 * updateTemporaryLocked sets mDialogEnabled to the inverse of the controller's lock result. Create
 * and bind refresh that state before drawing. unlockTemporary and setValue call notifyChanged so
 * the row redraws. The summary is built by formatting the stored summary with the current entry.
 */
package com.lansavan.ads.core.rewarded;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RequiresApi;

import com.lansavan.ads.core.R;

public class RewardedListPreference extends ListPreference {

    private RewardedController rewardedController;
    private boolean mDialogEnabled = true;

    public RewardedListPreference(Context context) {
        super(context);
        init(context, null);
    }

    public RewardedController getController() {
        return rewardedController;
    }

    /**
     * The stored summary is used as a format string. Example: "Speed: %s" with the entry "Fast"
     * gives "Speed: Fast". If either part is null the result is null, and the controller then
     * hides the summary view.
     */
    public CharSequence getSummary() {
        CharSequence summary = getEntry();
        CharSequence preferenceSummary = super.getSummary();
        if (preferenceSummary != null && summary != null) {
            return String.format(preferenceSummary.toString(), summary);
        } else {
            return null;
        }
    }

    public void init(Context context, AttributeSet attrs) {
        rewardedController = RewardedController.create(this);
        rewardedController.init(context, attrs);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        updateTemporaryLocked();
        // Unlike the check-box variant there is no null check, so this must not run after
        // onPrepareForRemoval.
        rewardedController.onBindView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        Context context = getContext();
        updateTemporaryLocked();
        super.onCreateView(parent);
        // The view from super is discarded in favour of this library's list row layout.
        return LayoutInflater.from(context).inflate(R.layout.com_lansavan_ads_rewarded_listpreference_item, null);
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        rewardedController.removeReferences();
        rewardedController = null;
    }

    public void setDialogEnabled(boolean enabled){
        // Any value set here is overwritten at the next create or bind, when updateTemporaryLocked
        // runs.
        mDialogEnabled = enabled;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Redraws the row so the formatted summary shows the new entry.
        notifyChanged();
    }

    @Override
    public void showDialog(Bundle state) {
        // While locked, taps do not open the choice dialog.
        if (mDialogEnabled) {
            super.showDialog(state);
        }
    }

    public void unlockTemporary() {
        rewardedController.onUnlockTemporary();
        notifyChanged();
    }

    public void updateTemporaryLocked() {
        mDialogEnabled = !rewardedController.updateTemporaryLocked();
    }

    public RewardedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RewardedListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
}
