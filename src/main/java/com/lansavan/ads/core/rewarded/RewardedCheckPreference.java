/*
 * Check-box preference that hands its lock state and drawing to a RewardedController. Every
 * constructor builds the controller through init after super has read the XML attributes, so a key
 * set in XML is already known. Before each create and bind, the time-limited lock is recomputed so
 * the controller draws the current state. unlockTemporary stores the unlock time and calls
 * notifyChanged to redraw the row. Removal from the hierarchy drops the controller.
 */
package com.lansavan.ads.core.rewarded;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansavan.ads.core.R;

public class RewardedCheckPreference extends CheckBoxPreference {

    private RewardedController rewardedController;

    public RewardedCheckPreference(Context context) {
        super(context);
        init(context, null);
    }

    public RewardedController getController() {
        return rewardedController;
    }

    /**
     * A fresh controller is created on each call, replacing any earlier one with its state.
     */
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
        // The controller's onBindView reads the cached lock flag, so it must be refreshed first.
        updateTemporaryLocked();
        if (rewardedController != null) {
            rewardedController.onBindView(view);
        }
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        Context context = getContext();
        updateTemporaryLocked();
        // The view built by super is discarded; the row uses this library's own layout, inflated
        // without a parent.
        super.onCreateView(parent);
        return LayoutInflater.from(context).inflate(R.layout.com_lansavan_ads_rewarded_checkpreference_item, null);
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        if (rewardedController != null) {
            // After this the controller is null, so unlockTemporary would no longer have a
            // controller to call.
            rewardedController.removeReferences();
        }
        rewardedController = null;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    public void unlockTemporary() {
        // The controller writes the unlock stamp, and notifyChanged triggers a rebind that
        // recomputes the lock and redraws the row.
        rewardedController.onUnlockTemporary();
        notifyChanged();
    }

    public void updateTemporaryLocked() {
        if (rewardedController != null) {
            rewardedController.updateTemporaryLocked();
        }
    }

    public RewardedCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RewardedCheckPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }
}
