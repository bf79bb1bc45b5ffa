/*
 * Shows the activity_dialog layout as an AppCompat activity; it adds no behaviour beyond inflating
 * that layout when created.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

public class DialogStyleActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
    }
}
