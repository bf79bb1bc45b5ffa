/*
 * Runs the live wallpaper. Each engine shares the one LicenseChecker renderer and draws only on
 * request, while a main-thread handler requests a frame and reposts itself after
 * LicenseChecker.frameDelayMs() for as long as the wallpaper is visible. The service keeps a
 * static reference to itself between onCreate and onDestroy, along with the engine it created
 * last.
 */
package com.lansavan.analogclocksbatterysavewallpaper.services;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.lansavan.analogclocksbatterysavewallpaper.GLWallpaperService;

import unnamed.LicenseChecker;

/**
 * The live wallpaper: its engine draws the clock with the shared renderer, a frame each time the
 * renderer's pace asks for one while the wallpaper is shown.
 */
public class OpenGLES2WallpaperService extends GLWallpaperService {
    /**
     * Null before onCreate and after onDestroy, so callers of getInstance must check it.
     */
    private static OpenGLES2WallpaperService instance;
    /**
     * Holds only the most recently created engine; each onCreateEngine call replaces it.
     */
    private GLEngine engine;

    public static OpenGLES2WallpaperService getInstance() {
        return instance;
    }

    public GLEngine getEngine() {
        return engine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public Engine onCreateEngine() {
        engine = new GLEngine();
        return engine;
    }

    public class GLEngine extends GLWallpaperService.GLEngine {
        public final LicenseChecker renderer;
        public final Handler handler = new Handler(Looper.getMainLooper());
        public final Runnable frame = new Runnable() {
            @Override
            public void run() {
                // Removing any queued copy first keeps a single loop running, even when run() is
                // called directly while a post is pending.
                handler.removeCallbacks(this);
                requestRender();
                // The delay is read on every pass, so a changed frame rate or seconds mode applies
                // from the next frame; with frameIntervalMs 33 and secondsMode 0 it is max(33,
                // 1000) = 1000 ms.
                handler.postDelayed(this, LicenseChecker.frameDelayMs());
            }
        };

        public GLEngine() {
            // Reuses the existing renderer, so all surfaces share one; it is created only when
            // none exists yet.
            renderer = LicenseChecker.getInstance() != null ? LicenseChecker.getInstance() : LicenseChecker.createInstance(getApplicationContext());
            renderer.service = OpenGLES2WallpaperService.this;
            // The version must come before the renderer: the queued calls are replayed in order.
            setGlVersion(2);
            setRenderer(renderer);
            // Frames are drawn only when requestRender is called, so the handler loop sets the
            // pace.
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            renderer.setVisible(visible);
            // Each visibility change stops the loop; only a visible engine restarts it, and it
            // draws a frame at once.
            handler.removeCallbacks(frame);
            if (visible) {
                frame.run();
            }
        }

        @Override
        public void onDestroy() {
            // Stops the frame loop before the engine is torn down.
            handler.removeCallbacks(frame);
            super.onDestroy();
        }
    }
}
