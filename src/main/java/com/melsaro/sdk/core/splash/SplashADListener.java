package com.melsaro.sdk.core.splash;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

/**
 * 开屏广告生命周期回调
 */
@Keep
public interface SplashADListener extends BaseAdListener {
    /**
     * 广告视图展示
     */
    void onADPresent();

    /**
     * 广告的关闭
     */
    void onADDismissed();


    /**
     * @param singularTime 剩余时间
     */
    void onADTick(long singularTime);
}
