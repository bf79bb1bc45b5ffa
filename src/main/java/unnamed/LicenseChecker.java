package unnamed;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The clock renderer and the app's core. One instance serves the wallpaper and any
 * LansaVanGLSurfaceView; each surface draws on its own GL thread, so each thread keeps its own GL
 * objects and makes them again when its surface is created again. The static fields are the
 * settings and requests of the screens; the public instance fields tell what the last frame showed.
 */
public class LicenseChecker implements GLSurfaceView.Renderer {
    /**
     * Declares nothing; setSettingsActivity only keeps a reference.
     */
    public interface SettingsListener {
    }

    /** The pack screen, which shows its pack again when a purchase changed what is unlocked. */
    public interface LicenseListener {
        void applySelectedPack();
    }

    public static final long TIME_MODULUS = Long.MAX_VALUE;
    /** Frames a second; below 0 the frame rate sets no limit. */
    public static float frameRate = 30f;
    /**
     * Kept in step with frameRate by loadSettings: 30 gives 1000 / 30 = 33 ms, and a negative rate
     * gives 0.
     */
    public static long frameIntervalMs = 33;
    /** The pack whose purchase the older pack screen started last, "" for none. */
    public static String pendingPurchasePackId = "";
    public static boolean lowPower, ambient, doubleTap, lockScreen, detailedRendering;
    /** A setting changed; the pack or style changed; the clock must be drawn again; one frame is wanted. */
    public static volatile boolean settingsChanged, reloadRequested, refreshRequested, forceRender;
    /** 1 while the settings screen is open. */
    public static int settingsState = 0;
    /** 2 while the pack screen is shown. */
    public static int resultState = 0;
    /**
     * One listener at a time: register replaces the previous one, and null removes it.
     */
    private static LicenseListener licenseListener;
    /** The standalone clock is shown; it has been stopped since. */
    public static boolean standaloneActive, standaloneStopped;
    /**
     * Holds no state: isActive reads the current instance on each call, so it follows
     * createInstance.
     */
    public static final RenderState renderState = new RenderState();
    /**
     * Replaced by each createInstance; the wallpaper engine reuses it while it is set.
     */
    private static LicenseChecker instance;
    private static SettingsListener settingsActivity;

    /**
     * The quad spans -0.5..0.5; t maps it to 0..1 with y flipped, so p = (-0.5, 0.5) samples t =
     * (0, 0), the bitmap's top-left.
     */
    private static final String VERTEX = "uniform mat4 m; attribute vec2 p; varying vec2 t;"
            + " void main() { t = vec2(p.x + 0.5, 0.5 - p.y); gl_Position = m * vec4(p, 0.0, 1.0); }";
    /**
     * The texture colour is multiplied by c, so the white texture draws plain c, and a white c
     * leaves an image as it is.
     */
    private static final String FRAGMENT = "precision mediump float; uniform sampler2D s; uniform vec4 c; varying vec2 t;"
            + " void main() { gl_FragColor = texture2D(s, t) * c; }";
    /**
     * Four corners for a triangle strip, 2 floats each: 8 floats, 32 bytes. put leaves the
     * position at 8, hence position(0) when drawing.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .put(new float[]{-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f});

    public final Context context;
    /** The wallpaper service once it runs, else the app. */
    public Context service;
    /**
     * volatile: the engine sets it on the main thread, and the GL threads read it.
     */
    public volatile boolean visible = false;
    /**
     * alarmAngle is NaN when no alarm is set, and the alarm hand is then skipped.
     */
    public float hoursAngle, minutesAngle, secondsAngle, alarmAngle = Float.NaN;
    /**
     * Only packColor starts as white; the others stay 0 until updateClock runs.
     */
    public int hoursColor, minutesColor, secondsColor, alarmColor, dateColor, packColor = Color.WHITE;
    public String timeText = "", dateText = "";
    /** When the next alarm rings, 0 when none is set. */
    public long nextAlarm = 0;
    /**
     * Counts frames across all surfaces and is never reset.
     */
    public int frames = 0;
    /**
     * Shared by all surfaces; each GL thread uploads them to its own textures when version moves
     * on.
     */
    private Bitmap background, face, date;
    /**
     * Raised whenever background, face or date changes; a surface whose Gl.version differs uploads
     * all three again.
     */
    private int version = 0;
    /**
     * GL objects belong to the thread whose context made them, hence one Gl per thread.
     */
    private final ThreadLocal<Gl> gls = new ThreadLocal<>();

