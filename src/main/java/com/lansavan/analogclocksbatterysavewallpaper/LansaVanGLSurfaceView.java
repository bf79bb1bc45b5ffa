/*
 * A GLSurfaceView that renders on demand, driving redraws from a self-repeating Handler loop.
 * setupRenderer reuses the wallpaper service's renderer when the service exists. scheduleRender
 * requests a frame only while LicenseChecker's static state allows one, then reposts itself.
 * Window visibility starts and stops that loop.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.lansavan.analogclocksbatterysavewallpaper.services.OpenGLES2WallpaperService;

import unnamed.AppContext;
import unnamed.LicenseChecker;

public class LansaVanGLSurfaceView extends GLSurfaceView {
	public final Handler renderHandler = new Handler();
	public boolean glSupported = false;
	public final Runnable renderRunnable = new Runnable() {
		@Override
		public void run() {
			scheduleRender();
		}
	};

	public LansaVanGLSurfaceView(Context context) {
		super(context);
		setupRenderer(context);
	}

	public LansaVanGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupRenderer(context);
	}

	public final boolean isGlEs2Supported() {
		if(Build.FINGERPRINT.startsWith("generic")) {
			return true;
		}

		ActivityManager activityManager = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo;

		if(activityManager != null) {
			configurationInfo = activityManager.getDeviceConfigurationInfo();
		} else {
			configurationInfo = null;
		}

		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0 or later.
		return configurationInfo != null && configurationInfo.reqGlEsVersion >= 0x20000;
	}

	public void scheduleRender() {
		// Removing the pending callback first keeps at most one loop iteration queued, even when
		// scheduleRender is called from several places.
		renderHandler.removeCallbacks(renderRunnable);

		if (LicenseChecker.renderState.isActive()) {
			requestRender();
		}
		else if (LicenseChecker.forceRender) {
			// forceRender is cleared here, so it yields one frame while rendering is otherwise
			// inactive.
			LicenseChecker.forceRender = false;
			requestRender();
		}

		final long interval = LicenseChecker.frameIntervalMs;
		// An interval of 0 falls back to 60 ms, so the loop checks for work about 16 times a
		// second.
		if(interval != 0) {
			renderHandler.postDelayed(renderRunnable, interval);
		} else {
			renderHandler.postDelayed(renderRunnable, 60);
		}
	}

	public final void setupRenderer(Context context) {
		if (isInEditMode()) {
			return;
		}

		if(!isGlEs2Supported()) {
			return;
		}

		glSupported = true;
		// The client version and config chooser must be set before setRenderer. The chooser asks
		// for 8-bit RGBA, a 16-bit depth buffer and a 1-bit stencil.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 16, 1);

		// When the wallpaper service is running, its engine's renderer is reused, and an engine is
		// created first if none exists. Otherwise the LicenseChecker singleton is used or created.
		if (OpenGLES2WallpaperService.getInstance() != null) {
			if (OpenGLES2WallpaperService.getInstance().getEngine() != null) {
				LicenseChecker renderer = OpenGLES2WallpaperService.getInstance().getEngine().renderer;
				if(renderer != null) {
					setRenderer(renderer);
				}
			}
			else {
				LicenseChecker renderer = ((OpenGLES2WallpaperService.GLEngine) OpenGLES2WallpaperService.getInstance().onCreateEngine()).renderer;
				if(renderer != null) {
					setRenderer(renderer);
				}
			}
		}
		else {
			setRenderer(LicenseChecker.getInstance() != null ? LicenseChecker.getInstance() : LicenseChecker.createInstance(context.getApplicationContext()));
		}

		setRenderMode(RENDERMODE_WHEN_DIRTY);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}

	public void cancelScheduledRender() {
		renderHandler.removeCallbacks(renderRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		cancelScheduledRender();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		LicenseChecker renderer = LicenseChecker.getInstance();
		if (renderer != null) {
			renderer.setVisible(visibility == VISIBLE);
		}

		// The loop runs only while the window is visible and outside the layout editor; hiding the
		// window removes the pending callback.
		if (visibility == View.VISIBLE) {
			if (!isInEditMode()) {
				scheduleRender();
			}
		} else {
			renderHandler.removeCallbacks(renderRunnable);
		}
	}
}
