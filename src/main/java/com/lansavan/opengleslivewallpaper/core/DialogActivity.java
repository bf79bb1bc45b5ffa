/*
 * Activity that only shows the buyitem layout as its screen and has no further logic.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.app.Activity;
import android.os.Bundle;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

public class DialogActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyitem);
    }
}
