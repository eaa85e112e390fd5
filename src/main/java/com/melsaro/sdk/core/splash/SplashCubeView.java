/*
 * Shows a splash ad as two images in a CubeLayout, with action text and a logo, and reveals them
 * with a cube turn when the device is tilted. setAd picks the first and last ad images. From
 * allCached and clickToDownload it decides whether to load them directly, download them first, or
 * fall back to normalBaseImage, and it wires clicks to richMediaActionListener and touches to
 * adTouchListener. After the image loads, the shake prompt may appear. onAngleChanged then fires
 * once when the tilt passes ShakeUtil.SHAKE, which fades the mask and starts the cube animation.
 */
package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AbstractAdView;
import com.melsaro.sdk.listener.ListLoadListener;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;
import com.melsaro.sdk.util.ShakeUtil;

public class SplashCubeView extends AbstractAdView {
    private TextView buyNowText;
    private View maskView;
    private ImageView iconImage;
    private View view;
    private CubeLayout cubeLayout;
    /**
     * Counts angle readings taken before the trigger; it is set back to 0 when the shake fires.
     */
    int offsetCount;
    /**
     * True until the first angle reading arrives. That reading becomes initialOffset, the baseline
     * every later reading is measured against.
     */
    boolean firstOffsetPending;
    int initialOffset;
    /**
     * Makes the shake response one-shot; initView clears it together with the two fields above.
     */
    boolean hasTriggered = false;

    /**
     * Resolved in setAd from the first and last ad image. They keep their earlier values if the
     * image list is null or empty.
     */
    String leftImageUrl = "";
    String rightImageUrl = "";
    String logoUrl = "";