    /** The GL objects of one surface. */
    private static class Gl {
        int program, matrix, color, position;
        /**
         * 0 is a 1x1 white texture for plain shapes, 1 the background, 2 the face, 3 the date.
         */
        final int[] textures = new int[4];
        /**
         * -1 never equals version, which only grows from 0, so a new surface uploads on its first
         * frame.
         */
        int version = -1;
        /**
         * Half the surface size, in units of its shorter side: 1080x1920 gives 1 by about 1.78.
         */
        float halfWidth = 1f, halfHeight = 1f;
        final float[] projection = new float[16];
    }

    /** Frames go on while a surface of the renderer is shown. */
    public static class RenderState {
        public boolean isActive() {
            return instance != null && instance.visible;
        }
    }

    /**
     * Needs AppContext.init to have run. The packs load before the settings, and the settings
     * before load, which reads the selected pack and style.
     */
    private LicenseChecker(Context context) {
        this.context = service = context;
        PackRegistry.renderer = Background.renderer = this;
        PackRegistry.loadPacks(context, AppContext.prefs());
        loadSettings(AppContext.prefs());
        load(ClockScene.active);
        readAlarm();
    }

    public static void register(LicenseListener listener) {
        licenseListener = listener;
    }

    public static LicenseChecker getInstance() {
        return instance;
    }

    public static LicenseChecker createInstance(Context context) {
        // Each call makes a new renderer and replaces the one getInstance returns.
        instance = new LicenseChecker(context);
        return instance;
    }

    /**
     * Time between frames: the frame rate's interval, but no shorter than the seconds mode needs
     * (mode 0, 1 and 2 or more: 1, 5 and 30 frames a second) and than the update interval.
     */
    public static long frameDelayMs() {
        // At 33 ms: mode 0 gives max(33, 1000) = 1000 ms, and mode 2 or more gives 33 ms; an
        // update interval of 5 s makes it 5000.
        long delay = Math.max(frameIntervalMs, 1000 / (PackRegistry.secondsMode == 0 ? 1 : PackRegistry.secondsMode == 1 ? 5 : 30));
        return Math.max(delay, ClockScene.refreshIntervalMs);
    }

