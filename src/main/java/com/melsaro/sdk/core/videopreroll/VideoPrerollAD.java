package com.melsaro.sdk.core.videopreroll;

import android.app.Activity;
import android.support.annotation.Keep;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsaro.sdk.core.BaseAbstractAD;

/**
 * Public facade over VideoPrerollADImp. Every call is ignored once destroy() has run, because the
 * delegate is then null.
 */
@Keep
public class VideoPrerollAD implements BaseAbstractAD {

    VideoPrerollADImp videoPrerollADImp;

    /**
     * @param activity        展示广告的activity
     * @param placementID       广告位ID
     * @param adContainer     广告容器
     * @param adListener      广告状态监听器
     */
    public VideoPrerollAD(Activity activity, String placementID, ViewGroup adContainer,
                          VideoPrerollADListener adListener) {

        videoPrerollADImp = new VideoPrerollADImp(activity, placementID, adContainer, adListener);
    }

    /**
     * 拉广告
     * @param adNumber 单次请求的广告数量
     */
    public void loadAD(int adNumber) {
        // A single ad load reaches the listener through onADLoaded or onADError.
        if (videoPrerollADImp != null) {
            videoPrerollADImp.loadAd(adNumber);
        }
    }

    /**
     * set video ad listener
     */
    public void setMediaListener(VideoPrerollMediaListener mediaListener){
        // The listener is attached to each video ad while the ad list is being loaded. Set it
        // before loadAD so it reaches those ads.
        if (videoPrerollADImp != null) {
            videoPrerollADImp.setMediaListener(mediaListener);
        }
    }

    /**
     * 可用于设置在倒计时多少秒以后展示跳过按钮或其他组件，默认为999
     */
    public void setShowSkipTime(int time) {
        // This counts seconds elapsed in each ad, not seconds left. The default of 999 keeps the
        // skip view hidden for any normal ad length.
        if (videoPrerollADImp != null) {
            videoPrerollADImp.setShowSkipTime(time);
        }
    }

    /**
     * 用于设置自定义的跳过View
     */
    public void setCusSkipView(TextView skipView) {
        // The view must not be null. It is dereferenced at once and stays hidden until the skip
        // time is reached.
        if (videoPrerollADImp != null) {
            videoPrerollADImp.setCusSkipView(skipView);
        }
    }

    /**
     * 自动预加载视频广告，默认开启
     */
    public void setPreCacheVideoAd(boolean autoPreloadVideoAd) {
        // This is read when the ad list arrives, so set it before loadAD.
        if (videoPrerollADImp != null) {
            videoPrerollADImp.setPreCacheVideoAd(autoPreloadVideoAd);
        }
    }

    /**
     * Lays out the loaded ads and renders the first one. Does nothing if no ads have loaded yet.
     */
    public void show() {
        if (videoPrerollADImp != null) {
            videoPrerollADImp.show();
        }
    }

    @Override
    public String getADID() {
        // Returns an empty string after destroy().
        String adid = "";
        if(videoPrerollADImp!=null){
            adid = videoPrerollADImp.getADID();
        }
        return adid;
    }

    /**
     * Dropping the delegate makes later calls on this object no-ops.
     */
    public void destroy() {
        if (videoPrerollADImp != null) {
            videoPrerollADImp.destroy();
            videoPrerollADImp = null;
        }
    }
}
