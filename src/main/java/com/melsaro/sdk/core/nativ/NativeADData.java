package com.melsaro.sdk.core.nativ;

import android.content.Context;
import android.support.annotation.Keep;
import android.view.View;

import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.widget.MediaView;
import com.melsaro.sdk.core.widget.NativeAdContainer;
import com.melsaro.sdk.listener.VideoCacheListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生数据广告Data
 */
@Keep
public interface NativeADData {

    String getTitle();

    String getDesc();

    String getADSource();

    String getADSourceLogo();

    String getIconUrl();

    String getImgUrl();

    String getVideoImage();

    /**
     * @return 获取ADView模板类型
     */
    int getAdPatternType();

    /**
     * The implementation returns null, not an empty list, when ad data is missing.
     */
    List<String> getImgList();

    boolean isAppAd();

    boolean isVideo();

    long getVideoDuration();

    /**
     * Width and height are 0 when ad data is missing.
     */
    int getPictureWidth();

    int getPictureHeight();

    /**
     * 设置广告数据的事件监听器
     * @param eventListener
     */
    void setNativeAdEventListener(NativeADEventListener eventListener);

    /**
     * 绑定广告数据到View并添加点击监听到手柄视图
     *
     * @param ctx           Context类型参数
     * @param adContainer   广告的容器
     * @param clickableItem 响应点击事件的手柄视图
     */
    void bindAdToView(Context ctx, NativeAdContainer adContainer, List<View> clickableItem) ;

    /**
     * 绑定视频广告到播放容器
     *
     * @param videoContainer 视频播放容器
     * @param videoOption    VideoOption类型参数
     */
    void bindMediaView(MediaView videoContainer, VideoOption videoOption, NativeADMediaListener mediaListener);

    /**
     * 销毁广告，释放相关资源
     */
    void destroy();

    /**
     * 视频开始播放
     */
    void startVideo();

    /**
     * 暂停
     */
    void pauseVideo();

    /**
     * 恢复播放
     */
    void resumeVideo();

    /**
     * 停止播放
     */
    void stopVideo();

    /**
     * 如广告为视频广告，可以主动调用本接口进行视频预缓存操作。
     * 缓存完成后回调
     *
     */
    void preCacheVideo(VideoCacheListener videoCacheListener);

    /**
     * 视频静音
     * @param isMute
     */
    void setVideoMute(boolean isMute);

    /**
     *  获取视频播放的当前时间
     */
    int getVideoCurrentPosition();

    /**
     * 继承类可在合适的地方调用曝光
     */
    void onPicADExposure();

    /**
     * Interface fields are implicitly public static final, so this one map is shared by every
     * NativeADData instance; ClickCallback stores "clickUrl" in it and NativeADDataImpl.destroy()
     * removes it when it is that ad's url.
     */
    public Map<String, String> ext = new HashMap<String,String>();
}
