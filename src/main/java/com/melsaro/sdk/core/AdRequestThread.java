/*
 * Runs one single-ad request for a NetworkAwareAdView on a pool thread. When the owner has
 * delayCheckEnabled set, it first posts a NetDelayRunnable on the main looper, then attaches an
 * AdListCallback to the client and starts the request, so the watchdog and the callback share the
 * same AdHttpClient flags.
 */
package com.melsaro.sdk.core;

import android.os.Handler;
import android.os.Looper;

import com.melsaro.sdk.AdHttpClient;

/**
 * 广告请求线程
 */
class AdRequestThread extends Thread {
    NetworkAwareAdView owner;
    int timeout;
    AdRequestThread(NetworkAwareAdView owner, int timeout) {
        this.owner = owner;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            AdHttpClient client = new AdHttpClient();
            
            if (owner.delayCheckEnabled) {
                // The watchdog waits one second beyond the clamped timeout; for example, if
                // clampTimeout returns 5000, it fires after 6000 ms.
                int timeoutDelay = client.clampTimeout(timeout) + 1000;
                // 超时仍无结果时回调无广告
                new Handler(Looper.getMainLooper()).postDelayed(new NetDelayRunnable(this, client, timeoutDelay), timeoutDelay);
            }
            // The callback is set before requestAds so that a result can be delivered; both it and
            // the watchdog hold this same client.
            client.resultCallback = new AdListCallback(this, client);
            client.requestAds(owner.placementId, 1, owner.activity, timeout);
        } catch (Throwable e) {
            e.printStackTrace();

            owner.sendLoadError();
        }
    }
}
