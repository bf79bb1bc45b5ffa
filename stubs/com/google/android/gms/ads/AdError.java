// Stand-in for Google Mobile Ads (AdError): the SDK is not served here; only the members the AdMob adapter calls.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    /**
     * Google's AdError also takes a code and a domain.
     */
    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
