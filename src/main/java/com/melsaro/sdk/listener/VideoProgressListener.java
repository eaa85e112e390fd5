package com.melsaro.sdk.listener;

public interface VideoProgressListener {
    /**
     * @param percent  播放进度 0..100
     * @param position 当前位置 ms
     * @param duration 总时长 ms
     */
    void onProgress(int percent, long position, long duration);
}
