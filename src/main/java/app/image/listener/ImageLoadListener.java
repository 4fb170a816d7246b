package app.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import app.image.failure.ImageLoadFailure;

/**
 * Listener for image loading process.
 */
public interface ImageLoadListener {

    /**
     * Is called when image loading task was started.
     *
     * @param imageUri Image URI
     * @param view View for image
     */
    void onLoadingStarted(String imageUri, View view);

    /**
     * Is called when image loading failed.
     *
     * @param imageUri Image URI
     * @param view View for image
     * @param failReason {@link ImageLoadFailure} to provide a failure type.
     */
    void onLoadingFailed(String imageUri, View view, ImageLoadFailure failReason);

    /**
     * Is called when image is loaded successfully.
     *
     * @param imageUri Image URI
     * @param view View for image
     * @param loadedImage Bitmap of loaded image
     */
    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    /**
     * Is called when image loading task was cancelled.
     *
     * @param imageUri Image URI
     * @param view View for image
     */
    void onLoadingCancelled(String imageUri, View view);
}
