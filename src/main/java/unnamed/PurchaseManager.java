/*
 * Runs a prompt asking the user to rate the app, and opens store pages, web links, a share chooser
 * and email. Rating state lives in static fields shared by all instances. rating is -1 when
 * unrated, 0 after Never ask and the chosen star value once rated, and it is saved under
 * prefRatedKey. showIfDue checks elapsed uptime against snoozeSeconds and builds the dialog with
 * createRatingDialog. Moving the RatingBar opens showFollowUpDialog, and dismissing the rating
 * dialog calls applySnooze, which lengthens the wait while the app stays unrated. Subclasses
 * receive the abstract hooks after each outward action.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.lang.ref.WeakReference;

public abstract class PurchaseManager {
    /**
     * Every field is static, even though the constructor assigns through this. The messenger and
     * prefs of the most recently built manager are therefore used by all instances.
     */
    public static Messenger messenger;
    public static PrefsReader prefs;
    /**
     * rating is the stored choice. pendingRating holds the RatingBar value until the user confirms
     * or sends an email.
     */
    public static float rating = -1;
    public static float pendingRating = -1;
    /**
     * The minimum seconds of uptime between prompts. Each unrated dismissal multiplies it by 5,
     * for example 70, then 350, then 1750.
     */
    public static float snoozeSeconds = 70;
    /**
     * Uptime in whole seconds when the manager was built or the prompt was last dismissed;
     * showIfDue measures the wait from here.
     */
    public static long lastShownTime;
    public static long currentTime;
    public static String prefRatedKey = "prefRated";
    public static boolean dialogShown;
    /**
     * These are weak references, so they do not keep the builder or dialog alive, and get() may
     * return null.
     */
    public static WeakReference dialogBuilderRef;
    public static WeakReference dialogRef;

    public PurchaseManager(Messenger messenger, PrefsReader prefs) {
        this.messenger = messenger;
        this.prefs = prefs;
        // Loads the saved rating, using the current in-memory value (initially -1) as the default
        // when nothing is stored.
        this.isRated(true);
        // Because the clock starts here, the first prompt waits at least snoozeSeconds after
        // construction.
        this.lastShownTime = SystemClock.uptimeMillis() / 1000 % Long.MAX_VALUE;

    }

    public static PrefsReader getPrefs() {
        return prefs;
    }

    public static void applySnoozeOf(PurchaseManager manager) {
        manager.applySnooze();
    }

    public void openUrl(Context context, String url) {
        AppStore endpoint = ServerEndpoints.getCurrentStore();
        launchUrl(context, url, endpoint, false);
    }

    public void openUrlInApp(Context context, String url, AppStore endpoint) {
        launchUrl(context, url, endpoint, true);
    }

    /**
     * When inApp is true, the intent uses the web URL prefix plus url and is limited to the
     * store's package. When it is false, the intent uses the app URL prefix and names no package.
     * onUrlOpened runs after a successful launch and after each caught failure.
     */
    public void launchUrl(Context context, String url, AppStore endpoint, boolean inApp) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        if (inApp) {
            intent.setData(Uri.parse(endpoint.getWebUrlPrefix() + url));
            intent.setPackage(endpoint.getPackageName());
        } else {
            intent.setData(Uri.parse(endpoint.getAppUrlPrefix() + url));
        }
        try {
            ActivityLauncher.startIntent(context, intent, false);
        } catch (ActivityNotFoundException e) {
            // Store app not installed; tell the user
            messenger.show(
                    String.format(context.getResources().getString(R.string.not_installed), endpoint.getDisplayName()), true);
            // Now Fallback to any generic browser
            intent.setPackage(null);
            // The retry always uses the web URL prefix, whichever prefix the first attempt used,
            // and a failure here is only reported.
            try {
                intent.setData(Uri.parse(endpoint.getWebUrlPrefix() + url));
                ActivityLauncher.startIntent(context, intent, false);
            } catch (Exception others) {
                messenger.show("Other error while browsing " + url + ": " + others.getMessage(), true);
            }

        } catch (Exception others) {
            messenger.show("Other error while browsing " + url + ": " + others.getMessage(), true);
        }
        onUrlOpened(url);
    }

    public abstract void onUrlOpened(String url);

    public abstract void onStoreOpened(String url);

    /**
     * Web-type stores get no package limit, so any handler may open the page; other stores target
     * their own app first.
     */
    public void openStorePage(Context context) {
        AppStore endpoint = ServerEndpoints.getCurrentStore();
        String url = endpoint.getStorePageUrl();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        if (!endpoint.isType(WebStore.class)) {
            intent.setPackage(endpoint.getPackageName());
        }
        try {
            ActivityLauncher.startIntent(context, intent, false);
        } catch (ActivityNotFoundException e) {
            // Store app not installed; tell the user
            messenger.show(
                    String.format(context.getResources().getString(R.string.not_installed), endpoint.getDisplayName()), true);
            // Now Fallback to any generic browser
            intent.setPackage(null);
            // This fallback launch is not guarded. An exception from it, or any exception other
            // than ActivityNotFoundException from the first launch, propagates, and onStoreOpened
            // is not called.
            ActivityLauncher.startIntent(context, intent, true);
        }

        onStoreOpened(url);
    }

    public final void applySnooze() {
        // Only the unrated state (-1) lengthens the snooze and clears pendingRating. After Never
        // ask (0) or a real rating, only the timestamp is reset.
        if (rating < 0) {
            this.pendingRating = 0;
            this.snoozeSeconds *= 5;
        }
        lastShownTime = SystemClock.uptimeMillis() / 1000 % Long.MAX_VALUE;
    }

    public static boolean isRated(boolean useLocalStorage) {
        if (useLocalStorage) {
            rating = prefs.getFloat(prefRatedKey, rating);
        }

        // 0 counts as rated, so Never ask stops the prompt. Example: 0 gives true, -1 gives false
        // and 4.5 gives true.
        return (rating > -1 && rating < 6);
    }

    public void onEmailIntentSent(Context context, String email, String subject, String body) {
    }

    public abstract void onAppRated(Context context);

    public static String getRatingLabel() {
        String label;

        // Each band includes its upper bound: 0.5 and 1 give "1", 3.5 gives "4", and anything
        // above 4 gives "5".
        if (rating < 0) {
            label = "none";
        } else if (rating == 0) {
            label = "canceled";
        } else if (rating <= 1) {
            label = "1";
        } else if (rating <= 2) {
            label = "2";
        } else if (rating <= 3) {
            label = "3";
        } else if (rating <= 4) {
            label = "4";
        } else {
            label = "5";
        }

        return label;
    }

    public static WeakReference getDialogRef() {
        return dialogRef;
    }

    public void rateApp(Context context) {
        AppStore endpoint = ServerEndpoints.getCurrentStore();
        // The package name is passed as the url argument, so launchUrl appends it to the store's
        // web prefix and targets the store's package.
        String packageName = "com.example.analogclocksbatterysavewallpaperlite";
        launchUrl(context, packageName, endpoint, true);
        onAppRated(context);
    }

    public abstract void onShared(Context context, String subject, String message);

    public void shareApp(Context context, String subject, String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The flags are set on the chooser intent itself, because that is the intent that gets
        // started.
        intent = Intent.createChooser(intent, context.getString(R.string.sharewith));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        ActivityLauncher.startIntent(context, intent, true);
        onShared(context, subject, message);
    }

    public AlertDialog createRatingDialog(final Context context) {
        // A null context returns null without touching dialogShown or the weak references.
        if (context == null) {
            return null;
        }

        try {
            AlertDialog.Builder builder;
            try {
                // The local keeps the builder while the dialog is built; the field holds it only
                // weakly. The RatingBar tag below keeps it reachable for the follow-up dialog.
                builder = new AlertDialog.Builder(context, R.style.Theme_Dialog_Alert);
            } catch (NoSuchMethodError e) {
                // Themed builder not available on this SDK
                messenger.show("Older SDK, using old RewardedDialogBuilder", false);
                builder = new AlertDialog.Builder(context);
            }
            dialogBuilderRef = new WeakReference<>(builder);

            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.rank_app, null);

            if (view == null) {
                // If inflation gives no view, null is returned and dialogShown stays unchanged.
                return null;
            }

            builder.setView(view);

            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            ratingBar.setTag(builder);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                                            boolean fromUser) {

                    // The new value is kept only as pending; rating itself changes when a
                    // follow-up button is pressed.
                    PurchaseManager.pendingRating = rating;
                    AlertDialog.Builder builder = (AlertDialog.Builder) ratingBar.getTag();

                    if (builder != null) {
                        // Threshold example: 4.0 is above 3.9 and gets the store confirmation,
                        // while 3.5 gets the email suggestion.
                        showFollowUpDialog(context, builder, rating > 3.9);
                    }
                }
            });

            DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE: {
                            // Never ask saves 0, which isRated treats as rated, so the prompt does
                            // not come back.
                            rating = 0;
                            getPrefs().putFloat(PurchaseManager.prefRatedKey, rating);
                            break;
                        }
                        case DialogInterface.BUTTON_NEUTRAL:
                            // Later resets the state to unrated in memory only. The dismiss that
                            // follows then calls applySnooze, which multiplies the wait.
                            rating = -1;
                            pendingRating = 0;
                            break;
                    }
                    dialog.dismiss();
                }
            };

            builder.setNeutralButton(context.getString(R.string.later), btnClickListener);
            builder.setNegativeButton(context.getString(R.string.never_ask), btnClickListener);

            AlertDialog ratingDialog = builder.create();
            dialogRef = new WeakReference(ratingDialog);
            // Every dismissal calls applySnooze, whichever button caused it.
            ratingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    applySnoozeOf(PurchaseManager.this);
                }
            });
        } catch (Exception exception) {
            messenger.show(exception.getMessage(), true);
        }

        // Set even when building failed and the exception was only reported.
        dialogShown = true;

        // If building failed before dialogRef was assigned, this returns the dialog from an
        // earlier call, or null.
        return dialogRef != null ? (AlertDialog) dialogRef.get() : null;
    }

    /**
     * Reuses the rating dialog's builder with a new layout, so buttons set earlier stay unless
     * they are replaced here. The negative button is blanked. In the low-rating branch, the
     * earlier Later button and its listener remain. Every path that closes this dialog also
     * dismisses the original rating dialog, which fires its applySnooze listener.
     */
    public void showFollowUpDialog(final Context context, AlertDialog.Builder builder, boolean fourStarsOrMore) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.after_rank_app, null);

            if (view == null)
                return;

            builder.setView(view);
            builder.setNegativeButton("", null);

            if (fourStarsOrMore) {
                DialogInterface.OnClickListener btnClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL:
                                rating = -1;
                                pendingRating = 0;
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                // Confirm saves the pending value, for example 4.0, and opens the
                                // store. When the dismiss follows, rating is 4.0, so applySnooze
                                // only resets the timestamp.
                                rating = pendingRating;
                                getPrefs().putFloat(PurchaseManager.prefRatedKey, rating);
                                rateApp(context);
                                dialogShown = false;
                                break;
                        }
                        if (getDialogRef().get() != null) {
                            ((AlertDialog) getDialogRef().get()).dismiss();
                        }
                    }
                };

                TextView txtView = (TextView) view.findViewById(R.id.confirmActionTextView);
                txtView.setText(context
                        .getString(R.string.confirmation_appstore));

                builder.setPositiveButton(context.getString(R.string.confirm), btnClickListener);
                builder.setNeutralButton(context.getString(R.string.later), btnClickListener);

            } else {
                TextView txtView = (TextView) view.findViewById(R.id.confirmActionTextView);
                txtView.setText(context
                        .getString(R.string.email_suggestions));

                DialogInterface.OnClickListener rateAppListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative pending value is saved as 0, which still counts as rated.
                        rating = pendingRating < 0 ? 0 : pendingRating;
                        getPrefs().putFloat(PurchaseManager.prefRatedKey, rating);
                        if (getDialogRef().get() != null) {
                            ((AlertDialog) getDialogRef().get()).dismiss();
                        }
                        dialogShown = false;
                        sendEmail(context, context.getString(R.string.email),
                                context.getString(R.string.app_name),
                                context.getString(R.string.emailmessage));
                    }
                };
                builder.setPositiveButton(context.getString(R.string.write_email), rateAppListener);
            }

            Dialog dialogAfterRating = builder.create();

            // Closing the follow-up in any way also closes the rating dialog behind it.
            dialogAfterRating.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getDialogRef().get() != null) {
                        ((AlertDialog) getDialogRef().get()).dismiss();
                    }
                }
            });

            dialogAfterRating.show();

        } catch (Exception exception) {
            messenger.show(exception.getMessage(), true);
        }
    }

    public void showIfDue(Context context) {
        // While the rating dialog is still on screen, no second one is created.
        if (dialogRef != null && dialogRef.get() != null && ((AlertDialog) dialogRef.get()).isShowing()) {
            return;
        }

        if (!isRated(false)) {
            // not rated yet
            currentTime = SystemClock.uptimeMillis() / 1000 % LicenseChecker.TIME_MODULUS;
            // Example: with lastShownTime 100 and the default 70-second snooze, the prompt is due
            // once currentTime reaches 170.
            if (currentTime - lastShownTime >= snoozeSeconds) {
                Dialog dialog = createRatingDialog(context);
                // context must be an Activity for this cast, and nothing is shown while that
                // Activity is finishing.
                if (dialog != null && !
                        ((Activity) context).isFinishing()) {
                    if (!dialog.isShowing()) {
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            // A BadTokenException, thrown when the window token is no longer
                            // valid, is only logged.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void sendEmail(Context context, String email, String subject,
                          String message) {
        try {
            // The first attempt opens a mailto URI. Any failure, not just a missing mail app,
            // falls back to an ACTION_SEND intent that carries the address in EXTRA_EMAIL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{email});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            emailIntent.setType("plain/text");
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            ActivityLauncher.startIntent(context, emailIntent, true);
        }
        // Reached after either attempt, unless the fallback launch throws.
        onEmailIntentSent(context, email, subject, message);
    }
}
