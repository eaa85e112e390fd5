/*
 * Builds and runs a template-based native ad view from an AdModel. render picks a layout by
 * template_id, fills in text and logo, and sizes the image area. Image and cover creatives are
 * then handed to Glide with ImageLoadListener or CoverImageListener, which finish layout
 * asynchronously; video creatives (9 and 23) start the player with an AdStateListener. The
 * template is added to the public NativeExpressADView only if no failure has been flagged by then,
 * and failures, close clicks and destroy all end in release, which sets destroyed so canNotify
 * blocks later callbacks. The view registers for Application activity lifecycle callbacks to
 * pause, resume and destroy with its activity.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AdStateListener;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.thirdParty.jzvideo.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;
import com.melsaro.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 广告模块
 */
public class NativeExpressAdViewImpl extends FrameLayout implements Application.ActivityLifecycleCallbacks {

    /**
     * Outer listener for render, click, close and exposure events; destroy sets it to null.
     */
    NativeExpressADListener adListener;
    /**
     * Receives video state events, each forwarded only while canNotify holds; destroy sets it to
     * null.
     */
    NativeExpressMediaListener mediaListener;
    AdModel adModel;
    Activity activity;
    AdController adHelper;
    LinearLayout parentLayout;
    ImageView closeView, logoView, imageView;
    /**
     * Public ad view that the inflated template is added to; render reads its parent's width, so
     * it must already have a ViewGroup parent when render runs.
     */
    NativeExpressADView adView;
    TextView titleView, detailView;
    /**
     * Found only in templates 0, 1 and 4; stays null for templates 2 and 3.
     */
    MyVideoPlayer videoPlayer;
    RelativeLayout imageContainer, textContainer;
    /**
     * adWidth and adHeight are adSize converted from dp to px in render. screenWidth starts as the
     * device width, but render replaces it with the parent's width when that is positive.
     */
    int adWidth, adHeight, screenWidth, screenHeight;
    //原生模板 控件间距
    int imagePadding;
    /**
     * Set by applyImageSize and read by ImageLoadListener for templates 2 and 3.
     */
    int imageMaxWidth = 0;
    int imageMaxHeight = 0;
    /**
     * True only when both the preload setting and the debug flag are on; it selects the deferred
     * path for loading the cover and starting the video.
     */
    private boolean debugMode = GlobalConfig.getInstance().getPreLoadEnabled() &&
            AdConfigManager.getInstance().getIsDebug() ? true : false;//调试模式

    /**
     * Set by the first onRenderFailed so the failure is reported once; render skips attaching the
     * template when it is set.
     */
    boolean renderFailed = false;
    /**
     * Set by release; once it is true, canNotify returns false.
     */
    boolean destroyed = false;
    String logTag;
    NativeAdConfig config;

    ADSize adSize;

    /**
     * Written by ImageLoadListener from the height of the ad view's parent.
     */
    int parentHeight;


    /**
     * The click callback stores clickUrl in this public map, and release clears it.
     */
    public Map<String, String> extraParams = new HashMap<>();
    /**
     * The same map is passed to every handleTouchEvent call; release clears it.
     */
    HashMap<String, Integer> clickParams = new HashMap<>();

