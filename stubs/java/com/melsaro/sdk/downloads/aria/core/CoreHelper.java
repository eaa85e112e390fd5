// Stand-in for the Aria downloader's per-context helper (shaded as downloads.aria.core): opens the
// database for the context and gives the entity of a registered object's download.
package com.melsaro.sdk.downloads.aria.core;

import android.content.Context;

import com.melsaro.sdk.downloads.aria.core.download.DownloadEntity;
import com.melsaro.sdk.downloads.aria.orm.DbHelper;

public class CoreHelper {

    public static CoreHelper forContext(Context context) {
        DbHelper.open(context.getApplicationContext());
        return new CoreHelper();
    }

    /**
     * 该对象最近启动的下载的实体，没有则为 null
     */
    public DownloadEntity getEntity(Object target) {
        return Aria.lastEntity(target);
    }
}
