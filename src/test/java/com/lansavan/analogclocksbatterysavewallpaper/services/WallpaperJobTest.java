/*
 * Tests the OpenGL ES 2 wallpaper service's engine without a GL thread: the test calls the
 * renderer's surface and draw methods itself. The engine's renderer must be the LicenseChecker
 * singleton. A drawn frame must count itself, set the minute-hand angle from the current time, and
 * set the date text. A frame drawn while the wallpaper is hidden must not count. Destroying the
 * engine must end the GL thread behind its GLSurfaceView.
 */
package com.lansavan.analogclocksbatterysavewallpaper.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

import unnamed.DateLabel;
import unnamed.LicenseChecker;

@RunWith(RobolectricTestRunner.class)
public class WallpaperJobTest {

    @Test
    public void theWallpaperDrawsTheClockWhileShown() throws Exception {
        // setupService creates the service, and the static getInstance() below then reaches it.
        OpenGLES2WallpaperService service = Robolectric.setupService(OpenGLES2WallpaperService.class);
        OpenGLES2WallpaperService.GLEngine engine = (OpenGLES2WallpaperService.GLEngine) service.onCreateEngine();
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        // Creating the surface is what gives the engine its renderer, read next through the
        // service's engine.
        engine.onSurfaceCreated(surface.getHolder());
        LicenseChecker renderer = OpenGLES2WallpaperService.getInstance().getEngine().renderer;
        assertSame(LicenseChecker.getInstance(), renderer);
        // Visibility is set before drawing, since a hidden wallpaper's frames are not counted.
        engine.onVisibilityChanged(true);
        // Robolectric has no GL thread: play its part.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        // The counter is read before the draw, because earlier work may already have counted
        // frames.
        int frames = renderer.frames;
        renderer.onDrawFrame(null);
        Calendar now = Calendar.getInstance();
        assertEquals(frames + 1, renderer.frames);
        // Six degrees per minute, with the seconds as a fraction of a minute. At 12:30 the angle
        // is (12 + 30/60) * 6 = 75. The 0.2 tolerance is two seconds of hand movement, at 0.1
        // degrees a second.
        assertEquals((now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f) * 6f, renderer.minutesAngle, 0.2f);
        assertEquals(DateLabel.text(0, now.getTime()), renderer.dateText);

        // Once hidden, a draw call must leave the counter at frames + 1.
        engine.onVisibilityChanged(false);
        renderer.onDrawFrame(null);
        assertEquals(frames + 1, renderer.frames);

        // Destroying the engine ends its GL thread.
        Field field = GLSurfaceView.class.getDeclaredField("mGLThread");
        field.setAccessible(true);
        Thread glThread = (Thread) field.get(engine.getGlSurface());
        engine.onDestroy();
        // Waits at most one second for the thread to end, so a thread that hangs fails the
        // assertion instead of blocking the run.
        glThread.join(1000);
        assertFalse(glThread.isAlive());
    }
}
