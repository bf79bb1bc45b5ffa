/*
 * Runs one app component, or several in turn, under Robolectric, the way Android would start it.
 * It then prints what happened and saves a picture of an activity's window. System properties
 * choose the component, intent extras, action, data and idle time. For a wallpaper service the
 * test plays the engine's surface lifecycle and the GL thread's renderer calls itself. After
 * idling, it drains Robolectric's records of started activities and services, broadcasts,
 * notifications, toasts and logs. Every run happens in the same application instance, so later
 * components see the state earlier ones left behind.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * The start command (README): runs one component the way Android would, under Robolectric.
 * -Dcomponent=class name (default: the LAUNCHER activity), -Dextras="key=value,...", -Ddata=uri,
 * -Daction=intent action,
 * -Didle=milliseconds to let pass afterwards. Prints what it started, showed and logged, and saves
 * target/start.png. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An empty name means the app's launcher activity is used.
        String name = System.getProperty("component", "");
        // "-Dcomponent=A,B" starts A, then B in the same app (the settings screen needs the renderer
        // that the wallpaper makes)
        if (name.contains(",")) {
            // Each name is written back into the property and start() is called again, so every
            // part gets the full run, including the printing. The property keeps the last name
            // afterwards.
            for (String one : name.split(",")) {
                System.setProperty("component", one);
                start();
            }
            // Returning here stops the combined "A,B" string from being treated as a class name.
            return;
        }
        if (name.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // Takes the first launcher match. With no launcher activity, get(0) throws
            // IndexOutOfBoundsException.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            name = info.activityInfo.name;
        }
        // An unknown name throws ClassNotFoundException before anything is started.
        Class<?> type = Class.forName(name);
        Intent intent = new Intent(app, type);
        // Each comma-separated pair is split at its first '=', so "k=a=b" gives key "k" and value
        // "a=b". Pairs without '=' are skipped, including the single empty string an unset
        // property yields. Every value is put as a String.
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("="))
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        if (!System.getProperty("action", "").isEmpty())
            intent.setAction(System.getProperty("action"));
        if (!System.getProperty("data", "").isEmpty())
            intent.setData(Uri.parse(System.getProperty("data")));
        System.out.println("START " + name);
        // A device with GL ES 2, as every device the clock runs on (Robolectric reports none).
        Gles2Device.install(app);
        // Android creates the manifest's content providers (WorkManager's start-up among them)
        // when the app starts; Robolectric does not.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            ((ContentProvider) Class.forName(provider.name).newInstance()).attachInfo(app, provider);
        // Stays null for services, so only an activity's window is measured, drawn and saved
        // below.
        View screen = null;
        if (Activity.class.isAssignableFrom(type)) {
            // setup() runs create, start, post-create, resume and post-resume, so the window is
            // ready when its decor view is taken.
            Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            screen = activity.getWindow().getDecorView();
            System.out.println("finishing: " + activity.isFinishing());
        } else if (Service.class.isAssignableFrom(type)) {
            // Start flags 0 and start id 1 stand in for the system's call to onStartCommand.
            Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            if (service instanceof WallpaperService) {
                WallpaperService.Engine engine = ((WallpaperService) service).onCreateEngine();
                SurfaceView surface = new SurfaceView(app);
                // The calls follow Android's order (create, surface created, surface changed to a
                // 1080x1920 portrait size, then visible), because an engine may rely on each
                // earlier step.
                engine.onCreate(surface.getHolder());
                engine.onSurfaceCreated(surface.getHolder());
                engine.onSurfaceChanged(surface.getHolder(), 0, 1080, 1920);
                engine.onVisibilityChanged(true);
                System.out.println("engine: " + engine);
                // Robolectric has no GL thread: play its part for a GL renderer, print what it shows.
                for (Field field : engine.getClass().getFields()) {
                    if (field.get(engine) instanceof GLSurfaceView.Renderer) {
                        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(engine);
                        // The GL arguments are null because no GL context exists. The renderer is
                        // taken through created, sized and one drawn frame.
                        renderer.onSurfaceCreated(null, null);
                        renderer.onSurfaceChanged(null, 1080, 1920);
                        renderer.onDrawFrame(null);
                        // Prints every public non-static field, to show the state that one frame
                        // left behind.
                        for (Field shown : renderer.getClass().getFields())
                            if (!Modifier.isStatic(shown.getModifiers()))
                                System.out.println("renderer " + shown.getName() + ": " + shown.get(renderer));
                    }
                }
            }
        }
        // Lets the given milliseconds pass on the main looper's virtual clock. An unset property
        // gives 0, which runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.getLong("idle", 0)));
        // Work on background threads (WorkManager's) gets the same time, in real time, with the
        // main thread serving what they post to it.
        for (long waited = 0; waited < Long.getLong("idle", 0); waited += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each call removes one intent from Robolectric's record, so the loop drains it and ends
        // when null comes back.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; )
            System.out.println("started activity: " + started + " " + started.getExtras());
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
            System.out.println("started service: " + started);
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            System.out.println("broadcast: " + sent);
        // The tap line appears only when a notification has a content intent, and shows the intent
        // the PendingIntent was made from, as a URI.
        for (Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("notification: " + shown.extras.get(Notification.EXTRA_TITLE) + ": " + shown.extras.get(Notification.EXTRA_TEXT)
                    + (shown.contentIntent == null ? "" : ", tap: " + shadowOf(shown.contentIntent).getSavedIntent().toUri(0)));
        if (!shadowOf(app).getShownToasts().isEmpty())
            System.out.println("toasts: " + shadowOf(app).getShownToasts().size() + ", latest: " + ShadowToast.getTextOfLatestToast());
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            System.out.println("log: " + item.tag + ": " + item.msg);
        if (screen != null) {
            printTexts(screen);
            // The decor view is measured at exactly 1080x1920 and laid out at that size, because
            // draw() needs a laid-out view.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws
            // FileNotFoundException if target/ does not exist. PNG is lossless, so the quality
            // value of 100 is ignored.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen saved: " + png.getAbsolutePath());
        }
    }

    /**
     * Walks the view tree depth-first and prints each visible TextView with non-empty text, in
     * child order.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
