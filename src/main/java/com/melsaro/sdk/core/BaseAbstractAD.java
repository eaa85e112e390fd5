/*
 * Lets callers read the ID of a loaded ad; @Keep stops code shrinking from removing or renaming
 * it.
 */
package com.melsaro.sdk.core;

import android.support.annotation.Keep;

@Keep
public interface BaseAbstractAD {
    /**
     * 获取广告ID
     */
    public String getADID();
}
