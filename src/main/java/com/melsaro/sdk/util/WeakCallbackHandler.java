/*
 * Handler that forwards each message to a Callback held only weakly, so the handler does not keep
 * the callback alive. Once the callback is collected, messages are silently dropped.
 */
package com.melsaro.sdk.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用Handler.Callback
 * 规范Handler处理，防止内存泄漏
 */
public class WeakCallbackHandler extends Handler {
    private WeakReference<Callback> callbackRef;

    public WeakCallbackHandler(Callback callback) {
        // The no-argument Handler constructor binds to the Looper of the creating thread, so that
        // thread must have one.
        super();
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback callback = callbackRef != null ? callbackRef.get() : null;
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
