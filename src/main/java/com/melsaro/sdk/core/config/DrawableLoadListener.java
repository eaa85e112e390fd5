package com.melsaro.sdk.core.config;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.BaseAdErrorListener;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.util.ADError;

/**
 * Drawable 的加载监听处理类
 */
public abstract class DrawableLoadListener implements RequestListener<Drawable> {

    /**
     * Activity
     */
    private Activity activity;

    /**
     * 加载失败时通知的错误监听
     */
    private BaseAdErrorListener errorListener;

    /**
     * @param activity            activity
     * @param baseAdErrorListener baseAdErrorListener
     */
    protected DrawableLoadListener(Activity activity, BaseAdErrorListener baseAdErrorListener) {
        // Both arguments are stored as given and used only when a load fails.
        this.errorListener = baseAdErrorListener;
        this.activity = activity;
    }


    /**
     * 加载失败
     *
     * @param e               异常
     * @param model           model
     * @param target          当前坑位
     * @param isFirstResource 是否为第一个加载的资源
     * @return false
     */
    @Override
    public boolean onLoadFailed(@Nullable GlideException e,
                                Object model,
                                ImageTarget<Drawable> target,
                                boolean isFirstResource) {

        // Every failure reports error 301 with the stored activity and listener. The exception,
        // model and target are not used.
        AdController.notifyAdError(activity, ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR), errorListener);
        // Returning false lets the target's own failure handling run as well.
        return false;
    }

    /**
     * 加载完成
     *
     * @param resource        drawable
     * @param model           model
     * @param target          当前坑位
     * @param dataSource      dataSource
     * @param isFirstResource 是否为第一个加载的资源
     * @return onImageReady(drawable)
     */
    @Override
    public boolean onResourceReady(Drawable resource,
                                   Object model,
                                   ImageTarget<Drawable> target,
                                   DataSource dataSource,
                                   boolean isFirstResource) {
        // The subclass's return value decides whether the target still receives the drawable; true
        // means it was handled here.
        return onImageReady(resource);
    }

    /**
     * 图片加载完成
     *
     * @param drawable drawable
     */
    public abstract boolean onImageReady(Drawable drawable);

}
