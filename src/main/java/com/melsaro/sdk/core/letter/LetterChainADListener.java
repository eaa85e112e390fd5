package com.melsaro.sdk.core.letter;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdListener;

/**
 * onADReceived fires at the end of onAdLoaded, once the layout exists, so showAD can follow it.
 */
@Keep
public interface LetterChainADListener extends BaseAdListener {
    /**
     * 广告请求成功回调
     */
    void onADReceived();
}
