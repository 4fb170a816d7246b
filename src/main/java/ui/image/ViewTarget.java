package ui.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import imaging.ImageSize;

/**
 * A view that a loaded image goes into, held weakly so a gone view is not kept alive.
 */
public abstract class ViewTarget {
    protected final Reference<View> viewRef;

    public ViewTarget(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    public ImageSize getSize() {
        return new ImageSize(getWidth(), getHeight());
    }

    /** The laid-out width, else the layout param width, else 0. */
    public int getWidth() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        int w = view.getWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (w <= 0 && params != null && params.width > 0) {
            w = params.width;
        }
        return w;
    }

    public int getHeight() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        int h = view.getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (h <= 0 && params != null && params.height > 0) {
            h = params.height;
        }
        return h;
    }

    public View getView() {
        return viewRef.get();
    }

    /** Sets the bitmap on the main thread while the view is alive; false otherwise. */
    public boolean setImageBitmap(Bitmap bitmap) {
        View view = viewRef.get();
        if (view == null || Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        setBitmap(bitmap, view);
        return true;
    }

    public boolean setImageDrawable(Drawable drawable) {
        View view = viewRef.get();
        if (view == null || Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        setDrawable(drawable, view);
        return true;
    }

    protected abstract void setBitmap(Bitmap bitmap, View view);

    protected abstract void setDrawable(Drawable drawable, View view);
}