    /** Reads what the settings screen stored; a key that is missing gives the setting's default. */
    private static void loadSettings(PrefsReader p) {
        frameRate = p.getFloat(PreferenceKeys.FRAME_RATE, 30f);
        // A negative rate gives 0; 30 gives 33 ms, because the cast drops the fraction.
        frameIntervalMs = frameRate < 0f ? 0L : (long) (1000f / frameRate);
        Background.load(p);
        // Stored in seconds and kept in milliseconds: 5 gives 5000.
        ClockScene.refreshIntervalMs = p.getInteger(PreferenceKeys.UPDATE_INTERVAL, 0) * 1000;
        PackRegistry.effectEnabled = p.getBoolean(PreferenceKeys.EFFECT, false);
        // byteValue keeps only the low 8 bits: 258 would give 2.
        PackRegistry.secondsMode = p.getInteger(PreferenceKeys.SECONDS_MODE, 0).byteValue();
        PackRegistry.dateEnabled = p.getBoolean(PreferenceKeys.DATE_ENABLED, true);
        PackRegistry.dateStyle = p.getInteger(PreferenceKeys.DATE_STYLE, 0);
        PackRegistry.extraFlag = p.getBoolean(PreferenceKeys.EXTRA_FLAG, false);
        PackRegistry.autoReload = p.getBoolean(PreferenceKeys.AUTO_RELOAD, false);
        PackRegistry.altMode = p.getBoolean(PreferenceKeys.ALT_MODE, false);
        lowPower = p.getBoolean(PreferenceKeys.LOW_POWER, false);
        ambient = p.getBoolean(PreferenceKeys.AMBIENT, false);
        doubleTap = p.getBoolean(PreferenceKeys.DOUBLE_TAP, false);
        lockScreen = p.getBoolean(PreferenceKeys.LOCK_SCREEN, false);
        detailedRendering = p.getBoolean(PreferenceKeys.DETAILED_RENDERING, false);
        PackRegistry.setScale(p.getFloat(PreferenceKeys.CLOCK_SCALE, 1f));
        PackRegistry.setPosition(p.getFloat(PreferenceKeys.CLOCK_POSITION_X, 0f), p.getFloat(PreferenceKeys.CLOCK_POSITION_Y, 0f));
        PackRegistry.setAngle(p.getFloat(PreferenceKeys.CLOCK_ANGLE, 0f));
        PackRegistry.setAlpha(p.getFloat(PreferenceKeys.CLOCK_ALPHA, 1f));
        // Combines scale, position, angle and alpha, so it must follow the four setters above.
        PackRegistry.applyLayout();
        DateLabel.customColor = loadColor(p, PreferenceKeys.DATE_COLOR, "DateColor", DateLabel.color);
        // Read after loadColor, which may have replaced the colour; without a custom colour, the
        // alpha is whatever the colour already held.
        DateLabel.alpha = DateLabel.color.getAlpha();
        HoursArrow.customColor = loadColor(p, PreferenceKeys.HOURS_ARROW_COLOR, "HoursArrowColor", HoursArrow.color);
        MinutesArrow.customColor = loadColor(p, PreferenceKeys.MINUTES_ARROW_COLOR, "MinutesArrowColor", MinutesArrow.color);
        SecondsArrow.customColor = loadColor(p, PreferenceKeys.SECONDS_ARROW_COLOR, "SecondsArrowColor", SecondsArrow.color);
        AlarmArrow.customColor = loadColor(p, PreferenceKeys.ALARM_ARROW_COLOR, "AlarmArrowColor", AlarmArrow.color);
        // Selecting a style makes the art load again on the next frame.
        ClockScene.active.select(p.getString(PreferenceKeys.PACK_STYLE, ""));
        // Makes the next frame reload the background and redraw the date.
        settingsChanged = true;
    }

    /** A list value above 0 means the colour picked and stored as an int under colorKey. */
    private static boolean loadColor(PrefsReader p, String listKey, String colorKey, ColorValue color) {
        // A list value of 0 or a missing key keeps the pack's colour and leaves the ColorValue
        // untouched.
        boolean custom = p.getInteger(listKey, 0) > 0;
        if (custom) {
            // The current colour is the default, so a missing colorKey leaves it unchanged.
            color.setArgb(p.getInteger(colorKey, color.toArgb()));
        }
        return custom;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The settings screen while it is open, else null. */
    public static void setSettingsActivity(SettingsListener activity) {
        settingsActivity = activity;
    }

    /** A locked option was tapped: offers the full version, whose purchase goes to the store. */
    public void showFullVersionRequired(final Activity activity, String title) {
        // The purchase offered here is always the full-version sku, whichever option was tapped.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(R.string.full_required)
                .setPositiveButton(R.string.get_full_version, (dialog, which) -> purchase(activity, BillingManager.fullVersionSku))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Reports the licence check's status to the analytics. */
    public void reportStatus(int status) {
        Bundle bundle = new Bundle();
        bundle.putString(AnalyticsKeys.PARAM_ACTION, "Licence check");
        // The status goes as a string item id with the user_action event.
        bundle.putString(AnalyticsKeys.PARAM_ITEM_ID, String.valueOf(status));
        AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_ACTION, bundle);
    }

    /** Buys a product once through the store. */
    public void purchase(Activity activity, String productId) {
        BillingManager billing = BillingManager.getInstance();
        // attach runs before each purchase, so a full version bought earlier is restored first.
        billing.attach(activity);
        billing.launchPurchase(activity, productId);
        // What the purchase unlocked shows at once on the pack screen.
        PackRegistry.refreshPacks();
        // The listener is told only while PackRegistry.active is set.
        if (PackRegistry.active && licenseListener != null) {
            licenseListener.applySelectedPack();
        }
    }

    /** Subscribes to a product through the store, which offers it as a subscription. */
    public void subscribe(Activity activity, String productId) {
        // Goes the same way as a one-time purchase.
        purchase(activity, productId);
    }

    /** Time, time zone, date and alarm changes: the clock is drawn again at once. */
    public void handleIntent(Intent intent) {
        // Only the alarm-changed broadcast reads the alarm again; every intent forces a redraw.
        if (AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED.equals(intent.getAction())) {
            readAlarm();
        }
        refreshRequested = true;
        forceRender = true;
    }

    /** A touch on the standalone clock: the clock is drawn again at once. */
    public void handleTouch(MotionEvent event) {
        // Only the first finger down counts; moves and releases are ignored.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            refreshRequested = true;
            forceRender = true;
        }
    }

