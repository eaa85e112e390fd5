/*
 * A FrameLayout marker type that only forwards the standard constructors, so it can be built in
 * code or inflated from XML; @Keep holds it through code shrinking.
 */
package com.melsaro.sdk.core.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自渲染广告的包裹布局：开发者的广告布局须放在其中，只有其内部的点击视图才会按广告点击处理，
 * 且它可见时才会曝光。
 */
@Keep
public class NativeAdContainer extends FrameLayout {

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
