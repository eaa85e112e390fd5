/*
 * Crop modes for large image ads, each carrying a package-private integer code from 1 to 4.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

@Keep
public enum LargeADCutType {

    DEFAULT(1), CUT_BOTTOM(2), CUT_TO_CENTER(3), FILL_PARENT(4);
    final int nativeInt;

    LargeADCutType(int nativeInt) {
        this.nativeInt = nativeInt;
    }
}
