// Stand-in for the EasyPermissions-style helper (shaded into permission): the framework's runtime
// permission calls.
package com.melsaro.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionManager {

    /**
     * 是否已获得全部权限；API 23 以下安装时即授予
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String perm : perms) {
            if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 用户已拒绝过该权限时（系统建议先说明理由）返回 false
     */
    public static boolean canRequestPermission(Activity activity, String perm) {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }

    /**
     * 申请权限；rationale 为空时不弹说明（SDK 只传空串）
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        // The rationale argument is ignored here. EasyPermissions first shows it in a dialog when
        // the user has denied the permission before.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
