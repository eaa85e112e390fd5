/*
 * Builds, shows and tears down an interstitial ad inside either a Dialog or a PopupWindow. The
 * constructor derives the default size from the screen. It also registers activity lifecycle
 * callbacks that forward pause and resume to the video player and destroy the ad together with its
 * activity. When onAdLoaded receives a model, a fresh adContainer is filled with an image or a
 * video player plus close and volume buttons. showAd then places that container in a window, and
 * closeAd or destroy dismisses it and drops the container, so showing again needs another load.
 */
package com.melsaro.sdk.core.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.NetworkAwareAdView;
import com.melsaro.sdk.core.config.ActivityLifeCallback;
import com.melsaro.sdk.core.config.DrawableLoadListener;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AdStateListener;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.jzvideo.Jzvd;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;

public class InterstitialADImpl extends NetworkAwareAdView {

    InterstitialADListener listener;
    /**
     * Chooses the window type in showAd and is set through setPopupWindowEnabled before showing.
     */
    boolean popupWindowEnabled = false;
    /**
     * adWidth and adHeight start at 80% of the screen and are clamped by setMaxSize;
     * closeBarHeight is 55dp and is the frame height showAd gives an image ad.
     */
    int adWidth, adHeight, closeBarHeight;
    PopupWindow popupWindow;
    /**
     * Offsets are read only by the API 24 branch of showPopupWindow and by the API 24 reposition
     * in onImageReady.
     */
    int popupOffsetX = 0;
    int popupOffsetY = 0;
    RelativeLayout adContainer;
    Dialog dialog;
    ActivityLifeCallback lifecycleCallbacks;
    MyVideoPlayer videoPlayer;
    /**
     * Shared mute state: InterstitialAD.setVideoMute writes it directly, it is passed to the
     * player when a video loads, and the volume button flips it.
     */
    boolean videoMuted = false;
    /**
     * Set on every load from the creative type and read by showAd to pick the frame size.
     */
    boolean isVideoAd = false;
    int videoWidth = adWidth;
    int videoHeight;
    ImageView volumeButton;

