/*
 * Public entry point for express native ads. It builds one NativeAdConfig from the activity,
 * position ID, ad size and listener, and forwards video options, loading, ID lookup and teardown
 * to it. Every method checks the config for null, so destroy() turns the object into a no-op.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAbstractAD;
import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.config.VideoOption;

/**
 * 自渲染广告
 */
@Keep
public class NativeExpressAD implements BaseAbstractAD {

    private NativeAdConfig nativeExpressADImp;

    /**
     * @param activity
     * @param posId
     * @param nativeExpressAdSize 广告尺寸
     * @param adListener
     */
    public NativeExpressAD(Activity activity, String posId, ADSize nativeExpressAdSize, NativeExpressADListener adListener) {
        // The size and listener given here are passed straight to NativeAdConfig.
        nativeExpressADImp = new NativeAdConfig(activity, posId, nativeExpressAdSize, adListener);
    }

    public void setVideoOption(VideoOption option){
        if (nativeExpressADImp != null)
            nativeExpressADImp.setVideoOption(option);
    }

    /**
     * @param adCount 一次拉取广告个数
     */
    public void loadAD(int adCount) {
        if (nativeExpressADImp != null)
            nativeExpressADImp.loadAd(adCount);
    }

    @Override
    public String getADID() {
        // Gives an empty string after destroy() or when there is no config.
        return nativeExpressADImp == null ? "" : nativeExpressADImp.getADID();
    }

    public void destroy() {

        if (nativeExpressADImp != null) {
            nativeExpressADImp.destroy();
            // Clearing the reference makes later setVideoOption and loadAD calls do nothing and
            // getADID return "".
            nativeExpressADImp = null;
        }

    }

}
