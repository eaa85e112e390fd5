/*
 * Callbacks for an interstitial ad: onADReceive after a successful load, onADOpened after showAd
 * displays it, onADClosed from the close button.
 */
package com.melsaro.sdk.core.interstitial;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

@Keep
public interface InterstitialADListener extends BaseAdListener {

    /**
     * 加载成功
     */
    void onADReceive();

    /**
     * 广告展示开始
     */
    void onADOpened();

    /**
     * 广告关闭
     */
    void onADClosed();

    /**
     * 用户由于点击当前广告而导致应用程序暂停。 这种情况可能发生在响应点击广告而启动的内置浏览器或者调用另外的一个应用
     */
    void onADLeftApplication();

}
