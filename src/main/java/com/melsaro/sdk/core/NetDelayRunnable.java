/*
 * Watchdog run on the main looper after the request delay. If no result has arrived yet, it sets
 * timedOut on the shared client so AdListCallback drops any later result, and it posts a no-ad
 * error to the owner.
 */
package com.melsaro.sdk.core;

import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.util.Logger;

class NetDelayRunnable implements Runnable {
    AdRequestThread thread;
    AdHttpClient client;
    int timeout;
    NetDelayRunnable(AdRequestThread thread, AdHttpClient client, int timeout) {
        this.thread = thread;
        this.client = client;
        this.timeout = timeout;
    }
    @Override
    public void run() {
        // A result that arrived first, even an empty one, cancels the timeout error.
        if (client.adRequestSucceeded) return;
        
        Logger.info("net has delay after " + timeout + " ms");
        // 标记已超时，之后返回的结果不再处理
        client.timedOut = true;
        thread.owner.sendNoAdError();
    }
}
