// Stand-in for the InMobi SDK (InMobiBanner): a frame that, once loaded, shows a plain view saying it is an ad.
package com.inmobi.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.inmobi.ads.listeners.BannerAdEventListener;

public class InMobiBanner extends FrameLayout {
    private final long placementId;
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    /** The stand-in's ad never changes, so there is nothing to refresh. */
    public void setRefreshInterval(int seconds) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Reports success before returning; the InMobi SDK loads over the network asynchronously.
     */
    public void load() {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad (InMobi stand-in) " + placementId);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(0xFFC8E6C9);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (listener != null)
            listener.onAdLoadSucceeded(this, new AdMetaInfo());
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
