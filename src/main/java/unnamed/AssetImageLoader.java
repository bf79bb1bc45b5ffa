package unnamed;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image from the app's assets; null when it is missing or unreadable.
 */
public class AssetImageLoader {
    public static Bitmap load(AssetManager assets, String path) {
        // The stream is closed in every case; data decodeStream can't decode gives null without an
        // exception.
        try (InputStream in = assets.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("AssetImageLoader", "Cannot read " + path, e);
            return null;
        }
    }
}
