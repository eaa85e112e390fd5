/*
 * Glide listener for the video cover image (creative type 21). A failed load, or an image that
 * AdController rejects by size, ends rendering through the owner's onRenderFailed. Otherwise it
 * reports exposure with a CoverExposureCallback, sizes the image container to the drawable's
 * intrinsic size and sets the parent layout height from getSettingHeight.
 */
package com.melsaro.sdk.core.nativ;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.util.DeviceLayoutUtils;

/**
 * @description: 封面图片加载监听
 */
class CoverImageListener implements RequestListener<Drawable> {
    final NativeExpressAdViewImpl owner;

    CoverImageListener(NativeExpressAdViewImpl adView) {
        this.owner = adView;
    }


    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget<Drawable> target,
            boolean isFirstResource) {
        owner.onRenderFailed();
        // Both methods return false, so Glide goes on with its own handling and the target still
        // receives the error or the resource.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target,
            DataSource dataSource, boolean isFirstResource) {
        //验证创意主体大小
        if (!AdController.isImageSizeValid(
                owner.adModel, resource)) {
            owner.onRenderFailed();
            return false;
        }
        //封面
        owner.adHelper.reportExposureAndCall(owner.config, owner.adModel,
                new CoverExposureCallback(this));
        DeviceLayoutUtils.setLinearLayoutSize(owner.imageContainer, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
        DeviceLayoutUtils.setParentLayoutHeight(owner.parentLayout, owner.getSettingHeight());
        return false;
    }

}