    public InterstitialADImpl(Activity activity, String posId, InterstitialADListener listener) {
        super(activity, posId);
        this.listener = listener;

        try {
            // On a 1080x1920 screen this gives 864x1536, and popupOffsetX = (1080 - 864) / 2 =
            // 108.
            adWidth = screenWidth * 8 / 10;
            adHeight = screenHeight * 8 / 10;
            closeBarHeight = DeviceLayoutUtils.dpToPx(this.activity, 55.0F);
            popupOffsetX = (screenWidth - adWidth) / 2;
            // Centres a bar of closeBarHeight vertically; on API 24 onImageReady replaces it once
            // the image height is known and the popup is showing.
            popupOffsetY = (screenHeight - closeBarHeight) / 2;

            if (lifecycleCallbacks == null) {
                // The callbacks are registered on the Application and receive events for every
                // activity, so each one first checks that the event belongs to this ad's activity.
                lifecycleCallbacks = new ActivityLifeCallback() {
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        if (activity == InterstitialADImpl.this.activity) {
                            InterstitialADImpl.this.destroy();
                        }
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                        super.onActivityResumed(activity);
                        if (activity == InterstitialADImpl.this.activity) {
                            Jzvd.goOnPlayOnResume();
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        super.onActivityPaused(activity);
                        if (activity == InterstitialADImpl.this.activity) {
                            // Saved playback progress is cleared before playback is paused.
                            Jzvd.clearSavedProgress(activity, null);
                            Jzvd.goOnPlayOnPause();
                        }
                    }
                };
            }
            if (activity != null) {
                // Unregistering first keeps the same callback object from being registered twice.
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        } catch (Throwable e) {
            // Failures are only printed, so construction completes with whatever fields were
            // already set.
            e.printStackTrace();
        }

    }

    /**
     * The dialog cannot be cancelled by back or an outside touch, so it stays until dismissDialog,
     * closeAd or destroy runs.
     */
    private void showDialog() {
        try {
            dialog = new Dialog(activity, R.style.FullScreenDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContentView(adContainer);
            dialog.show();

            // Window attributes are adjusted after show(): transparent background, no decor
            // padding, centred, width adWidth and height wrapping the content.
            Window win = dialog.getWindow();
            if (win != null) {
                win.setBackgroundDrawableResource(android.R.color.transparent); //dialog背景透明
                win.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = win.getAttributes();
                lp.gravity = Gravity.CENTER;
                lp.width = adWidth; //设置宽度
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;  //设置高度
                win.setAttributes(lp);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void showPopupWindow() {
        try {
            popupWindow = new PopupWindow(adContainer, adWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // API 24 上以偏移量方式定位弹窗
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                popupWindow.showAsDropDown(activity.getWindow().getDecorView(), popupOffsetX, popupOffsetY, Gravity.CENTER);
            } else {
                popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, DeviceLayoutUtils.getActivityStatusBarHeight(activity) / 2);
            }
            // Animation and focus are set after the popup is shown, and update() applies them to
            // the visible popup.
            popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
            popupWindow.setFocusable(false);
            popupWindow.update();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs adContainer and videoPlayer to exist. It adds a 20dp icon at the top-left with 23px
     * margins, hidden until the player's onVideoStart shows it. Each click flips videoMuted,
     * pushes it to the player and swaps the icon.
     */
    private void addVolumeButton() {
        try {
            volumeButton = new ImageView(activity);
            updateVolumeIcon();

            int size = DeviceLayoutUtils.dpToPx(activity, 20.0F);
            adContainer.removeView(volumeButton);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.setMargins(23, 23, 0, 0);
            adContainer.addView(volumeButton, lp);
            volumeButton.setVisibility(View.GONE);
            volumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoMuted = !videoMuted;
                    videoPlayer.setMuted(videoMuted);
                    updateVolumeIcon();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon follows videoMuted: the off icon when muted, the on icon otherwise.
     */
    private void updateVolumeIcon() {
        try {
            volumeButton.setBackgroundResource(videoMuted ? R.drawable.mery_ic_express_volume_off : R.drawable.mery_ic_express_volume_on);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setPopupWindowEnabled(boolean enable) {
        this.popupWindowEnabled = enable;
    }

    public void dismissPopupWindow() {
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Each dimension is clamped between a third of the screen and the full screen. On a 1080-wide
     * screen, 200 becomes 360, 2000 becomes 1080 and 700 stays 700. The bounds are read when
     * onAdLoaded lays out a creative and when showAd sizes the frame.
     */
    public void setMaxSize(int maxWidth, int maxHeight) {
        int minWidth = screenWidth / 3;
        int minHeight = screenHeight / 3;

        if (maxWidth > this.screenWidth) {
            this.adWidth = screenWidth;
        } else if (maxWidth < minWidth) {
            this.adWidth = minWidth;
        } else {
            this.adWidth = maxWidth;
        }

        if (maxHeight > this.screenHeight) {
            this.adHeight = screenHeight;
        } else if (maxHeight < minHeight) {
            this.adHeight = minHeight;
        } else {
            this.adHeight = maxHeight;
        }

        // Only the horizontal popup offset is recomputed; popupOffsetY keeps its current value.
        popupOffsetX = (screenWidth - adWidth) / 2;
    }

    /**
     * Dismisses whichever window is showing, then empties, hides and drops the container, so a
     * later showAd reports that the ad must be loaded again.
     */
    public void closeAd() {
        try {
            dismissPopupWindow();
            dismissDialog();
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
                adContainer = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public void showAd() {
        try {
            if (null == adContainer) {
                Logger.error("插屏布局初始化失败");
                DeviceLayoutUtils.logMessage(activity, "请先加载插屏广告");
                return;
            }

            // A second show is refused while either window is still visible.
            if ((dialog != null && dialog.isShowing()) || (popupWindow != null && popupWindow.isShowing())) {
                DeviceLayoutUtils.logMessage(activity, "当前广告正在展示中");
                return;
            }

            DeviceLayoutUtils.hideSoftKeyboard(activity);
        } catch (Throwable e) {
            e.printStackTrace();
            // A failure during these checks closes the ad and stops before any window is built.
            closeAd();
            return;
        }

        try {
            // A stale dialog or popup from an earlier show is dismissed and discarded before a new
            // one is created.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (popupWindowEnabled) {
                showPopupWindow();
            } else {
                showDialog();
            }

            // Image ads get adWidth by closeBarHeight here, and onImageReady sets the
            // image-derived size when the drawable is ready; video ads reuse the size computed in
            // onAdLoaded.
            if (!isVideoAd) {
                DeviceLayoutUtils.setFrameSize(adContainer, adWidth, closeBarHeight, true);
            }else{
                DeviceLayoutUtils.setFrameSize(adContainer, videoWidth, videoHeight, true);
            }

            if (listener != null) {
                listener.onADOpened();
            }

        } catch (Throwable e) {
            e.printStackTrace();
            // Any failure while showing closes the ad, so onADOpened is not sent for a window that
            // failed to appear.
            closeAd();
        }
    }

    @Override
    public void onAdLoaded(final AdModel model) {
        try {
            // When the helper's check with these arguments returns true, it has taken over the
            // model and nothing else happens here.
            if (viewHelper != null && viewHelper.checkCreativeType(this, model, 5, listener)) {
                return;
            }

            // Each load builds a new container, and only this new container is used by later show
            // and close calls.
            adContainer = new RelativeLayout(activity);
            // 401 为视频素材，4 为图片素材
            isVideoAd = model.creative_type == 401;
            if (model.creative_type == 4) {
                // A grey placeholder stays until onImageReady makes the background transparent.
                adContainer.setBackgroundColor(0xFFCCCCCC);

                final ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                imageView.setMaxWidth(adWidth);
                imageView.setMaxHeight(adHeight);
                imageView.setClickable(true);
                // Touches are passed to the helper, and returning false lets the image keep
                // handling the event as a normal clickable view.
                imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (viewHelper != null)
                            viewHelper.handleTouch(params, event, model, v, listener);
                        return false;
                    }
                });

                final DrawableLoadListener drawableLoadListener = new DrawableLoadListener(activity, listener) {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                        // A failed image load closes the ad before the base listener handles the
                        // failure.
                        closeAd();
                        return super.onLoadFailed(e, model, target, isFirstResource);
                    }

                    @Override
                    public boolean onImageReady(Drawable drawable) {
                        if (viewHelper != null)
                            viewHelper.reportExposure(InterstitialADImpl.this, model, listener);

                        adContainer.setBackgroundColor(0x00000000);
                        int width = drawable.getIntrinsicWidth();
                        int height = drawable.getIntrinsicHeight();

                        // Height is capped at adHeight, width follows the image's aspect ratio,
                        // then width is capped at adWidth without shrinking the height again. A
                        // 1200x600 image with bounds 864x1536 gives height 600, width 600*1200/600
                        // = 1200, capped to 864, so the frame is 864x600.
                        int layoutHeight = height > adHeight ? adHeight : height;
                        int layoutWidth = layoutHeight * width / height;
                        layoutWidth = layoutWidth > adWidth ? adWidth : layoutWidth;

                        DeviceLayoutUtils.setFrameSize(adContainer, layoutWidth, layoutHeight, true);
                        Logger.debug("layoutWidth == " + layoutWidth + "  layoutHeight == " + layoutHeight + "  width == " + width + "  height == " + height);

                        // On API 24 a visible popup is moved to match the new height. With
                        // screenHeight 1920 and layoutHeight 600, popupOffsetY = 960 - 400 = 560.
                        if (InterstitialADImpl.this.popupWindowEnabled && InterstitialADImpl.this.popupWindow != null && InterstitialADImpl.this.popupWindow.isShowing() &&
                                Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                            InterstitialADImpl.this.popupOffsetY = (screenHeight / 2) - (layoutHeight * 2 / 3);
                            Logger.debug("popOffY == " + InterstitialADImpl.this.popupOffsetY + "  width == " + width + "  height == " + height);
                            InterstitialADImpl.this.popupWindow.update(InterstitialADImpl.this.adContainer, InterstitialADImpl.this.popupOffsetX, InterstitialADImpl.this.popupOffsetY, -1, -1);
                        }

                        return false;
                    }
                };

                canLoadAd();
                // The first image URL is mapped through the pre-cache lookup before loading.
                final String imageUrl = PreCacheUtil.getCachedUrl(activity, model.image.get(0));
                // When canLoadAd is true, the load is posted with no delay to a Handler on the
                // current thread, so it runs after this method has put imageView into the
                // container; otherwise Glide is started at once.
                if (canLoadAd()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(activity).load(imageUrl)
                                    .listener(drawableLoadListener).into(imageView);
                        }
                    }, 0);
                } else {
                    try {
                        Glide.with(activity).load(imageUrl)
                                .listener(drawableLoadListener).into(imageView);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                // The image fills the container's width and wraps its height. A failure here
                // reports an error and returns before attachToLayout and onADReceive.
                try {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    AdController.notifyAdError(activity, e, listener);
                    return;
                }
            }else if (model.creative_type == 401) {
                adContainer.setBackgroundColor(0xFF000000);
                boolean portrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                videoWidth = adWidth;

                // 按 720x1280 比例计算视频区域，超出最大高度时按高度缩放宽度
                if (portrait) {
                    videoHeight = (int)((adWidth / 720f) * 1280.0);
                    if (videoHeight > adHeight) {
                        videoHeight = adHeight;
                        videoWidth = (int) (videoHeight / 1280f * 720.0);
                    }
                } else {
                    videoHeight = (int)((adWidth / 1280f) * 720.0);
                    if (videoHeight > adHeight) {
                        videoHeight = adHeight;
                        videoWidth = (int) (videoHeight / 720f * 1280f);
                    }
                }
                Logger.debug("video layout size, vw = " + adWidth + ", vh = " + videoHeight);
                DeviceLayoutUtils.setFrameSize(adContainer, videoWidth, videoHeight, true);

                videoPlayer = new MyVideoPlayer(activity);
                // The proxy cache is initialised before playback is started.
                videoPlayer.initProxyCache(activity);
                AdStateListener playerListener = new AdStateListener() {
                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoStart() {
                        // Only video start is handled, by revealing the volume button; the other
                        // player events are ignored.
                        volumeButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onVideoInit() {

                    }

                    @Override
                    public void onVideoLoaded() {

                    }

                    @Override
                    public void onVideoReady(long remainTime) {

                    }

                    @Override
                    public void onAdError(ADError error) {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoLoading() {

                    }
                };
                View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (viewHelper != null)
                            viewHelper.handleTouch(params, event, model, v, listener);
                        return false;
                    }
                };
                // The current videoMuted value is the initial mute state. The player is added as
                // match-parent width and wrap-content height.
                videoPlayer.playVerticalAd(viewHelper, this, adModel, videoMuted, playerListener, onTouchListener);
                adContainer.addView(videoPlayer, -1, -2);
                // The volume button is added after the player, so the RelativeLayout draws it on
                // top.
                addVolumeButton();
            } else {
                // Any other creative type reports a type error and returns before the container is
                // attached.
                AdController.notifyAdError(activity, ADError.parseErr(ADError.AD_RESULT_AD_TYPE_ERROR), listener);
                return;
            }

            attachToLayout(adContainer);

            if (viewHelper != null) {
                // The close button sends onADClosed before closeAd dismisses the window and drops
                // the container.
                viewHelper.addCloseButton(adContainer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onADClosed();
                        }
                        closeAd();
                    }
                },2);
            }


            if (listener != null) {
                // onADReceive fires only after the container, the creative and the close button
                // are in place; any exception in this method is reported through notifyAdError
                // instead.
                listener.onADReceive();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AdController.notifyAdError(activity, e, listener);
        }
    }

    @Override
    public void onLoadFailed(ADError error) {
        AdController.notifyAdError(activity, error, listener, false);
    }

    @Override
    public void destroy() {
        // The callbacks are unregistered first, so lifecycle events stop reaching this object, and
        // super.destroy runs in finally even if a step throws.
        try {
            if (null != listener) {
                listener = null;
            }
            if (null != activity) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
            closeAd();
            if (null != lifecycleCallbacks) {
                lifecycleCallbacks.listener = null;
            }
            if (videoPlayer != null) {
                videoPlayer.releasePlayer();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            super.destroy();
        }
    }

}
