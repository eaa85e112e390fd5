/*
 * Holds the SDK version string, read once when the class loads, and the resource id of a dark gray
 * color.
 */
package com.melsaro.sdk.util;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.config.MercuryAD;

public class SdkInfo {

    /**
     * sdk版本号
     */
    public static final String SDK_VERSION = MercuryAD.getVersion();

    /**
     * 深灰色颜色资源
     */
    public static final int DARK_GRAY_COLOR = R.color.mery_dark_gray;


}
