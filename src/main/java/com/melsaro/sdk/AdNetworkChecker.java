/*
 * Watches connectivity broadcasts and turns each one into a lost or available callback, based on a
 * fresh check of the active network rather than on the broadcast's extras. At most one receiver is
 * held at a time: register releases the previous one first. Delivery continues until release is
 * called, because the receiver stays registered on the application context.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络连接状态，网络恢复或断开时回调 NetworkCallback
 */
public class AdNetworkChecker {
    private final Context context;
    private BroadcastReceiver receiver;

    public AdNetworkChecker(Activity activity) {
        // Only the application context is kept, so register and release must both go through this
        // same context to pair up.
        this.context = activity.getApplicationContext();
    }

    /**
     * 当前是否有可用网络
     */
    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service yields a null info here, so isConnected reports false
        // instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 注册网络变化监听，重复注册时替换之前的监听
     */
    public void register(final NetworkCallback callback) {
        release();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Each broadcast re-queries the active network, so two broadcasts in a row can
                // repeat the same callback.
                if (isConnected()) {
                    callback.onNetworkAvailable();
                } else {
                    callback.onNetworkLost();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 取消网络变化监听
     */
    public void release() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
