/*
 * Classifies the device by comparing Build.MANUFACTURER and Build.BRAND, ignoring case, against
 * fixed name lists. The navigation-setting checks hold the lists. The cutout-side checks delegate
 * to them, so a device matches the navigation check and the cutout check of the same group
 * together.
 */
package com.melsaro.sdk;

import android.os.Build;

/**
 * 按厂商识别系统ROM，用于导航栏与刘海屏适配
 */
public class RomChecker {

    private static boolean isVendor(String... names) {
        for (String name : names) {
            // Either field may match, so a device whose brand differs from its manufacturer is
            // still recognised. A null Build field makes equalsIgnoreCase return false rather than
            // throw. The loop stops at the first hit.
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    /** 小米：全面屏手势设置 force_fsg_nav_bar */
    public static boolean usesForceFsgNavBar() {
        return isVendor("Xiaomi", "Redmi");
    }

    /** vivo：手势导航设置 navigation_gesture_on */
    public static boolean usesNavigationGesture() {
        return isVendor("vivo", "iQOO");
    }

    /** OPPO：隐藏导航栏设置 hide_navigationbar_enable */
    public static boolean usesHideNavigationBarSetting() {
        return isVendor("OPPO", "realme", "OnePlus");
    }

    /** 华为：导航栏最小化设置 navigationbar_is_min */
    public static boolean usesNavigationBarMinSetting() {
        return isVendor("HUAWEI", "HONOR");
    }

    /** 三星：隐藏导航栏设置 navigationbar_hide_bar_enabled */
    public static boolean usesHideBarSetting() {
        return isVendor("samsung");
    }

    /** 诺基亚：导航栏可隐藏设置 navigation_bar_can_hiden */
    public static boolean usesNavigationBarCanHide() {
        return isVendor("Nokia", "HMD Global");
    }

    /** 华为刘海屏方案 */
    public static boolean isHuaweiRom() {
        // Each cutout check reuses a navigation check, so editing a name list changes both
        // answers.
        return usesNavigationBarMinSetting();
    }

    /** 小米刘海屏方案 */
    public static boolean isXiaomiRom() {
        return usesForceFsgNavBar();
    }

    /** OPPO刘海屏方案 */
    public static boolean isOppoRom() {
        return usesHideNavigationBarSetting();
    }

    /** vivo刘海屏方案 */
    public static boolean isVivoRom() {
        return usesNavigationGesture();
    }

    /** 三星刘海屏方案 */
    public static boolean isSamsungRom() {
        return usesHideBarSetting();
    }
}
