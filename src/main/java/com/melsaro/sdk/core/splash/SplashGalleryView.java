/*
 * Shows a splash ad as a horizontal gallery of every ad image over a foreground image, with action
 * text and a logo, and scrolls to the last image when the device is tilted. initView hides every
 * part and hooks the gallery's scroll events. setAd builds the click listener and the image list,
 * and records the last index. It then decides whether to build the gallery, download first, or
 * fall back to normalBaseImage. onAngleChanged fires once past ShakeUtil.SHAKE and calls
 * scrollToCurrentItem.
 */
package com.melsaro.sdk.core.splash;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.widget.AbstractAdView;
import com.melsaro.sdk.core.widget.HorizontalView;
import com.melsaro.sdk.listener.ListLoadListener;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.PreCacheUtil;
import com.melsaro.sdk.util.ShakeUtil;

import java.util.ArrayList;

public class SplashGalleryView extends AbstractAdView {


    private HorizontalView horizontalView;
    private ImageView backgroundImage;
    private ImageView iconImage;
    private TextView buyNowText;
    private ImageView baseImage;
    private TextView hintText;
    int offsetCount;
    /**
     * True until the first angle reading, which becomes initialOffset, the baseline for every
     * later reading.
     */
    boolean firstOffsetPending;
    int initialOffset;
    /**
     * Only ever set to true in this class, so a view responds to one shake at most.
     */
    boolean hasTriggered = false;

    /**
     * Index of the child that scrollToCurrentItem moves to. setAd sets it to the last image, for
     * example 3 for four images, and it stays 0 if the list is null or empty.
     */
    int currentIndex = 0;
    /**
     * Taken just before loading starts so onResourceReady can log how long the tracked image took.
     */
    long startTime = 0;

    String logoUrl = "";
    String foregroundUrl = "";
    String logTag = "[SplashGallery] ";
    /**
     * Built in setAd before either loading path runs, because loadGallery attaches it to every
     * gallery child as well as to buyNowText and baseImage.
     */
    View.OnClickListener clickListener;

