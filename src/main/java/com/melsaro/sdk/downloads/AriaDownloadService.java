/*
 * Downloads ad APKs in a started service using the Aria library, shows progress in status-bar
 * notifications and starts installation when a file finishes. onStartCommand reads a
 * DownloadAdModel from the intent. It then skips a path already downloading, installs a file Aria
 * reports complete, or deletes a partial file and starts a new download, and files a
 * DownloadRecord linking the ad link to a notification id and the ad model. DownloadTaskListener
 * callbacks look that record up by task key to pick the notification id and ad, send the start and
 * finish report URLs, and post progress, failure or install-ready notifications built by
 * buildNotification.
 */
package com.melsaro.sdk.downloads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.downloads.aria.core.Aria;
import com.melsaro.sdk.downloads.aria.core.download.DownloadTask;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;
import com.melsaro.sdk.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * aria 文件断点下载服务
 */
public class AriaDownloadService extends Service {

    //下载广告参数信息
    DownloadAdModel downloadAd;
    //下载成功的文件路径
    String downloadPath;

    // 正在下载的路径Path，避免重复下载
    List<String> downloadingPaths = new ArrayList<>();
    // 当前下载通知的NotificationId
    int notificationId = 2;
    // 下载广告集合（包含历史和当前），根据路径获取广告信息和通知的NotificationId
    List<DownloadRecord> downloadRecords = new ArrayList<>();

    /**
     * Aria scheduler callbacks for tasks started by this service; most of them first copy the task
     * into the matching DownloadRecord through updateDownloadRecord.
     */
    private class DownloadTaskListener extends Aria.DownloadSchedulerListener {

        //不支持断点续传
        @Override
        public void onNoSupportBreakPoint(DownloadTask task) {
            super.onNoSupportBreakPoint(task);
            Logger.debug("该下载链接不支持断点");
        }

