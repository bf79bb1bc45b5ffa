/*
 * AlertDialog builder that puts three buttons in a custom layout, all sharing one click listener.
 * setMessage and setButtonClickListener only store their values, and create applies them to the
 * layout. Each button is tagged with the built dialog, so the shared listener can reach the dialog
 * from the clicked view. The tags are cleared when the dialog is dismissed.
 */
package com.lansavan.ads.core.rewarded;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lansavan.ads.core.R;

public class RewardedDialogBuilder extends AlertDialog.Builder {
    /**
     * Package-visible so the dismiss listener created in create can reach them.
     */
    Button cancelButton;
    Button rewardedButton;
    Button positiveButton;

    private int messageId;
    private View.OnClickListener listener;

    public RewardedDialogBuilder(Context context) {
        super(context);
    }

    public RewardedDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public AlertDialog create() {
        Context context = getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.com_lansavan_ads_rewarded_dialog, null);
        setView(view);
        TextView textView = view.findViewById(R.id.mainTextView);
        // messageId must be a valid string resource by now, because setMessage stores it only for
        // this line.
        textView.setText(messageId);
        AlertDialog dialog = super.create();

        positiveButton = view.findViewById(R.id.button_positive);
        positiveButton.setText(context.getString(R.string.com_lansavan_ads_download_word));
        positiveButton.setTag(dialog);
        // The listener is read at create time, so setButtonClickListener must be called before
        // create.
        positiveButton.setOnClickListener(listener);
        rewardedButton = view.findViewById(R.id.button_rewarded);
        rewardedButton.setText(context.getString(R.string.com_lansavan_ads_show_ads_text));
        rewardedButton.setTag(dialog);
        rewardedButton.setOnClickListener(listener);
        cancelButton = view.findViewById(R.id.button_cancel);
        cancelButton.setText(context.getString(R.string.com_lansavan_ads_cancel_word));
        cancelButton.setTag(dialog);
        cancelButton.setOnClickListener(listener);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the tags drops each button's reference to the dismissed dialog.
                positiveButton.setTag(null);
                rewardedButton.setTag(null);
                cancelButton.setTag(null);
            }
        });
        return dialog;
    }

    public RewardedDialogBuilder setButtonClickListener(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public RewardedDialogBuilder setMessage(int messageId)
    {
        // The id is not passed to super, so the standard message area stays empty and the text
        // appears in the custom layout.
        this.messageId = messageId;
        return this;
    }
}
