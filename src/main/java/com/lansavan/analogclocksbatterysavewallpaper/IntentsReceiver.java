/*
 * Handles broadcasts for the wallpaper. A rewarded-revert action erases the named preference from
 * both preference stores and notifies the running LicenseChecker. Every other non-null action is
 * handed to that instance's handleIntent.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import unnamed.AppContext;
import unnamed.LicenseChecker;
import unnamed.PrefsReader;

public class IntentsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String pn;

		if (action != null) {
			if (action.equals("ACTION_REVERT_REWARDED")) {
				pn = intent.getStringExtra("preference_name");
				new PrefsReader(context).removeValue(pn);
				PreferenceManager.getDefaultSharedPreferences(context).edit().remove(pn).apply();

				LicenseChecker renderer = LicenseChecker.getInstance();
				// The notify step is skipped when no instance exists or the intent carried no
				// preference_name extra.
				if (renderer != null && pn != null) {
					renderer.onRewardReverted(AppContext.prefs());
				}
			} else {
				LicenseChecker renderer = LicenseChecker.getInstance();
				if (renderer != null) {
					renderer.handleIntent(intent);
				}
			}
		}
	}
}
