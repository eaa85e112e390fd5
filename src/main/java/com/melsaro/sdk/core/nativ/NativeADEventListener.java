/*
 * Callbacks a NativeADDataImpl sends to the app for exposure, clicks and errors on one ad.
 */
package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

@Keep
public interface  NativeADEventListener{

    /**
     * 广告曝光时调用
     */
    void onADExposed();

    /**
     * 广告点击时调用
     */
    void onADClicked();

    /**
     * 广告出错时调用
     */
    void onADError(ADError error);

}
