/*
 * A checkbox setting whose row comes from the rewarded checkbox layout and whose lock display is
 * handed to a RewardedController made in every constructor. The helper's temporary lock state is
 * refreshed before the row is created and on each bind, then the helper applies it to the bound
 * view. refreshReward unlocks temporarily and redraws, and removal releases the helper and clears
 * the field.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import com.lansavan.ads.core.rewarded.RewardedController;

/**
 * CheckBox preference whose lock state and view are driven by a RewardedController.
 */
public class RewardedCheckPreference extends CheckBoxPreference {

    public RewardedController rewardHelper;

    public RewardedCheckPreference(Context context) {
        super(context);
        initReward(context, null);
    }

    public RewardedCheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReward(context, attrs);
    }

    public RewardedCheckPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initReward(context, attrs);
    }

    /**
     * Runs from each constructor, so the helper exists before any view is made; the one-argument
     * constructor passes null for the attributes.
     */
    public void initReward(Context context, AttributeSet attrs) {
        this.rewardHelper =  RewardedController.create(this);
        this.rewardHelper.init(context, attrs);
    }

    public RewardedController getRewardHelper() {
        return this.rewardHelper;
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        Context context = getContext();
        // The lock state read here is discarded; the call is made only for its effect on the
        // helper.
        syncReward();
        super.onCreateView(parent);
        return LayoutInflater.from(context).inflate(R.layout.com_lansavan_ads_rewarded_checkpreference_item, null);
    }



    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // The lock state is refreshed before the helper touches the view, so the bound row matches
        // the current state.
        syncReward();
        if (this.rewardHelper != null) this.rewardHelper.onBindView(view);
    }


    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        if (this.rewardHelper!=null) {
            this.rewardHelper.removeReferences();
        }
        // Left null afterwards, which syncReward and onBindView check for.
        this.rewardHelper=null;
    }

    @Override
    public void setChecked(boolean state) {
        super.setChecked(state);
    }

    public void syncReward() {
        if (this.rewardHelper == null) return;
        this.rewardHelper.updateTemporaryLocked();
    }

    public void refreshReward() {
        this.rewardHelper.onUnlockTemporary();
        // notifyChanged rebinds the row, which runs syncReward and the helper's onBindView with
        // the new state.
        notifyChanged();
    }

}
