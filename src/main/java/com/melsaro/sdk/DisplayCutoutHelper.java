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
    private final CutoutProvider cutoutImpl;

    public static DisplayCutoutHelper getInstance() {
        return INSTANCE;
    }

    private DisplayCutoutHelper() {
        cutoutImpl = createCutoutImpl();
    }

    private CutoutProvider createCutoutImpl() {
        // 高于8.0并且适配了异形屏的设备才去创建cutoutImpl
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        if (RomChecker.isHelperOneRom()) {
            return new CutoutHelperOne();
        }
        if (RomChecker.isHelperFourRom()) {
            return new CutoutHelperFour();
        }
        if (RomChecker.isHelperFiveRom()) {
            return new CutoutHelperFive();
        }
        if (RomChecker.isHelperThreeRom()) {
            return new CutoutHelperThree();
        }
        if (RomChecker.isHelperTwoRom()) {
            return new CutoutHelperTwo();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9.0 官方方案
            return new CutoutHelperSix();
        }
        return null; // 不支持异形屏
    }

    public boolean hasCutout(Activity activity) {
        return cutoutImpl != null && cutoutImpl.hasCutout(activity);
    }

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
