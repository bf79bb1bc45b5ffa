/*
 * Schedules broadcast intents through AlarmManager as one-shot PendingIntents and cancels them
 * again. sendIntentDelayed turns a delay into an absolute wall-clock time and hands it to
 * sendIntent, while deleteIntent finds the same PendingIntent by intent and request code and
 * cancels it. When no AlarmManager is available, the user sees a long toast and no exception is
 * thrown.
 */
package com.lansavan.ads.core.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmController {

    public static void deleteIntent(Context context, Intent intent, int requestCode) {
        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent when
        // none matches, so nothing is cancelled then. The intent and requestCode must match those
        // given to sendIntent, and so must its one-shot flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.cancel(pendingIntent);
            } else {
                Toast.makeText(context, "AlarmManager is not found! Intent delayed deletion will not executed!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Fires at the absolute wall-clock time millis and can wake the device. Returns null when no
     * AlarmManager exists, so callers must check the result.
     */
    public static PendingIntent sendIntent(Context context, Intent intent, int requestCode, long millis) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
            return pendingIntent;
        } else {
            Toast.makeText(context, "AlarmManager is not found! Intent delayed will not executed!", Toast.LENGTH_LONG).show();
        }
        return null;
    }

    public static PendingIntent sendIntentDelayed(Context context, Intent intent, int requestCode, long millis) {
        // Example: a delay of 5000 with the clock at 1000000 schedules the alarm for 1005000.
        long timeToShowIntent = millis + System.currentTimeMillis();
        return sendIntent(context, intent, requestCode, timeToShowIntent);
    }

}
