/*
 * One callback for finished video caching, held through code shrinking.
 */
package com.melsaro.sdk.listener;

import android.support.annotation.Keep;

@Keep
public interface VideoCacheListener {
    void cacheCompleted();
}
