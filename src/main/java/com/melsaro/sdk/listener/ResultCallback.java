/*
 * Generic one-method callback that hands back a single result.
 */
package com.melsaro.sdk.listener;

public interface ResultCallback<T> {
    void onResult(T result);
}
