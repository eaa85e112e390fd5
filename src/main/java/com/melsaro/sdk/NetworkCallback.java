/*
 * Receives the outcome of each connectivity broadcast from AdNetworkChecker, as either lost or
 * available.
 */
package com.melsaro.sdk;

/**
 * 网络状态变化回调
 */
public interface NetworkCallback {
    void onNetworkLost();

    void onNetworkAvailable();
}
