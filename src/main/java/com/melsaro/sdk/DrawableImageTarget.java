/*
 * Receives drawables from the image-loading pipeline and puts each one into the wrapped ImageView;
 * a null drawable clears the view's image.
 */
package com.melsaro.sdk;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

/**
 * Target that shows a Drawable in an ImageView.
 */
public class DrawableImageTarget extends ViewTarget<Drawable> {

    public DrawableImageTarget(ImageView view) {
        super(view);
    }

    @Override
    protected void setDrawable(@Nullable Drawable drawable) {
        view.setImageDrawable(drawable);
    }

}
