/*
 * A list setting whose row comes from the rewarded list layout and whose summary shows the chosen
 * entry. A RewardedController made in each constructor tracks a temporary lock, and
 * syncDialogEnabled copies its negation into dialogEnabled when the row is created and on each
 * bind. showDialog opens the list only while that flag is true. refreshReward unlocks and rebinds,
 * so the flag is recomputed.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import com.lansavan.ads.core.rewarded.RewardedController;

/**
 * ListPreference whose dialog opens only while its RewardedController reports it unlocked.
 */
public class RewardedListPreference extends ListPreference {

    public RewardedController rewardHelper;
    public boolean dialogEnabled = true;

    public RewardedListPreference(Context context) {
        super(context);
        initReward(context, null);
    }

    public RewardedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReward(context, attrs);
    }

    public RewardedListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initReward(context, attrs);
    }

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
        syncDialogEnabled();
        super.onCreateView(parent);
        return LayoutInflater.from(context).inflate(R.layout.com_lansavan_ads_rewarded_listpreference_item, null);
    }

    public void syncDialogEnabled() {
        // updateTemporaryLocked returns true while locked, so a locked row gets dialogEnabled
        // false and its clicks open nothing.
        dialogEnabled = !rewardHelper.updateTemporaryLocked();
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Recomputed on each bind, before the helper updates the view, so a lock that changed
        // since creation takes effect.
        syncDialogEnabled();
        rewardHelper.onBindView(view);
    }


    @Override
    public void notifyChanged() {
        super.notifyChanged();
    }

    @Override
    public void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        rewardHelper.removeReferences();
        rewardHelper=null;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        notifyChanged();
    }

    public void refreshReward() {
        this.rewardHelper.onUnlockTemporary();
        // The rebind recomputes dialogEnabled from the new lock state.
        notifyChanged();
    }

    @Override
    public void showDialog(Bundle state) {
        if (dialogEnabled) super.showDialog(state);
    }

    @Override
    public CharSequence getSummary() {
        // Same pattern: summary "Size: %s" with entry "Large" gives "Size: Large", and null comes
        // back when either part is missing.
        final CharSequence entry = getEntry();
        CharSequence summary = super.getSummary();
        if (summary != null && entry != null) {
            String formatted = String.format(summary.toString(), entry);
            return formatted;
        }

        return null;
    }
}
