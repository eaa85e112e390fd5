/*
 * Integer codes for express ad layouts, named by where the image sits relative to the text; values
 * run 0 to 4 as plain constants rather than an enum.
 */
package com.melsaro.sdk.core.config;

import android.support.annotation.Keep;

@Keep
public class ADExpressType {
    /**
     * 图片在上，文字在下
     */
    public static final int TOP_SINGLE_IMAGE = 0;

    /**
     * 文字在上，图片在下
     */
    public static final int BOTTOM_SINGLE_IMAGE = 1;

    /**
     * 图片在左，文字在右
     */
    public static final int LEFT_SINGLE_IMAGE = 2;

    /**
     * 文字在左，图片在右
     */
    public static final int RIGHT_SINGLE_IMAGE = 3;

    /**
     * 双图双文布局效果
     */
    public static final int DOUBLE_IMAGE_DOUBLE_TEXT = 4;
}
