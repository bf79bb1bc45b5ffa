// Stand-in for Google Mobile Ads (LoadAdError): the SDK is not served here; only the members the AdMob adapter calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