    /** A rewarded setting was taken back: its value is gone from the store, so its default applies. */
    public void onRewardReverted(PrefsReader prefs) {
        // Reloads every setting, not only the reverted one, and marks them all changed.
        loadSettings(prefs);
    }

    public void readAlarm() {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // No alarm manager and no alarm set both leave nextAlarm at 0.
        AlarmManager.AlarmClockInfo info = alarms == null ? null : alarms.getNextAlarmClock();
        nextAlarm = info == null ? 0 : info.getTriggerTime();
    }

    /** Takes the styles and the art of the selected pack into the scene. */
    public synchronized void load(ClockScene scene) {
        // Locked like onDrawFrame, so a frame never sees art that is half loaded.
        PackEntry pack = PackRegistry.currentPack();
        // Cleared first: with no pack, or art that fails to load, no face is drawn rather than the
        // old one.
        face = null;
        if (pack != null) {
            scene.setStyles(pack.styleNames, pack.styles);
            packColor = pack.color;
            face = decode(pack, scene.getSelectedValue());
        }
        // Each surface uploads the new art on its next frame.
        version++;
    }

    /** Loads the background again and draws the date again; an image that fails gives the colour. */
    public synchronized void refresh() {
        background = null;
        // Type 1 with index 0 opens textures/background/background1.jpg; type 3 opens nothing, and
        // the colour is drawn.
        try (InputStream in = Background.type == 1 ? context.getAssets().open("textures/background/background" + (Background.index + 1) + ".jpg")
                : Background.type == 2 ? context.getContentResolver().openInputStream(Uri.parse(Background.imageUri)) : null) {
            background = in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Emptied so the next updateClock makes the date bitmap again, even when the text is
        // unchanged.
        dateText = "";
        version++;
    }

    private Bitmap decode(PackEntry pack, String style) {
        try {
            // A style is an absolute file path, a content URI or a drawable name in the pack's
            // package.
            if (style.startsWith("/")) {
                return BitmapFactory.decodeFile(style);
            }
            if (style.startsWith("content:")) {
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(style))) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            // An empty package name means the pack is built into this app.
            String name = pack.packageName.isEmpty() ? context.getPackageName() : pack.packageName;
            Resources res = context.getPackageManager().getResourcesForApplication(name);
            int id = res.getIdentifier(style, "drawable", name);
            // getIdentifier gives 0 when no drawable has that name, and then no face is drawn.
            return id == 0 ? null : BitmapFactory.decodeResource(res, id);
        } catch (Exception e) {
            // Any failure, a missing package included, gives null, and the face is left out.
            e.printStackTrace();
            return null;
        }
    }

