/*
 * Packs the direct children of one folder into a single flat zip archive, replacing any archive of
 * the same name. It returns false when the folder is missing or empty and true once every child is
 * written. Any I/O failure is logged through GDLogger with GDConstant.TAG and then rethrown as a
 * RuntimeException.
 */
package com.zalvilio.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class GDFileUtils {
    public static boolean toZip(String srcDir, String dir, String fileName) {
        boolean result;
        BufferedInputStream bis = null;
        ZipOutputStream zos = null;
        File dirPath = new File(srcDir);
        if (!dirPath.exists()) {
            return false;
        }
        try {
            File zip = new File(dir + "/" + fileName + ".zip");
            // 文件已存在，先删除
            if (zip.exists()) {
                // The old archive is removed before the emptiness check, so an empty source folder
                // still deletes it and then returns false.
                zip.delete();
            }
            File[] sourceFiles = dirPath.listFiles();
            if (sourceFiles == null || sourceFiles.length < 1) {
                return false;
            }
            FileOutputStream out = new FileOutputStream(zip);
            zos = new ZipOutputStream(new BufferedOutputStream(out));
            byte[] bufs = new byte[1024 * 10];
            for (int i = 0; i < sourceFiles.length; i++) {
                //创建ZIP实体，并添加进压缩包
                ZipEntry zipEntry = new ZipEntry(sourceFiles[i].getName());
                zos.putNextEntry(zipEntry);
                //读取待压缩的文件并写进压缩包里
                bis = new BufferedInputStream(
                        new FileInputStream(sourceFiles[i]), 1024 * 10);
                int read = 0;
                // Copies in chunks of up to 10240 bytes; a 25000-byte file takes reads of 10240,
                // 10240 and 4520 before -1 ends the loop.
                while ((read = bis.read(bufs, 0, 1024 * 10)) != -1) {
                    zos.write(bufs, 0, read);
                }
                bis.close();
            }
            result = true;
        } catch (final FileNotFoundException e) {
            GDLogger.write(GDConstant.TAG, e, "GDFileUtils toZip FileNotFoundException");
            throw new RuntimeException(e);
        } catch (final IOException e) {
            GDLogger.write(GDConstant.TAG, e, "GDFileUtils toZip IOException");
            throw new RuntimeException(e);
        } finally {
            //关闭流
            try {
                if (bis != null) {
                    bis.close();
                }
                if (zos != null) {
                    // Closing zos finishes the last entry and writes the archive's central
                    // directory, without which the zip is unreadable. The second bis.close() has
                    // no effect on an already closed stream.
                    zos.close();
                }
            } catch (final Exception e) {
                GDLogger.write(GDConstant.TAG, e, "GDFileUtils toZip Exception");
                throw new RuntimeException(e);
            }
        }
        return result;
    }
}
