// Stand-in for Glide 4's ImageViewTarget (shaded into com.melsaro.sdk): a target that shows the
// resource in an ImageView; subclasses say how (DrawableImageTarget).
package com.melsaro.sdk;

import android.support.annotation.Nullable;
import android.widget.ImageView;

public abstract class ViewTarget<T> implements ImageTarget<T> {

    protected final ImageView view;

    public ViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void onResourceReady(T resource) {
        setDrawable(resource);
    }

    protected abstract void setDrawable(@Nullable T resource);
}
