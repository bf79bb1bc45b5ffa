/*
 * A plain setting row drawn from the colourful_item layout, showing an icon, a title and a
 * background colour taken from an optional backgroundColor attribute that only the two-argument
 * constructor reads. The one-argument constructor leaves the colour at 0, which is transparent.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

public class ColourfulPreference extends Preference {
    public ImageView iconView;
    public int backgroundColor = 0;
    public static String namespace;

    public ColourfulPreference(Context context) {
        super(context);
    }

    public ColourfulPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        namespace = "http://schemas.android.com/apk/res-auto";
        // -1 means absent here, so the attribute may also be a colour resource; the colour it
        // names is then stored, and without the attribute it is 0, which is transparent.
        int value = attrs.getAttributeIntValue(namespace, "backgroundColor", -1);
        if (value != -1) {
            backgroundColor = value;
        } else {
            int resId = attrs.getAttributeResourceValue(namespace, "backgroundColor", 0);
            backgroundColor = resId != 0 ? context.getResources().getColor(resId) : 0;
        }
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // The base view is discarded, and the row comes from colourful_item, inflated without a
        // parent.
        super.onCreateView(parent);
        LayoutInflater li = LayoutInflater.from(getContext());

        LinearLayout myContent = (LinearLayout) li.inflate(
                R.layout.colourful_item, null);
        iconView = (ImageView) myContent
                .findViewById(io.presage.R.id.icon);
        iconView.setImageDrawable(getIcon());

        TextView textView = (TextView) myContent
                .findViewById(android.R.id.title);
        textView.setText(getTitle());
        myContent.setBackgroundColor(backgroundColor);

        return myContent;
    }

}
