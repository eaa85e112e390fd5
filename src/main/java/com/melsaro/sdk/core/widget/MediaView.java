/*
 * A FrameLayout with no behaviour of its own: its three constructors pass straight through for
 * code or layout XML, and @Keep holds the class through code shrinking.
 */
package com.melsaro.sdk.core.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自渲染视频播放容器：NativeADData.bindMediaView 会清空其子视图，并把播放器按 16:9 放入其中，
 * 所以容器内不要放其他视图。
 */
@Keep
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
