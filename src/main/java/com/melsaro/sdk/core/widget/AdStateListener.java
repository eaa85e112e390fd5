package com.melsaro.sdk.core.widget;

import com.melsaro.sdk.util.ADError;

public interface AdStateListener {
    /**
     * 广告展示回调
     */
    void onAdShown();

    /**
     * 广告关闭回调
     */
    void onAdClosed();

    /**
     * 广告点击回调
     */
    void onAdClicked();

    /**
     * 广告倒计时回调
     */
    void onCountdown(long time);

    void start();

    /**
     * 广告完成回调
     */
    void onAdComplete();

    /**
     * 广告加载成功回调
     */
    void onAdLoaded();

    /**
     * 广告拉取失败回调
     */
    void onAdError(ADError adError);

}
