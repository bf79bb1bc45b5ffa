// Stand-in for the Appodeal SDK (BannerView): a frame that, once shown, holds a plain view saying it is an ad.
package com.appodeal.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerView extends FrameLayout {
    private final int heightDp;

    BannerView(Context context, int heightDp) {
        super(context);
        this.heightDp = heightDp;
    }

    void showAd() {
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setText("Ad (Appodeal stand-in)");
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(0xFFB3E5FC);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (heightDp * getResources().getDisplayMetrics().density)));
        setVisibility(VISIBLE);
    }
}
