// Stand-in for Google Mobile Ads (AdView): a frame that, once loaded, shows a plain view saying it is an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize = new AdSize(320, 50);
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Calls onAdLoaded before returning; the SDK reports the load later, asynchronously.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad (AdMob stand-in) " + adUnitId);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(0xFFFFE082);
        float density = getResources().getDisplayMetrics().density;
        addView(text, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
        if (adListener != null)
            adListener.onAdLoaded();
    }

    /** Nothing refreshes in the stand-in, so pausing and resuming have nothing to stop. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
