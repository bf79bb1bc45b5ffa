/*
 * A numeric setting shown as a slider with a title, a value label and a reset link, stored as a
 * string under the preference key in the private "Settings" preferences. The constructor reads the
 * full range, an optional narrower free range and a default. onCreateView loads any saved value
 * and sets up the views, and every save path ends in clampAndSave, which moves the slider, writes
 * the value and rebinds. settings and seekBar are set only in onCreateView, so resetToDefault and
 * stepBy need the view to exist first.
 */
package com.lansavan.opengleslivewallpaper.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.util.Locale;

public class SeekBarPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener {

    public float minValue;
    public float maxValue;
    public float defaultValue;
    public float minFreeValue;
    public float maxFreeValue;
    public boolean allowOutOfRange = true;
    public float currentValue;
    public SharedPreferences settings;
    public SeekBar seekBar;
    public TextView valueView;
    public TextView resetView;
    public String resetWord;
    public static String namespace;
    public byte valueFormat;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        namespace = "http://schemas.android.com/apk/res-auto";
        minValue = attrs.getAttributeFloatValue(namespace, "min", (float) 0.0);
        maxValue = attrs.getAttributeFloatValue(namespace, "max", (float) 99.0);
        // The free bounds default to one unit outside the full range, so with min 0 and max 99
        // they are -1 and 100.
        minFreeValue = attrs.getAttributeFloatValue(namespace, "minFree", minValue - 1);
        maxFreeValue = attrs.getAttributeFloatValue(namespace, "maxFree", maxValue + 1);
        valueFormat = (byte) attrs.getAttributeIntValue(namespace, "textValueFormat", 0);
        // True only when a free bound lies inside the full range, as with min 0, max 10 and
        // maxFree 5, while the defaults give false. When true, drags and key steps are checked
        // against the free bounds instead of min and max.
        allowOutOfRange = minFreeValue > minValue || maxFreeValue < maxValue;

        currentValue = defaultValue = attrs.getAttributeFloatValue(namespace, "defaultValue", (float) 0.0);
        attrs.getAttributeBooleanValue(namespace, "defaultMarker", false);
        resetWord = context.getString(R.string.reset_word);
    }

    public void setAllowOutOfRange(boolean allowOutOfRange) {
        this.allowOutOfRange = allowOutOfRange;
    }

    /** The confirm key: the same as a click on the reset text. */
    public void resetToDefault() {
        setCurrentValue(getDefaultValue());
        commitValue(true, false);
    }

    /** A key step: moves the value by delta, clamped to the range a drag is checked against, and saves it. */
    public void stepBy(float delta) {
        setCurrentValue(currentValue + delta);
        commitValue(true, allowOutOfRange);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        settings = getContext().getSharedPreferences("Settings",
                Activity.MODE_PRIVATE);
        LinearLayout myContent;
        LayoutInflater li = LayoutInflater.from(getContext());
        myContent = (LinearLayout) li.inflate(R.layout.progress, null);

        if (settings.contains(getKey()))
            currentValue = Float.valueOf(settings.getString(getKey(), String.valueOf(currentValue)));

        TextView textView = (TextView) myContent.findViewById(R.id.seekTitle);
        textView.setText(getTitle());

        seekBar = (SeekBar) myContent.findViewById(R.id.seekVal);
        // The slider counts hundredths: min 0 and max 99 give 9900 steps, and a value of 1.25
        // becomes progress 125.
        seekBar.setMax((int) ((maxValue - minValue) * 100));
        seekBar.setProgress((int) ((currentValue - minValue) * 100));
        seekBar.setOnSeekBarChangeListener(this);

        valueView = (TextView) myContent.findViewById(R.id.textViewSeekVal);
        updateValueText(currentValue * 100 / 100);

        resetView = (TextView) myContent.findViewById(R.id.seekReset);
        resetView.setText(resetWord);
        resetView.setClickable(true);
        resetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCurrentValue(getDefaultValue());
                // A reset checks the default against the full range, never the free one.
                commitValue(true, false);
            }
        });
        return myContent;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Progress is turned back into a value: with min 0.5, progress 25 gives (25 + 50) / 100 =
        // 0.75. This also runs when clampAndSave moves the bar.
        updateValueText((int) (progress + minValue * 100) / 100.0F);
        valueView.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A drag is saved without clamping, so with a free range of 0 to 5, ending at 8 keeps 8,
        // and only the discarded return value reports it as out of range.
        currentValue = ((float) seekBar.getProgress()) / 100 + minValue;
        clampAndSave(false, allowOutOfRange);
    }

    private float setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        return this.currentValue;
    }

    private float getDefaultValue() {
        return defaultValue;
    }

    private boolean commitValue(boolean clamp, boolean freeRange) {
        return clampAndSave(clamp, freeRange);
    }

    // Returns true when the value lies outside the chosen range; clamps it only if requested
    public final boolean clampAndSave(boolean clamp, boolean freeRange) {
        boolean result = false;
        // With free bounds min 0 and maxFree 5, a value of 7 becomes 5 when clamp is true and
        // stays 7 otherwise.
        if (freeRange) {
            if (currentValue > maxFreeValue) {
                if (clamp) {
                    currentValue = maxFreeValue;
                }
                result = true;
            } else if (currentValue < minFreeValue) {
                if (clamp) {
                    currentValue = minFreeValue;
                }
                result = true;
            }
        } else {
            if (currentValue > maxValue) {
                if (clamp) {
                    currentValue = maxValue;
                }
                result = true;
            } else if (currentValue < minValue) {
                if (clamp) {
                    currentValue = minValue;
                }
                result = true;
            }
        }
        // The bar, the saved string and the bound row are updated even when nothing was out of
        // range.
        seekBar.setProgress((int) ((currentValue - minValue) * 100));
        persistValue(currentValue);
        notifyChanged();
        return result;
    }

    public final void updateValueText(float value) {
        String valueStr;
        // Any format other than 1 shows a whole percentage, so 0.756 gives "75%"; format 1 gives
        // "0.76" with the default locale's decimal sign.
        if (valueFormat != 1)
            valueStr =  String.format(Locale.getDefault(), "%d%%", (int) (value * 100));
        else
            valueStr =  String.format(Locale.getDefault(), "%.2f", value);
        valueView.setText(valueStr);
    }

    public final void persistValue(float value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(getKey(), String.valueOf(value));
        // commit writes synchronously, and String.valueOf always uses a dot, so the stored text
        // parses back with Float.valueOf whatever the display locale.
        editor.commit();
    }
}
