/*
 * Detects and measures screen cutouts through one CutoutProvider, chosen once when the singleton
 * is built from the OS version and the device ROM. Devices below Android 8.0, and 8.x devices
 * without a recognised ROM, get no provider, so every query reports no cutout and clearing does
 * nothing.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;

import java.util.List;

/**
 * 异形屏相关适配逻辑类
 */
public class DisplayCutoutHelper {

    private static final DisplayCutoutHelper INSTANCE = new DisplayCutoutHelper();
    /**
     * Null when cutouts are unsupported; every public method checks it before delegating.
     */
    private final CutoutProvider cutoutImpl;

    public static DisplayCutoutHelper getInstance() {
        return INSTANCE;
    }

    private DisplayCutoutHelper() {
        cutoutImpl = createCutoutImpl();
    }

    /**
     * The vendor ROM checks run before the Android 9 platform check, so a device with a recognised
     * vendor ROM keeps its vendor helper even on 9 and later.
     */
    private CutoutProvider createCutoutImpl() {
        // 高于8.0并且适配了异形屏的设备才去创建cutoutImpl
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        if (RomChecker.isHuaweiRom()) {
            return new HuaweiCutoutHelper();
        }
        if (RomChecker.isVivoRom()) {
            return new VivoCutoutHelper();
        }
        if (RomChecker.isSamsungRom()) {
            return new SamsungCutoutHelper();
        }
        if (RomChecker.isOppoRom()) {
            return new OppoCutoutHelper();
        }
        if (RomChecker.isXiaomiRom()) {
            return new XiaomiCutoutHelper();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0 官方方案
            return new AndroidPCutoutHelper();
        }
        return null; // 不支持异形屏
    }

    public boolean hasCutout(Activity activity) {
        return cutoutImpl != null && cutoutImpl.hasCutout(activity);
    }

    /**
     * cb is called directly when there is no provider, otherwise whenever the provider's listener
     * fires. hasCutout is set only for a non-empty list, so null or empty rects give a result with
     * no cutout.
     */
    public void queryCutoutRects(final Activity activity,
                                 final CutoutProvider.CutoutCallback cb) {
        final CutoutProvider.CutoutResult result = new CutoutProvider.CutoutResult();

        if (cutoutImpl != null) {
            cutoutImpl.queryCutoutRects(activity, new CutoutProvider.CutoutListener() {
                @Override
                public void onRectsReady(List<Rect> rects) {
                    if (rects != null && rects.size() > 0) {
                        result.hasCutout = true;
                        result.rects = rects;
                    }
                    cb.onResult(result);
                }
            });
        } else {
            cb.onResult(result);
        }
    }

    public void clearCutoutLayout(Activity activity) {
        if (cutoutImpl != null) {
            cutoutImpl.clearCutoutLayout(activity);
        }
    }
}
