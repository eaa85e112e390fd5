/*
 * Loads template native ads for one placement and hands them to a NativeExpressADListener as
 * views, each sized with the ADSize given at construction. As in the self-rendered loader, a
 * lifecycle callback on the host activity's application calls destroy when that activity is
 * destroyed. The superclass drives the load through onAdListLoaded or onLoadFailed. destroy
 * releases the views, nulls the view list and the listener, and unregisters the callback.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.AdLoaderView;
import com.melsaro.sdk.core.config.ADSize;
import com.melsaro.sdk.core.config.ActivityLifeCallback;
import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.model.AdListHolder;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeAdConfig extends AdLoaderView {
    /**
     * Applied to every view built in onAdListLoaded. It is read at load time, so setting it later
     * has no effect on views already made.
     */
    ADSize adSize;
    /**
     * destroy sets it to null, so any result after that sees a null listener.
     */
    NativeExpressADListener expressListener;
    List<NativeExpressADView> expressViews;
    /**
     * Stays null until setVideoOption is called. getVideoOption falls back to a default when it is
     * null.
     */
    VideoOption videoOption;

    public NativeAdConfig(Activity activity, String placementId, ADSize adSize, NativeExpressADListener listener) {
        super(activity, placementId);
        this.adSize = adSize;
        this.expressListener = listener;
        try {
            if (this.activityCallbacks == null) {

                // release the ad when its host activity is destroyed
                this.activityCallbacks = new ActivityLifeCallback(){
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        if (activity == NativeAdConfig.this.activity) {
                            NativeAdConfig.this.destroy();
                        }
                    }
                };
            }
            // A null activity skips registration entirely, so no destroy is tied to an activity
            // lifecycle.
            if (activity != null) {
                // Removing before adding keeps this callback object registered only once.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
                activity.getApplication().registerActivityLifecycleCallbacks(this.activityCallbacks);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void setVideoOption(VideoOption videoOption) {
        this.videoOption = videoOption;
    }

    public VideoOption getVideoOption() {
        // The default option is built fresh on each call and is not stored, so later calls still
        // see a null field.
        if (this.videoOption == null) {
            return DeviceLayoutUtils.createDefaultVideoOption();
        }
        return this.videoOption;
    }

    @Override
    protected void onAdListLoaded(AdListHolder adListHolder) {
        try {
            if (adListHolder != null) {
                // A null holder, a null model list or an empty one falls through to the warning
                // and the no-ad error below.
                if (adListHolder.adModels != null && adListHolder.adModels.size() != 0) {
                    this.expressViews = new ArrayList<>();
                    Iterator<AdModel> it = adListHolder.adModels.iterator();
                    while (it.hasNext()) {
                        AdModel adModel = it.next();
                        // When there is no view helper, or its creative-type check returns false,
                        // the model becomes a view. A true result returns at once, skipping both
                        // the loaded and the error callbacks here.
                        if (this.viewHelper == null || !this.viewHelper.checkCreativeType(this, adModel, 2, this.expressListener)) {
                            NativeExpressADView nativeExpressADView = new NativeExpressADView(this.activity, adModel, this, this.expressListener);
                            // Every view gets the same size object. For example, two models give
                            // two views that share one ADSize.
                            nativeExpressADView.setAdSize(this.adSize);
                            this.expressViews.add(nativeExpressADView);
                        } else {
                            return;
                        }
                    }
                    if (this.expressViews.size() == 0) {
                        AdController.notifyAdError(this.activity, ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR, "模板信息流广告列表为空"), this.expressListener, false);
                    } else if (this.expressListener != null) {
                        this.expressListener.onADLoaded(this.expressViews);
                    }
                    return;
                }
            }
            Logger.warn("未获取到" + getClass().getSimpleName() + "广告信息，跳过展示。");
            AdController.notifyAdError(this.activity, ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR, "未获取到模板信息流广告信息"), this.expressListener, false);
        } catch (Throwable th) {
            th.printStackTrace();
            // Any exception while building views is reported to the listener as an error.
            AdController.notifyAdError(this.activity, th, this.expressListener);
        }
    }

    @Override
    public void onLoadFailed(ADError error) {
        // Public here, unlike in the self-rendered loader. The error goes straight to the
        // listener.
        AdController.notifyAdError(this.activity, error, this.expressListener, false);
    }

    /**
     * Built once, in the constructor. destroy unregisters this same object.
     */
    ActivityLifeCallback activityCallbacks;

    @Override
    public void destroy() {
        try {
            // Each view is destroyed, and then the list is cleared and set to null. After this, a
            // second destroy finds nothing to free.
            if (this.expressViews != null) {
                if (this.expressViews.size() > 0) {
                    Iterator<NativeExpressADView> it = this.expressViews.iterator();
                    while (it.hasNext()) {
                        it.next().destroy();
                    }
                }
                this.expressViews.clear();
                this.expressViews = null;
            }
            if (this.expressListener != null) {
                this.expressListener = null;
            }
            if (this.activity != null) {
                // Unregistering lets the application drop its reference to this instance.
                this.activity.getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
            }
        } catch (Throwable th) {
            try {
                th.printStackTrace();
            } catch (Throwable th2) {
                super.destroy();
                throw th2;
            }
        }
        // The superclass cleanup runs whether or not the steps above throw.
        super.destroy();
    }
}
