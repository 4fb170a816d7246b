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
  public ImageViewTarget(ImageView paramImageView)
  {
    super(paramImageView);
  }
  
  @Override
  public ImageSize getSize()
  {
    // The view reference can come back empty; the base size is used then.
    ImageView localImageView = (ImageView)this.viewRef.get();
    if (localImageView != null) {
      return ImageSize.fromImageView(localImageView);
    }
    return super.getSize();
  }
  
  @Override
  protected void setBitmap(Bitmap paramBitmap, View paramView)
  {
    ((ImageView)paramView).setImageBitmap(paramBitmap);
  }
  
  @Override
  protected void setDrawable(Drawable paramDrawable, View paramView)
  {
    ((ImageView)paramView).setImageDrawable(paramDrawable);
    // An AnimationDrawable does not play until started, so it is started once it is on the view.
    if ((paramDrawable instanceof AnimationDrawable)) {
      ((AnimationDrawable)paramDrawable).start();
    }
  }
  
  @Override
  public int getHeight()
  {
    int i = super.getHeight();
    // A non-positive base height is treated as unknown, so the view's max height is used. That is
    // Integer.MAX_VALUE when none is set.
    if (i <= 0)
    {
      ImageView localImageView = (ImageView)this.viewRef.get();
      if (localImageView != null) {
        i = localImageView.getMaxHeight();
      }
    }
    return i;
  }
  
  @Override
  public ImageView getView()
  {
    return (ImageView)super.getView();
  }
  
  @Override
  public int getWidth()
  {
    int i = super.getWidth();
    // Same fallback as height, using the view's max width.
    if (i <= 0)
    {
      ImageView localImageView = (ImageView)this.viewRef.get();
      if (localImageView != null) {
        i = localImageView.getMaxWidth();
      }
    }
    return i;
  }
}
