/*
 * Per-ad video playback callbacks, from player init through loading, ready with its length in
 * milliseconds, start, pause, completion or error. Each receives the VideoPrerollADView it
 * concerns, and it is attached only to video ads when the list loads.
 */
package com.melsaro.sdk.core.videopreroll;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

@Keep
public interface VideoPrerollMediaListener {
    /**
     * 视频控件初始化
     */
    void onVideoInit(VideoPrerollADView view);

    /**
     * 视频加载中
     */
    void onVideoLoading(VideoPrerollADView view);

    /**
     * 视频就绪（可以播放）
     * @param millisTime 视频时长
     */
    void onVideoReady(VideoPrerollADView view,long millisTime);

    /**
     * 视频开始播放
     */
    void onVideoStart(VideoPrerollADView view);

    /**
     * 视频暂停
     */
    void onVideoPause(VideoPrerollADView view);

    /**
     * 视频播放完成
     */
    void onVideoComplete(VideoPrerollADView view);

    /**
     * 播放失败
     */
    void onVideoError(VideoPrerollADView view,ADError adError);

}
