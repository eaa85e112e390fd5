/*
 * Splash placeholder styles carrying package-private codes 1 and 2.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

@Keep
public enum SplashHolderMode {

    DEFAULT(1), GlIDE(2);
    final int mode;

    SplashHolderMode(int mode) {
        this.mode = mode;
    }
}
