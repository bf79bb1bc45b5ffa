package unnamed;

import android.graphics.Bitmap;

/**
 * Takes back bitmaps that are no longer shown and frees their pixels.
 */
public class BitmapPool {
    public static void put(Bitmap bitmap) {
        // A recycled bitmap can't be drawn again, so the caller must not show it after this.
        bitmap.recycle();
    }
}
