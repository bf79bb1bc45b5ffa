/*
 * Wraps AmbilWarnaDialog behind a two-method callback: OK hands the chosen colour to
 * onColorSelected, and cancel calls onCancel.
 */
package unnamed;

import android.app.Activity;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * The colour picker dialog; with alphaEnabled it also offers the colour's opacity.
 */
public class ColorPicker {
    public interface Callback {
        void onColorSelected(int color);

        void onCancel();
    }

    /**
     * color is the dialog's starting ARGB value; callback must not be null, because either outcome
     * of the dialog calls it.
     */
    public static void show(Activity activity, int color, boolean alphaEnabled, final Callback callback) {
        new AmbilWarnaDialog(activity, color, alphaEnabled, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                callback.onColorSelected(color);
            }

            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                callback.onCancel();
            }
        }).show();
    }
}
