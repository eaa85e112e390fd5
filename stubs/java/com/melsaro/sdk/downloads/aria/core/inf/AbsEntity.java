// Stand-in for the Aria downloader's AbsEntity (shaded as downloads.aria.core.inf): the task state
// that every download entity keeps in the database.
package com.melsaro.sdk.downloads.aria.core.inf;

import com.melsaro.sdk.downloads.aria.orm.DbEntity;

public abstract class AbsEntity extends DbEntity {

    public String fileName;
    // 文件总大小，未知时为 -1
    public long fileSize = -1;
    // 已下载的字节数
    public long currentProgress;
    public boolean complete;

    public String getFileName() {
        return fileName;
    }
}
