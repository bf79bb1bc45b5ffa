/*
 * A setting row built from the item_with_icon layout, whose icon and title are filled on each
 * bind. The icon comes from iconResId when it is set, otherwise from a drawable named after the
 * preference key.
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

import io.presage.R;

public class IconPreference extends Preference {

    /**
     * 0 means unset, and any other value is used directly as the drawable resource.
     */
    public int iconResId = 0;

    public IconPreference(Context context) {
        super(context);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        // Both views are found by ids from the io.presage R class imported above.
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        // Without an explicit resource, the drawable is looked up by the preference key
        int resId = iconResId != 0 ? iconResId : getContext().getResources().getIdentifier(getKey().toLowerCase(), "drawable", getContext().getPackageName());
        // A key "Sunset" looks up the drawable "sunset", and getIdentifier returns 0 when no such
        // drawable exists.
        iconView.setImageResource(resId);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(getTitle());
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        LayoutInflater li = LayoutInflater.from(getContext());
        LinearLayout myContent = (LinearLayout) li.inflate(com.lansavan.analogclocksbatterysavewallpaperlite.R.layout.item_with_icon, null);
        return myContent;
    }

}
