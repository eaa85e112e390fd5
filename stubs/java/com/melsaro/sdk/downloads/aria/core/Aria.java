// Stand-in for the Aria downloader (shaded as downloads.aria.core.Aria): download(obj) gives
// the object's receiver; a download runs on its own thread with HttpURLConnection, is kept as a
// DownloadEntity in the database, and calls the object's DownloadSchedulerListener on the main thread.
package com.melsaro.sdk.downloads.aria.core;

import android.os.Handler;
import android.os.Looper;

import com.melsaro.sdk.downloads.aria.core.download.DownloadEntity;
import com.melsaro.sdk.downloads.aria.core.download.DownloadTask;
import com.melsaro.sdk.downloads.aria.orm.DbEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class Aria {

    // 注册对象 -> 下载监听
    private static final Map<Object, DownloadSchedulerListener> LISTENERS = new WeakHashMap<>();
    // 注册对象 -> 最近启动的下载
    private static final Map<Object, DownloadEntity> ENTITIES = new WeakHashMap<>();

    /**
     * 取得 Activity、Service、Dialog 等对象的下载接收器
     */
    public static Receiver download(Object obj) {
        AriaCoreUtils.getCoreHelper(obj);
        return new Receiver(obj);
    }

    static DownloadEntity lastEntity(Object target) {
        return ENTITIES.get(target);
    }

    /**
     * 数据库中该链接的下载实体，没有则为 null
     */
    private static DownloadEntity find(String url) {
        for (DownloadEntity entity : DbEntity.findAllData(DownloadEntity.class)) {
            if (url.equals(entity.url)) {
                return entity;
            }
        }
        return null;
    }

    public static class Receiver {

        private final Object owner;

        Receiver(Object owner) {
            this.owner = owner;
        }

        /**
         * 查询该链接的下载
         */
        public Target query(String url) {
            return new Target(owner, url);
        }

        /**
         * 注册下载监听
         */
        public Receiver register(DownloadSchedulerListener listener) {
            LISTENERS.put(owner, listener);
            return this;
        }

        /**
         * 加载要下载的链接
         */
        public Target load(String url) {
            return new Target(owner, url);
        }

        /**
         * 注销下载监听，下载继续进行
         */
        public void unRegister() {
            LISTENERS.remove(owner);
        }
    }

    public static class Target {

        private final Object owner;
        private final String url;
        private String path;

        Target(Object owner, String url) {
            this.owner = owner;
            this.url = url;
        }

        /**
         * 设置文件保存路径
         */
        public Target setFilePath(String savePath) {
            path = savePath;
            return this;
        }

        public boolean isDownloadComplete() {
            DownloadEntity entity = find(url);
            return entity != null && entity.complete && new File(entity.downloadPath).exists();
        }

        /**
         * 开始下载
         */
        public void start() {
            // Every start resets the progress to 0, and the download thread then fetches the whole
            // file again with a plain request that accepts only HTTP 200. Aria itself resumes an
            // unfinished download from the bytes already saved.
            DownloadEntity entity = find(url);
            if (entity == null) {
                entity = new DownloadEntity();
                entity.url = url;
            }
            entity.downloadPath = path;
            entity.fileName = new File(path).getName();
            entity.fileSize = -1;
            entity.currentProgress = 0;
            entity.complete = false;
            entity.save();
            ENTITIES.put(owner, entity);
            Download download = new Download(owner, entity);
            download.post("onPre");
            download.start();
        }
    }

    /**
     * 下载线程
     */
    private static class Download extends Thread {

        private final Object owner;
        private final DownloadTask task;
        private volatile boolean cancelled;

        Download(Object owner, final DownloadEntity entity) {
            this.owner = owner;
            task = new DownloadTask(entity, new Runnable() {
                @Override
                public void run() {
                    cancelled = true;
                    new File(entity.downloadPath).delete();
                    entity.deleteData();
                    post("onTaskCancel");
                }
            });
        }

        @Override
        public void run() {
            DownloadEntity entity = task.getEntity();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(entity.url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                entity.fileSize = connection.getContentLength();
                post("onTaskStart");
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(entity.downloadPath);
                try {
                    byte[] buffer = new byte[8192];
                    int percent = -1;
                    for (int n; !cancelled && (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        entity.currentProgress += n;
                        if (task.getPercent() != percent) {
                            percent = task.getPercent();
                            post("onTaskRunning");
                        }
                    }
                } finally {
                    in.close();
                    out.close();
                }
                if (!cancelled) {
                    entity.complete = true;
                    entity.save();
                    post("onTaskComplete");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                if (!cancelled) {
                    post("onTaskFail");
                }
            }
        }

        /**
         * 在主线程调用注册对象的监听（已注销则不调用）
         */
        void post(final String event) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    DownloadSchedulerListener listener = LISTENERS.get(owner);
                    if (listener == null) {
                        return;
                    }
                    // Only these six events are ever posted. This stub never calls onTaskStop or
                    // onNoSupportBreakPoint, whereas Aria calls them when a task is stopped or the
                    // server cannot resume.
                    switch (event) {
                        case "onPre":
                            listener.onPre(task);
                            break;
                        case "onTaskStart":
                            listener.onTaskStart(task);
                            break;
                        case "onTaskCancel":
                            listener.onTaskCancel(task);
                            break;
                        case "onTaskFail":
                            listener.onTaskFail(task);
                            break;
                        case "onTaskRunning":
                            listener.onTaskRunning(task);
                            break;
                        case "onTaskComplete":
                            listener.onTaskComplete(task);
                            break;
                    }
                }
            });
        }
    }

    /**
     * 下载事件监听，方法均在主线程调用
     */
    public static class DownloadSchedulerListener {

        // 任务预处理
        public void onPre(DownloadTask task) {
        }

        // 开始下载
        public void onTaskStart(DownloadTask task) {
        }

        // 不支持断点续传
        public void onNoSupportBreakPoint(DownloadTask task) {
        }

        // 停止下载
        public void onTaskStop(DownloadTask task) {
        }

        // 取消下载
        public void onTaskCancel(DownloadTask task) {
        }

        // 下载失败
        public void onTaskFail(DownloadTask task) {
        }

        // 下载中
        public void onTaskRunning(DownloadTask task) {
        }

        // 下载完成
        public void onTaskComplete(DownloadTask task) {
        }
    }
}
