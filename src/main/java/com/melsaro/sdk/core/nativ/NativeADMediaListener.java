package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

/**
 * 视频平台回调接口类
 */
@Keep
public interface NativeADMediaListener{

    /**
     * 视频初始化
     */
    void onVideoInit();

    /**
     * 视频加载中
     */
    void onVideoLoading();

    /**
     * 视频准备就绪
     */
    void onVideoReady();

    /**
     * 视频素材加载完成
     * @param videoDuration 视频素材总时长
     */
    void onVideoLoaded(int videoDuration);

    /**
     * 视频开始播放
     */
    void onVideoStart();

    /**
     * 视频暂停
     */
    void onVideoPause();

    /**
     * 视频播放完成
     */
    void onVideoCompleted();

    /**
     * 视频错误和加载失败
     * @param error {@link ADError}
     */
    void onVideoError(ADError error);
}
