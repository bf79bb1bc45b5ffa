/*
 * Creates an object of a class named at run time, loaded through a PathClassLoader, and reports
 * the outcome through Callbacks. LoadClass first asks preCondition, then loads the class and calls
 * its no-argument constructor. The object goes to onGettingInstance, or a message goes to
 * onGettingInstanceFailed. getPathClassLoader supplies a loader rooted at the app's data
 * directory.
 */
package com.lansavan.ads.core.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import dalvik.system.PathClassLoader;

public class ClassLoader {
    public static final String TAG = ClassLoader.class.getSimpleName();

    /**
     * A false preCondition stops before any class is loaded, and it is reported as a failure.
     */
    public static void LoadClass(@NonNull String className, PathClassLoader classLoader, Callbacks callbacks) {
        if (!callbacks.preCondition(className)) {
            callbacks.onGettingInstanceFailed("preCondition triggered for " + className);
            return;
        }
        Class<?> target = null;
        try {
            target = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            callbacks.onGettingInstanceFailed(e.getMessage());
            return;
        }
        if (target == null) {
            callbacks.onGettingInstanceFailed(className.substring(className.lastIndexOf('.')) + " does not exist");
        } else {
            try {
                // newInstance needs an accessible no-argument constructor. Otherwise the
                // InstantiationException or IllegalAccessException is printed and passed on as a
                // failure message.
                Object instance = target.newInstance();
                if (instance != null) {
                    callbacks.onGettingInstance(instance);
                } else {
                    callbacks.onGettingInstanceFailed(className + " instance is null!");
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
                callbacks.onGettingInstanceFailed(e.getMessage());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                callbacks.onGettingInstanceFailed(e.getMessage());
            }
        }
    }

    /**
     * Subclasses must implement only onGettingInstance. The default precondition accepts every
     * name, and the default failure handler only logs a warning.
     */
    public static abstract class Callbacks {
        public boolean preCondition(@NonNull String className) {
            return true;
        }

        public abstract void onGettingInstance(Object instance);

        public void onGettingInstanceFailed(String message) {
            Log.w(TAG, message);
        }
    }

    /**
     * Uses the app's data directory as the class path, with no native library path. The app's own
     * class loader is the parent, and it is asked first.
     */
    public static PathClassLoader getPathClassLoader(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        return new dalvik.system.PathClassLoader(dataDir, null, context.getClassLoader());
    }
}
