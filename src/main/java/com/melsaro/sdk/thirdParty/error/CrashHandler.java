package com.melsaro.sdk.thirdParty.error;

import android.os.Looper;

import com.melsaro.sdk.util.Logger;

/**
 * ClassName: CrashHandler <br/>
 * Function: 捕获程序中的崩溃异常信息<br/>
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 系统默认的UncaughtException处理类
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }
    //CrashHandler实例
    private static CrashHandler instance;
    //获取CrashHandler实例 ,单例模式
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 自定义错误处理,收集错误信息
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        //保存崩溃信息，以便之后上报
        // Saved on the crashing thread, so the crash is stored before the earlier default handler
        // ends the process. The notice goes out on a separate thread prepared with a Looper;
        // Looper.loop() keeps that thread running.
        CrashReporter.saveCrash(ex);
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Logger.info("程序出现异常,即将退出.");
                Looper.loop();
            }
        }.start();
        // Always false, so uncaughtException forwards to the earlier default handler whenever one
        // exists.
        return false;
    }

    /**
     * 初始化
     */
    public void init() {
        try {
            // The previous default handler is kept so crashes are still passed on to it after
            // being recorded here.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 异常处理类
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Reached only when no earlier handler exists: waits 1 second to give the save
                // thread time, then exits with status 10.
                Thread.sleep(1000);
            } catch (Throwable e) {
                Logger.error("error : ", e);
            }
            System.exit(10);
        }
    }

}
