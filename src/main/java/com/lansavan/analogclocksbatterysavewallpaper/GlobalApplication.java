package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Application;

import unnamed.AppContext;

public class GlobalApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
    }
}
