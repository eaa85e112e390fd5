/*
 * Callback for a failed ad load that receives the ADError; @Keep stops code shrinking from
 * removing it.
 */
package com.melsaro.sdk.core;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

@Keep
public interface BaseAdErrorListener {
    /**
     * 广告加载失败回调
     */
    public void onNoAD(ADError error);
}
