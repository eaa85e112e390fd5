/*
 * Callback contract for a video ad's lifecycle, from init, loading and ready with its duration
 * through start, pause and completion, plus a load-failure callback carrying an ADError.
 */
package com.melsaro.sdk.core.widget;

import com.melsaro.sdk.util.ADError;

public interface AdStateListener {
    /**
     * 视频初始化回调
     */
    void onVideoInit();

    /**
     * 视频加载中回调
     */
    void onVideoLoading();

    /**
     * 视频开始播放回调
     */
    void onVideoLoaded();

    /**
     * 视频曝光后回调，参数为视频时长
     */
    void onVideoReady(long duration);

    void onVideoStart();

    /**
     * 视频暂停回调
     */
    void onVideoPause();

    /**
     * 视频播放完成回调
     */
    void onVideoComplete();

    /**
     * 广告拉取失败回调
     */
    void onAdError(ADError adError);

}
