package com.melsaro.sdk.core.nativ;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.ADError;

/**
 * 原生自渲染平台回调接口类
 */
@Keep
public interface NativeExpressMediaListener{

    /**
     * 视频初始化
     * @param nativeExpressADView{@link NativeExpressADView}
     */
    void onVideoInit(NativeExpressADView nativeExpressADView);

    /**
     * 视频加载中
     * @param nativeExpressADView
     */
    void onVideoLoading(NativeExpressADView nativeExpressADView);

    /**
     * 视频准备就绪
     * @param nativeExpressADView
     * @param videoDuration 视频素材总时长
     */
    void onVideoReady(NativeExpressADView nativeExpressADView,long videoDuration);

    /**
     * 视频开始播放
     * @param nativeExpressADView
     */
    void onVideoStart(NativeExpressADView nativeExpressADView);

    /**
     * 视频暂停
     * @param nativeExpressADView
     */
    void onVideoPause(NativeExpressADView nativeExpressADView);

    /**
     * 视频播放完成
     * @param nativeExpressADView
     */
    void onVideoComplete(NativeExpressADView nativeExpressADView);

    /**
     * 视频错误和加载失败
     * @param nativeExpressADView
     * @param error
     */
    void onVideoError(NativeExpressADView nativeExpressADView, ADError error);

}
