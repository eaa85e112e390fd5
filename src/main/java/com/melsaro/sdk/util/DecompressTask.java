/*
 * Unpacks a finished precache download in place when it is an archive. PreCacheListener posts this
 * task after a url reaches 100 percent. The task logs with that listener's tip, and any failure is
 * only printed.
 */
package com.melsaro.sdk.util;

import java.io.File;

class DecompressTask implements Runnable {
    final PreCacheListener listener;
    final File file;

    DecompressTask(PreCacheListener listener, File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void run() {
        // ZipUtil receives the cached file's path with its last nine characters trimmed; for a
        // 20-character path it sees the first 11. A path shorter than nine characters makes
        // substring throw, and the catch below absorbs that.
        try {
            // 去掉路径末尾的9个字符
            String cachedPath = file.getPath().substring(0, file.getPath().length() - 9);
            if (ZipUtil.isZipFile(cachedPath)) {
                Logger.debug("[Cache] " + listener.tip + "\u8d44\u6e90 \u4e3a\u538b\u7f29\u6587\u4ef6\uff0c\u5f00\u59cb\u89e3\u538b\u7f29");
                if (ZipUtil.unzip(cachedPath)) {
                    Logger.debug("[Cache] \u89e3\u538b\u7f29\u6210\u529f");
                } else {
                    Logger.debug("[Cache] \u89e3\u538b\u7f29\u5931\u8d25");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
