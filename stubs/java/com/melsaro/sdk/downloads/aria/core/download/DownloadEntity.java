// Stand-in for the Aria downloader's DownloadEntity (shaded as downloads.aria.core.download): one
// download (link and save path), kept in the database.
package com.melsaro.sdk.downloads.aria.core.download;

import com.melsaro.sdk.downloads.aria.core.inf.AbsEntity;

public class DownloadEntity extends AbsEntity {

    public String url;
    public String downloadPath;

    public String getDownloadPath() {
        return downloadPath;
    }
}
