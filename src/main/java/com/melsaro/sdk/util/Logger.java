/*
 * Wraps android.util.Log so every SDK message goes through one level gate and one tag. Each public
 * method picks a fixed threshold: error, requestError, warn and hint use DEFAULT; success, info
 * and notice use SIMPLE; debug uses HIGH; detail, verbose and trace use MAX. The tag and level are
 * read from GlobalConfig on every call, so changes apply to the next message.
 */
package com.melsaro.sdk.util;

import android.util.Log;

import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.MercuryLogLevel;

/**
 * SDK 日志：tag 为 GlobalConfig.debugTag，按 GlobalConfig.logLevel 过滤。
 * NONE 不输出；DEFAULT 输出错误与警告；SIMPLE 加上一般信息；HIGH 加上调试信息；MAX 输出全部。
 * CUSTOM 按 DEFAULT 处理。
 */
public class Logger {

    /**
     * A message passes when its threshold's number is at most the configured level's number.
     */
    private static boolean enabled(MercuryLogLevel level) {
        MercuryLogLevel current = GlobalConfig.getInstance().logLevel;
        // A null level, or one whose number is negative, falls back to DEFAULT's number.
        int max = current == null || current.level < 0 ? MercuryLogLevel.DEFAULT.level : current.level;
        return level.level <= max;
    }

    private static String tag() {
        return GlobalConfig.getInstance().debugTag;
    }

    public static void error(String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (enabled(MercuryLogLevel.DEFAULT)) Log.e(tag(), String.valueOf(msg));
    }

    public static void error(String msg, Throwable e) {
        if (enabled(MercuryLogLevel.DEFAULT)) Log.e(tag(), String.valueOf(msg), e);
    }

    public static void requestError(String msg) {
        // The "[request] " prefix marks request failures; string concatenation also prints a null
        // message as "null".
        if (enabled(MercuryLogLevel.DEFAULT)) Log.e(tag(), "[request] " + msg);
    }

    public static void warn(String msg) {
        if (enabled(MercuryLogLevel.DEFAULT)) Log.w(tag(), String.valueOf(msg));
    }

    public static void hint(String msg) {
        if (enabled(MercuryLogLevel.DEFAULT)) Log.w(tag(), String.valueOf(msg));
    }

    public static void success(String msg) {
        if (enabled(MercuryLogLevel.SIMPLE)) Log.i(tag(), String.valueOf(msg));
    }

    public static void info(String msg) {
        if (enabled(MercuryLogLevel.SIMPLE)) Log.i(tag(), String.valueOf(msg));
    }

    public static void notice(String msg) {
        if (enabled(MercuryLogLevel.SIMPLE)) Log.i(tag(), String.valueOf(msg));
    }

    public static void debug(String msg) {
        if (enabled(MercuryLogLevel.HIGH)) Log.d(tag(), String.valueOf(msg));
    }

    public static void detail(String msg) {
        if (enabled(MercuryLogLevel.MAX)) Log.v(tag(), String.valueOf(msg));
    }

    public static void verbose(String msg) {
        if (enabled(MercuryLogLevel.MAX)) Log.v(tag(), String.valueOf(msg));
    }

    public static void trace(String msg) {
        if (enabled(MercuryLogLevel.MAX)) Log.v(tag(), String.valueOf(msg));
    }
}
