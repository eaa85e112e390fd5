/*
 * Base LinearLayout for ad views. It holds the host Activity, the listeners and the config flags,
 * and it has subclasses build their views in initView and bind data in setAd. startShakeAnimation
 * swings shakeImage once. As the animation starts, it registers a ShakeAngleListener with
 * ShakeUtil. That listener feeds angles back to the subclass's onAngleChanged on the main thread
 * until release destroys ShakeUtil and drops the Activity.
 */
package com.melsaro.sdk.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melsaro.sdk.core.BaseAdListener;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.listener.AdListener;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.ShakeUtil;
import com.melsaro.sdk.util.StringUtil;

public abstract class AbstractAdView extends LinearLayout {
    public Activity activity;
    public boolean allCached = false;
    //广告交互监听
    public AdListener richMediaActionListener;
    protected View.OnTouchListener adTouchListener; //广告触摸监听
    //摇一摇图标
    protected ImageView shakeImage;
    //摇一摇动画
    protected ObjectAnimator shakeAnimator;
    /**
     * These flags are copied from GlobalConfig when the view is built, so later config changes do
     * not reach an existing view.
     */
    protected boolean needPreCache = GlobalConfig.getInstance().splashAdEnabled;
    public boolean clickToDownload = GlobalConfig.getInstance().fullScreenEnabled;
    protected int downloadTimeoutMs = GlobalConfig.getInstance().splashTimeoutMs;
    public boolean richMediaDownloaded = false;

    public AbstractAdView(Activity act) {
        super(act);
        this.activity = act;
        // initView runs inside this constructor: activity is already set, but a subclass's own
        // field initializers have not run yet.
        initView();
    }

    protected abstract void initView();

    public void setBaseAdListener(final BaseAdListener listener) {
    }

    public void setADTouchListener(View.OnTouchListener listener) {
        this.adTouchListener = listener;
    }

    public void setRichMediaActionListener(AdListener listener) {
        this.richMediaActionListener = listener;
    }

    public abstract void setAd(AdModel model);


    public void registerShakeListener() {
        try {
            ShakeAngleListener shakeAngleCallback = new ShakeAngleListener(this);
            ShakeUtil.INSTANCE.init(activity);
            ShakeUtil.INSTANCE.setAngleChangeListener(shakeAngleCallback);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //摇动一摇角度变化回调(子类实现)
    protected abstract void onAngleChanged(int angle);

    /**
     * 释放摇一摇监听与动画
     */
    public void release() {
        try {
            // Stops the shared ShakeUtil's angle callbacks; the animator is cancelled only while
            // it is still running.
            ShakeUtil.INSTANCE.destroy();
            if (shakeAnimator != null && shakeAnimator.isRunning()) {
                shakeAnimator.cancel();
            }
            activity = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得交互展示的文案
     */
    public String getActionText(AdModel model) {
        // A non-empty slogan wins; otherwise action 1 gives "了解更多" (learn more), action 2 gives
        // "立即下载" (download now), and any other action or a null model gives "".
        String actionText = "";
        try {
            if (model != null) {
                if (!StringUtil.isEmpty(model.slogan)) {
                    actionText = model.slogan;
                } else {
                    if (model.action == 1) {
                        actionText = "了解更多";
                    } else if (model.action == 2) {
                        actionText = "立即下载";
                    } else {
                        actionText = "";
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return actionText;
    }

    protected void startShakeAnimation() {
        try {
            // One 800 ms linear swing from 15 to -15 and back to 15 degrees; no repeat is set, so
            // it plays once.
            shakeAnimator = ObjectAnimator.ofFloat(shakeImage, View.ROTATION, 15f, -15f, 15f);
            shakeAnimator.setInterpolator(new LinearInterpolator());
            shakeAnimator.setDuration(800);
            shakeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Sensor listening starts with the animation and keeps going after the
                    // animation ends, until release destroys ShakeUtil.
                    super.onAnimationStart(animation);
                    //开始监听传感器
                    AbstractAdView.this.registerShakeListener();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Nulling the field on end means release only ever sees an animator that is
                    // still running, or none at all.
                    AbstractAdView.this.shakeAnimator = null;
                }
            });
            shakeAnimator.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断广告所在的当前activity是否有效
     */
    public boolean isActivityValid() {
        // This check does something only when skipOnClick is set: the view then counts as valid
        // only with a non-null Activity and a Wi-Fi connection as reported by DeviceLayoutUtils;
        // otherwise it is always valid.
        if (GlobalConfig.getInstance().skipOnClick) {
            if (activity == null) {
                return false;
            } else {
                return DeviceLayoutUtils.isWifiConnected(activity);
            }
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
