package com.lansavan.analogclocksbatterysavewallpaper;

import android.os.Bundle;

import com.lansavan.messaging.Messaging;

import unnamed.JobService;

/**
 * The job LansaVanFcmListenerService schedules: hands the message in its extras to the topic
 * listeners, as MyWorker does for FCMListenerService.
 */
public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(Bundle extras) {
        String from = extras.getString("from");
        String message = extras.getString("message");
        // Returns false without reaching Messaging unless both extras are present; otherwise
        // Messaging's result is returned.
        return from != null && message != null && Messaging.processMessage(from, message);
    }
}