    /**
     * Stores the model, config and listeners, then creates the AdController, registers for
     * lifecycle callbacks and reads the padding and screen size. A failure inside the try leaves
     * the remaining fields at their defaults, e.g. screenWidth 0.
     */
    public NativeExpressAdViewImpl(@NonNull Activity context, AdModel adModel, NativeAdConfig config, NativeExpressADView view, NativeExpressADListener nativeExpressADListener) {
        super(context);
        AdConfigManager.getInstance().getIsDebug();
        logTag = "[NativeExpressADView] ";
        this.activity = context;
        this.adModel = adModel;
        this.adListener = nativeExpressADListener;
        this.config = config;
        this.adView = view;

        try {
            adHelper = new AdController(activity);
            // This registration is undone in destroy, which onActivityDestroyed calls for this
            // view's own activity.
            context.getApplication().registerActivityLifecycleCallbacks(this);
            imagePadding = activity.getApplication().getResources().getDimensionPixelSize(R.dimen.mery_express_parent_padding);
            screenWidth = DeviceLayoutUtils.getScreenSize(context).x;
            screenHeight = DeviceLayoutUtils.getScreenSize(context).y;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理触摸事件，点击时回调
     */
    final void handleTouch(View view, MotionEvent ev) {
        try {
            // The callback records the model's click URL in extraParams and reports onADClicked
            // while canNotify holds; handleTouchEvent decides when it is invoked.
            adHelper.handleTouchEvent(clickParams, ev, adModel, view, new ADTouchEventListener() {
                @Override
                public void call() {
                    if (extraParams != null) {
                        extraParams.put("clickUrl", adModel.getClickUrl());
                    }
                    if (adListener != null && canNotify()) {
                        adListener.onADClicked(adView);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理渲染失败
     */
    final void onRenderFailed() {
        try {
            Logger.error("原生模板广告渲染失败");
            // Only the first failure notifies the listener and reports the error, but release
            // still runs on every call.
            if (!renderFailed) {
                // Must come before release, because release sets destroyed and canNotify would
                // then block the notification.
                notifyRenderFailed();
                renderFailed = true;
                AdController.notifyAdError(activity, ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR));
            }
            release();
        } catch (Throwable e) {
            e.printStackTrace();
            release();
        }
    }

    /**
     * 通知渲染失败
     */
    private void notifyRenderFailed() {
        try {
            // Copied to a local so the posted runnable still holds the listener even if destroy
            // nulls the field before the runnable runs.
            NativeExpressADListener listener = adListener;
            if (canNotify()) {
                // View.post delivers onRenderFail on the UI thread's message queue after the
                // current call returns.
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onRenderFail(adView);
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否可以通知外部回调渲染状态
     *
     * @return boolean
     */
    private boolean canNotify() {
        // False when config is missing or destroyed, adView is null, or this view has been
        // released.
        try {
            if (null == config) {
                return false;
            }

            if (config.destroyed) {
                return false;
            }

            if (null == adView) {
                return false;
            }

            if (destroyed) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }


    /**
     * 获取要加载的广告尺寸
     */
    private ViewGroup.LayoutParams getADLayoutParams() {
        // Defaults, used as-is when adSize is null: full width and wrap-content height.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        try {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, height);
            if (this.adSize == null) {
                Logger.error("广告大小未设置，采用默认设置");
                return lp;
            }
            if (adSize.getWidth() <= 0) {
                //fullscreen
                Logger.debug("宽度全屏");
                width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {



                // adWidth is already in px and screenWidth may be the parent's width, e.g. a 400
                // dp width at density 3 is 1200 px and is cut to a 1080 px screen width.
                if (adWidth > screenWidth) {
                    Logger.debug("宽度超出屏幕,取屏幕宽度");
                    width = screenWidth;
                } else {

                    Logger.debug("自定义宽度");
                    width = adWidth;

                }
            }

            //视频类尺寸单独设置
            if (this.adModel.creative_type != 9 && this.adModel.creative_type != 23) {
                // Non-video creatives get the fixed value 2 here; the image listeners later set
                // the parent layout height from getSettingHeight.
                height = 2;
            } else {
                if (adSize.getHeight() <= 0) {
                    //wrap_content
                    Logger.debug("高度自适应");
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {

                    if (adHeight > screenHeight) {
                        Logger.debug("高度超出屏幕,取屏幕高度");
                        height = screenHeight;
                    } else {
                        Logger.debug("自定义高度");
                        // This is the same dp-to-px conversion that render stored in adHeight.
                        height = DeviceLayoutUtils.dpToPx(activity, adSize.getHeight());
                    }
                }
            }
            lp = new ViewGroup.LayoutParams(width, height);
            return lp;

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached only after an exception, and uses whatever width and height had been set before
        // it.
        return new ViewGroup.LayoutParams(width, height);

    }

    /**
     * Returns the parent layout height in px: WRAP_CONTENT when the requested height is zero or
     * negative, the screen height when adHeight exceeds it, and otherwise the dp height converted
     * to px. Requires adSize to be set and adHeight to be computed by render.
     */
    final int getSettingHeight() {
        int height;
        if (adSize.getHeight() <= 0) {
            //wrap_content
            Logger.debug("高度自适应");
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {

            if (adHeight > screenHeight) {
                Logger.debug("高度超出屏幕,取屏幕高度");
                height = screenHeight;
            } else {
                Logger.debug("自定义高度");
                height = DeviceLayoutUtils.dpToPx(activity, adSize.getHeight());
            }
        }
        return height;
    }

    /**
     * 设置图片大小
     */
    private void applyImageSize() {
        //默认比例
        float weight = 0.35f;
        try {

            TypedValue typedValue = new TypedValue();
            // Replaces the 0.35 default with the resource's float value; if reading fails, the
            // default stays.
            getResources().getValue(R.dimen.mery_express_image_weight, typedValue, true);
            weight = typedValue.getFloat();
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            int padding = DeviceLayoutUtils.dpToPx(activity, 8.0F);
            // auto is true when the requested dp width exceeds the screen width in dp, equals
            // MATCH_PARENT (-1) or is 0; the full screenWidth is then used as content width.
            boolean auto = adSize.getWidth() > DeviceLayoutUtils.pxToDp(activity, screenWidth) ||
                    adSize.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT ||
                    adSize.getWidth() == 0;

            //计算内容宽度
            int contentWidth = auto ? screenWidth :
                    DeviceLayoutUtils.dpToPx(activity, adSize.getWidth());
            int innerWidth = contentWidth - 2 * imagePadding;
            // Clamped so the image width never goes negative when the padding exceeds the content
            // width.
            if (innerWidth < 0) {
                innerWidth = 0;
            }

            //计算图片宽度（内容宽度 × 比例）
            int imageWidth = (int) (innerWidth * weight);
            //计算图片最大宽度
            if (adModel.template_id == 0 || adModel.template_id == 1 || adModel.template_id == 4) {
                // In these templates the image may span the whole content width rather than the
                // weighted share.
                imageMaxWidth = contentWidth;
            } else {
                if (adModel.template_id == 2) {
                    imageMaxWidth = imageWidth;
                    // Template 2 gives both text views 8 dp of left padding and template 3 gives
                    // them 8 dp on the right; in both, top and bottom padding become 0.
                    titleView.setPadding(padding, 0, titleView.getPaddingRight(), 0);
                    detailView.setPadding(padding, 0, detailView.getPaddingRight(), 0);
                } else if (adModel.template_id == 3) {
                    imageMaxWidth = imageWidth;
                    titleView.setPadding(titleView.getPaddingLeft(), 0, padding, 0);
                    detailView.setPadding(detailView.getPaddingLeft(), 0, padding, 0);
                } else {
                    imageMaxWidth = screenWidth;
                }
            }
            imageMaxHeight = screenHeight;

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * 布局模板选择
     */
    private View inflateTemplate() {

        View template = null;
        try {
            // Templates 0, 1 and 4 contain the video player, and template 4 also the logo icon;
            // any other template_id leaves template null, which render treats as a failure.
            switch (adModel.template_id) {
                case 0:
                    template = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_01, null);
                    videoPlayer = template.findViewById(R.id.native_video);
                    break;
                case 1:
                    template = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_02, null);
                    videoPlayer = template.findViewById(R.id.native_video);
                    break;
                case 2:
                    template = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_03, null);
                    break;
                case 3:
                    template = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_04, null);
                    break;
                case 4:
                    template = activity.getLayoutInflater().inflate(R.layout.mery_nativie_express_view_05, null);
                    videoPlayer = template.findViewById(R.id.native_video);
                    logoView = template.findViewById(R.id.iv_native_ad_icon);
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return template;
    }


    public void setAdSize(ADSize adSize) {
        this.adSize = adSize;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        this.mediaListener = listener;
    }

    public void render() {
        try {
            //校验不通过时直接渲染失败
            if (adHelper.checkCreativeType(this, adModel, 2, null)) {
                onRenderFailed();
                return;
            }
            View template = inflateTemplate();
            if (template == null) {
                Logger.error("无法识别的广告模板");
                onRenderFailed();
                return;
            }
            // Must run before getADLayoutParams and getSettingHeight, which read adWidth and
            // adHeight.
            adWidth = DeviceLayoutUtils.dpToPx(activity, adSize.getWidth());
            adHeight = DeviceLayoutUtils.dpToPx(activity, adSize.getHeight());
            //父布局有宽度时以其为准
            ViewGroup vp = (ViewGroup) adView.getParent();
            // From here on, layout params, applyImageSize and the video size are all based on the
            // container's real width.
            if (vp.getWidth() > 0) {
                screenWidth = vp.getWidth();
            }
            ViewGroup.LayoutParams lp = getADLayoutParams();
            parentLayout = template.findViewById(R.id.lin_parent);
            titleView = template.findViewById(R.id.tv_native_title);
            detailView = template.findViewById(R.id.tv_native_detail);
            imageView = template.findViewById(R.id.iv_native_ad);
            closeView = template.findViewById(R.id.iv_native_close);
            imageContainer = template.findViewById(R.id.rel_image_container);
            textContainer = template.findViewById(R.id.rel_text_container);

            boolean hasNoDesc = StringUtil.isEmpty(adModel.desc);
            //desc为空时只显示标题

            if (hasNoDesc) {

                // With no description, templates 1, 2 and 3 show the title in the detail view and
                // clear the title view; template 1 also hides the title view and adds 7 dp of
                // bottom padding.
                if (adModel.template_id == 2 || adModel.template_id == 3
                        || adModel.template_id == 1) {
                    titleView.setText("");
                    detailView.setText(adModel.title);

                    if (adModel.template_id == 1) {
                        detailView.setPadding(detailView.getPaddingLeft(), detailView.getPaddingTop(),
                                detailView.getPaddingRight(), DeviceLayoutUtils.dpToPx(activity, 7.0F));
                        titleView.setVisibility(View.GONE);

                    }


                } else if (adModel.template_id == 0) {

                    // Template 0 keeps the title in the title view, hides the detail view, and
                    // gives the text container 3 dp of top padding plus the title's side and
                    // bottom padding.
                    detailView.setText("");
                    titleView.setText(adModel.title);
                    detailView.setVisibility(View.GONE);
                    textContainer.setPadding(titleView.getPaddingLeft(),DeviceLayoutUtils.dpToPx(activity, 3.0F),
                            titleView.getPaddingRight(), titleView.getPaddingBottom());
                }


            } else {
                titleView.setText(adModel.title);
                detailView.setText(adModel.desc);
            }

            //logo
            if (logoView != null) {
                // logoView is only found in template 4, so this block runs for that template
                // alone.
                if (!StringUtil.isEmpty(adModel.logo)) {
                    logoView.setVisibility(View.VISIBLE);
                } else {
                    logoView.setVisibility(View.GONE);
                }
            }

            adHelper.addAdLogo(imageContainer, adModel);
            //图片大小
            applyImageSize();
            // The bounds come from applyImageSize; with adjustViewBounds, the ImageView keeps the
            // drawable's aspect ratio within them.
            imageView.setMaxWidth(imageMaxWidth);
            imageView.setMaxHeight(imageMaxHeight);
            imageView.setAdjustViewBounds(true);
            // Only the unsupported types 8 and 22 set this to false.
            boolean renderSuccess = true;
            switch (adModel.creative_type) {
                case 7: {
                    final ImageLoadListener imageLoadListener = new ImageLoadListener(this, lp);
                    // With preloading on, the load is posted with zero delay, so it starts on a
                    // later turn of the current thread's message loop instead of inside render.
                    if (GlobalConfig.getInstance().getPreLoadEnabled()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Glide.with(activity).load(adModel.image.get(0)).listener(imageLoadListener).into(imageView);
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        }, 0L);
                    } else {
                        try {
                            Glide.with(activity).load(adModel.image.get(0)).listener(imageLoadListener).into(imageView);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                }
                case 8:
                case 22:
                    Logger.error("模板三小图功能暂不支持");
                    renderSuccess = false;
                    break;
                // Video creatives are set up after this switch, in the creative_type 9 or 23
                // block.
                case 9:
                    break;
                case 21: {
                    final CoverImageListener coverImageListener = new CoverImageListener(this);
                    // The cover is loaded from whatever PreCacheUtil.getCachedUrl returns for the
                    // first image URL.
                    final String coverPath = PreCacheUtil.getCachedUrl(activity, adModel.image.get(0));
                    if (debugMode) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(activity).load(coverPath).listener(coverImageListener).into(imageView);
                            }
                        }, 0L);
                    } else {
                        try {
                            Glide.with(activity).load(coverPath).listener(coverImageListener).into(imageView);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
                // 封面之后继续加载 logo
                case 23:
                    // Type 21 reaches here by fall-through as well; the logo view is shown when
                    // the logo loads and hidden when it fails.
                    try {
                        Glide.with(activity).load(
                                adModel.logo).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                                logoView.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(
                                    Drawable resource, Object model,
                                    ImageTarget<Drawable> target,
                                    DataSource dataSource, boolean isFirstResource) {
                                logoView.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }).into(logoView);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    break;
                default:
                    Logger.error("无法识别的广告模板类型");
                    // Rendering continues after this call, but the renderFailed flag it sets keeps
                    // the template from being attached.
                    onRenderFailed();
                    break;
            }

            if (!renderSuccess) {
                onRenderFailed();
            }


            // For video creatives (9 and 23), this sizes the image container to 16:9 of the padded
            // content width, reads the mute and auto-play settings from the config's video option,
            // and starts playback either deferred or at once.
            if (adModel.creative_type == 9 || adModel.creative_type == 23) {
                //设置视频区域大小
                boolean auto = adSize.getWidth() > DeviceLayoutUtils.pxToDp(activity, screenWidth) ||
                        adSize.getWidth() == ViewGroup.LayoutParams.MATCH_PARENT ||
                        adSize.getWidth() == 0;
                //计算内容宽度
                int contentWidth = auto ? screenWidth :
                        DeviceLayoutUtils.dpToPx(activity, adSize.getWidth());
                //减去两侧间距
                contentWidth = contentWidth - 2 * imagePadding;
                //按 1280:720 比例计算视频高度
                int contentHeight = (int) (contentWidth / 1280.0F * 720.0);
                // e.g. screenWidth 1080 and imagePadding 10 give a width of 1060 and a height of
                // (int)(1060 / 1280 * 720) = 596.
                DeviceLayoutUtils.setLinearLayoutSize(imageContainer, contentWidth, contentHeight);
                //静音播放
                boolean isMute = config.getVideoOption().isAutoPlayMuted();
                //自动播放策略
                int autoPlayPolicy = config.getVideoOption().getPolicy();
                // adHelper resolves the configured auto-play policy against the current activity
                // into a yes/no flag.
                boolean autoPlayCondition = adHelper.resolveCondition(activity, autoPlayPolicy);

                //视频状态监听
                AdStateListener adStateListener = new AdStateListener() {

                    @Override
                    public void onVideoInit() {//视频初始化

                        Logger.info(logTag + "onVideoInit");
                        if (mediaListener != null && canNotify()) {
                            mediaListener.onVideoInit(adView);
                        }
                    }

                    @Override
                    public void onVideoLoading() {//视频加载中

                        Logger.info(logTag + "onVideoLoading");
                        if (mediaListener != null && canNotify()) {
                            mediaListener.onVideoLoading(adView);
                        }
                    }

                    @Override
                    public void onVideoLoaded() {// 视频加载完成

                        Logger.info(logTag + "onVideoLoaded");
                    }

                    @Override
                    public void onVideoReady(long duration) {
                        //视频时长回调
                        Logger.verbose(logTag + "videoDuration =" + duration + "  adModel.duration" + adModel.duration);

                        if (mediaListener != null && canNotify()) {
                            mediaListener.onVideoReady(adView, duration);
                            Logger.info(logTag + "onVideoReady");
                        }

                        if (imageView != null) {
                            imageView.setVisibility(View.GONE);
                        }
                        // Exposure on ready is sent whenever adListener is set, without the
                        // canNotify check used for the media events.
                        if (adListener != null) {
                            adListener.onADExposure(adView);
                            Logger.info(logTag + "onADExposure");
                        }

                    }

                    @Override
                    public void onVideoStart() {//视频开始播放

                        Logger.info(logTag + "onVideoStart");
                        if (mediaListener != null && canNotify()) {
                            mediaListener.onVideoStart(adView);
                        }
                    }

                    @Override
                    public void onVideoPause() {//视频暂停

                        Logger.info(logTag + "onVideoPause");
                        if (mediaListener != null && canNotify()) {
                            mediaListener.onVideoPause(adView);
                        }
                    }

                    @Override
                    public void onVideoComplete() {// 视频播放完成

                        Logger.info(logTag + "onVideoComplete");
                        if (mediaListener != null && canNotify()) {
                            mediaListener.onVideoComplete(adView);
                        }
                    }

                    @Override
                    public void onAdError(ADError adError) {//视频错误回调

                        Logger.info(logTag + "onVideoError");
                        if (mediaListener != null && canNotify()) {
                            mediaListener.onVideoError(adView,adError);
                        }
                        // Every video error goes through onRenderFailed, so the first one reports
                        // the failure and each one releases the view.
                        onRenderFailed();

                    }
                };
                // The proxy cache is set up before either playback path runs.
                videoPlayer.initProxyCache(activity);
                if (debugMode) {

                    // DelayedVideoStarter makes the same play call on a later loop turn, with an
                    // equivalent touch listener.
                    new Handler().postDelayed(new DelayedVideoStarter(this, isMute, autoPlayCondition, adStateListener), 0L);
                }else{
                    //播放视频
                    videoPlayer.playAdWithFlags(adHelper, config, adModel, isMute, autoPlayCondition, adStateListener, new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            handleTouch(view, event);
                            // Returning false leaves the touch unconsumed, so the player keeps its
                            // own handling.
                            return false;
                        }
                    });
                }

            }

            // Made clickable so the layout receives the whole touch sequence; the listener returns
            // false, so the layout's own handling still runs.
            parentLayout.setClickable(true);
            parentLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    handleTouch(view, ev);
                    return false;
                }
            });
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null && canNotify()) {
                        adListener.onADClosed(adView);
                    }
                    // Closing releases the view but does not call destroy, so the lifecycle
                    // registration stays until the activity is destroyed.
                    release();
                }
            });

            // Attached only if nothing has failed so far; image and video failures arrive later
            // and asynchronously, and their release then removes the views again.
            if (!renderFailed) {
                parentLayout.setLayoutParams(lp);
                // Clears any earlier content of the public ad view before the template is added.
                if (adView.getChildCount() > 0) {
                    adView.removeAllViews();
                }
                adView.addView(template);
                if (adListener != null && canNotify()) {
                    adListener.onRenderSuccess(adView);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            onRenderFailed();
        }

    }

    /**
     * 销毁回收资源
     */
    public void release() {
        // Clears both maps, releases the player, empties both the public ad view and this view,
        // and marks the instance destroyed; each step checks for null, so it can run more than
        // once.
        try {
            if (extraParams != null) {
                extraParams.clear();
            }
            if (videoPlayer != null) {
                videoPlayer.releasePlayer();
            }
            if (clickParams != null) {
                clickParams.clear();
            }

            if (adView != null) {
                adView.removeAllViews();
            }
            removeAllViews();
            destroyed = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public void destroy() {
        // Unregisters the lifecycle callbacks and drops both listeners before release, so later
        // callbacks find no listener.
        try {
            Logger.debug("NativeExpressADViewImp destroy");
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            if (adListener != null) {
                adListener = null;
            }
            if (mediaListener != null) {
                mediaListener = null;
            }
            release();
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Logger.debug("onActivityCreated :" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("onActivityStarted :" + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            Logger.debug("onActivityResumed :" + activity.getLocalClassName());
            // Only this view's own activity matters; events from other activities are only logged.
            if (activity == this.activity) {
                Jzvd.goOnPlayOnResume();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            Logger.debug("onActivityPaused :" + activity.getLocalClassName());
            if (activity == this.activity) {
                // Clears the player's saved progress before pausing through Jzvd's static helpers.
                Jzvd.clearSavedProgress(activity, null);
                Jzvd.goOnPlayOnPause();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("onActivityStopped :" + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Logger.debug("onActivitySaveInstanceState :" + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            Logger.debug("onActivityDestroyed :" + activity.getLocalClassName() + "  reg act = " + this.activity.getLocalClassName());
            if (activity == this.activity) {
                // destroy also unregisters this callback, so no further lifecycle events arrive.
                destroy();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public String getAdInfo() {
        StringBuilder info = new StringBuilder();
        // Builds one comma-separated line of label:value pairs for title, description, pattern
        // type, duration and position.
        info.append("title:").append(getTitle())
                .append(",desc:").append(getDesc())
                .append(",patternType:").append(getAdPatternType())
                .append(",duration:").append(getVideoDuration())
                .append(",position:").append(getVideoCurrentPosition());
        return info.toString();
    }

    public int getAdPatternType() {
        return AdController.mapCreativeType(adModel);
    }

    public String getTitle() {
        return adModel == null ? "" : adModel.title;
    }

    public String getDesc() {
        return adModel == null ? "" : adModel.desc;
    }

    public long getVideoDuration() {
        return AdController.getVideoDuration(adModel, videoPlayer);
    }

    public int getVideoCurrentPosition() {
        try {
            // Returns 0 when the duration is not positive or there is no player; otherwise the
            // long position is cast to int.
            if (getVideoDuration() <= 0) {
                return 0;
            }
            if (videoPlayer == null) {
                return 0;
            }
            return (int) videoPlayer.getCurrentPositionWhenPlaying();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }
}
