/*
 * GLEngine puts a GLSurfaceView subclass onto the wallpaper engine's own surface and forwards the
 * engine's surface and visibility callbacks to it. The view's GL thread then draws the wallpaper
 * and pauses while it is hidden. The view is built in onSurfaceCreated; before that, the renderer,
 * render mode, GL version and context-preservation setters wait, as do the visibility and size
 * callbacks. State changes take the engine lock, except requestRender, which is dropped before the
 * view exists, and onDestroy detaches the view.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of WallpaperService that provides a GLSurfaceView whose SurfaceHolder
 * is the wallpaper engine's surface holder.
 * <p>
 * Calls made before the surface exists are queued and replayed once it is created.
 */
public abstract class GLWallpaperService extends WallpaperService {
	public class GLEngine extends Engine {
		public GLSurface glSurface = null;
		public Object lock = new Object();
		/**
		 * Replayed in insertion order and then cleared, under the lock, when the view is built.
		 */
		public List<Runnable> pendingActions = new ArrayList<Runnable>();


		public class GLSurface extends GLSurfaceView {
			/**
			 * Standard View constructor. In order to render something, you
			 * must call {@link #setRenderer} to register a renderer.
			 */
			public GLSurface(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// Makes GLSurfaceView render into the wallpaper surface instead of into a holder
				// of its own.
				return GLEngine.this.getSurfaceHolder();
			}

			public void detach() {
				// Exposes the protected View hook so the engine can call it.
				super.onDetachedFromWindow();
			}
		}

		public GLWallpaperService.GLEngine.GLSurface getGlSurface() {
			return glSurface;
		}

		public void setRenderer(final GLSurfaceView.Renderer renderer) {
			synchronized (lock) {
				if (glSurface != null) {
					glSurface.setRenderer(renderer);

					// A renderer set while hidden starts paused, so nothing is drawn until
					// visibility returns.
					if (!isVisible()) {
						glSurface.onPause();
					}
				} else {
					// On replay glSurface exists, so the repeated call takes the first branch; the
					// other queued setters work the same way.
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							setRenderer(renderer);
						}
					});
				}
			}
		}

		public void setRenderMode(final int mode) {
			synchronized (lock) {
				if (glSurface != null) {
					glSurface.setRenderMode(mode);
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							setRenderMode(mode);
						}
					});
				}
			}
		}

		public void requestRender() {
			// Neither locked nor queued: a request made before the view exists is lost.
			if (glSurface != null) {
				glSurface.requestRender();
			}
		}

		/**
		 * GLSurfaceView requires the client version before setRenderer, so call this first; queued
		 * calls replay in the order they were made.
		 */
		public void setGlVersion(final int version) {
			synchronized (lock) {
				// Looked up by reflection; silently ignored when unavailable
				Method setEGLContextClientVersionMethod;
				try {
					Class<?>[] parameterTypes;
					parameterTypes = new Class<?>[1];
					parameterTypes[0] = Integer.TYPE;
					setEGLContextClientVersionMethod = GLSurfaceView.class
							.getMethod("setEGLContextClientVersion",
									parameterTypes);
				} catch (NoSuchMethodException e) {
					// Without the method, nothing is queued either.
					return;
				}
				if (glSurface != null) {
					try {
						setEGLContextClientVersionMethod.invoke(
								glSurface, version);
					} catch (IllegalAccessException e) {
						return;
					} catch (InvocationTargetException e) {
						return;
					}
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							setGlVersion(version);
						}
					});
				}
			}
		}

		public void setPreserveContextOnPause(final boolean preserve) {
			synchronized (lock) {
				// Looked up by reflection; silently ignored when unavailable
				Method setPreserveEGLContextOnPauseMethod;
				try {
					Class<?>[] parameterTypes;
					parameterTypes = new Class<?>[1];
					parameterTypes[0] = Boolean.TYPE;
					setPreserveEGLContextOnPauseMethod = GLSurfaceView.class.getMethod("setPreserveEGLContextOnPause",
							parameterTypes);
				} catch (NoSuchMethodException e) {
					return;
				}

				if (glSurface != null) {
					try {
						setPreserveEGLContextOnPauseMethod.invoke(glSurface, preserve);
					} catch (IllegalAccessException e) {
						return;
					} catch (InvocationTargetException e) {
						return;
					}
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							// The replay retries only from Honeycomb on; the direct path has no
							// such check.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								setPreserveContextOnPause(preserve);
							}
						}
					});
				}
			}
		}

		@Override
		public void onVisibilityChanged(final boolean visible) {
			super.onVisibilityChanged(visible);

			synchronized (lock) {
				if (glSurface != null) {
					if (visible) {
						glSurface.onResume();
					} else {
						glSurface.onPause();
					}
				} else {
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							if (visible) {
								// Resolved at replay time, when glSurface is the view just built.
								glViewOf(GLEngine.this).onResume();
							} else {
								glViewOf(GLEngine.this).onPause();
							}
						}
					});
				}
			}
		}

		@Override
		public void onSurfaceCreated(final SurfaceHolder holder) {
			synchronized (lock) {
				// One view per engine: a later surface creation only forwards the new holder.
				if (this.glSurface == null) {
					glSurface = new GLSurface(GLWallpaperService.this);
					// synchronized is reentrant, so the replayed setters can take the lock again.
					for (Runnable action : pendingActions) {
						action.run();
					}
					pendingActions.clear();
				}
				// Comes after the replay, so a queued renderer is already set when the surface
				// reaches the view.
				glSurface.surfaceCreated(holder);
			}
		}

		@Override
		public void onSurfaceChanged(final SurfaceHolder holder, final int format, final int width,
				final int height) {
			synchronized (lock) {
				if (this.glSurface != null) {
					glSurface.surfaceChanged(holder, format, width, height);
				} else {
					// Replayed later with the same holder, format and size.
					pendingActions.add(new Runnable() {
						@Override
						public void run() {
							onSurfaceChanged(holder, format, width, height);
						}
					});
				}
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			synchronized (lock) {
				if (glSurface != null) {
					// Dropped if the view was never built.
					glSurface.surfaceDestroyed(holder);
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			synchronized (lock) {
				// Ends the GL thread, as detaching the view from a window would.
				if (glSurface != null) {
					glSurface.detach();
				}
			}
		}

		private GLSurface glViewOf(GLEngine eng) {
			return eng.glSurface;
		}
	}
}
