/*
 * Public splash-ad entry point that passes each call to a SplashADImp built in the constructor
 * from the activity, position id, skip view, fetch delay and listener. An ad can be fetched and
 * shown in one step with fetchAndShowIn, or fetched with fetchAdOnly and shown later with showAd.
 * Every method checks the held instance first. Once destroy has cleared it, calls do nothing,
 * isRichMedia logs a warning and returns false, and getADID returns an empty string.
 */
package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsaro.sdk.core.BaseAbstractAD;
import com.melsaro.sdk.util.Logger;

/**
 * 开屏广告
 */
@Keep
public class SplashAD implements BaseAbstractAD {
    /**
     * Null only after destroy and never assigned again, so a destroyed SplashAD can't be reused.
     */
    private SplashADImp splashADImp;


    public SplashAD(Activity activity, String posId, TextView skipView,int fetchDelay, SplashADListener listener) {
        splashADImp = new SplashADImp(activity, posId, skipView,fetchDelay, listener);
    }

    /**
     * 设置广告中 logo 区域的 icon 图标
     *
     * @param resId icon 图标的 Drawable 资源ID
     */
    public void setLogoImage(@DrawableRes int resId) {
        if (splashADImp != null) splashADImp.setLogoImage(resId);
    }

    /**
     * 设置广告中 logo 区域的 icon 图标
     *
     * @param drawable icon 图标的 Drawable 对象
     */
    public void setLogoImage(Drawable drawable) {
        if (splashADImp != null) splashADImp.setLogoImage(drawable);
    }

    /**
     * 设置开屏广告加载过程中的底图
     *
     * @param resId 底图的 Drawable 资源ID
     */
    public void setSplashHolderImage(@DrawableRes int resId) {
        if (splashADImp != null) splashADImp.setSplashHolderImage(resId);
    }

    /**
     * 设置开屏广告加载过程中的底图
     *
     * @param drawable 底图的 Drawable 对象
     */
    public void setSplashHolderImage(Drawable drawable) {
        if (splashADImp != null) splashADImp.setSplashHolderImage(drawable);
    }

    /**
     * 设置是否强制关闭
     * @param isForceClose 是否强制关闭
     */
    public void setForceClose(boolean isForceClose){
        if(splashADImp != null) splashADImp.setForceClose(isForceClose);
    }

    /**
     * 拉取广告并展示
     * @param adContainer 用于展示广告的 ViewGroup
     */
    public void fetchAndShowIn(ViewGroup adContainer) {
        if (splashADImp != null) splashADImp.fetchAndShowIn(adContainer);

    }

    /**
     * 调用此方法开始拉广告
     */
    public void fetchAdOnly() {
        if (splashADImp != null)
            splashADImp.fetchAdOnly();
    }


    /**
     * Returns false both when the instance reports no rich media and after destroy; only the
     * latter case logs the warning.
     */
    public boolean isRichMedia() {
        if (splashADImp != null) {
            return splashADImp.isRichMedia();
        } else {
            Logger.warn("请先调用开屏初始化方法");
        }
        return false;
    }


    /**
     * 展示广告
     * @param adContainer 用于展示广告的 ViewGroup
     */
    public void showAd(ViewGroup adContainer) {
        if (splashADImp != null) {
            splashADImp.showAd(adContainer);
        }
    }

    /**
     * 设置开屏点睛屏是否显示广告
     *
     * @param showInNotch
     */
    public void showInNotch(boolean showInNotch) {
        if (splashADImp != null) splashADImp.setShowInNotch(showInNotch);
    }

    @Override
    public String getADID() {
        if (splashADImp != null) return splashADImp.getADID();
        return "";
    }

    public void destroy() {
        // Clearing the reference keeps a second destroy call from reaching the same instance
        // again.
        if (splashADImp != null) {
            splashADImp.destroy();
            splashADImp = null;
        }
    }

}
