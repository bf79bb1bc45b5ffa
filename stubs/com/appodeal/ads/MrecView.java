// Stand-in for the Appodeal SDK (MrecView): the 300x250 variant of the stand-in banner view.
package com.appodeal.ads;

import android.content.Context;

public class MrecView extends BannerView {
    MrecView(Context context) {
        super(context, 250);
    }
}
