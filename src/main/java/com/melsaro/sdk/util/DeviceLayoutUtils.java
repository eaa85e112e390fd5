/*
 * Static helpers for the SDK's views and device checks: dp/px conversion, resizing a
 * RelativeLayout by giving it layout params of its parent's type, per-ROM navigation bar
 * detection, device and package identifiers, cache directory paths, and filling a click id into ad
 * tracking URLs. The class keeps no state of its own. Most methods catch Throwable, print the
 * stack trace and return a fallback such as 0, false, null or "", so callers get those values
 * instead of exceptions. hasNavigationBar falls back on hasNavigationBarConfig, getDeviceId hands
 * off to getImei on some ROMs, and the version getters build on getPackageInfo.
 */
package com.melsaro.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melsaro.sdk.RomChecker;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.model.AdModel;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class DeviceLayoutUtils {
    /**
     * Divides by density, then adds 0.5 before the int cast to round to the nearest dp: 301 px at
     * density 2.0 gives 150.5 + 0.5 = 151.0, so 151. Any failure, such as a null context, returns
     * 0.
     */
    public static int pxToDp(Context context, float px) {
        try {
            return (int) ((px / context.getResources().getDisplayMetrics().density) + 0.5f);
        } catch (Throwable th) {
            th.printStackTrace();
            return 0;
        }
    }

    /**
     * Multiplies by density and rounds the same way: 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.0, so 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        try {
            return (int) ((context.getResources().getDisplayMetrics().density * dp) + 0.5f);
        } catch (Throwable th) {
            th.printStackTrace();
            return 0;
        }
    }

    /**
     * A null activity gives 0. Otherwise the application context is passed to getStatusBarHeight.
     */
    public static int getActivityStatusBarHeight(Activity activity) {
        if (activity != null) {
            return getStatusBarHeight(activity.getApplicationContext());
        }
        return 0;
    }

    /**
     * Looks up the platform's status_bar_height dimen by name. An identifier of 0 means there is
     * no such resource, and the height is then 0.
     */
    public static int getStatusBarHeight(Context context) {
        int dimensionPixelSize;
        try {
            Resources resources = context.getApplicationContext().getResources();
            int identifier = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (identifier <= 0) {
                dimensionPixelSize = 0;
            } else {
                dimensionPixelSize = resources.getDimensionPixelSize(identifier);
            }
            return dimensionPixelSize;
        } catch (Throwable th) {
            th.printStackTrace();
            return 0;
        }
    }

    /**
     * Uses CENTER_HORIZONTAL as the single rule.
     */
    public static void setRelativeSize(RelativeLayout relativeLayout, int width, int height) {
        setRelativeSizeWithRule(relativeLayout, width, height, RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * The new RelativeLayout params are built from a copy rather than from the view's own params
     * object, so rules set earlier are not carried over and only the given rule is added. Failures
     * are printed and the view keeps its old params.
     */
    public static void setRelativeSizeWithRule(RelativeLayout relativeLayout, int width, int height, int rule) {
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(relativeLayout.getLayoutParams());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginLayoutParams);
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.addRule(rule);
            relativeLayout.setLayoutParams(layoutParams);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Full parent width, content height, centred both horizontally and vertically in a
     * RelativeLayout parent.
     */
    public static RelativeLayout.LayoutParams createCenteredLayoutParams() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return layoutParams;
    }

    /**
     * Same as setFrameSize without the centring, so gravity stays at its default.
     */
    public static void setFrameLayoutSize(RelativeLayout relativeLayout, int width, int height) {
        setFrameSize(relativeLayout, width, height, false);
    }

    /**
     * For a RelativeLayout placed directly inside a FrameLayout: the new params are FrameLayout
     * params so that they match that parent's type.
     */
    public static void setFrameSize(RelativeLayout relativeLayout, int width, int height, boolean center) {
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(relativeLayout.getLayoutParams());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(marginLayoutParams);
            layoutParams.width = width;
            layoutParams.height = height;
            if (center) {
                // The existing gravity is otherwise left at its default.
                layoutParams.gravity = Gravity.CENTER;
            }
            relativeLayout.setLayoutParams(layoutParams);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * For a RelativeLayout inside a LinearLayout. Only width and height are set, so weight and
     * gravity start at their defaults.
     */
    public static void setLinearLayoutSize(RelativeLayout relativeLayout, int width, int height) {
        try {
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(relativeLayout.getLayoutParams());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginLayoutParams);
            layoutParams.width = width;
            layoutParams.height = height;
            relativeLayout.setLayoutParams(layoutParams);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Changes the height of viewGroup itself, not of its parent. The parent's type only selects
     * the cast, so the view's current params must already be of that type. If there is no parent,
     * or the parent is not a ViewGroup, nothing changes.
     */
    public static void setParentLayoutHeight(ViewGroup viewGroup, int height) {
        if (viewGroup.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewGroup.getLayoutParams();
            layoutParams.height = height;
            viewGroup.setLayoutParams(layoutParams);
        } else if (viewGroup.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewGroup.getLayoutParams();
            layoutParams.height = height;
            viewGroup.setLayoutParams(layoutParams);
        } else if (viewGroup.getParent() instanceof ViewGroup) {
            ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
            layoutParams.height = height;
            viewGroup.setLayoutParams(layoutParams);
        }
    }

    /**
     * Chooses, by ROM type, which system setting to read. Most branches treat a 0 or missing
     * gesture/hide flag as "bar shown". Before API 17 only the resource and property check is
     * used. Any exception yields false.
     */
    public static boolean hasNavigationBar(@NonNull Activity activity) {
        boolean hasBar = false;
        try {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return hasNavigationBarConfig(activity);
            }
            // Each RomChecker branch returns, so only the first matching ROM check takes effect,
            // in this order.
            if (RomChecker.usesForceFsgNavBar()) {
                return isGlobalSettingDisabled(activity, "force_fsg_nav_bar");
            }
            if (RomChecker.usesNavigationGesture()) {
                return isSecureSettingDisabled(activity, "navigation_gesture_on");
            }
            if (!RomChecker.usesHideNavigationBarSetting()) {
                if (RomChecker.usesNavigationBarMinSetting()) {
                    return isGlobalSettingDisabled(activity, "navigationbar_is_min");
                }
                if (RomChecker.usesHideBarSetting()) {
                    return isGlobalSettingDisabled(activity, "navigationbar_hide_bar_enabled");
                }
                if (!RomChecker.usesNavigationBarCanHide()) {
                    return hasNavigationBarConfig(activity);
                }
                // The sense here is reversed from the branches above. Below API 28, a non-zero
                // navigation_bar_can_hiden means the bar is present. From API 28 on, the bar
                // counts as present when swipe_up_to_switch_apps_enabled is non-zero.
                if (sdkInt < Build.VERSION_CODES.P) {
                    if (Settings.System.getInt(activity.getContentResolver(), "navigation_bar_can_hiden", 0) != 0) {
                        hasBar = true;
                    }
                    return hasBar;
                }
                return !isSecureSettingDisabled(activity, "swipe_up_to_switch_apps_enabled");
            }
            // On ROMs with the hide setting, a platform config that reports a bar wins. Otherwise
            // the bar counts as present only while hide_navigationbar_enable is 0 or unset.
            if (hasNavigationBarConfig(activity)) {
                return true;
            }
            return isSecureSettingDisabled(activity, "hide_navigationbar_enable");
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * An absent setting reads as the default 0, so it counts as disabled and this returns true.
     */
    public static boolean isSecureSettingDisabled(Context context, String name) {
        return Settings.Secure.getInt(context.getContentResolver(), name, 0) == 0;
    }

    /**
     * Same default-0 rule as isSecureSettingDisabled, but it reads the Global settings table.
     */
    private static boolean isGlobalSettingDisabled(Context context, String name) {
        return Settings.Global.getInt(context.getContentResolver(), name, 0) == 0;
    }

    public static boolean hasNavigationBarConfig(Context context) {
        boolean configShowsBar = false;
        try {
            Resources resources = context.getResources();
            int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            // The resource value is kept in configShowsBar, so if the reflective property read
            // below fails, the catch still returns it.
            if (identifier > 0) {
                configShowsBar = resources.getBoolean(identifier);
            }
            // The qemu.hw.mainkeys system property overrides the resource config when set
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            String mainKeys = (String) systemProperties.getMethod("get", String.class).invoke(systemProperties, "qemu.hw.mainkeys");
            // "1" means hardware keys, so no bar. "0" forces a bar. Any other value keeps the
            // resource result.
            if ("1".equals(mainKeys)) {
                return false;
            }
            if ("0".equals(mainKeys)) {
                return true;
            }
            return configShowsBar;
        } catch (Throwable th) {
            th.printStackTrace();
            return configShowsBar;
        }
    }

    /**
     * Not wrapped in a try like the other helpers. A null context or a missing
     * navigation_bar_height resource gives 0, whether or not a bar is actually shown.
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (identifier > 0) {
            return resources.getDimensionPixelSize(identifier);
        }
        return 0;
    }

    /**
     * Acts only when an input method is active and some view has focus. It hides the keyboard
     * through the focused view's window token.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
            View currentFocus = activity.getCurrentFocus();
            if (inputMethodManager.isActive() && currentFocus != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocus.getApplicationWindowToken(), 0);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Fills a Point with the default display's size in pixels. Returns null on failure, so callers
     * must check for it.
     */
    public static Point getScreenSize(Activity activity) {
        try {
            Point point = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(point);
            return point;
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Matches by view id, not by identity, and the root view itself is never compared. Each direct
     * child is tested before descending into it. A non-ViewGroup root gives FALSE.
     */
    public static Boolean containsView(View view, View target) {
        Boolean found = Boolean.FALSE;
        try {
            if (!(view instanceof ViewGroup)) {
                return found;
            }
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child.getId() == target.getId()) {
                    return Boolean.TRUE;
                }
                // Depth-first. A match inside a subtree is kept in found while the remaining
                // siblings are still visited.
                found = found || containsView(child, target);
            }
            return found;
        } catch (Throwable th) {
            th.printStackTrace();
            return found;
        }
    }

    /**
     * True only when there is an active network, it is connected and it is of WIFI type. A missing
     * manager or no active network gives false.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            return false;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * Only builds the path; the directory is not created. If getExternalCacheDir returns null,
     * File(null, name) gives a relative path of just "video-cache".
     */
    public static File getVideoCacheDir(Context context) {
        try {
            return new File(context.getExternalCacheDir(), "video-cache");
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getVideoCacheDir but for the "PreCache" directory. The same null-parent rule
     * applies.
     */
    public static File getPreCacheDir(Context context) {
        try {
            return new File(context.getExternalCacheDir(), "PreCache");
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the default video options: autoplay under every network policy, starting muted.
     */
    public static VideoOption createDefaultVideoOption() {
        return new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS).setAutoPlayMuted(true).build();
    }

    /**
     * Always writes to the debug log. A toast is also shown only when AdConfigManager is in debug
     * mode.
     */
    public static void logMessage(Context context, String message) {
        try {
            Logger.debug(message);
            if (AdConfigManager.getInstance().getIsDebug()) {
                ToastUtil.showToast(context.getApplicationContext(), message);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Returns a value in [0, bound), for example 0 to 4 for bound 5. A bound of 0 or less returns
     * 0 instead of the exception nextInt would throw.
     */
    public static int randomInt(int bound) {
        if (bound > 0) {
            try {
                return new Random().nextInt(bound);
            } catch (Throwable th) {
                th.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * A random UUID with its four hyphens removed, giving 32 hex characters. Returns "" on
     * failure.
     */
    public static String generateUuid() {
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    /**
     * On ROMs where neither RomChecker check holds, reads TelephonyManager.getDeviceId directly
     * and keeps "" if that throws. On the other ROMs it hands off to getImei.
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        if (!RomChecker.usesNavigationGesture() && !RomChecker.usesHideNavigationBarSetting()) {
            try {
                deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return deviceId;
        }
        return getImei(context);
    }

    /**
     * From API 26, calls getImei reflectively first. An empty or null result falls through to
     * getDeviceId. A null context or a null manager returns "".
     */
    private static String getImei(Context context) {
        String imei = "";
        if (context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
                if (telephonyManager != null) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        try {
                            Method method = telephonyManager.getClass().getMethod("getImei", new Class[0]);
                            method.setAccessible(true);
                            imei = (String) method.invoke(telephonyManager, new Object[0]);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(imei)) {
                            return imei;
                        }
                    }
                    return telephonyManager.getDeviceId();
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        return imei;
    }

    /**
     * Returns a float with 0.5 added but no truncation: 1080 px at density 2.75 gives 392.73 + 0.5
     * = 393.23. A density of 0 or less is treated as 1 to avoid dividing by zero.
     */
    public static float getScreenWidthDp(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float widthPixels = context.getResources().getDisplayMetrics().widthPixels;
        if (density <= 0.0f) {
            density = 1.0f;
        }
        return (widthPixels / density) + 0.5f;
    }

    /**
     * True only when preloading is enabled and debug mode is on.
     */
    public static boolean isDebugEnabled() {
        return GlobalConfig.getInstance().getPreLoadEnabled() && AdConfigManager.getInstance().getIsDebug();
    }

    /**
     * An empty oaid only logs a debug message and stores nothing. Otherwise it turns on the global
     * cache flag, sets the in-memory value, then persists the value under the "meryOaid" key.
     */
    public static void saveOaid(Context context, String oaid) {
        try {
            if (StringUtil.isEmpty(oaid)) {
                Logger.debug("oaid为空,未获取到oaid");
                return;
            }
            GlobalConfig.getInstance().setUseCache(true);
            AdConfigManager.getInstance().setOaId(oaid);
            SettingUtil.putSetting(context, "meryOaid", oaid);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * A null model is ignored, and replaceInList skips null or empty lists. For example, a URL
     * ending "&cid=__CLICK_ID__" with clickId "abc" becomes "&cid=abc".
     */
    public static void replaceClickId(AdModel adModel, String clickId) {
        if (adModel != null) {
            // Each tracking list is rewritten in place, and the placeholder is removed when clickId is
            // null.
            replaceInList(adModel.downloadtk, "__CLICK_ID__", clickId);
            replaceInList(adModel.downloadedtk, "__CLICK_ID__", clickId);
            replaceInList(adModel.installedtk, "__CLICK_ID__", clickId);
            replaceInList(adModel.installtk, "__CLICK_ID__", clickId);
        }
    }

    /**
     * Rewrites each element in place with String.replace. That is a literal, non-regex replacement
     * of every occurrence in the element.
     */
    public static void replaceInList(ArrayList<String> list, String target, String replacement) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // A null replacement becomes "", which deletes every occurrence. A null target
                // becomes "", and replacing "" inserts replacement between every character. A null list
                // element throws.
                if (replacement == null) {
                    replacement = "";
                }
                if (target == null) {
                    target = "";
                }
                list.set(i, list.get(i).replace(target, replacement));
            }
        }
    }

    /**
     * Scans every installed package for an exact match on the hard-coded package name. A null list
     * or any failure gives false.
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
            if (installedPackages != null) {
                for (int i = 0; i < installedPackages.size(); i++) {
                    if (installedPackages.get(i).packageName.equals("com.tencent.mm")) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * Returns this app's versionName, or "0" if the lookup fails.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable th) {
            th.printStackTrace();
            return "0";
        }
    }

    /**
     * A missing package or failed lookup gives "" instead of null.
     */
    public static String getHuaweiAppMarketVersion(Context context) {
        String versionCode = getVersionCode(context, "com.huawei.appmarket");
        return versionCode == null ? "" : versionCode;
    }

    /**
     * Same mapping of null to "" as getHuaweiAppMarketVersion, for a different package name.
     */
    public static String getHuaweiIdVersion(Context context) {
        String versionCode = getVersionCode(context, "com.huawei.hwid");
        return versionCode == null ? "" : versionCode;
    }

    /**
     * Returns the integer versionCode as text. A package that is not found returns null with no
     * log. Only an exception reaches the "getVersionCode fail" log before the null return.
     */
    public static String getVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = getPackageInfo(context, packageName);
            if (packageInfo == null) {
                return null;
            }
            return String.valueOf(packageInfo.versionCode);
        } catch (AndroidRuntimeException e) {
        } catch (Exception e) {
        }
        Logger.error("getVersionCode fail");
        return null;
    }

    /**
     * An empty package name or a null context returns null. A package that is not installed logs
     * an error and returns null. GET_META_DATA asks for the package's meta-data as well.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageInfo packageInfo = null;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                }
                return packageInfo;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("getPackageInfo NameNotFoundException");
                return null;
            } catch (Exception e) {
                Logger.error("getPackageInfo Exception");
                return null;
            }
        }
        return null;
    }
}
