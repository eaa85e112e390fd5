/*
 * Groups a listener with a single callback that delivers one boolean result.
 */
package com.melsaro.sdk;

public interface BooleanListenerHost extends BaseListener{

    interface BooleanListener
    {
        void onResult(boolean result);
    }
}
