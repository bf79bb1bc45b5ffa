/*
 * Callbacks for a banner ad's load result and its error text.
 */
package com.lansavan.ads.core.banner;

public interface BannerEventsListener {
    void onLoadingFinished(boolean isLoaded);
    void onError(String textError);
}
