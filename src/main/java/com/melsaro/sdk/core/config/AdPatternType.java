/*
 * Integer codes 1 to 6 for native ad material patterns, combining a large or small image, an
 * optional icon, or a video with two text items; plain constants with no validation.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

@Keep
public class AdPatternType {

    /**
     * 一大图两文
     */
    public static final int NATIVE_1IMAGE_2TEXT = 1;

    /**
     * 一小图一Icon两文
     */
    public static final int NATIVE_1IMAGE_1ICON_2TEXT = 2;

    /**
     * 三小图两文
     */
    public static final int NATIVE_3IMAGE_2TEXT = 3;

    /**
     * 三小图一Icon两文
     */
    public static final int NATIVE_3IMAGE_1ICON_2TEXT = 4;

    /**
     * 视频两文
     */
    public static final int NATIVE_VIDEO_2TEXT = 5;

    /**
     * 视频一Icon两文
     */
    public static final int NATIVE_1VIDEO_1ICON_2TEXT = 6;
}
