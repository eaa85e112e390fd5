/*
 * requestOaid answers synchronously on the caller's thread and ignores its context. The callback
 * therefore fires before requestOaid returns.
 */
package com.melsaro.sdk;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 从设备厂商的OAID服务获取OAID。
 * 此处没有接入厂商OAID服务，设备一律回答无OAID（空字符串）。
 */
public class OaidSourceHelper {

    public interface OaidSourceCallback {
        void onOaidResult(@NonNull String oaid);
    }

    private final OaidSourceCallback callback;

    public OaidSourceHelper(OaidSourceCallback callback) {
        this.callback = callback;
    }

    public void requestOaid(Context context) {
        callback.onOaidResult("");
    }
}
