/*
 * One executor shared by the SDK's background work, such as prefetch reads and the precache
 * thread.
 */
package com.melsaro.sdk.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 文件描述：公用线程池
 */

public class ThreadPoolUtil {

    private static int corePoolSize = 8;
    private static int maximumPoolSize = 64;
    private static int keepAliveSeconds = 10;
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingDeque<Runnable>(64);
    /**
     * Eight core threads run first. Further tasks queue up to 64, then extra threads are created
     * up to 64 in total. When both are full, the oldest queued task is dropped without notice, and
     * idle extra threads end after 10 seconds.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds,
            TimeUnit.SECONDS, workQueue, Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
