/*
 * Listener for exposure and click events that also inherits onNoAD, so one implementation receives
 * failures too.
 */
package com.melsaro.sdk.core;

import android.support.annotation.Keep;

@Keep
public interface BaseAdListener extends BaseAdErrorListener{
    
    /**广告曝光的回调*/
    public void onADExposure();
    
    /**广告被点击的回调*/
    public void onADClicked();
}
