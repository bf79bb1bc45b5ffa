// Stand-in for Google Mobile Ads (InitializationStatus): handed to the completion listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
