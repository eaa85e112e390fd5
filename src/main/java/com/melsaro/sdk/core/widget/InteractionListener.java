package com.melsaro.sdk.core.widget;

import android.view.MotionEvent;

/**
 * 广告交互监听
 */
public interface InteractionListener {
    /**
     * 富媒体展示回调
     */
    void onRichMediaShow();

    /**
     * 富媒体关闭回调
     */
    void onRichMediaClose();

    /**
     * 窗口焦点变化回调
     */
    void onWindowFocusChanged(boolean hasFocus);

    /**
     * 富媒体进度回调
     */
    void onRichMediaProgress(int time);

    /**
     * 富媒体触摸事件回调
     */
    void onRichMediaTouch(MotionEvent motionEvent);
}
