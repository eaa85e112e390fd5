/*
 * Shows a splash ad as a still image with an animated left-swipe hint, over a video player that
 * starts when the user swipes left. loadAd checks whether the image and video are cached,
 * downloads them when required, and hands off to loadImage, which either prepares the player and
 * loads the cover image or loads the model's static image. LoadListener reacts to the image result
 * by showing the button and, when media is available, starting the hint animation and attaching
 * TouchListener. TouchListener keeps gesture coordinates in shared fields and touchPoints; a left
 * swipe calls startVideo, and later taps report clicks to the controller. The views bound in
 * initView must exist before loadAd, setAd or the listeners use them.
 */
package com.melsaro.sdk.core.splash;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.AdCallback;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AbstractAdView;
import com.melsaro.sdk.core.widget.AdStateListener;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.listener.ListLoadListener;
import com.melsaro.sdk.listener.VideoProgressListener;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 滑动开屏视频播放View。
 */
public class SplashSwipeView extends AbstractAdView {

    ImageView imageView;
    private ImageView pointView;
    private ImageView arrowView;
    private FrameLayout lottieGroup;
    Button buyNowButton;
    float downX;
    float downY;
    float moveX;
    float moveY;
    /**
     * Stays true until the first left swipe; while it is true, TouchListener ignores taps instead
     * of reporting clicks.
     */
    boolean awaitingSwipe = true;
    // The endless hint animation, cancelled on release.
    private AnimatorSet arrowAnimatorSet;
    String logTag = "[SplashSwipeVideo] ";

    /**
     * Shared by all TouchListener instances: ACTION_DOWN writes downX and downY, and a post-swipe
     * ACTION_UP adds upX and upY before the map goes to handleAdClick.
     */
    HashMap<String, Integer> touchPoints = new HashMap<>();

    public SplashSwipeView(Activity activity) {
        super(activity);
    }

    @Override
    protected void onAngleChanged(int rotation) {

    }

