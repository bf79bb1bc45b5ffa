/*
 * Robolectric tests of push messaging: messages delivered to the listener services become
 * notifications whose tap opens LinksLauncherActivity with a link, and new tokens are posted and
 * stored. Topic subscriptions and topic matching follow the device locale and debug mode. Before
 * each test, WorkManager is set to run work inline, and a local HTTP server takes the app's posts
 * to the push path. Its answer code and the bodies it accepts are shared with the tests through
 * status and posted. Services get an intent through deliver, which also drains the main looper
 * before the test reads notifications, logs or preferences.
 */
package com.lansavan.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.lansavan.analogclocksbatterysavewallpaper.LansaVanFcmListenerService;
import com.lansavan.analogclocksbatterysavewallpaper.LinksLauncherActivity;
import com.lansavan.messaging.gplay.FCMListenerService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import unnamed.NotificationHelper;

/** Push messages (job 10), the links their notifications open (job 11), token and topics. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /** What the push server answers, and the token posts it has taken. */
    private volatile int status = 200;
    /**
     * Request bodies the server took while answering 200, one whole body per post, in arrival
     * order.
     */
    private final List<String> posted = new ArrayList<>();

    @Before
    public void runWorkAtOnce() {
        // An executor of Runnable::run runs each task on the thread that hands it over, so work
        // the app enqueues is done before the enqueuing call returns.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes this instance the one WorkManager hands out, so the app's enqueued
        // work uses the inline executors.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    /** The push server runs on this machine; the JVM's HTTP proxy setting points the app's posts at it. */
    @Before
    public void servePushServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gcm/gcm.php", exchange -> {
            // The \A delimiter makes next() return the whole body; under any other status nothing
            // is recorded, so a failed post leaves the list unchanged.
            if (status == 200) posted.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        // HttpURLConnection sends plain http requests through these properties, so the app's post
        // reaches this server whatever host its URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void deliver(Intent intent) {
        deliver(FCMListenerService.class, intent);
    }

    private void deliver(Class<? extends Service> service, Intent intent) {
        // startCommand(0, 1) hands the intent to onStartCommand with no flags and start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // Idling the main looper runs what the service posted there before the test looks at the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void aTopicMessageBecomesANotificationWhoseTapOpensItsLink() {
        deliver(new Intent().putExtra("from", "/topics/en_new_clockface")
                .putExtra("message", "A new face https://play.google.com/store/apps/details?id=com.example.face"));
        Notification notification = notifications().get(0);
        // The link is cut out of the text, leaving the words before it with their trailing space,
        // and the tap intent keeps the link from details onward, without the store host.
        assertEquals("A new face ", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LinksLauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("details?id=com.example.face", tap.getStringExtra("link"));

        // Notifications are cleared so the next check sees only what the second message makes.
        app.getSystemService(NotificationManager.class).cancelAll();
        // A topic message without a message extra posts nothing, but its sender is still logged.
        deliver(new Intent().putExtra("from", "/topics/en_update"));
        assertTrue(notifications().isEmpty());
        assertTrue(logged("FCMListenerService", "From: /topics/en_update"));
    }

    @Test
    public void storeLinksOpenInTheStoreOtherLinksInAViewer() {
        // Each case pairs the link extra with the data the started activity must carry: a store
        // path becomes a market URI, another link opens as given, and an empty link starts
        // nothing.
        String[][] cases = {{"details?id=com.example.face", "market://details?id=com.example.face"},
                {"http://localhost/news", "http://localhost/news"}, {"", null}};
        for (String[] link : cases) {
            Activity activity = Robolectric.buildActivity(LinksLauncherActivity.class,
                    new Intent().putExtra("link", link[0])).setup().get();
            assertTrue(activity.isFinishing());
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(link[1], started == null ? null : started.getDataString());
        }
        // One analytics log entry is expected per case.
        assertEquals(3, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
    }

    @Test
    public void aNewTokenIsStoredAndSentAndTopicsFollowTheLocale() {
        // This log holds a subscription before anything is delivered, so topics are subscribed
        // while the app starts, with the en locale prefix.
        assertTrue(logged("FirebaseMessaging", "Subscribed to en_ads"));
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-1"));
        // The token is kept in the FCM preferences under the key NotificationHelper.LOG_TAG, and
        // the Settings flag marks it as sent.
        assertEquals("token-1", app.getSharedPreferences("FCM", 0).getString(NotificationHelper.LOG_TAG, ""));
        assertTrue(app.getSharedPreferences("Settings", 0).getBoolean("sentTokenToServer", false));
        assertTrue(posted.get(0).contains("tokenid=token-1"));

        SharedPreferences fcm = app.getSharedPreferences("FCM", 0);
        // A stored locale that differs from the device's makes subscribe drop that locale's topics
        // and store the current one.
        fcm.edit().putString("locale", "de").apply();
        Messaging.topics().subscribe(app, fcm);
        assertTrue(logged("FirebaseMessaging", "Unsubscribed from de_global"));
        assertEquals("en", fcm.getString("locale", ""));
    }

    @Test
    public void aTokenIsKeptAsSentOnlyOnceTheServerTakesIt() {
        status = 500;
        Intent refresh = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2");
        deliver(refresh);
        assertEquals("", app.getSharedPreferences("FCM", 0).getString(NotificationHelper.LOG_TAG, ""));
        // With true as the default in this read, the assertion passes only if the flag was written
        // as false, not just left out.
        assertFalse(app.getSharedPreferences("Settings", 0).getBoolean("sentTokenToServer", true));
        // The LansaVan service keeps its token under the FcmListenerService key, and with the
        // server still failing it stores nothing either.
        deliver(LansaVanFcmListenerService.class, refresh);
        assertEquals("", app.getSharedPreferences("FCM", 0).getString("FcmListenerService", ""));
        assertFalse(app.getSharedPreferences("Settings", 0).getBoolean("sentTokenToServer", true));

        status = 200;
        // Once the server answers 200, the same token is stored and marked as sent.
        deliver(LansaVanFcmListenerService.class, refresh);
        assertEquals("token-2", app.getSharedPreferences("FCM", 0).getString("FcmListenerService", ""));
        assertTrue(app.getSharedPreferences("Settings", 0).getBoolean("sentTokenToServer", false));
    }

    @Test
    public void theTopicIsFoundWithOrWithoutLocaleAndDebugPrefix() {
        Topics topics = new Topics();
        List<String> received = new ArrayList<>();
        topics.add("update", (from, payload, isInPush) -> received.add(from));
        // The listener is found for the topic with a locale prefix, without one, and without the
        // /topics/ part; another locale's prefix does not match.
        assertTrue(topics.callMessageListener("/topics/en_update", "", false));
        assertTrue(topics.callMessageListener("/topics/update", "", false));
        assertTrue(topics.callMessageListener("update", "", false));
        assertFalse(topics.callMessageListener("/topics/de_update", "", false));
        // In debug mode a topic must carry the DEBUG_ prefix before its locale, and the plain form
        // no longer matches.
        Messaging.setDebuggable(true);
        try {
            assertTrue(topics.callMessageListener("/topics/DEBUG_en_update", "", false));
            assertFalse(topics.callMessageListener("/topics/en_update", "", false));
        } finally {
            Messaging.setDebuggable(false);
        }
        // The four successful lookups are matched by four listener calls.
        assertEquals(4, received.size());
    }

    @Test
    public void aMessageIsSplitAtTheStoreHostOrItsLink() {
        // Each case is topic, message, expected text and expected link: a play.google.com URL and
        // a market URI both reduce to the part from details onward, another http link is kept
        // whole, and a message with no link gets no tap intent.
        String[][] cases = {{"en_ads", "Try http://play.google.com/store/apps/details?id=com.b", "Try ", "details?id=com.b"},
                {"en_ads", "Try market://details?id=com.c", "Try ", "details?id=com.c"},
                {"en_global", "Read http://localhost/news", "Read ", "http://localhost/news"},
                {"en_ads", "No link", "No link", null}};
        for (String[] message : cases) {
            NotificationHelper.showNotification(app, message[0], message[1], false);
            Notification notification = notifications().get(0);
            assertEquals(message[2], notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(message[3], notification.contentIntent == null ? null
                    : shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("link"));
        }
    }

    @Test
    public void anIntentIsProcessedOnlyWithSenderAndMessage() {
        // A null intent, an intent without extras and one with only a sender are all refused.
        assertFalse(Messaging.processIntent(null));
        assertFalse(Messaging.processIntent(new Intent()));
        assertFalse(Messaging.processIntent(new Intent().putExtra("from", "/topics/en_update")));
        assertTrue(Messaging.processIntent(new Intent().putExtra("from", "/topics/en_update").putExtra("message", "Update")));
        assertEquals("Update", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
