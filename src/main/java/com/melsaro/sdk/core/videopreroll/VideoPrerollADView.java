/*
 * Public per-ad handle that forwards to a VideoPrerollADViewImpl and keeps a link back to the
 * owning VideoPrerollADImp. destroy() nulls the implementation, so every later call checks for it
 * and falls back to a default: nothing, false, 0 or -1.
 */
package com.melsaro.sdk.core.videopreroll;

import android.app.Activity;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.melsaro.sdk.core.model.AdModel;

@Keep
public class VideoPrerollADView {

    VideoPrerollADViewImpl videoPrerollADViewImp;
    VideoPrerollADImp videoPrerollADImp;

    /**
     *
     * @param activity activity
     * @param ad 广告对象
     * @param videoPrerollADImp 广告
     * @param rootLayout 广告根布局
     * @param adListener 广告监听器
     */
    protected VideoPrerollADView(@NonNull Activity activity, AdModel ad,
                                 VideoPrerollADImp videoPrerollADImp, RelativeLayout rootLayout,VideoPrerollADListener adListener) {
        this.videoPrerollADImp = videoPrerollADImp;
        videoPrerollADViewImp = new VideoPrerollADViewImpl(activity,  ad, videoPrerollADImp,this, rootLayout,adListener);
    }

    /**
     * 准备广告资源
     */
    protected void prepare() {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.preloadVideo();
        }
    }

    /**
     * 渲染视图
     */
    protected void render() {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.render();
        }
        if(this.videoPrerollADImp!=null){
            // The owner's renderingPos is updated after rendering; it comes from adIndex, which
            // show() sets through setPos before it calls render().
            this.videoPrerollADImp.renderingPos = getPos();
        }
    }

    /**
     * 广告播放回调
     */
    public void setMediaListener(VideoPrerollMediaListener mediaListener) {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.setMediaListener(mediaListener);
        }
    }

    /**
     * 是否是视频广告
     */
    public boolean isVideo(){
        if(videoPrerollADViewImp!=null){
            return videoPrerollADViewImp.isVideoAd();
        }
        return false;
    }

    /**
     * 设置是否自动预加载视频广告
     */
    protected void setPreCacheVideoAd(boolean autoPreloadVideoAd) {
        if (videoPrerollADViewImp != null) {
            videoPrerollADViewImp.setPreloadEnabled(autoPreloadVideoAd);
        }
    }

    /**
     * 获取广告倒计时长
     *
     * @return 返回当前广告的倒计时时长
     */
    protected int getDuration() {
        if (videoPrerollADViewImp != null) {
            // After destroy this returns 0, which show() counts as 5 seconds for a non-video ad.
            return videoPrerollADViewImp.getDuration();
        }
        return 0;
    }

    /**
     * 获取广告位置
     * @return 位置
     */
    protected int getPos() {
        if (videoPrerollADViewImp != null) {
            return videoPrerollADViewImp.adIndex;
        }
        // -1 means the ad was destroyed; show() assigns indexes from 0 upward in list order.
        return -1;
    }

    /**
     * 设置广告位置
     */
    protected void setPos(int pos) {
        if(videoPrerollADViewImp != null){
            videoPrerollADViewImp.adIndex = pos;
        }
    }

    /**
     * 销毁广告
     */
    public void destroy() {
        if (videoPrerollADViewImp != null) {
            // Nulling the implementation makes a second destroy() do nothing.
            videoPrerollADViewImp.destroy();
            videoPrerollADViewImp = null;
        }
    }
}
