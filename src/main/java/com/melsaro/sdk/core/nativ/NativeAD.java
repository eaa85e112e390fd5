/*
 * Public entry point for native data ads. It creates one NativeADImp in the constructor and
 * forwards loading, ID lookup and teardown to it, and each call checks the impl for null first.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAbstractAD;

/**
 * 原生数据广告
 */
@Keep
public class NativeAD implements BaseAbstractAD {

    NativeADImp nativeAD;

    public NativeAD(Activity activity, String posId, NativeADListener adListener) {
        nativeAD = new NativeADImp(activity, posId, adListener);

    }

    /**
     * @param adCount 一次拉取个数
     */
    public void loadAD(int adCount) {
        if (nativeAD != null) {
            nativeAD.loadAd(adCount);
        }
    }

    @Override
    public String getADID() {
        // Gives an empty string when there is no impl.
        return nativeAD == null ? "" : nativeAD.getADID();
    }

    /**
     * 销毁资源
     */
    public void destroy() {
        if (nativeAD != null)
            nativeAD.destroy();
    }
}
