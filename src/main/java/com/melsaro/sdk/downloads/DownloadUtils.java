/*
 * Helpers for the download cache location and for installing a downloaded APK. getDownloadPath
 * builds the target file path under the app's external cache dir from a name derived from the URL.
 * installApk recomputes that same path from model.link, so it opens the file that downloads were
 * written to. It then launches the system installer, reports install URLs when the model asks for
 * it, and stores the model in GlobalConfig. getPackageNameFromApk reads the package name out of an
 * APK file.
 */
package com.melsaro.sdk.downloads;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.thirdParty.videocache.UrlHelper;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;
import com.melsaro.sdk.util.ToastUtil;

import java.io.File;

public class DownloadUtils {

    public static String getDownloadPath(Context context, String url) {
        try {
            String targetFileName = UrlHelper.generateName(url);
            // 拼接全路径
            StringBuilder sb = new StringBuilder();
            sb.append(getExternalCacheDirPath(context));
            // With no external cache dir the builder still holds "", so an empty string is
            // returned rather than a bare file name, and callers treat empty as no path.
            if (StringUtil.isEmpty(sb.toString())) {
                return sb.toString();
            }
            sb.append(File.separator).append(targetFileName);
            return sb.toString();
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Any failure, including in name generation, gives the same empty result as a missing
            // cache dir.
            return "";
        }
    }

    public static String getExternalCacheDirPath(Context context) {
        String ret = "";
        try {
            // getExternalCacheDir returns null when external storage is unavailable, which leaves
            // ret as "".
            File exCacheDir = context.getExternalCacheDir();
            if (exCacheDir != null) {
                ret = exCacheDir.getAbsolutePath();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * 安装下载apk
     */
    static void installApk(Context mContext, DownloadAdModel model) {
        try {
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            assert downloadManager != null;
            File apkFile = new File(getDownloadPath(mContext, model.link));
            // Checked before building the Intent, so a missing file only shows a toast and skips
            // both launching and reporting.
            if (!apkFile.exists()) {
                ToastUtil.showToast(mContext, "安装失败，文件不存在");
                return;
            }
            Logger.debug("[installApk] 文件大小：" + apkFile.length());
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String providerAuthorities = mContext.getApplicationContext().getPackageName() + ".mry_fileprovider";
                Uri fileUri = FileProvider.getUriForFile(mContext,
                        providerAuthorities, apkFile);


                // NEW_TASK lets startActivity work when the context is not an Activity.
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            } else {
                if (apkFile.exists()) {
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                } else {
                    ToastUtil.showToast(mContext, "安装失败，文件不存在");
                }
            }

            mContext.startActivity(installIntent);

            // Reporting runs as soon as the installer is launched, not when the install finishes.
            if (model.needReportDownload) {
                Logger.debug("app安装上报");
                AdHttpClient.reportUrls(model.installtk, mContext);
            }


            GlobalConfig.getInstance().setDownloadAdModel(model);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取 APK 文件的包名
     *
     * @return 无法解析时返回null，出错时返回空字符串
     */
    public static String getPackageNameFromApk(Context context, String filePath) {
        try {
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            // getPackageArchiveInfo returns null when the file can't be parsed as an APK; null
            // here and "" on an exception let callers tell the two cases apart.
            if (packageInfo == null) {
                return null;
            }
            return packageInfo.applicationInfo.packageName;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
