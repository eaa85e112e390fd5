/*
 * FrameLayout that the app adds to its layout for one express ad, with the work done by a
 * NativeExpressAdViewImpl it creates for itself. The impl receives this view along with the model,
 * config and listener, so rendering and the NativeExpressADListener callbacks refer back to it.
 * Each public method forwards to the impl after a null check. After destroy() the impl is dropped
 * and the methods fall back to doing nothing, "" or -1.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.model.AdModel;

/**
 * 原生自渲染View
 */
@Keep
public class NativeExpressADView extends FrameLayout{

    NativeExpressAdViewImpl nativeExpressADViewImp;

    /**
     * @param activity
     * @param adModel       广告BO
     * @param nativeAdConfig 自渲染基类
     * @param listener
     */
    public NativeExpressADView(@NonNull Activity activity, AdModel adModel, NativeAdConfig nativeAdConfig, NativeExpressADListener listener) {
        super(activity);
        // Passing this lets the impl work on this view and hand it to the listener callbacks.
        nativeExpressADViewImp = new NativeExpressAdViewImpl(activity, adModel, nativeAdConfig, this, listener);
    }

    /**
     * 修改ADView尺寸
     * @param adSize
     */
    public void setAdSize(ADSize adSize) {
        if (nativeExpressADViewImp != null)
            nativeExpressADViewImp.setAdSize(adSize);
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener){
        if (nativeExpressADViewImp != null)
            nativeExpressADViewImp.setMediaListener(mediaListener);
    }


    /**
     * 渲染广告视图
     */
    public void render() {
        if (nativeExpressADViewImp != null)
            nativeExpressADViewImp.render();
    }

    /**
     * @return 拉取广告的基本信息
     */
    public String getAdInfo(){
        return nativeExpressADViewImp == null ? "" : nativeExpressADViewImp.getAdInfo();
    }

    public int getAdPatternType() {
        // -1 means there is no impl, for example after destroy().
        return nativeExpressADViewImp == null ? -1 : nativeExpressADViewImp.getAdPatternType();
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        if (nativeExpressADViewImp != null) {
            nativeExpressADViewImp.destroy();
            // Dropping the impl makes every later call on this view a no-op or a default value.
            nativeExpressADViewImp = null;
        }
    }

}
