package imaging;

import android.widget.ImageView;

/**
 * Width and height in pixels of an image or of the view that shows it.
 */
public class ImageSize {
    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The laid-out size of the view, else its layout params, else its max size. */
    public static ImageSize fromImageView(ImageView view) {
        int w = view.getWidth();
        int h = view.getHeight();
        if (w <= 0 && view.getLayoutParams() != null) {
            w = view.getLayoutParams().width;
        }
        if (h <= 0 && view.getLayoutParams() != null) {
            h = view.getLayoutParams().height;
        }
        if (w <= 0) {
            w = view.getMaxWidth();
        }
        if (h <= 0) {
            h = view.getMaxHeight();
        }
        return new ImageSize(w, h);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
