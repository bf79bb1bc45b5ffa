package com.lansavan.analogclocksbatterysavewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/** Makes the Robolectric device report GL ES 2, as the devices the clock runs on do. */
public final class Gles2Device {
    private Gles2Device() {}

    public static void install(Context context) {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // Major version in the upper 16 bits, minor in the lower: 0x20000 is 2.0.
        gles2.reqGlEsVersion = 0x20000;
        // This is the value ActivityManager.getDeviceConfigurationInfo reports.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }
}
