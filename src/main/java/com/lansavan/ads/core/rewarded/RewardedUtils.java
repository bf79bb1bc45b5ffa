/*
 * Builds and shows the two rewarded-flow dialogs and reports user actions through a RewardedEvents
 * callback. The choice dialog offers the full version, a rewarded ad or cancel; a single listener
 * tells the buttons apart by view id and dismisses the dialog through the button's tag. The wait
 * dialog shows a loading layout with a cancel button. Each shows its dialog at once and returns
 * it, and the events object is held by the listeners for the dialog's life.
 */
package com.lansavan.ads.core.rewarded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.lansavan.ads.core.R;

public class RewardedUtils {

    public static final String ACTION_REVERT_REWARDED = "ACTION_REVERT_REWARDED";
    public static final String EXTRA_PREFERENCE_NAME = "preference_name";

    public static AlertDialog showRewardedDialog(Activity activity, RewardedEvents events) {
        RewardedDialogBuilder builder = new RewardedDialogBuilder(activity);

        // The cancel button fires no event and only dismisses. The tag is the dialog set by
        // RewardedDialogBuilder.create.
        View.OnClickListener listener = view -> {
            int id = view.getId();
            if (id == R.id.button_positive)
            {
                events.onBuyFullSelect();
                events.logEvent("full_version", "Buy FULL clicked", "rewarded");
            } else if (id == R.id.button_rewarded)
            {
                events.onShowAdsEvent();
                events.logEvent("rewarded", "REWARDED clicked", "rewarded");
            }

            ((AlertDialog) view.getTag()).dismiss();
        };
        builder
                .setButtonClickListener(listener)
                .setMessage(R.string.com_lansavan_ads_rewarded_dialog_text)
                .setTitle(R.string.com_lansavan_ads_full_version_dialog_title)
                .setCancelable(true);
        // The "showed" event is logged before the dialog is built, and onReady fires only after
        // show.
        events.logEvent("rewarded", "REWARDED showed", "rewarded");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        events.onReady();
        return alertDialog;
    }

    public static AlertDialog showWaitRewardedDialog(Activity activity, RewardedEvents events) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.com_lansavan_ads_wait_dialog, null);

        builder
                .setView(view)
                .setNegativeButton(R.string.com_lansavan_ads_cancel_word, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the button reports the cancel; closing the dialog by back-press fires no
                // event, since the builder keeps the default cancelable setting.
                events.onCancelLoading();
                dialog.dismiss();
            }
        });
        events.logEvent("rewarded", "WAIT REWARDED showed", "rewarded");
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        return alertDialog;
    }
}
