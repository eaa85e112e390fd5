/*
 * Reacts to package broadcasts. On install or replacement it checks whether the package is the ad
 * app currently held in GlobalConfig; if so, it shows a toast, sends the install report URLs when
 * the ad requests reporting, clears that model and stops the downloader. The expected name comes
 * from the ad, or from the downloaded APK when the ad gives none, and removals are only logged.
 */
package com.melsaro.sdk.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;
import com.melsaro.sdk.util.ToastUtil;

/**
 * 安装或卸载广播监听
 */
public class PackageReceiver extends BroadcastReceiver {

    /**
     * Turns a data string such as "package:com.example.game" into "com.example.game"; a missing,
     * empty or prefix-only value gives "".
     */
    private String getPackageNameFromIntent(Intent intent) {
        try {
            String packageName = intent.getDataString();
            if (packageName == null || "".equals(packageName)) {
                Logger.error("未获取到安装包信息");
                return "";
            }
            packageName = packageName.replace("package:", "");
            if ("".equals(packageName)) {
                Logger.error("未获取到安装包包名信息");
                return "";
            }
            return packageName;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    private void handlePackageAdded(Context context, String packageName) {
        try {
            Logger.verbose("getApplicationContext().getPackageName() == "+context.getApplicationContext().getPackageName());
            if (StringUtil.isEqual(packageName, context.getApplicationContext().getPackageName())) {
                //不处理自己应用的安装
                return;
            }
            DownloadAdModel model = GlobalConfig.getInstance().getDownloadAdModel();
            if (model == null) {
                Logger.debug("未获取到当前下载广告上报信息，无法进行安装完成上报");
                return;
            }
            String appPackageName = model.package_name;
            //如果未从广告中获取到包名，安装包中获取
            if (StringUtil.isEmpty(appPackageName)) {
                String filePath = DownloadUtils.getDownloadPath(context, model.link);
                appPackageName = DownloadUtils.getPackageNameFromApk(context, filePath);
            }

            // Without the emptiness check, an empty expected name would match the "" returned for
            // a broadcast that carries no package data.
            if (!"".equals(appPackageName) && packageName.equals(appPackageName)) {
                ToastUtil.showToast(context, "应用安装完成");
                if (model.needReportDownload) {
                    Logger.debug("应用已安装上报");
                    AdHttpClient.reportUrls(model.installedtk, context);
                }
                // 安装成功，清除MODEL
                GlobalConfig.getInstance().setDownloadAdModel(null);
                AdDownloader.stopDownload(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The name is parsed once up front for every action, including removals, where it is only
        // logged.
        String packageName = getPackageNameFromIntent(intent);

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Logger.debug("应用已安装：packageName ==" + packageName);
            handlePackageAdded(context, packageName);
        }

        // Replacements run the same handler. Since the system also sends ADDED during an update,
        // the model cleared by whichever call matches first makes the other call stop at the null
        // check instead of reporting twice.
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            Logger.debug("应用已覆盖安装：packageName ==" + packageName);
            handlePackageAdded(context, packageName);
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            Logger.debug("应用已移除：packageName ==" + packageName);
        }
    }

}
