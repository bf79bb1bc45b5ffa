// Stand-in for the Yandex Mobile Ads SDK (BannerAdView): a frame that, once loaded, shows a plain view
// saying it is an ad.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends FrameLayout {
    private BannerAdSize adSize = new BannerAdSize(320, 50);
    private String adUnitId;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds at once, calling onAdLoaded before returning; the SDK loads over the network
     * and may report onAdFailedToLoad later.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad (Yandex stand-in) " + adUnitId);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(0xFFF8BBD0);
        float density = getResources().getDisplayMetrics().density;
        addView(text, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
        if (listener != null)
            listener.onAdLoaded();
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
