/*
 * Holds an RGBA colour as four public floats and converts it to and from a packed ARGB int.
 */
package unnamed;

import android.graphics.Color;

/**
 * A colour as four floats from 0 to 1, the form GL draws with.
 */
public class ColorValue {
    public float r, g, b, a;

    public ColorValue(float r, float g, float b, float a) {
        set(r, g, b, a);
    }

    public void set(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public float getAlpha() {
        return a;
    }

    public void setAlpha(float a) {
        this.a = a;
    }

    public int toArgb() {
        // Each channel is scaled to 0–255 and rounded; for example a = 0.5 gives round(127.5) =
        // 128, and (1, 1, 0, 1) gives 0xFFFFFF00.
        return Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
    }

    /**
     * The inverse of toArgb up to rounding: an alpha byte of 128 becomes 128/255 ≈ 0.502.
     */
    public void setArgb(int argb) {
        set(Color.red(argb) / 255f, Color.green(argb) / 255f, Color.blue(argb) / 255f, Color.alpha(argb) / 255f);
    }
}
