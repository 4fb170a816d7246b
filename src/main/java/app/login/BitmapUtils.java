package app.login;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture for upload no larger than needed.
 */
public class BitmapUtils {

    private static final int MAX_SIDE = 1280;

    /** The picture at path, scaled down by powers of two until its longer side is at most 1280. */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
