/*
 * Robolectric test that opens the app's dialog-style activity and the shared buy-full-version
 * dialog. It checks that the first child of each content view is a TextView showing the app name
 * or the buy prompt.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;
import com.lansavan.opengleslivewallpaper.core.DialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogScreensTest {

    @Test
    public void eachDialogScreenShowsItsLayout() {
        Activity dialog = Robolectric.setupActivity(DialogStyleActivity.class);
        // The layout's root is found as the first child of android.R.id.content, the frame that
        // holds every activity's content view.
        TextView text = (TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(dialog.getString(R.string.app_name), text.getText().toString());

        Activity buy = Robolectric.setupActivity(DialogActivity.class);
        text = (TextView) ((android.view.ViewGroup) buy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(buy.getString(R.string.buy_full_version), text.getText().toString());
    }
}
