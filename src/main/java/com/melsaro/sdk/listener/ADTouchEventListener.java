/*
 * A single no-argument callback; its holder decides when call() runs.
 */
package com.melsaro.sdk.listener;

public interface ADTouchEventListener {
    void call();
}
