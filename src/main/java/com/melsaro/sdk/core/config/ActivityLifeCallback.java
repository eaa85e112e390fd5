/*
 * Application-wide activity lifecycle observer that writes a debug log line, tagged with the
 * activity's local class name, for each callback and forwards only destruction to an optional
 * ActivityDestroyListener. It receives events only after being registered with an Application.
 */
package com.melsaro.sdk.core.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melsaro.sdk.util.Logger;

public class ActivityLifeCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Public and unguarded, so it may be assigned after construction; while it is null,
     * destruction is only logged.
     */
    public ActivityDestroyListener listener;

    /**
     * Leaves listener null, so onActivityDestroyed only logs until the field is assigned.
     */
    public ActivityLifeCallback() {
    }

    public ActivityLifeCallback(ActivityDestroyListener activityDestroyListener) {
        this.listener = activityDestroyListener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug("LifeCallBack" + "---" + "onActivityCreated" + "   " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.debug("LifeCallBack" + "---" + "onActivityStarted" + "   " + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.debug("LifeCallBack" + "---" + "onActivityResumed" + "   " + activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.debug("LifeCallBack" + "---" + "onActivityPaused" + "   " + activity.getLocalClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug("LifeCallBack" + "---" + "onActivityStopped" + "   " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.debug("LifeCallBack" + "---" + "onActivitySaveInstanceState" + "   " + activity.getLocalClassName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.debug("LifeCallBack" + "---" + "onActivityDestroyed" + "   " + activity.getLocalClassName());
        // Needed because the no-argument constructor leaves the listener unset.
        if (listener != null)
            listener.onActivityDestroyed(activity);
    }
}
