/*
 * Connects the app to Firebase Cloud Messaging. A data message's sender and message value go as
 * extras to a one-shot MyJobService job. A new token goes through handleToken, which posts it as a
 * form to the push server only when it is non-empty and differs from the stored one, and keeps it
 * on success. The outcome is recorded as sentTokenToServer in the Settings preferences. syncLocale
 * then keeps the device on the four topics of the current locale string, leaving the old locale's
 * topics when that string changes.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import unnamed.JobConstraints;
import unnamed.JobDispatcher;
import unnamed.JobDriver;
import unnamed.JobRequest;

public class LansaVanFcmListenerService extends FirebaseMessagingService {
    /**
     * Suffixes are joined as locale_suffix: a locale string en gives en_global, en_update,
     * en_new_clockface and en_ads.
     */
    public static final String[] topics = {"global",  "update", "new_clockface", "ads"};
    /**
     * Processes received messages from FCM. Data messages are handed to a scheduled job,
     * the notification body is only logged.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)  {
        super.onMessageReceived(remoteMessage);

        Map<String, String> data = remoteMessage.getData();
        // Other data keys are logged but not passed on.
        if(data.size() > 0) {


            Log.d("FcmListenerService", "Message data payload: " + data);

            // The job gets the sender as from and the value as message, which is null if the data
            // has no message key.
            scheduleMessageJob(remoteMessage.getFrom(), data.get("message"));
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FcmListenerService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
    @Override
    public void onNewToken(final String token) {
        Log.d("FcmListenerService", "Refreshed token: " + token);
        handleToken(token);
    }
    /** Posts the token to the push server; true once the server has taken it. */
    public final boolean registerToken(String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action","add");
        params.put("tokenid",token);

        try {

            // postForm gives null on a network error or a non-200 status, so a non-null result
            // means the server answered 200.
            String responseMsg = postForm("http://push.example/gcm/gcm.php", params);
            Log.w("ServiceResponseMsg", responseMsg);
            return responseMsg != null;

        } catch(Exception e){

            e.printStackTrace();

        }
        // Reached when postForm throws, as it does for a malformed URL.
        return false;
    }
    public final void handleToken(String token) {
        // FCM keeps the last accepted token under FcmListenerService and the locale under locale.
        SharedPreferences prefs =  getSharedPreferences("FCM", Context.MODE_PRIVATE);
        SharedPreferences prefsApp = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        try {
            String registeredId = prefs.getString("FcmListenerService", "");
            // Stays true for an empty or unchanged token, so sentTokenToServer is set true without
            // a server call.
            boolean sent = true;

            // The server is contacted only for a non-empty token that differs from the stored one;
            // the token is stored only once the server has taken it, so the next refresh sends it again.
            if(!"".equals(token) && !registeredId.equals(token)) {
                //register changed id on the server
                sent = registerToken(token);
                //remember new id
                if (sent) prefs.edit().putString("FcmListenerService", token).apply();
            } else {
                Log.w("FCMRegistrationService", "Old token");
            }
            // Runs whether or not the server took the token; an exception from it lands in the
            // catch and sets the flag to false.
            syncLocale(prefs);

            if (prefsApp != null) {
                prefsApp.edit().putBoolean(
                        "sentTokenToServer",
                        sent).apply();
            }
        } catch (Exception e) {
            Log.e("FcmListenerService", "Failed to complete token refresh", e);


            if (prefsApp != null) {
                prefsApp.edit().putBoolean(
                        "sentTokenToServer", false).apply();
            }

        }

    }
    /**
     * Schedules a one-shot job to run right away; each message's job has a tag of its own, so a
     * pending job neither replaces nor is replaced by a later one.
     */
    public final void scheduleMessageJob(String from, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        bundle.putString("message", message);
        // A new dispatcher and builder are made for each message.
        JobDispatcher dispatcher = new JobDispatcher(new JobDriver(this));
        JobRequest.Builder requestBuilder = dispatcher.newRequestBuilder();

        requestBuilder.setService(MyJobService.class);
        requestBuilder.setTag("lansavan-job-tag-" + UUID.randomUUID());
        requestBuilder.setRecurring(false);
        requestBuilder.setLifetime(1);
        requestBuilder.setTrigger(JobConstraints.NOW);
        requestBuilder.setReplaceCurrent(false);

        // pass extras as bundle
        requestBuilder.setExtras(bundle);
        JobRequest request = requestBuilder.build();
        try {
            // On failure the stack trace is printed and the message is dropped.
            dispatcher.mustSchedule(request);
        } catch (JobDispatcher.ScheduleFailedException scheduleFailedException) {
            scheduleFailedException.printStackTrace();
        }
    }
    /**
     * If no locale is stored, store the current one. If a different one is stored, unsubscribe its
     * topics, then store the current one. If it is the same, store nothing. Each case then
     * subscribes the current locale's topics: with de stored and fr current, the device leaves the
     * de_ topics and joins the fr_ topics.
     */
    public final void syncLocale(SharedPreferences prefs) throws IOException {
        String registeredLocale = prefs.getString("locale", "");
        FirebaseMessaging fcm = FirebaseMessaging.getInstance();
        String currentLocale = getString(R.string.locale);

        String localeTag;

        if (registeredLocale.length() == 0) {
            localeTag = currentLocale;
            prefs.edit().putString("locale", currentLocale).apply();
        } else if(!registeredLocale.equals(currentLocale)) {

            localeTag = currentLocale;
            updateLocaleTopics(fcm, registeredLocale, false);
            prefs.edit().putString("locale", currentLocale).apply();
        } else {
            localeTag = registeredLocale;
        }
        updateLocaleTopics(fcm, localeTag, true);
    }

    /**
     * One call per suffix; the tasks the Firebase calls return are not waited on, so a failed
     * subscription does not reach the caller.
     */
    public final void updateLocaleTopics(FirebaseMessaging fcm, String localeTag, boolean activate) throws IOException {

        if (activate) {

            for (String topic : topics) {
                fcm.subscribeToTopic(localeTag + "_" + topic);

            }
        } else {

            for (String topic : topics) {
                fcm.unsubscribeFromTopic(localeTag + "_" + topic);

            }
        }
    }

    /**
     * Sends the parameters as a form POST and returns the response body, or null on failure.
     */
    public String postForm(String url, Map<String, String> params){

        URL u = null;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {

            // The one failure that escapes instead of yielding null.
            throw new IllegalArgumentException("URL invalid:" + url);

        }

        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        // constructs the POST body using the parameters
        while (iterator.hasNext()) {

            Map.Entry<String, String> param =  iterator.next();
            bodyBuilder.append(param.getKey()).append('=')
                    .append(param.getValue());

            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }

        }

        String body = bodyBuilder.toString();
        Log.w("AccessService", "param:" + body);
        // The byte length, not the character count, fixes the streamed length, so the body is sent
        // without chunking.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {

            conn = (HttpURLConnection) u.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // Closes the request stream before the status is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }

            int status = conn.getResponseCode();

            // Any other status, including other 2xx codes, ends in the null return below.
            if (status != 200) {

                throw new IOException("Post fail with error code:" + status);

            }

            // handle the response
            BufferedReader inBuffer = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String temp = null;
            StringBuilder response = new StringBuilder();

            while ((temp = inBuffer.readLine()) != null) {

                // Each line gains a newline, so a one-line reply ok comes back as ok followed by a
                // newline.
                response.append(temp + "\n");

            }
            inBuffer.close();

            return response.toString();

        } catch (Exception e) {

            e.printStackTrace();
            return null;

        } finally {
            // Runs on success and failure alike.
            if (conn != null) conn.disconnect();
        }

    }

}
