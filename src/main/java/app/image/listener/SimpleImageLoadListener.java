package app.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import app.image.failure.ImageLoadFailure;

/**
 * Simple implementation of {@link ImageLoadListener} interface for avoiding unnecessary
 * implementation of all methods.
 *
 * @see ImageLoadListener
 */
public class SimpleImageLoadListener implements ImageLoadListener {
    /**
     * Every callback is empty, so subclasses override only the events they need and ignore the
     * rest.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        //stub
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, ImageLoadFailure failReason) {
        //stub
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        //stub
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        //stub
    }
}
