/*
 * Glide result handler for the banner image. On failure it clears the banner view before the base
 * class reports the error. On success it reports exposure, sizes the container to the image's
 * aspect ratio, attaches it, adds a close button, animates the image and marks the ad as shown.
 */
package com.melsaro.sdk.core.banner;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.BaseAdErrorListener;
import com.melsaro.sdk.core.config.DrawableLoadListener;
import com.melsaro.sdk.thirdParty.animator.RandomAnimator;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.util.DeviceLayoutUtils;

class BannerImageListener extends DrawableLoadListener {
    final BannerADImpl bannerImpl;
    final ImageView imageView;

    BannerImageListener(BannerADImpl impl, Activity activity,
                        BaseAdErrorListener baseAdErrorListener,
                        ImageView bannerImageView) {
        super(activity, baseAdErrorListener);
        bannerImpl = impl;
        imageView = bannerImageView;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                     ImageTarget<Drawable> target, boolean isFirstResource) {
        if (bannerImpl.bannerView != null) {
            bannerImpl.bannerView.removeAllViews();
        }
        return super.onLoadFailed(e, model, target, isFirstResource);
    }

    @Override
    public boolean onImageReady(Drawable resource) {
        if (bannerImpl.getViewHelper() != null) {
            bannerImpl.getViewHelper().reportExposure(bannerImpl, bannerImpl.getAdModel(),
                    bannerImpl.listener);
        }
        int inWidth = resource.getIntrinsicWidth();
        int inHeight = resource.getIntrinsicHeight();
        int outWidth = bannerImpl.adContainer.getWidth();
        // Before layout the container width is 0, so the screen width is used instead.
        if (outWidth <= 0) {
            outWidth = bannerImpl.getScreenWidth();
        }
        // For example, a 640x100 image in a 1080-wide container gives 1080*100/640 = 168 pixels
        // high, using integer division.
        int outHeight = outWidth * inHeight / inWidth;
        DeviceLayoutUtils.setFrameSize(bannerImpl.adContainer, outWidth, outHeight, true);
        bannerImpl.attachContainer();
        if (bannerImpl.getViewHelper() != null) {
            bannerImpl.getViewHelper().addCloseButton(bannerImpl.adContainer,
                    new BannerCloseListener(BannerImageListener.this), 1);
        }
        RandomAnimator.randomAnimate(imageView);
        // showAd now refuses this ad until a new load resets the flag.
        bannerImpl.hasShown = true;
        return false;
    }
}