        //下载开始
        @Override
        public void onTaskStart(DownloadTask task) {
            // Removes the notification posted under the fixed foreground id 2 in onStartCommand;
            // the copy posted under the record's own id stays and is later replaced by progress
            // updates.
            AriaDownloadService.this.stopForeground(true);
            try {
                //上报下载开始
                if (getDownloadAd(task).needReportDownload) {
                    Logger.debug("app下载开始上报");
                    AdHttpClient.reportUrls(getDownloadAd(task).downloadtk, AriaDownloadService.this);
                }
                Logger.debug(task.getEntity().getFileName() + "，开始下载");
                //保存下载地址，避免重复下载
                downloadingPaths.add(task.getEntity().getDownloadPath());
                updateDownloadRecord(task);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPre(DownloadTask task) {
            super.onPre(task);
            updateDownloadRecord(task);
        }

        //停止下载
        @Override
        public void onTaskStop(DownloadTask task) {
            Logger.debug(task.getEntity().getFileName() + "，停止下载");
            // A stopped download is no longer running, so a new request for it may resume it.
            downloadingPaths.remove(task.getEntity().getDownloadPath());
            updateDownloadRecord(task);
        }

        //取消下载
        @Override
        public void onTaskCancel(DownloadTask task) {
            AriaDownloadService.this.stopForeground(true);
            Logger.debug(task.getEntity().getFileName() + "，取消下载");
            updateDownloadRecord(task);
        }

        //下载失败
        @Override
        public void onTaskFail(DownloadTask task) {
            try {
                AriaDownloadService.this.stopForeground(true);
                updateDownloadRecord(task);
                Logger.debug(task.getEntity().getFileName() + "，下载失败");
                // Posts the failure text with progress -2, which shows neither a bar nor a tap
                // action, under the same id so it replaces the progress notification; the task is
                // then cancelled.
                getNotificationManager().notify(getNotificationId(task),
                        buildNotification("应用下载失败，请稍后重试", -2, task));
                task.cancel();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        //下载完成
        @Override
        public void onTaskComplete(DownloadTask task) {
            try {
                AriaDownloadService.this.stopForeground(true);
                updateDownloadRecord(task);
                downloadPath = task.getEntity().getDownloadPath();//完成的路径与该任务的下载路径是一致的
                Logger.info(downloadPath + "，下载完成");
                //App下载完毕
                if (getDownloadAd(task) != null && getDownloadAd(task).needReportDownload) {
                    Logger.debug("app下载完成上报");
                    AdHttpClient.reportUrls(getDownloadAd(task).downloadedtk, AriaDownloadService.this);
                }

                //删除已下载地址
                downloadingPaths.remove(downloadPath);
                //App下载完毕，开启安装
                DownloadUtils.installApk(AriaDownloadService.this, getDownloadAd(task));
                getNotificationManager()
                        .notify(getNotificationId(task),
                                buildNotification("应用下载成功，点击安装", -1, task));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        //下载中
        @Override
        public void onTaskRunning(DownloadTask task) {
            try {
                updateDownloadRecord(task);
                // The percent feeds buildNotification: for example, 42 gives the text "42%" and a
                // bar at 42 of 100, and reusing the id means each update replaces the previous
                // one.
                int progress = task.getPercent();
                //更新进度条
                getNotificationManager().notify(getNotificationId(task), buildNotification("应用下载中...", progress, task));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 更新广告下载信息，主要是将DownloadTask中的下载状态更新至DownloadRecord
     */
    private void updateDownloadRecord(DownloadTask task) {
        // Every record whose downloadUrl equals the task key receives the task, so duplicate
        // records for one link stay in step.
        if (downloadRecords.size() == 0) {
            return;
        }
        for (DownloadRecord downloadRecord : downloadRecords) {
            if (StringUtil.isEqual(task.getKey(), downloadRecord.downloadUrl)) {
                downloadRecord.downloadTask = task;
            }
        }
    }

    /**
     * 根据path获取NotificationId
     */
    private int getNotificationId(DownloadTask task) {
        // Returns the id of the first record matching the task key, or the id from the most recent
        // start command when none match or the list is empty.
        if (downloadRecords.size() == 0) {
            return notificationId;
        }
        for (DownloadRecord downloadRecord : downloadRecords) {
            if (StringUtil.isEqual(task.getKey(), downloadRecord.downloadUrl)) {
                return downloadRecord.notificationId;
            }
        }
        return notificationId;
    }

    /**
     * 根据path获取DownloadAd
     */
    private DownloadAdModel getDownloadAd(DownloadTask task) {
        // Same lookup as getNotificationId, falling back to the ad from the latest start command;
        // any exception also returns that fallback.
        try {
            if (downloadRecords.size() == 0) {
                return downloadAd;
            }
            for (DownloadRecord downloadRecord : downloadRecords) {
                if (StringUtil.isEqual(task.getKey(), downloadRecord.downloadUrl)) {
                    return downloadRecord.adModel;
                }
            }
            return downloadAd;
        } catch (Throwable e) {
            e.printStackTrace();
            return downloadAd;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent or a missing extra makes the following lines throw; the catch below
            // swallows it and no download starts.
            downloadAd = (DownloadAdModel) intent.getSerializableExtra("download_ad_model");
            String downloadPath = DownloadUtils.getDownloadPath(this, downloadAd.link);
            File downloadFile = new File(downloadPath);
            if (downloadFile.exists()) { //如果该安装包在本地已经存在
                boolean isSuccess = false;
                try {
                    isSuccess = Aria.download(this).query(downloadAd.link).isDownloadComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // An existing file is handled in this order: if it is still downloading in this
                // service, nothing happens; if Aria marks it complete, it is installed; otherwise
                // it is treated as a leftover partial file and deleted before a fresh download.
                if (downloadingPaths.contains(downloadPath)) { //正在下载中,则不重复下载
                    Logger.debug("下载应用已存在，正在下载中");
                    return super.onStartCommand(intent, flags, startId);
                } else if (isSuccess) {//下载完成
                    Logger.debug("下载应用已存在，下载完成，准备安装");
                    DownloadUtils.installApk(AriaDownloadService.this, downloadAd);
                    return super.onStartCommand(intent, flags, startId);
                } else {//下载未完成,删除旧数据后重新下载
                    Logger.debug("下载应用已存在，下载未完成，删除旧数据，重新下载");
                    downloadFile.delete();
                }
            }
            //开始下载
            Aria.download(this).register(new DownloadTaskListener())
                    .load(downloadAd.link)
                    .setFilePath(downloadPath)
                    .start();
            //设置当前的通知Id
            notificationId = DeviceLayoutUtils.randomInt(99999) + downloadRecords.size();
            Logger.debug("当前下载通知的notificationId = " + notificationId);
            DownloadRecord downloadRecord = new DownloadRecord();
            downloadRecord.notificationId = notificationId;
            downloadRecord.downloadUrl = downloadAd.link;
            downloadRecord.adModel = downloadAd;
            //如果已经存在，则重置notificationId
            if (downloadRecords.size() > 0) {
                for (DownloadRecord record : downloadRecords) {
                    if (StringUtil.isEqual(record.downloadUrl, downloadAd.link)) {
                        record.notificationId = notificationId;
                    }
                }
            }
            //增加下载广告和通知的记录（集合更新）
            downloadRecords.add(downloadRecord);
            //前台服务
            Notification notification = createNotification("应用下载准备中...", -2);
            // startForeground uses the fixed id 2 while the same notification is also posted under
            // the record's id; onTaskStart and the later end callbacks remove the id-2 copy with
            // stopForeground(true).
            startForeground(2, notification);
            getNotificationManager().notify(notificationId, notification);
            ToastUtil.showToast(getApplicationContext(), "开始下载应用...");
            Logger.info("开始下载应用");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 生成状态栏通知
     */
    private Notification createNotification(String title, int progress) {
        // Passing no task works here because the task is read only when progress is -1.
        return buildNotification(title, progress, null);
    }

    /**
     * 获取通知管理
     */
    private NotificationManager getNotificationManager() {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            return notificationManager;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 状态栏通知
     *
     * @param title    通知标题
     * @param progress 进度条(-1为显示其他，大于-1为进度条，小于-1则去掉进度条)
     */
    private Notification buildNotification(String title, int progress, DownloadTask task) {
        try {
            // Every download shares this one channel id, the prefix followed by the digits
            // 100000000, grouped under the group id "200000000".
            String channelId = "NOTIFICATION_CHANNEL_ID" + 100000000;
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
            notificationBuilder.setSmallIcon(R.mipmap.mery_download);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.mery_download));
            notificationBuilder.setContentTitle(title);
            // progress selects the layout: 0 or more shows "N%" and a bar out of 100, -1 adds a
            // tap action that broadcasts the ad to NotificationClickReceiver, and below -1 shows
            // only the title.
            if (progress >= 0) {
                notificationBuilder.setContentText(progress + "%");
                notificationBuilder.setProgress(100, progress, false);
            } else if (progress == -1) {
                //下载完成
                Intent intent = new Intent(this, NotificationClickReceiver.class);
                intent.putExtra("model", getDownloadAd(task));
                // The notification id doubles as the request code, which keeps each download's
                // PendingIntent separate from the others.
                PendingIntent pi = PendingIntent.getBroadcast(this, getNotificationId(task), intent, 0);
                notificationBuilder.setContentIntent(pi);
            }

            // Channels and groups exist only on Android O and later; on older versions the builder
            // is used as is and the channel id has no effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String groupID = "200000000";
                NotificationChannelGroup group = new NotificationChannelGroup(groupID, "notify");
                NotificationManager manager = getNotificationManager();

                // 检查group是否存在,不存在再创建
                int groupNum = 0;
                // Counts existing groups equal to this one and creates the group only if none
                // matched; the channel below is checked the same way.
                List<NotificationChannelGroup> groupList = manager.getNotificationChannelGroups();
                for (NotificationChannelGroup groups : groupList) {
                    if (groups.equals(group)) {
                        groupNum++;
                        if (groupNum > 1) {
                            manager.deleteNotificationChannel(groupID);
                        }
                    }
                }
                if (groupNum == 0) {
                    manager.createNotificationChannelGroup(group);
                }

                // Default importance with lights, badge, vibration and sound all off keeps each
                // progress update from alerting the user.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "下载通知", NotificationManager.IMPORTANCE_DEFAULT);
                // 配置notification channel
                notificationChannel.enableLights(false);
                //是否在桌面icon右上角展示小红点
                notificationChannel.setShowBadge(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setGroup(groupID);

                // 检查channel是否存在,不存在再创建
                int channelNum = 0;
                List<NotificationChannel> channelList = manager.getNotificationChannels();
                for (NotificationChannel channels : channelList) {
                    if (channels.equals(notificationChannel)) {
                        channelNum++;
                        if (channelNum > 1) {
                            manager.deleteNotificationChannel(channelId);
                        }
                    }
                }
                if (channelNum == 0) {
                    manager.createNotificationChannel(notificationChannel);
                }

            }
            return notificationBuilder.build();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the Aria callbacks, removes the foreground notification and empties the
            // record list, all inside a try so a failure cannot break teardown.
            Aria.download(this).unRegister();
            AriaDownloadService.this.stopForeground(true);
            downloadRecords.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
