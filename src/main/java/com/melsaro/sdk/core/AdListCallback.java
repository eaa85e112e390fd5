/*
 * Receives the list result of a single-ad request started by AdRequestThread and forwards it to
 * the owning NetworkAwareAdView's handler. It shares two flags on the AdHttpClient with
 * NetDelayRunnable: whichever of the result and the timeout watchdog sees the other's flag first
 * decides what the view gets.
 */
package com.melsaro.sdk.core;

import android.os.Message;

import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.listener.ResultCallback;

import java.util.ArrayList;

class AdListCallback implements ResultCallback<ArrayList<AdModel>> {
    AdRequestThread thread;
    AdHttpClient client;
    AdListCallback(AdRequestThread thread, AdHttpClient client) {
        this.thread = thread;
        this.client = client;
    }
    @Override
    public void onResult(ArrayList<AdModel> models) {
        if (client.timedOut) return;// 已超时回调过，忽略本次结果
        // Set even for an empty list, so the watchdog will not post a second no-ad error after
        // this one.
        client.adRequestSucceeded = true;
        // Only the first model is delivered and the rest of the list is dropped; a null or empty
        // list, or a null first entry, becomes a no-ad error.
        if (models != null && !models.isEmpty() && models.get(0) != null) {
            thread.owner.loadTime = System.currentTimeMillis();// 广告加载时间
            Message msg = new Message();
            msg.obj = models.get(0);
            msg.what = 1;
            thread.owner.handler.sendMessage(msg);
        } else {
            thread.owner.sendNoAdError();
        }
    }
}
