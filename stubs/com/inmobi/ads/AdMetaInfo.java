// Stand-in for the InMobi SDK (AdMetaInfo): handed to the load-success callbacks.
package com.inmobi.ads;

public class AdMetaInfo {
}
