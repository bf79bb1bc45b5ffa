// Stand-in for the Appodeal SDK (MrecCallbacks).
package com.appodeal.ads;

public interface MrecCallbacks {
    void onMrecLoaded(boolean isPrecache);
    void onMrecFailedToLoad();
    void onMrecShown();
    void onMrecShowFailed();
    void onMrecClicked();
    void onMrecExpired();
}
