/*
 * Loads a list of template native ads for one placement and turns each model into a
 * NativeExpressADView sized with the ADSize given at construction. The constructor ties the
 * instance to its host activity through an application lifecycle callback, so destroying that
 * activity calls destroy. The superclass runs the load and calls back onAdListLoaded or
 * onLoadFailed. Both report to the NativeADListener, and destroy frees every item from the last
 * load, drops the listener and removes the lifecycle callback.
 */
package com.melsaro.sdk.core.nativ;

import android.app.Activity;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.AdLoaderView;
import com.melsaro.sdk.core.config.ActivityLifeCallback;
import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.model.AdListHolder;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NativeADImp extends AdLoaderView {

    /**
     * Gets the loaded list or the error. destroy sets it to null, so any callback after that sees
     * a null listener.
     */
    NativeADListener listener;
    /**
     * Rebuilt on each successful load. destroy walks it to free each item.
     */
    List<NativeADData> adDataList;
    /**
     * After a load, this holds the item built from the last model in the list.
     */
    NativeADDataImpl currentAD;

    public NativeADImp(Activity activity, String placementId, NativeADListener nativeADListener) {
        super(activity, placementId);
        this.listener = nativeADListener;
        try {
            if (this.activityCallbacks == null) {

                // release the ad when its host activity is destroyed
                this.activityCallbacks = new ActivityLifeCallback(){
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        super.onActivityDestroyed(activity);
                        if (activity == NativeADImp.this.activity) {
                            NativeADImp.this.destroy();
                        }
                    }
                };
            }
            // Removing before adding keeps a single registration of this callback object. A null
            // activity throws here, and the catch only prints it.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this.activityCallbacks);
            activity.getApplication().registerActivityLifecycleCallbacks(this.activityCallbacks);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    protected void onAdListLoaded(AdListHolder adListHolder) {
        try {
            if (adListHolder != null) {
                // A null holder, a null model list or an empty one skips to the warning and the
                // no-ad error below.
                if (adListHolder.adModels != null && adListHolder.adModels.size() != 0) {
                    this.adDataList = new ArrayList<>();
                    Iterator<AdModel> it = adListHolder.adModels.iterator();
                    while (it.hasNext()) {
                        AdModel adModel = it.next();
                        // A model is wrapped when there is no view helper or when its
                        // creative-type check returns false. A true result ends the method at
                        // once, with no loaded or error callback from here and the list only
                        // partly filled.
                        if (this.viewHelper == null || !this.viewHelper.checkCreativeType(this, adModel, 2, this.listener)) {
                            this.currentAD = new NativeADDataImpl(this.activity, adModel, this);
                            this.adDataList.add(this.currentAD);
                        } else {
                            return;
                        }
                    }
                    if (this.adDataList.size() == 0) {
                        AdController.notifyAdError(this.activity, ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR, "获取到的自渲染广告列表为空"), this.listener, false);
                    } else if (this.listener != null) {
                        this.listener.onADLoaded(this.adDataList);
                    }
                    return;
                }
            }
            Logger.warn("未获取到" + getClass().getSimpleName() + "广告信息，跳过展示。");
            AdController.notifyAdError(this.activity, ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR, "未获取到自渲染广告信息"), this.listener, false);
        } catch (Throwable th) {
            // Any exception while building the items is passed to the listener as an error.
            th.printStackTrace();
            AdController.notifyAdError(this.activity, th, this.listener);
        }
    }

    @Override
    protected void onLoadFailed(ADError error) {
        // A load failure goes straight to the listener, using the same no-throw form as the
        // empty-list case.
        AdController.notifyAdError(this.activity, error, this.listener, false);
    }

    /**
     * Only SDK and DEV pass without a warning. The value is not stored in either case.
     */
    public void setVideoADContainerRender(int render) {
        if (render != VideoOption.VideoADContainerRender.SDK && render != VideoOption.VideoADContainerRender.DEV) {
            Logger.warn("videoADContainerRender参数有误，只能是 VideoADContainerRender.SDK 或 VideoADContainerRender.DEV");
        }
    }

    @Override
    protected boolean canLoadAd() {
        return super.canLoadAd();
    }

    /**
     * Built once, in the constructor. destroy removes this same object from the application.
     */
    ActivityLifeCallback activityCallbacks;

    @Override
    protected void destroy() {
        try {
            // Each item is destroyed before the list is cleared. Clearing leaves an empty list
            // rather than null, so a second destroy call finds nothing to free.
            if (this.adDataList != null) {
                if (this.adDataList.size() > 0) {
                    Iterator<NativeADData> it = this.adDataList.iterator();
                    while (it.hasNext()) {
                        it.next().destroy();
                    }
                }
                this.adDataList.clear();
            }
            if (this.listener != null) {
                this.listener = null;
            }
            if (this.activity != null) {
                // Unregistering lets the application drop its reference to this instance and its
                // activity.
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
        // The superclass cleanup runs whether the steps above succeed or throw.
        super.destroy();
    }
}