    /** Sets the hands, their colours and the date to the given time. */
    public void updateClock(Calendar now) {
        float s = now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000f;
        // Mode 0 ticks each second, mode 1 five times a second (12.47 s shows as 12.4), any other
        // mode sweeps.
        s = PackRegistry.secondsMode == 0 ? (int) s : PackRegistry.secondsMode == 1 ? (int) (s * 5) / 5f : s;
        // The minute hand moves smoothly with the shown seconds: 30 s adds half a minute.
        float m = now.get(Calendar.MINUTE) + s / 60f;
        // 6 degrees a second or minute, and 30 an hour for the hour hand, so 3:30 gives 105.
        secondsAngle = s * 6f;
        minutesAngle = m * 6f;
        // HOUR runs 0..11, so noon and midnight both give 0.
        hoursAngle = (now.get(Calendar.HOUR) + m / 60f) * 30f;
        alarmAngle = Float.NaN;
        if (nextAlarm > 0) {
            // The clone keeps now's time zone for the alarm's hour.
            Calendar alarm = (Calendar) now.clone();
            alarm.setTimeInMillis(nextAlarm);
            // Points to the alarm's time within 12 hours, whatever its date.
            alarmAngle = (alarm.get(Calendar.HOUR) + alarm.get(Calendar.MINUTE) / 60f) * 30f;
        }
        // Locale.US keeps ASCII digits whatever the device locale; the text is 24-hour, unlike the
        // hands.
        timeText = String.format(Locale.US, "%02d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        hoursColor = HoursArrow.customColor ? HoursArrow.color.toArgb() : packColor;
        minutesColor = MinutesArrow.customColor ? MinutesArrow.color.toArgb() : packColor;
        secondsColor = SecondsArrow.customColor ? SecondsArrow.color.toArgb() : packColor;
        alarmColor = AlarmArrow.customColor ? AlarmArrow.color.toArgb() : Color.YELLOW;
        dateColor = DateLabel.customColor ? DateLabel.color.toArgb() : packColor;
        // Formatted on every frame, but the bitmap is made only when the text changes.
        String text = DateLabel.text(PackRegistry.dateStyle, now.getTime());
        if (!text.equals(dateText)) {
            dateText = text;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(48f);
            // Drawn white so the shader's c can tint it to dateColor.
            paint.setColor(Color.WHITE);
            // 4 px of margin on each side; the 64 px height holds the 48 px text with its baseline
            // at 48.
            date = Bitmap.createBitmap((int) paint.measureText(text) + 8, 64, Bitmap.Config.ARGB_8888);
            new Canvas(date).drawText(text, 4f, 48f, paint);
            // So each surface uploads the new date bitmap.
            version++;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Runs on a surface's GL thread whenever its context is made, and any earlier GL objects
        // are lost with the old context; a fresh Gl replaces them.
        Gl g = new Gl();
        g.program = GLES20.glCreateProgram();
        GLES20.glAttachShader(g.program, shader(GLES20.GL_VERTEX_SHADER, VERTEX));
        GLES20.glAttachShader(g.program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT));
        GLES20.glLinkProgram(g.program);
        g.matrix = GLES20.glGetUniformLocation(g.program, "m");
        g.color = GLES20.glGetUniformLocation(g.program, "c");
        g.position = GLES20.glGetAttribLocation(g.program, "p");
        GLES20.glGenTextures(4, g.textures, 0);
        Bitmap white = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        // Texture 0 is white, so plain shapes take their colour from c alone.
        upload(g.textures[0], white);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Blends by source alpha, so the alpha from c and from the images lets what lies below
        // show through.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        gls.set(g);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // onSurfaceCreated has already stored a Gl for this thread, since GLSurfaceView calls it
        // first.
        Gl g = gls.get();
        // The shorter side spans 2 units; max(1, ...) avoids dividing by zero on an empty surface.
        float side = Math.max(1, Math.min(width, height));
        g.halfWidth = width / side;
        g.halfHeight = height / side;
        // The visible area runs -halfWidth..halfWidth by -halfHeight..halfHeight, so a unit is
        // half the shorter side and circles stay round.
        Matrix.orthoM(g.projection, 0, -g.halfWidth, g.halfWidth, -g.halfHeight, g.halfHeight, -1f, 1f);
    }

    /** Draws nothing while hidden. */
    @Override
    public synchronized void onDrawFrame(GL10 unused) {
        Gl g = gls.get();
        // g is null until onSurfaceCreated has run on this thread.
        if (!visible || g == null) {
            return;
        }
        // Flags are cleared before the work, so a request made in the meantime stays set for the
        // next frame.
        if (reloadRequested) {
            reloadRequested = false;
            load(ClockScene.active);
        }
        if (settingsChanged || refreshRequested) {
            settingsChanged = refreshRequested = false;
            refresh();
        }
        // The hands follow the system clock on every frame, in the default time zone.
        updateClock(Calendar.getInstance());
        // A null bitmap is not uploaded; the draws below then skip the face or draw the background
        // with the plain texture.
        if (g.version != version) {
            g.version = version;
            upload(g.textures[1], background);
            upload(g.textures[2], face);
            upload(g.textures[3], date);
        }
        frames++;
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(g.program);
        GLES20.glEnableVertexAttribArray(g.position);
        // duplicate leaves QUAD's own position untouched, since every GL thread reads the same
        // buffer.
        GLES20.glVertexAttribPointer(g.position, 2, GLES20.GL_FLOAT, false, 0, QUAD.duplicate().position(0));
        // Intensity 0.5 gives light 128, so a white tint draws as (128, 128, 128).
        int light = Math.round(255 * Background.intensity);
        // An image is dimmed through a white tint; without one the colour itself is drawn, dimmed
        // the same way.
        int tint = background == null ? Background.color : Color.WHITE;
        // Fills the surface through the projection alone, so the clock's layout never moves the
        // background.
        quad(g, background == null ? 0 : 1, Color.argb(255, Color.red(tint) * light / 255, Color.green(tint) * light / 255, Color.blue(tint) * light / 255),
                1f, g.projection, 0f, 0f, 2 * g.halfWidth, 2 * g.halfHeight, 0f);
        float[] clock = new float[16];
        // Locked on PackRegistry.layout so the matrix is read whole.
        synchronized (PackRegistry.layout) {
            Matrix.multiplyMM(clock, 0, g.projection, 0, PackRegistry.layout, 0);
        }
        // One alpha for every clock part; the background does not use it.
        float alpha = PackRegistry.alpha;
        if (face != null) {
            // At layout scale 1, the face spans 1.6 units, 80% of the shorter side.
            quad(g, 2, Color.WHITE, alpha, clock, 0f, 0f, 1.6f, 1.6f, 0f);
        }
        if (PackRegistry.dateEnabled) {
            // 0.12 units high, with the width from the bitmap's aspect: 200x64 gives 0.375.
            quad(g, 3, dateColor, alpha, clock, 0f, -0.35f, 0.12f * date.getWidth() / date.getHeight(), 0.12f, 0f);
        }
        if (!Float.isNaN(alarmAngle)) {
            // Drawn before the other hands, so they cover it.
            quad(g, 0, alarmColor, alpha, clock, 0f, 0.2f, 0.03f, 0.4f, alarmAngle);
        }
        // A hand of length h centred at h/2 runs from the centre out to h: the hours hand spans 0
        // to 0.5.
        quad(g, 0, hoursColor, alpha, clock, 0f, 0.25f, 0.06f, 0.5f, hoursAngle);
        quad(g, 0, minutesColor, alpha, clock, 0f, 0.36f, 0.04f, 0.72f, minutesAngle);
        quad(g, 0, secondsColor, alpha, clock, 0f, 0.4f, 0.015f, 0.8f, secondsAngle);
    }

    /** A w by h rectangle centred at x, y, turned clockwise by turn degrees about the origin. */
    private void quad(Gl g, int texture, int argb, float alpha, float[] base, float x, float y, float w, float h, float turn) {
        float[] model = new float[16];
        float[] matrix = new float[16];
        Matrix.setIdentityM(model, 0);
        // Negative because GL turns counterclockwise: 90 moves 12 o'clock to 3 o'clock.
        Matrix.rotateM(model, 0, -turn, 0f, 0f, 1f);
        // The vertices are scaled, then moved, then turned, so the rectangle swings about the
        // origin and not about its own centre.
        Matrix.translateM(model, 0, x, y, 0f);
        Matrix.scaleM(model, 0, w, h, 1f);
        Matrix.multiplyMM(matrix, 0, base, 0, model, 0);
        GLES20.glUniformMatrix4fv(g.matrix, 1, false, matrix, 0);
        // The colour's alpha times the alpha argument: 128 with 0.5 gives about 0.25.
        GLES20.glUniform4f(g.color, Color.red(argb) / 255f, Color.green(argb) / 255f, Color.blue(argb) / 255f, Color.alpha(argb) / 255f * alpha);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, g.textures[texture]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static void upload(int texture, Bitmap bitmap) {
        // A null bitmap leaves the texture as it was.
        if (bitmap == null) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // No mipmaps are made, so the min filter must not need them; LINEAR keeps the texture
        // complete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // CLAMP_TO_EDGE lets bitmaps of any size work in GLES 2.0, where repeating needs
        // power-of-two sizes.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