    public SplashCubeView(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
        try {
            // Resets the shake state so a fresh view starts with no baseline and no trigger. The
            // mask and prompt start hidden: loadImages shows the mask, and onResourceReady shows
            // the prompt.
            offsetCount = 0;
            firstOffsetPending = true;
            hasTriggered = false;
            Logger.debug("SplashCubeView init");
            view = LayoutInflater.from(activity).inflate(R.layout.mery_splash_cube_view, null);
            buyNowText = (TextView) view.findViewById(R.id.buyNow);
            iconImage = (ImageView) view.findViewById(R.id.icon);
            cubeLayout = (CubeLayout) view.findViewById(R.id.cubeLayout);
            maskView = view.findViewById(R.id.mask);
            shakeImage = view.findViewById(R.id.lottie);


            shakeImage.setVisibility(GONE);
            maskView.setVisibility(GONE);

            this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 展示广告
     *
     * @param adModel
     */
    @Override
    public void setAd(AdModel adModel) {

        try {
            if (adModel == null) {
                Logger.error("[SplashCube] AdModel 为空");
                return;
            }

            buyNowText.setText(getActionText(adModel));

            // Shared by both loading paths. Only the image loaded with it, which is the right
            // image or normalBaseImage, drives render success, failure and the shake prompt.
            RequestListener requestListener = new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, ImageTarget<Drawable> imageTarget, boolean b) {
                    // Failure is reported only when allCached is false. Returning false leaves
                    // Glide's own failure handling in place.
                    if (richMediaActionListener != null && !allCached) {
                        richMediaActionListener.onRenderFail();
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, ImageTarget<Drawable> imageTarget, DataSource dataSource, boolean b) {
                    if (richMediaActionListener != null) {
                        richMediaActionListener.onRenderSuccess(drawable);
                    }
                    //加载成功展示摇动查看
                    if ((allCached || !clickToDownload || richMediaDownloaded)) {
                        // On the normalBaseImage fallback, allCached is false and clickToDownload
                        // is true, so the prompt shows only if richMediaDownloaded is already set.
                        shakeImage.setVisibility(VISIBLE);
                        startShakeAnimation();
                    }
                    return false;
                }
            };

            if (adModel.image != null) {
                int size = adModel.image.size();
                if (size > 0) {
                    // Only the two end URLs are checked and used. With images A, B and C,
                    // leftImageUrl comes from A and rightImageUrl from C, and B isn't shown. With
                    // a single image, both sides use it.
                    allCached = PreCacheUtil.allCachedUrls(activity, new String[]{adModel.image.get(0), adModel.image.get(size - 1)});

                    leftImageUrl = PreCacheUtil.getCachedUrl(activity, adModel.image.get(0), needPreCache);
                    rightImageUrl = PreCacheUtil.getCachedUrl(activity, adModel.image.get(size - 1), needPreCache);
                }
            }
            // The logo is resolved whatever the image list holds, but only loadImages loads it.
            logoUrl = PreCacheUtil.getCachedUrl(activity, adModel.logo, needPreCache);

            //加载富媒体是否需要初始化
            if (!allCached && clickToDownload) {
                // Without a valid activity and a positive downloadTimeoutMs, the cube images are
                // skipped and only normalBaseImage is shown.
                if (!((isActivityValid() && downloadTimeoutMs > 0))) {
                    loadImage(requestListener, adModel.normalBaseImage);
                } else {
                    // Downloads the whole image list, not only the two ends. Failure falls back to
                    // normalBaseImage, and success loads the cube images.
                    PreCacheUtil.downloadRichMedia(activity, adModel.image, new ListLoadListener() {
                        @Override
                        public void onFailed() {
                            loadImage(requestListener, adModel.normalBaseImage);
                        }

                        @Override
                        public void onComplete() {
                            loadImages(requestListener);
                            // Set only after loadImages has started. It lets onResourceReady show
                            // the shake prompt even though allCached stays false.
                            richMediaDownloaded = true;
                        }
                    });
                }

            } else {
                // Reached when everything is cached or clickToDownload is off, so the cube images
                // load straight from the resolved URLs.
                loadImages(requestListener);
            }


            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (richMediaActionListener != null) {
                        richMediaActionListener.onAdClick(v);
                    }
                }
            };

            //跳转相关逻辑
            buyNowText.setOnClickListener(clickListener);
            // Clicks on either image count whatever canFullScreenClick says. Only the touch
            // listener on the images depends on it, while buyNowText always gets both.
            cubeLayout.rightImage.setOnClickListener(clickListener);
            cubeLayout.leftImage.setOnClickListener(clickListener);
            buyNowText.setOnTouchListener(adTouchListener);
            if (adModel.canFullScreenClick) {
                cubeLayout.rightImage.setOnTouchListener(adTouchListener);
                cubeLayout.leftImage.setOnTouchListener(adTouchListener);
            }

        } catch (Throwable t) {
            // Any exception during setup is reported to the listener as a render failure.
            t.printStackTrace();
            Logger.error("Cube 富媒体加载异常");
            if (richMediaActionListener != null) {
                richMediaActionListener.onRenderFail();
            }
        }


    }

    private void loadImage(RequestListener requestListener, String normalBaseImage) {
        // Fallback path: normalBaseImage goes into the right image only, with the mask hidden.
        // leftImage and the logo aren't loaded on this path.
        maskView.setVisibility(GONE);
        try {
            Glide.with(activity).load(normalBaseImage).listener(requestListener).into(cubeLayout.rightImage);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * 加载广告所有的图片
     *
     * @param requestListener 图片的监听
     */
    private void loadImages(RequestListener requestListener) {
        // The mask covers the cube so the shake's fade can remove it. Only the right image carries
        // requestListener, so the left image and logo load without reporting.
        maskView.setVisibility(VISIBLE);
        try {
            Glide.with(activity).load(rightImageUrl).listener(requestListener).into(cubeLayout.rightImage);
            Glide.with(activity).load(leftImageUrl).into(cubeLayout.leftImage);
            Glide.with(activity).load(logoUrl).into(iconImage);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Runs the reveal in order. The mask fades from 0.7 to 0 alpha over 700 ms and stays
     * transparent, then the end callback starts the 1000 ms cube turn, about 1.7 s in all.
     */
    public void startFadeAnimation() {
        try {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.7f, 0f);
            alphaAnimation.setDuration(700);
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cubeLayout.startCubeAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            maskView.startAnimation(alphaAnimation);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Tilt check against the first reading. With a first angle of 10, a later reading r fires only
     * when the absolute value of r minus 10 exceeds ShakeUtil.SHAKE, in either direction. It fires
     * once: the prompt is hidden, the fade and cube turn start, and onShake is sent.
     */
    @Override
    public void onAngleChanged(int angle) {

        try {
            if (firstOffsetPending) {
                initialOffset = angle;
                firstOffsetPending = false;
            }

            if (!hasTriggered) {
                int offsetAngle = Math.abs(angle - initialOffset);
                // Logs the raw angle rather than the offset from the baseline.
                Log.i("offsetAngel", angle + "");
                if (offsetAngle > ShakeUtil.SHAKE) {
                    offsetCount = 0;
                    hasTriggered = true;
                    shakeImage.setVisibility(GONE);
                    startFadeAnimation();
                    if (richMediaActionListener != null)
                        richMediaActionListener.onShake();
                }
                if (!hasTriggered) {
                    offsetCount++;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }
}
