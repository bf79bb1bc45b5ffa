/*
 * Logs a notificationClick event to Firebase Analytics, opens the link given in the link extra,
 * then finishes without showing any layout.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.AppContext;
import unnamed.PurchaseManager;

public class LinksLauncherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        if(mFirebaseAnalytics != null) {
            Bundle firebaseAnalyticsParams = new Bundle();
            firebaseAnalyticsParams.putString(FirebaseAnalytics.Param.ITEM_ID, "notificationClick");
            firebaseAnalyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "notificationClick");
            firebaseAnalyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "interaction");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, firebaseAnalyticsParams);
        }

		final String urlString = getIntent().getStringExtra("link");
		// A missing or empty link still logs the click before finishing.
		if (urlString != null && urlString.length() > 0) {
            // Store links are handled in-app, everything else is opened in a viewer
            if (urlString.startsWith("details?id=")) {
                PurchaseManager handler = AppContext.store();
                // Without a store handler, such a link is dropped.
                if (handler != null) {
                    handler.openUrl(getApplicationContext(), urlString);
                }
            } else {

                Intent openLink;
                Uri uri = Uri.parse(urlString);


                // The start goes through the application context, which has no task, so NEW_TASK
                // is required.
                openLink = new Intent(Intent.ACTION_VIEW, uri)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Leaves the target to be resolved from the URI and the BROWSABLE category.
                openLink.setComponent(null);
                openLink.setSelector(null);

                getApplicationContext().startActivity(openLink);
            }
		}
		// Reached after every branch, so the activity closes as soon as the link is handed off.
		finish();
	}

}
