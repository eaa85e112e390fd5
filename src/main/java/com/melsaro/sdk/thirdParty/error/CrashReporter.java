/*
 * Records crashes that involve the SDK and uploads them later. saveCrash turns a Throwable and its
 * cause chain into text and keeps it only if an SDK package name remains once the crash-handling
 * class names are removed. It then saves the trace with a millisecond timestamp. uploadCrashes
 * reads every stored CrashEntity and submits one thread-pool task per record to
 * AdHttpClient.reportCrash.
 */
package com.melsaro.sdk.thirdParty.error;

import android.content.Context;

import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.downloads.aria.orm.DbEntity;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;
import com.melsaro.sdk.util.ThreadPoolUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONException;

/**
 * Crash异常统计工具方法
 *
 */
public class CrashReporter {

    /**
     * 从本地数据库中读取Crash异常堆栈信息进行上报
     */
    public static void uploadCrashes(final Context context) {
        try {
            // Any failure here, including a database error, is printed and swallowed, so uploading
            // never throws to the caller.
            List<CrashEntity> data = DbEntity.findAllData(CrashEntity.class);
            if (data != null && data.size() != 0) {
                int crashCount = data.size();
                Logger.info("需要上报的Crash异常信息个数" + crashCount);
                for (final CrashEntity crash : data) {
                    // Each record gets its own task, so reports run concurrently in no fixed
                    // order, and a JSONException from one does not stop the others; the Thread
                    // serves only as a Runnable.
                    ThreadPoolUtil.execute(new Thread() {
                        @Override
                        public void run() {
                            try {
                                AdHttpClient.reportCrash(context, crash);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                Logger.info("没有需要上报的Crash异常信息");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存到本地数据库，以便之后上报
     */
    static void saveCrash(Throwable ex) {
        try {
            //未捕获的错误堆栈信息
            String stringTrace = getStackTrace(ex);
            //将单引号替换为‘
            stringTrace = stringTrace.replace("'", "‘");
            // The trace is empty when getStackTrace caught an error early, and nothing is saved in
            // that case.
            if (StringUtil.isEmpty(stringTrace)) {
                return;
            }
            // Only traces that still name com.melsaro.sdk after the crash-handling classes are
            // stripped get stored.
            if (!isSdkCrash(stringTrace)) {
                return;
            }
            CrashEntity crashEntity = new CrashEntity();
            // Stored as the decimal string of System.currentTimeMillis().
            crashEntity.setTime(System.currentTimeMillis() + "");
            crashEntity.setStackTrace(stringTrace);
            crashEntity.save();
            Logger.info("sdk-crashed 检测到sdk的崩溃错误，并已保存到本地数据库");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private static boolean isSdkCrash(String trace) {
        // These class names are removed first, so a trace that mentions the SDK only through them
        // returns false, while one that also has a frame in com.melsaro.sdk.util.Logger returns
        // true.
        trace = trace.replace("com.melsaro.sdk.core.config.AdConfig", "");
        trace = trace.replace("com.melsaro.sdk.thirdParty.error.ANRError", "");
        trace = trace.replace("com.melsaro.sdk.thirdParty.error.ANRWatchDog", "");
        trace = trace.replace("com.melsaro.sdk.thirdParty.error.MyCrashHandler", "");

        // This is a plain substring test, so the package name anywhere in the text counts,
        // including inside an exception message.
        return trace.contains("com.melsaro.sdk");
    }

    public static String getStackTrace(Throwable throwable) {

        String stack = "";
        StringWriter writer = null;
        PrintWriter printWriter = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);

            // Prints the throwable and then each cause reached through getCause, stopping when
            // getCause returns null; a null throwable gives an empty string.
            Throwable cause = throwable;
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            stack = writer.toString();
        } catch (Throwable e) {
            //ignore
        } finally {
            // Errors on closing are ignored, since the text has already been taken from writer.
            if (null != writer) {
                try {
                    writer.close();
                } catch (Throwable e) {
                }
            }
            if (null != printWriter) {
                try {
                    printWriter.close();
                } catch (Throwable e) {
                }
            }
        }
        return stack;
    }

}