    @Override
    protected void initView() {
        try {
            Logger.debug(logTag + "  init");
            // The inflated root is added below at MATCH_PARENT in both directions, so the layout
            // fills this view.
            View view = LayoutInflater.from(activity).inflate(R.layout.mery_splash_swipe_view, null);
            videoPlayer = (MyVideoPlayer) view.findViewById(R.id.viedoView);
            imageView = (ImageView) view.findViewById(R.id.image);
            lottieGroup = (FrameLayout) view.findViewById(R.id.lottie_group);
            buyNowButton = (Button) view.findViewById(R.id.buyNow);
            pointView = (ImageView) view.findViewById(R.id.mery_point_iv);
            arrowView = (ImageView) view.findViewById(R.id.mery_arrow_iv);
            // The button, the hint group and the player stay hidden until the image loads;
            // onResourceReady and startVideo show them.
            buyNowButton.setVisibility(View.GONE);
            lottieGroup.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Shared by the image, the button and the swipe path; each click only forwards the
            // tapped view to richMediaActionListener when one is set.
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (richMediaActionListener != null) {
                        richMediaActionListener.onAdClick(v);
                    }
                }
            };
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Setting the field to null makes repeated calls do nothing once the player has been released.
     */
    protected void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
            videoPlayer = null;
        }
    }

    @Override
    public void release() {
        // Cancelling first stops the infinite repeats, which would otherwise keep animating views
        // after the parent has released them.
        if (arrowAnimatorSet != null) {
            arrowAnimatorSet.cancel();
        }
        super.release();
    }

    public void loadAd(final AdController controller, final AdCallback callback, final AdModel model) {
        try {
            if (model == null) {
                Logger.error(logTag + "AdModel 为空");
                return;
            }
            // normalImageUrl keeps the image URL, and the model's own field is blanked before the
            // model goes to LoadListener and the player.
            String normalImageUrl = model.videoimage;
            model.videoimage = "";
            // One listener serves every path, so onResourceReady and onLoadFailed decide the
            // outcome whichever branch loads the image.
            final LoadListener listener = new LoadListener(this, controller, model);
            // allCached is true only when both the image and the video URL are already cached. It
            // selects the direct video path below and mutes onRenderFail in LoadListener.
            allCached = PreCacheUtil.allCachedUrls(activity, new String[]{
                    normalImageUrl,
                    model.vurl
            });
            // The cached form of the image URL is used both as the cover on the video path and as
            // the first entry of the download list.
            final String cachedImgUrl = PreCacheUtil.getCachedUrl(activity, normalImageUrl, needPreCache);
            PreCacheUtil.getCachedUrl(activity, model.vurl, needPreCache);

            // Three paths: already cached or clickToDownload false goes straight to the video
            // path. Otherwise both files are downloaded first when the activity is valid and
            // downloadTimeoutMs > 0. In every other case the static image path is used.
            if (!allCached && clickToDownload) {
                if (isActivityValid() && downloadTimeoutMs > 0) {
                    final ArrayList<String> urlsList = new ArrayList<String>();
                    urlsList.add(cachedImgUrl);
                    urlsList.add(model.vurl);
                    // A failed download falls back to the static normalBaseImage. A successful one
                    // sets richMediaDownloaded, one of the conditions onResourceReady checks before
                    // enabling the swipe, and then takes the video path.
                    PreCacheUtil.downloadRichMedia(activity, urlsList, new ListLoadListener() {
                        @Override
                        public void onFailed() {
                            loadImage(false, controller, callback, model, cachedImgUrl, listener);
                        }

                        @Override
                        public void onComplete() {
                            richMediaDownloaded = true;
                            loadImage(true, controller, callback, model, cachedImgUrl, listener);
                        }
                    });
                } else {
                    loadImage(false, controller, callback, model, cachedImgUrl, listener);
                }
            } else {
                loadImage(true, controller, callback, model, cachedImgUrl, listener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error("swipe 富媒体加载异常");
            // Any exception while choosing a path is reported as a render failure so the caller is
            // not left waiting.
            if (richMediaActionListener != null) {
                richMediaActionListener.onRenderFail();
            }
        }
    }


    /**
     * isVideo true prepares the player and loads the cover image from cachedImgUrl; false wires
     * click handling directly onto the image and loads model.normalBaseImage, with no player
     * set-up.
     */
    private void loadImage(boolean isVideo, final AdController controller, AdCallback callback, AdModel model, String cachedImgUrl, RequestListener listener) {
        if (isVideo) {
            try {
                //初始化videoPlayer
                videoPlayer.initProxyCache(activity);
                // Playback is only prepared here; the video is shown and started later, from
                // onResourceReady and startVideo.
                videoPlayer.playAdWithCurrentListeners(controller, callback, model);
                Glide.with(activity)
                        .load(cachedImgUrl)
                        .listener(listener)
                        .into(imageView);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            try {
                //初始化图片交互
                imageView.setOnClickListener(clickListener);
                // Full-screen touch tracking is added only when the model allows it; otherwise
                // only clicks on the image are reported.
                if (model.canFullScreenClick) {
                    imageView.setOnTouchListener(adTouchListener);
                }
                Glide.with(activity)
                        .load(model.normalBaseImage)
                        .listener(listener)
                        .into(imageView);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Glide result handler shared by both loadImage paths; it holds the controller and model that
     * TouchListener later passes to handleAdClick.
     */
    private class LoadListener implements RequestListener<Drawable> {

        final AdController controller;
        final AdModel model;
        final SplashSwipeView splashView;

        LoadListener(SplashSwipeView splashView, AdController controller, AdModel model) {
            this.splashView = splashView;
            this.controller = controller;
            this.model = model;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object o, ImageTarget<Drawable> target, boolean isFirstResource) {
            // When everything was already cached, a failed image load is not reported, so the
            // render-failure callback never comes from this listener.
            if (richMediaActionListener != null && !allCached) {
                richMediaActionListener.onRenderFail();
            }
            // Returning false leaves Glide to finish the failure on the target as usual.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object o, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (richMediaActionListener != null) {
                richMediaActionListener.onRenderSuccess(resource);
            }
            // The button is shown on every successful load, even when the swipe is not enabled.
            buyNowButton.setVisibility(View.VISIBLE);
            // Same test as the path choice in loadAd: cached media, no download required, or a
            // finished download. On a failed download none of the three is set by this code, so
            // the hint and the swipe stay off.
            if (allCached || !clickToDownload || richMediaDownloaded) {
                startArrowAnimation();
                //初始化图片交互
                imageView.setOnClickListener(clickListener);
                // The swipe handler replaces any touch listener set on the static path.
                imageView.setOnTouchListener(new TouchListener(this));
                videoPlayer.setVisibility(View.VISIBLE);
            }
            // Returning false lets Glide still place the drawable into imageView.
            return false;
        }


    }

    /**
     * 开始播放提示箭头动画
     */
    final void startArrowAnimation() {
        try {
            lottieGroup.setVisibility(View.VISIBLE);
            //设置动画
            AnimatorSet animatorSet = new AnimatorSet();
            arrowAnimatorSet = animatorSet;
            // Each cycle runs from the arrow's current offset back to 0; for a starting
            // translationX of 30 px it slides 30 to 0 over 1000 ms, then jumps back to 30. If the
            // offset is already 0, the arrow does not move.
            ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(
                    arrowView, View.TRANSLATION_X,
                    arrowView.getTranslationX(), 0);
            arrowAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            arrowAnimator.setRepeatMode(ObjectAnimator.RESTART);

            ObjectAnimator pointAnimator = ObjectAnimator.ofFloat(
                    pointView, View.ROTATION, pointView.getRotation(), 0);
            pointAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            pointAnimator.setRepeatMode(ObjectAnimator.RESTART);
            animatorSet.playTogether(arrowAnimator, pointAnimator);
            // The duration and interpolator set on the AnimatorSet apply to both child animators,
            // keeping them in step.
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放视频
     */
    final void startVideo() {
        try {
            // The show and prepare callbacks fire before the listeners are attached and playback
            // starts.
            if (richMediaActionListener != null) {
                richMediaActionListener.onAdShow();
            }
            if (videoPlayListener != null) {
                videoPlayListener.onVideoPrepare();
            }
            // The swipe hint is hidden once the video is requested; the cover image stays until
            // onVideoStart.
            lottieGroup.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.VISIBLE);
            //视频播放器状态监听
            videoPlayer.setVideoListener(new AdStateListener() {
                @Override
                public void onVideoComplete() {
                    if (videoPlayListener != null) {
                        videoPlayListener.onVideoComplete();
                    }
                }

                @Override
                public void onAdError(ADError adError) {
                    if (videoPlayListener != null) {
                        videoPlayListener.onVideoError(adError);
                    }
                }

                @Override
                public void onVideoLoaded() {

                }

                @Override
                public void onVideoReady(long position) {

                }

                @Override
                public void onVideoPause() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoStart() {
                    //开始播放视频的时候，隐藏掉默认的图片
                    imageView.setVisibility(View.GONE);
                }

                @Override
                public void onVideoInit() {

                }
            });
            //初始化视频交互
            videoPlayer.setADOnTouchListener(adTouchListener);
            //设置视频进度监听
            videoPlayer.setVideoProgressListener(new VideoProgressListener() {
                @Override
                public void onProgress(int currentProgress, long position, long duration) {
                    if (videoPlayListener != null) {
                        // The player reports (progress, position, duration), but VideoPlayListener
                        // takes (progress, duration, position), so the last two values are swapped
                        // to match.
                        videoPlayListener.onVideoProgress(currentProgress, duration, position);
                    }
                }
            });
            videoPlayer.startVideo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setAd(AdModel model) {
        try {
            // The button text comes from getActionText, and taps on it are reported through the
            // same click and touch listeners as the image.
            buyNowButton.setText(getActionText(model));
            buyNowButton.setOnClickListener(clickListener);
            buyNowButton.setOnTouchListener(adTouchListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义touch监听
     */
    private class TouchListener implements OnTouchListener {

        final LoadListener loadListener;

        public TouchListener(LoadListener loadListener) {
            this.loadListener = loadListener;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // A gesture without a move keeps its own down point, not an earlier gesture's.
                    moveX = downX;
                    // Coordinates are stored as int, so fractions are cut off: a down at 120.7 is
                    // stored as 120.
                    touchPoints.put("downX", (int) downX);
                    touchPoints.put("downY", (int) downY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();
                    moveY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    //左滑开始播放视频
                    if (moveX - downX < -25) {
                        startVideo();
                        // Set after startVideo, so the release that ends the swipe itself never
                        // counts as a click.
                        awaitingSwipe = false;
                    } else {
                        // Releases before any swipe do nothing. After a swipe, the up point is
                        // recorded and the click goes to clickCallback and then to
                        // controller.handleAdClick with the model from LoadListener.
                        if (!awaitingSwipe) {
                            touchPoints.put("upX", (int) event.getX());
                            touchPoints.put("upY", (int) event.getY());
                            clickCallback.call();
                            loadListener.controller.handleAdClick(touchPoints, loadListener.model, v);
                        }
                    }
                    break;
            }
            // Returning true consumes every event, so the view's own click handling does not run;
            // clicks from this view are reported only through the ACTION_UP branch.
            return true;
        }
    }

    /**
     * Callbacks that startVideo passes on from the player: prepare before playback, then
     * completion, error and progress as they arrive.
     */
    interface VideoPlayListener {
        void onVideoPrepare();

        void onVideoComplete();

        void onVideoError(ADError adError);

        void onVideoProgress(int currentProgress, long duration, long position);
    }

    /**
     * Called before handleAdClick on every tap that follows a swipe.
     */
    ADTouchEventListener clickCallback;

    public void setADTouchEventListener(ADTouchEventListener listener) {
        this.clickCallback = listener;
    }

    VideoPlayListener videoPlayListener;

    public void setVideoPlayListener(VideoPlayListener listener) {
        this.videoPlayListener = listener;
    }

    /**
     * Bound in initView and cleared by releaseVideo.
     */
    MyVideoPlayer videoPlayer;

    OnClickListener clickListener;

}
