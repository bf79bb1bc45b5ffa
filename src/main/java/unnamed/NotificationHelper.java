/*
 * Handles push notifications: it registers a device token with a push server, turns incoming
 * message text into a notification or a directly opened link, and picks a content loader by
 * connection type. A token refresh goes through registerToken into postParams, which joins a map
 * into form data and POSTs it, and the outcome is recorded in shared preferences. showNotification
 * splits the message with splitAtTag into display text and a link id, builds a PendingIntent for
 * LinksLauncherActivity, then either fires it at once or hands it to postNotification.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lansavan.analogclocksbatterysavewallpaper.LinksLauncherActivity;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class NotificationHelper{


    /**
     * Serves as the PendingIntent request code and the "notificationExtra" value; postNotification
     * is called with id 0, not with this.
     */
    public static int NOTIFICATION_ID = 10;
    /**
     * Also the preference key under which the last registered token is kept.
     */
    public static final String LOG_TAG = "v71";
    public static String CHANNEL_ID = "notifications_channel";
    private static final String PARAM_ACTION = "action";
    private static final String VALUE_ADD = "add";
    private static final String PARAM_TOKEN = "tokenid";
    /**
     * Split tag for "global" messages; the split keeps it at the start of the link.
     */
    private static final String GLOBAL_NOTIFCATION_URL_TAIL = "http";






    public interface ResultListener{

        void onResult(int value);

        void onCancel();
    }


    /**
     * Connection type 4 selects ContentLoader and any other value selects RemoteContentLoader;
     * both adapters forward result and cancel to the listener, dropping the loader argument.
     */
    public static void requestLink(final Context context, int appId, boolean allowFullUrl, final ResultListener listener){

        int type = AppContext.instance().connectionType(context);

        if(type == 4){

            new ContentLoader(context, appId, allowFullUrl, new ContentLoader.Listener() {
                @Override
                public void onResult(ContentLoader contentLoader, int value) {

                    listener.onResult(value);
                }

                @Override
                public void onCancel(ContentLoader contentLoader) {

                    listener.onCancel();
                }
            }).load();
        } else{

            new RemoteContentLoader(context, appId, allowFullUrl, new RemoteContentLoader.Listener() {
                @Override
                public void onResult(RemoteContentLoader contentLoader, int value) {

                    listener.onResult(value);
                }

                @Override
                public void onCancel(RemoteContentLoader contentLoader) {

                    listener.onCancel();
                }
            }).load();
        }

    }

    /**
     * Joins entries as key=value pairs separated by '&' in the map's iteration order, so
     * {action=add, tokenid=abc} gives action=add&tokenid=abc, or the reverse order for a HashMap.
     * Returns the response body with a newline after every line, or null on any I/O failure or
     * non-200 status. A malformed URL throws IllegalArgumentException instead, because that check
     * sits outside the catch.
     */
    public static String postParams(String sUrl, Map<String, String> hash){

        URL url = null;
        try {
            url = new URL(sUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("URL invalid:"+sUrl);
        }

        String params;
        StringBuilder builder = new StringBuilder();

        Iterator<Map.Entry<String, String>> iterator = hash.entrySet().iterator();

        while (iterator.hasNext()){
            Map.Entry<String, String> entry = iterator.next();
            builder.append(entry.getKey()).append('=').append(entry.getValue());
            if(iterator.hasNext())builder.append('&');
        }
        params = builder.toString();

        Log.w("AccessService", "param:"+params);
        byte[] data = params.getBytes();


        HttpURLConnection con = null;

        try {

            con = (HttpURLConnection) url.openConnection();

            con.setDoOutput(true);
            con.setUseCaches(false);
            // The body is fully built beforehand, so its exact length can be declared and the
            // request streamed without buffering.
            con.setFixedLengthStreamingMode(data.length);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded"+";charset="+"UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(data);
            }


            int code = con.getResponseCode();
            if( code == HttpURLConnection.HTTP_OK){
                try (InputStream in = con.getInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(in))){

                    StringBuilder responseMsgBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseMsgBuilder.append(line).append('\n');
                    }
                    return responseMsgBuilder.toString();
                }

            } else{

                // Thrown inside the try, so it is caught below and the method returns null.
                throw new IOException("Post fail with error code:"+code);
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }finally {

            // Runs on every path, including the early return of the body.
            if(con != null) con.disconnect();
        }
        return null;
    }


    /**
     * A missing connectivity service or no active network raises NullPointerException, which is
     * caught and reported as false.
     */
    public static boolean isNetworkAvailable(Context context){

        if(context == null) return false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            return activeNetwork.isConnected();

        } catch (NullPointerException ignored){

        }

        return false;
    }

    private static final String PACKAGE_NAME = "com.example.app";

    public static void showNotification(Context context, String type, String rawMessage, boolean compulsory){

        // Types containing "ads" or "new_clockface" carry a link id after a server host. The three
        // hosts are tried in order, and the fallback is used even when absent; then the split
        // yields one part and no link id. Example: "New face! <host>abc" splits into message "New
        // face! " and id "abc", dropping the host itself.
        boolean adLink = type.contains("ads") || type.contains("new_clockface");

        String appID = null;
        String message = rawMessage;

        if(adLink){

            String endpointHost = ServerEndpoints.primary().host();
            String[] temp;

            if(message.contains(endpointHost)){
                temp = splitAtTagInclusive(rawMessage, endpointHost);
            } else{
                endpointHost = ServerEndpoints.secondary().host();
                if(message.contains(endpointHost)) {
                    temp = splitAtTagInclusive(rawMessage, endpointHost);
                } else{
                    endpointHost = ServerEndpoints.fallback().host();
                    temp = splitAtTagInclusive(rawMessage, endpointHost);
                }
            }

            if(temp.length == 2) appID = temp[1];
            message = temp[0];

        } else if(type.contains("global")){

            String[] temp = splitAtTag(rawMessage, GLOBAL_NOTIFCATION_URL_TAIL, false);

            if(temp.length == 2) appID = temp[1];
            message = temp[0];

        }


        // Update messages always point at PACKAGE_NAME, overriding any id parsed above.
        if(type.contains("update")) appID = PACKAGE_NAME;

        PendingIntent appIntent = null;

        if(appID != null && appID.length() != 0){

            Intent intent = new Intent(context.getApplicationContext(), LinksLauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("notificationExtra", NOTIFICATION_ID);
            // Global links are passed through as they are; any other id becomes a details?id=
            // query.
            intent.putExtra("link", type.contains("global") ? appID : "details?id=" + appID);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same request
            // code, and FLAG_ONE_SHOT allows it to be sent only once.
            appIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // A compulsory message with a link opens the link directly and shows no notification;
        // without a link, even a compulsory message is only posted.
        if(compulsory && appIntent != null){

            try {
                appIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else{
            postNotification(context, 0, context.getString(R.string.app_name), message, appIntent);;
        }

    }

    /** Posts the token to the push server; true once the server has taken it. */
    public static boolean registerToken(String token){

        Map<String, String> params = new HashMap<>();
        params.put(PARAM_ACTION, VALUE_ADD);
        params.put(PARAM_TOKEN, token);

        try {
            String response = NotificationHelper.postParams("http://push.example/gcm/gcm.php", params);
            Log.w("ServiceResponseMsg", response);
            // Any non-null body counts as success, because postParams returns null for every
            // failure it catches.
            return response != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when the notification service is unavailable. On Android O and above the
     * channel is created only if it does not exist yet, because a notification posted to a missing
     * channel is not shown.
     */
    public static void postNotification(Context context, int id, String contentTitle, String contentText, PendingIntent contentIntent){

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager != null){


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = context.getString(R.string.app_name);

                if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                    notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH));
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText);

            builder.setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.lansavan.messaging.gplay.R.mipmap.ic_launcher))
                    .setTicker(contentText)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setContentIntent(contentIntent);



            // The expanded view shows the full text, while the collapsed view shows it on one
            // line.
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle(builder)
                    .bigText(contentText);

            Notification notification = bigText.build();

            if(notification != null) notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // Reusing an id replaces the earlier notification with that id, so notifications from
            // showNotification, which all use 0, replace each other.
            notificationManager.notify(id, notification);
        }

    }

    /**
     * An empty or unchanged token is not resent and counts as sent; a new token is posted and the
     * outcome is recorded in sentTokenToServer. Any exception records false instead.
     */
    public static void onTokenRefresh(Context context, String token){

        SharedPreferences fcmPreferences = context.getSharedPreferences("FCM", Context.MODE_PRIVATE);
        SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        try {

            String existingToken = fcmPreferences.getString(LOG_TAG, "");
            boolean sent = true;
            if ("".equals(token) || existingToken.equals(token)) {

                Log.w("FCMRegistrationService", "Old token");

            } else {

                // kept only once the server has it, so the next refresh sends it again
                sent = NotificationHelper.registerToken(token);
                if (sent) fcmPreferences.edit().putString(LOG_TAG, token).apply();
            }

            if(settings != null){

                settings.edit().putBoolean("sentTokenToServer", sent).apply();
            }

        } catch (Exception e) {

            Log.e(LOG_TAG, "Failed to complete token refresh", e);

            if(settings != null){

                settings.edit().putBoolean("sentTokenToServer", false).apply();
            }

        }
    }


    public static String[] splitAtTagInclusive(String source, String tag){
        return splitAtTag(source, tag, true);
    }

    /**
     * Splits at the first occurrence only. With source "abcXYZdef" and tag "XYZ", inclusive gives
     * ["abc", "def"] and non-inclusive gives ["abc", "XYZdef"]; if the tag is absent, the
     * one-element array {source} is returned.
     */
    public static String[] splitAtTag(String source, String tag, boolean inclusive){

        int tagStart = source.indexOf(tag);

        if(tagStart < 0) return new String[]{source};

        int index = inclusive ? tagStart + tag.length() : tagStart;

        return new String[]{
                source.substring(0, tagStart),
                source.substring(index)
        };
    }
}
