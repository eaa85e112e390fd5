/*
 * Phone-state permission helpers for an Activity, built on PermissionManager and the SDK's global
 * config. hasPhoneStatePermission only checks whether the permission is granted.
 * requestPhoneStatePermission first passes through several early exits before asking the system
 * with request code 112: the config switch, Android 10 or newer, an OAID already present, and a
 * request no longer being allowed. Both methods swallow errors, and the request method also
 * reports an ad error through AdController.
 */
package com.melsaro.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.permission.PermissionManager;

public class PermissionUtil {

    /**
     * Same pair as BASIC_LOCATION_PERMISSIONS plus ACCESS_BACKGROUND_LOCATION.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    public static final String[] BASIC_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * 判断app是否授权phoneState，异常时返回true
     */
    public static boolean hasPhoneStatePermission(Activity activity) {
        try {
            return PermissionManager.hasPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE});
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 校验并申请 phoneState 权限，android 10 及以上不再校验
     */
    public static boolean requestPhoneStatePermission(Activity activity) {
        try {
            // Read first, so a disabled permissionCheck skips even the OS-version test.
            boolean permissionCheck = GlobalConfig.getInstance().permissionCheck;
            //是否设置了sdk 不进行权限处理
            if (!permissionCheck) {
                //设置了SDK不进行权限申请
                Logger.debug("\u8bbe\u7f6e\u4e86SDK\u4e0d\u8fdb\u884c\u6743\u9650\u7533\u8bf7");
                return false;
            }
            //api 29直接不校验
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //api 29 以上不再进行电话权限检测
                Logger.debug("android 10 \u53ca\u4ee5\u4e0a\u8bbe\u5907\u4e0d\u518d\u6821\u9a8c\u7535\u8bdd\u6743\u9650");
                return false;
            }
            //判断是否有这个权限,没有权限再请求
            boolean hasPermission = PermissionManager.hasPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE});
            if (!hasPermission) {
                // noOaid is true only when getOaid returns an empty value; a non-empty OAID ends
                // the method with false before any prompt.
                boolean noOaid = StringUtil.isEmpty(DeviceInfoUtil.getOaid(activity));
                if (!noOaid) {
                    //已经有了oaid,不需要再请求权限了
                    Logger.debug("\u5df2\u6709oaid\uff0c\u4e0d\u518d\u7533\u8bf7\u7535\u8bdd\u6743\u9650");
                    return false;
                }
                Logger.debug("\u7535\u8bdd\u6743\u9650\u672a\u83b7\u53d6\u3002");
                // When PermissionManager reports the permission can no longer be requested, the
                // method returns false without showing a prompt.
                boolean canRequest = PermissionManager.canRequestPermission(activity, Manifest.permission.READ_PHONE_STATE);
                if (!canRequest) {
                    Logger.debug("\u7535\u8bdd\u6743\u9650\u5df2\u88ab\u62d2\u7edd\u8fc7\uff0c\u4e0d\u518d\u7533\u8bf7\u7535\u8bdd\u6743\u9650");
                    return false;
                }
                //未被允许,请求
                PermissionManager.requestPermissions(activity, "", 112, new String[]{Manifest.permission.READ_PHONE_STATE});
            } else {
                Logger.verbose("\u7535\u8bdd\u6743\u9650\u5df2\u5f00\u542f\u3002");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.debug("\u6821\u9a8c\u7535\u8bdd\u6743\u9650\u5f02\u5e38\u3002");
            // Any exception in the steps above also notifies AdController with
            // AD_PERMISSION_INIT_ERROR for this activity.
            AdController.notifyAdError(activity, ADError.parseErr(ADError.AD_PERMISSION_INIT_ERROR));
        }
        // Reached when a request was issued, when the permission was already held, or after a
        // caught exception; every skip path above returns false instead.
        return true;
    }
}
