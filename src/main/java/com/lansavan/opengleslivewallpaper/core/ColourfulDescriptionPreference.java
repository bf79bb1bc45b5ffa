/*
 * A list setting drawn with its own row layout: the constructors that take attributes read an
 * optional background colour, onCreateView fills icon, title and summary and colours them by the
 * darkTheme flag, and getSummary puts the chosen entry into the summary text. The same flag
 * decides whether a click opens the list dialog, so in the light theme the row shows its value but
 * the dialog never opens. setDarkTheme only stores the flag, and colours and backgrounds follow it
 * the next time the row view is created.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

public class ColourfulDescriptionPreference extends ListPreference {
    public ImageView iconView;
    /**
     * Applied to the whole row in onCreateView, where 0 draws no colour.
     */
    public int backgroundColor = 0;
    public static String autoNamespace;
    public boolean darkTheme = true;

    public ColourfulDescriptionPreference(Context context) {
        // This constructor skips readAttributes, so the row keeps the transparent background.
        super(context);
    }

    public ColourfulDescriptionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ColourfulDescriptionPreference(Context context, AttributeSet attrs, int defStyle, int defStyleXml) {
        super(context, attrs, defStyle, defStyleXml);
        readAttributes(context, attrs);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        autoNamespace = "http://schemas.android.com/apk/res-auto";
        int value = attrs.getAttributeIntValue(autoNamespace, "backgroundColor", -1);
        if (value != -1) {
            backgroundColor = value;
        } else {
            // A colour resource is resolved to the colour it names; without the attribute it is 0,
            // which is transparent.
            int resId = attrs.getAttributeResourceValue(autoNamespace, "backgroundColor", 0);
            backgroundColor = resId != 0 ? context.getResources().getColor(resId) : 0;
        }

    }

    @Override
    public CharSequence getSummary() {
        // The summary text is used as a format pattern that the selected entry fills: summary
        // "Style: %s" with entry "Dark" gives "Style: Dark". With no summary or no selected value
        // it returns null, and onCreateView then hides the summary line.
        final CharSequence entry = getEntry();
        CharSequence summary = super.getSummary();
        if (summary != null && entry != null) {
            String formatted = String.format(summary.toString(), entry);
            return formatted;
        }

        return null;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        // The base view is built but discarded, and the returned row comes from the custom layout,
        // inflated without a parent.
        super.onCreateView(parent);
        Context context = getContext();
        LayoutInflater li = LayoutInflater.from(context);
        LinearLayout myContent = (LinearLayout) li.inflate(
                R.layout.colourful_description_item, null);

        iconView = (ImageView) myContent
                .findViewById(android.R.id.icon);
        iconView.setImageDrawable(getIcon());

        TextView titleView = (TextView) myContent
                .findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setText(getTitle());
            int resId = darkTheme ? android.R.color.primary_text_dark : R.color.full_version_title_text_color;
            titleView.setTextColor(context.getResources().getColor(resId));
        }

        TextView summaryView = (TextView) myContent
                .findViewById(android.R.id.summary);
        CharSequence summary = getSummary();
        if (summary == null || summary.length() == 0) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setText(summary);
            summaryView.setVisibility(View.VISIBLE);
            int resId = darkTheme ? android.R.color.secondary_text_dark : R.color.full_version_summary_text_color;
            summaryView.setTextColor(context.getResources().getColor(resId));
        }

        // In the dark theme this passes null, which clears any background the layout gave the
        // summary.
        Drawable rectangle = !darkTheme ? context.getResources().getDrawable(R.drawable.rounded_rectangle) : null;
        summaryView.setBackground(rectangle);
        myContent.setBackgroundColor(backgroundColor);

        return myContent;
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // Rebinds the row so its summary shows the newly selected entry.
        notifyChanged();
    }

    @Override
    public void showDialog(Bundle state) {
        if (darkTheme)
            super.showDialog(state);
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }
}
