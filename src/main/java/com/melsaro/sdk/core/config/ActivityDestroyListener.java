package com.melsaro.sdk.core.config;

import android.app.Activity;

/**
 * Called by ActivityLifeCallback after it logs each destroyed activity.
 */
public interface ActivityDestroyListener {

    /**
     * activity 被销毁
     *
     * @param activity activity
     */
    void onActivityDestroyed(Activity activity);
}
