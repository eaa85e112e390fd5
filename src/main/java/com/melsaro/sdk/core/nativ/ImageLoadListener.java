/*
 * Glide listener for the main creative image (creative type 7). It fails rendering on a load error
 * or on an image rejected by AdController's size check. Otherwise it reports exposure and lays out
 * the containers by template: templates 0, 1 and 4 take the image's intrinsic size, while
 * templates 2 and 3 size a scaled image and a text column beside it. Finally it sets the parent
 * layout height from getSettingHeight.
 */
package com.melsaro.sdk.core.nativ;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.util.DeviceLayoutUtils;

/**
 * @description: 图片加载监听
 */
class ImageLoadListener implements RequestListener<Drawable> {
    final NativeExpressAdViewImpl owner;
    /**
     * Layout params computed by getADLayoutParams in render; only their width is read here, to
     * size the text column.
     */
    final ViewGroup.LayoutParams layoutParams;

    ImageLoadListener(NativeExpressAdViewImpl adView, ViewGroup.LayoutParams lp) {
        this.owner = adView;
        this.layoutParams = lp;
    }


    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget<Drawable> target,
            boolean isFirstResource) {
        owner.onRenderFailed();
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
        //图片
        owner.adHelper.reportExposureAndCall(owner.config, owner.adModel,
                new ImageExposureCallback(this));

        if (owner.adModel.template_id == 0
                || owner.adModel.template_id == 1
                || owner.adModel.template_id == 4) {
            DeviceLayoutUtils.setLinearLayoutSize(owner.imageContainer, resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
        } else if (owner.adModel.template_id == 2
                || owner.adModel.template_id == 3) {

            // Keeps the aspect ratio at imageMaxWidth, e.g. a 600x400 image with imageMaxWidth 300
            // gives 300*400/600 = 200 px; integer division truncates.
            int imgHeight = owner.imageMaxWidth * resource.getIntrinsicHeight() / resource.getIntrinsicWidth();
            owner.activity.getApplication().getResources().getDimensionPixelSize(R.dimen.mery_express_parent_min_height);
            //未设置宽度时取屏幕宽度
            int parentWidth = layoutParams.width > 0 ? layoutParams.width : owner.screenWidth;
            int parentHeight;

            ViewGroup vp = (ViewGroup) owner.adView.getParent();
            // Records the height of the public ad view's parent in the owner; it is used below
            // when no ad height was set.
            owner.parentHeight = vp.getHeight();

            //图片高度在广告区域高度的基础上减去间距
            if (owner.adSize.getHeight() > 0) {
                // e.g. adHeight 180 px and imagePadding 10 give 160, so a 200 px image is capped
                // at 160 by the check below.
                parentHeight = owner.adHeight - 2 * owner.imagePadding;
            } else {
                parentHeight = owner.parentHeight - 2 * owner.imagePadding;
            }
            //如果父类高度重新设置了，图片高度要取小
            if (parentHeight > 0 && imgHeight > parentHeight) {
                imgHeight = parentHeight;
            }
            DeviceLayoutUtils.setLinearLayoutSize(owner.imageContainer, owner.imageMaxWidth, imgHeight);
            // The text column gets the rest of the width at the image's height, e.g. 1080 - 300 -
            // 2*10 = 760 px.
            DeviceLayoutUtils.setLinearLayoutSize(owner.textContainer,
                    parentWidth - owner.imageMaxWidth - owner.imagePadding * 2, imgHeight);
        }
        DeviceLayoutUtils.setParentLayoutHeight(owner.parentLayout, owner.getSettingHeight());
        return false;
    }

}
