package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

import com.melsaro.sdk.util.Logger;

/**
 * Video settings copied from a Builder at construction. The setters below change only this object,
 * not the Builder.
 */
@Keep
public class VideoOption {
    /**
     * 播放策略
     */
    private int policy;
    /**
     * 自动播放静音
     */
    private boolean autoPlayMuted;
    /**
     * 需要封面
     */
    private boolean needCoverImage;
    /**
     * 需要进度条
     */
    private boolean needProgressBar;
    /**
     * 可进入详情页
     */
    private boolean enableDetailPage;
    /**
     * 可用户操作
     */
    private boolean enableUserControl;

    /**
     * 优化构造器
     *
     * @param builder 外部传入的具体的参数构造器，主要是原有参数的builder.
     */
    public VideoOption(Builder builder) {
        // Fields are copied one by one, so later Builder changes do not affect an option that is
        // already built.
        policy = builder.policy;
        autoPlayMuted = builder.autoPlayMuted;
        needCoverImage = builder.needCoverImage;
        needProgressBar = builder.needProgressBar;
        enableDetailPage = builder.enableDetailPage;
        enableUserControl = builder.enableUserControl;
    }

    /**
     * 获取播放策略
     *
     * @return 播放策略
     */
    public int getPolicy() {
        return policy;
    }

    /**
     * 设置播放策略
     *
     * @param policy policy
     */
    public void setPolicy(int policy) {
        // Unlike Builder.setAutoPlayPolicy, this setter does no range check, so any int is stored.
        this.policy = policy;
    }

    /**
     * 是否自动播放静音
     *
     * @return 是否自动播放静音
     */
    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }

    /**
     * 设置是否自动播放静音
     *
     * @param autoPlayMuted 是否自动播放静音
     */
    public void setAutoPlayMuted(boolean autoPlayMuted) {
        this.autoPlayMuted = autoPlayMuted;
    }

    /**
     * 是否需要封面图
     *
     * @return 是否需要封面图
     */
    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    /**
     * 设置是否需要封面图
     *
     * @param needCoverImage 是否需要封面图
     */
    public void setNeedCoverImage(boolean needCoverImage) {
        this.needCoverImage = needCoverImage;
    }

    /**
     * 是否需要进度条
     *
     * @return 是否需要进度条
     */
    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    /**
     * 设置是否需要进度条
     *
     * @param needProgressBar 是否需要进度条
     */
    public void setNeedProgressBar(boolean needProgressBar) {
        this.needProgressBar = needProgressBar;
    }

    /**
     * 是否支持点击进入详情页
     *
     * @return 是否支持点击进入详情页
     */
    public boolean isEnableDetailPage() {
        return enableDetailPage;
    }

    /**
     * 设置是否支持点击进入详情页
     *
     * @param enableDetailPage 是否支持点击进入详情页
     */
    public void setEnableDetailPage(boolean enableDetailPage) {
        this.enableDetailPage = enableDetailPage;
    }

    /**
     * 是否可用户控制
     *
     * @return 是否可用户控制
     */
    public boolean isEnableUserControl() {
        return enableUserControl;
    }

    /**
     * 设置是否可用户控制
     *
     * @param enableUserControl 是否可用户控制
     */
    public void setEnableUserControl(boolean enableUserControl) {
        this.enableUserControl = enableUserControl;
    }

    /**
     * Auto-play codes 0 to 2. Builder.setAutoPlayPolicy replaces anything outside this range with
     * ALWAYS.
     */
    @Keep
    public static final class AutoPlayPolicy {
        /**
         * 仅在WIFI状态下自动播放
         */
        public static final int WIFI = 0;

        /**
         * 始终自动播放
         */
        public static final int ALWAYS = 1;

        /**
         * 不自动播放
         */
        public static final int NEVER = 2;
    }

    /**
     * Play policy codes, kept separate from AutoPlayPolicy even though both use the values 0 to 2.
     */
    @Keep
    public static final class VideoPlayPolicy {
        public static final int UNKNOWN = 0;
        public static final int AUTO = 1;
        public static final int MANUAL = 2;
    }

    /**
     * 视频广告容器的渲染方
     */
    @Keep
    public static final class VideoADContainerRender {
        public static final int UNKNOWN = 0;
        public static final int SDK = 1;
        public static final int DEV = 2;
    }

    /**
     * 构造器
     */
    @Keep
    public static final class Builder {

        /**
         * 自动播放策略
         */
        private int policy;

        /**
         * 是否自动播放静音
         */
        private boolean autoPlayMuted;


        /**
         * 是否需要封面图缺省图
         */
        private boolean needCoverImage;
        /**
         * 是否需要进度条
         */
        private boolean needProgressBar;

        /**
         * 是否支持视频点击进入详情页
         */
        private boolean enableDetailPage;

        /**
         * 是否支持用户可控（播放、暂停）
         */
        private boolean enableUserControl;

        /**
         * 构造方法
         */
        public Builder() {

        }

        /**
         * 设置自动播放静音
         *
         * @param autoPlayMuted 是否自动播放静音
         * @return Builder
         */
        public final Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        /**
         * 设置自动播放策略，超出 [0, 2] 时重置为 1
         *
         * @param policy 自动播放策略
         * @return Builder
         */

        public final Builder setAutoPlayPolicy(int policy) {
            // Out-of-range input, for example -1 or 3, becomes ALWAYS instead of failing. The
            // message logs the replacement value.
            if (policy < AutoPlayPolicy.WIFI || policy > AutoPlayPolicy.NEVER) {
                policy = AutoPlayPolicy.ALWAYS;
                Logger.error("invalid value of autoPlayPolicy, can only be [0, 2], reset to : " + policy);
            }
            this.policy = policy;
            return this;
        }

        /**
         * 设置是否需要封面图
         *
         * @param needCoverImage 是否需要封面图
         * @return Builder
         */
        public final Builder setNeedCoverImage(boolean needCoverImage) {
            this.needCoverImage = needCoverImage;
            return this;
        }

        /**
         * 设置是否需要进度条
         *
         * @param needProgressBar 是否需要进度条
         * @return Builder
         */
        public final Builder setNeedProgressBar(boolean needProgressBar) {
            this.needProgressBar = needProgressBar;
            return this;
        }

        /**
         * 设置是否支持点击进入详情页
         *
         * @param enableDetailPage 是否支持点击进入详情页
         * @return Builder
         */
        public final Builder setEnableDetailPage(boolean enableDetailPage) {
            this.enableDetailPage = enableDetailPage;
            return this;
        }

        /**
         * 设置是否支持用户可控
         *
         * @param enableUserControl 是否支持用户可控
         * @return Builder
         */
        public final Builder setEnableUserControl(boolean enableUserControl) {
            this.enableUserControl = enableUserControl;
            return this;
        }

        /**
         * 构建 VideoOption
         *
         * @return VideoOption
         */
        public final VideoOption build() {
            // Each call makes a new VideoOption from the current fields, so one Builder can
            // produce several independent options. Without setters, policy is 0 (WIFI) and every
            // flag is false.
            return new VideoOption(VideoOption.Builder.this);
        }

    }

}
