/*
 * Wraps an ImageView held through the ViewTarget reference. Size queries prefer the ImageView over
 * the base class. getSize uses ImageSize.fromImageView while the view is still referenced, and
 * getWidth and getHeight replace a non-positive base value with the view's maximum width or
 * height. Bitmaps and drawables are set directly on the given view.
 */
package ui.image;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import imaging.ImageSize;

public class ImageViewTarget
  extends ViewTarget
{
  public ImageViewTarget(ImageView imageView)
  {
    super(imageView);
  }
  
  @Override
  public ImageSize getSize()
  {
    ImageView imageView = (ImageView)this.viewRef.get();
    if (imageView != null) {
      return ImageSize.fromImageView(imageView);
    }
    return super.getSize();
  }
  
  @Override
  protected void setBitmap(Bitmap bitmap, View view)
  {
    ((ImageView)view).setImageBitmap(bitmap);
  }
  
  @Override
  protected void setDrawable(Drawable drawable, View view)
  {
    ((ImageView)view).setImageDrawable(drawable);
    // Animation drawables are started as soon as they are set, so their frames play without any
    // further call.
    if ((drawable instanceof AnimationDrawable)) {
      ((AnimationDrawable)drawable).start();
    }
  }
  
  @Override
  public int getHeight()
  {
    int height = super.getHeight();
    if (height <= 0)
    {
      ImageView imageView = (ImageView)this.viewRef.get();
      if (imageView != null) {
        // Example: a base height of 0 and a max height of 200 yield 200. If the view is gone, the
        // non-positive base value is returned unchanged.
        height = imageView.getMaxHeight();
      }
    }
    return height;
  }
  
  @Override
  public ImageView getView()
  {
    return (ImageView)super.getView();
  }
  
  @Override
  public int getWidth()
  {
    int width = super.getWidth();
    if (width <= 0)
    {
      ImageView imageView = (ImageView)this.viewRef.get();
      if (imageView != null) {
        width = imageView.getMaxWidth();
      }
    }
    return width;
  }
}
