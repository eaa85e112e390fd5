package com.melsaro.sdk.core.videopreroll;

import android.support.annotation.Keep;

import com.melsaro.sdk.core.BaseAdErrorListener;

import java.util.List;

/**
 * onADClosed fires after the last ad ends, and before the SDK releases its views.
 */
@Keep
public interface VideoPrerollADListener extends BaseAdErrorListener {

    /**
     * 拉取到广告回调接口
     * @param list 广告视图列表
     */
    void onADLoaded(List<VideoPrerollADView> list);
    /**
     * 倒计时回调
     * @param millisUntilFinished 剩余的毫秒数
     */
    void onADTick(long millisUntilFinished);

    /**
     * 广告关闭回调接口
     */
    void onADClosed();

    /**
     * 广告渲染失败
     */
    void onRenderFail(VideoPrerollADView view);

    /**
     * 广告渲染成功回调接口
     */
    void onRenderSuccess(VideoPrerollADView view);

    /**
     * 广告曝光回调接口
     * @param view 广告视图
     */
    void onADExposure(VideoPrerollADView view);

    /**
     * 广告点击回调接口
     * @param view 广告视图
     */
    void onADClicked(VideoPrerollADView view);

}
