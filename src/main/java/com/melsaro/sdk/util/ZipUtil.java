/*
 * Checks whether a downloaded file is a zip archive by its first four bytes, and extracts an
 * archive into the directory that holds it. Both methods report failure as false, never as an
 * exception.
 */
package com.melsaro.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 预缓存压缩包的识别与解压
 */
public class ZipUtil {

    /**
     * 按文件头 PK\003\004 判断是否为zip文件
     */
    public static boolean isZipFile(String path) {
        // Compares the first four bytes with the zip local-header signature; a file shorter than
        // four bytes or any read error gives false.
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 解压到压缩包所在目录
     *
     * @return 是否解压成功
     */
    public static boolean unzip(String path) {
        // Entry names are resolved against the archive's own directory, so the entries land beside
        // the zip file.
        File dir = new File(path).getParentFile();
        byte[] buffer = new byte[8192];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(path))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made first because an archive may list a file before, or
                // without, its directory entry; FileOutputStream then replaces any existing file.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // read returns -1 at the end of the current entry, which ends this loop; the 8
                    // KB buffer is reused across entries.
                    while ((len = zis.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            // Files written before the failure stay on disk even though the result is false.
            return false;
        }
    }
}