    public SplashGalleryView(Activity activity) {
        super(activity);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView() {
        try {
            offsetCount = 0;
            firstOffsetPending = true;

            View view = LayoutInflater.from(activity).inflate(R.layout.mery_splash_gallery_view, null);
            horizontalView = (HorizontalView) view.findViewById(R.id.horizontalScrollView);
            baseImage = (ImageView) view.findViewById(R.id.mery_base_img);
            iconImage = view.findViewById(R.id.icon);
            hintText = view.findViewById(R.id.hint);
            backgroundImage = view.findViewById(R.id.background);
            buyNowText = view.findViewById(R.id.buyNow);
            shakeImage = view.findViewById(R.id.lottie_group);

            // Everything starts hidden. loadImage shows baseImage, loadGallery shows the gallery,
            // and onResourceReady shows the text, icon and prompt.
            shakeImage.setVisibility(GONE);
            hintText.setVisibility(GONE);
            horizontalView.setVisibility(GONE);
            baseImage.setVisibility(GONE);
            buyNowText.setVisibility(GONE);
            iconImage.setVisibility(GONE);

            this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);


            // A scroll to any position hides the shake prompt and hint, and leftward and rightward
            // moves are forwarded to richMediaActionListener.
            horizontalView.setScrollListener(new HorizontalView.ScrollListener() {
                @Override
                public void onScrollTo(int pos) {
                    Logger.debug(logTag + "onScrollTo " + pos);
                    shakeImage.setVisibility(GONE);
                    hintText.setVisibility(GONE);
                }

                @Override
                public void toLeft() {
                    Logger.debug(logTag + "toLeft ");
                    if (richMediaActionListener != null) {
                        richMediaActionListener.onScrollLeft();
                    }
                }

                @Override
                public void toRight() {
                    Logger.debug(logTag + "toRight ");
                    if (richMediaActionListener != null) {
                        richMediaActionListener.onScrollRight();
                    }
                }
            });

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
    public void setAd(final AdModel adModel) {

        try {
            if (adModel == null) {
                Logger.error(logTag + "AdModel 为空");
                return;
            }

            buyNowText.setText(getActionText(adModel));

            clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (richMediaActionListener != null) {
                        richMediaActionListener.onAdClick(v);
                    }
                }
            };

            // Attached only to normalBaseImage or the first gallery image. Those images alone
            // decide render success or failure, the appearance of the text and icon, and the shake
            // prompt.
            final RequestListener requestListener = new RequestListener<Drawable>() {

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
                    buyNowText.setVisibility(VISIBLE);
                    iconImage.setVisibility(VISIBLE);

                    long cost = System.currentTimeMillis() - startTime;
                    Logger.debug(logTag + "render cost:" + cost);

                    //加载成功展示摇动查看
                    if ((allCached || !clickToDownload || richMediaDownloaded)) {
                        hintText.setVisibility(VISIBLE);
                        shakeImage.setVisibility(VISIBLE);
                        startShakeAnimation();
                    }
                    return false;
                }
            };

            // Holds the original URLs plus foregroundImage, so the cache check and the download
            // also cover the foreground. If image is null or empty, the list stays empty and
            // allCached and currentIndex keep their earlier values.
            ArrayList<String> imageList = new ArrayList<>();
            if (adModel.image != null) {
                int size = adModel.image.size();
                if (size > 0) {
                    for (String origin : adModel.image) {
                        PreCacheUtil.getCachedUrl(activity, origin, needPreCache);
                        imageList.add(origin);
                    }
                    imageList.add(adModel.foregroundImage);
                    allCached = PreCacheUtil.allCached(activity, imageList);
                    // The last image is the scroll target; with images A, B, C, D it is D at index
                    // 3.
                    currentIndex = size - 1;
                }
            }

            logoUrl = PreCacheUtil.getCachedUrl(activity, adModel.logo, needPreCache);
            // foregroundUrl is loaded into backgroundImage by loadGallery. On the normalBaseImage
            // path, neither it nor the logo is loaded.
            foregroundUrl = PreCacheUtil.getCachedUrl(activity, adModel.foregroundImage, needPreCache);
            startTime = System.currentTimeMillis();

            //加载富媒体是否需要初始化
            if (!allCached && clickToDownload) {
                // Without a valid activity and a positive downloadTimeoutMs, the gallery is skipped
                // and only normalBaseImage is shown.
                if (!((isActivityValid() && downloadTimeoutMs > 0))) {
                    loadImage(requestListener, adModel.normalBaseImage);
                } else {
                    // Downloads the full imageList, so the foreground is fetched along with the
                    // gallery images.
                    PreCacheUtil.downloadRichMedia(activity, imageList, new ListLoadListener() {
                        @Override
                        public void onFailed() {
                            loadImage(requestListener, adModel.normalBaseImage);
                        }

                        @Override
                        public void onComplete() {
                            loadGallery(requestListener, adModel);
                            // Set only after loadGallery has started. It lets onResourceReady show
                            // the shake prompt even though allCached stays false.
                            richMediaDownloaded = true;
                        }
                    });
                }

            } else {
                // Reached when everything is cached or clickToDownload is off, so the gallery is
                // built straight away.
                loadGallery(requestListener, adModel);
            }

            //跳转相关逻辑
            buyNowText.setOnClickListener(clickListener);
            baseImage.setOnClickListener(clickListener);

            // Only baseImage's touch listener depends on canFullScreenClick here; loadGallery
            // applies the same rule to each gallery child.
            if (adModel.canFullScreenClick) {
                baseImage.setOnTouchListener(adTouchListener);
            }
            buyNowText.setOnTouchListener(adTouchListener);
        } catch (Throwable t) {
            // Any exception during setup is reported to the listener as a render failure.
            t.printStackTrace();
            Logger.error("Gallery 富媒体加载异常");
            if (richMediaActionListener != null) {
                richMediaActionListener.onRenderFail();
            }
        }


    }

    /**
     * 加载底图
     *
     * @param requestListener 图片的监听
     * @param normalBaseImage 图片的图片地址
     */
    private void loadImage(RequestListener requestListener, String normalBaseImage) {

        // Fallback path: only the base image is shown. The gallery stays hidden, and the
        // foreground and logo aren't loaded.
        baseImage.setVisibility(VISIBLE);

        try {
            Glide.with(activity).load(normalBaseImage).listener(requestListener).into(baseImage);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * 加载画廊样式
     *
     * @param requestListener 图片的监听
     * @param adModel         广告的模型
     */
    private void loadGallery(RequestListener requestListener, AdModel adModel) {
        try {
            horizontalView.setVisibility(VISIBLE);
            if (adModel.image != null && adModel.image.size() > 0) {
                int size = adModel.image.size();
                // Clears earlier children so that a repeated call doesn't stack a second set of
                // images.
                horizontalView.removeAllViews();
                for (int i = 0; i < size; i++) {
                    String imageUrl = PreCacheUtil.getCachedUrl(activity, adModel.image.get(i), needPreCache);

                    ImageView imageView = new ImageView(activity);
                    // Each child stretches to fill its slot and gets the same click listener as
                    // baseImage. It gets the touch listener only when canFullScreenClick is set.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setOnClickListener(clickListener);
                    if (adModel.canFullScreenClick) {
                        imageView.setOnTouchListener(adTouchListener);
                    }
                    horizontalView.addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                    (i == 0 ? Glide.with(activity).load(imageUrl).listener(requestListener) : Glide.with(activity).load(imageUrl)).into(imageView);
                }
            }

            Glide.with(activity).load(foregroundUrl).into(backgroundImage);
            Glide.with(activity).load(logoUrl).into(iconImage);

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Centres the child at currentIndex. The target x is its left edge, minus half the width of
     * the children that fit on screen, plus half a child. With a 1080 px screen and 360 px
     * children, 3 fit; a child at left 1080 gives 1080 - 540 + 180 = 720, so the child spans 360
     * to 720 of the viewport, centred at 540.
     */
    private void scrollToCurrentItem() {
        try {
            int currentPos = currentIndex;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;
            View currentView = horizontalView.getChildAt(currentPos);
            int childWidth = currentView.getWidth();
            if (childWidth == 0) {//防止初始化没有得到数据时做除法
                // hasTriggered is already set by the caller, so a return here means that shake
                // produces no scroll.
                return;
            }
            // Integer division: a 1000 px screen with 360 px children gives 2.
            int displayItemCount = screenWidth / childWidth;// 可显示的图片个数
            int currentLeft = currentView.getLeft();//当前图片的起始位置

            horizontalView.setCurrentItem(currentPos);
            horizontalView.smoothScrollTo(currentLeft - displayItemCount * childWidth / 2 + childWidth / 2, 0, 2000);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Uses the same tilt rule as SplashCubeView: the first reading is the baseline, and the
     * trigger fires once when the absolute difference exceeds ShakeUtil.SHAKE. Firing hides the
     * prompt and hint, sets hasTriggered before scrolling to the last image, and sends onShake.
     */
    @Override
    protected void onAngleChanged(int angle) {


        try {
            if (firstOffsetPending) {
                initialOffset = angle;
                firstOffsetPending = false;
            }
            if (!hasTriggered) {
                int offsetAngle = Math.abs(angle - initialOffset);
                // Logs the offset from the baseline rather than the raw angle.
                Log.i("offsetAngel", offsetAngle + "");
                if (offsetAngle > ShakeUtil.SHAKE) {
                    offsetCount = 0;
                    shakeImage.setVisibility(GONE);
                    hintText.setVisibility(GONE);
                    hasTriggered = true;
                    scrollToCurrentItem();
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
