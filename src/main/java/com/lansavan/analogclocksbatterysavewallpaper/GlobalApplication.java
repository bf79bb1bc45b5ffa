/*
 * Sets up the app when its process starts: AppContext is initialised first, then push messaging is
 * configured. The token listener and the topic listeners both call NotificationHelper with this
 * application.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Application;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;
import com.lansavan.messaging.Messaging;
import com.lansavan.messaging.TopicEventListener;

import unnamed.AppContext;
import unnamed.NotificationHelper;

public class GlobalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        startMessaging();
    }

    /**
     * Push messages: the adapter with its options, the token listener, and the topics whose
     * messages become notifications, subscribed for the app's locale.
     */
    private void startMessaging() {
        // Without a usable messaging implementation the method returns at once, so no
        // initialisation, listener or topic subscription happens.
        if (!Messaging.loadAvailableImplementation(this)) return;
        Messaging.initialize(this, getString(R.string.firebase_project_id), getString(R.string.firebase_application_id),
                getString(R.string.firebase_api_key), getString(R.string.firebase_storage_bucket), getString(R.string.firebase_app_id));
        Messaging.setTokenListener(token -> NotificationHelper.onTokenRefresh(this, token));
        TopicEventListener show = (from, payload, isInPush) -> NotificationHelper.showNotification(this, from, payload, false);
        // Every topic in LansaVanFcmListenerService.topics gets the same listener; it ignores the
        // incoming isInPush and always passes false.
        for (String topic : LansaVanFcmListenerService.topics) Messaging.topics().add(topic, show);
        // The locale is set before subscribing, and subscribe receives the private "FCM"
        // preferences store.
        Messaging.topics().setLocale(getString(R.string.locale)).subscribe(this, getSharedPreferences("FCM", MODE_PRIVATE));
    }
}
