/*
 * Extracts zip archives with ZipInputStream, either a bundled asset into the directory from
 * FileUtils.getOuterAssertsFilePath() or a given file into a given directory. Both copy each entry
 * through a 1024-byte buffer, skip or replace existing files according to a flag, print and
 * swallow exceptions, and close streams quietly in finally. unzipFile also drops entries whose
 * resolved path falls outside the target directory and reports success as a boolean.
 */
package com.teltano.loochadroid.util;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.internal.Util;

public class ZipUtil {

    public static void unzipAssets(String zipFileName, boolean needUpdate) {
        ZipInputStream zis = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            InputStream inputStream = LoochaApplication.getInstance().getAssets().open(zipFileName);
            zis = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            BufferedInputStream bufferedInputStream = null;
            File file;
            while ((zipEntry = zis.getNextEntry()) != null) {
                // With needUpdate every existing target is deleted and rewritten; without it,
                // entries whose target already exists are skipped, so only missing files are
                // added.
                if(needUpdate){
                    file = new File(FileUtils.getOuterAssertsFilePath()+File.separator+zipEntry.getName());
                    file.delete();
                }else {
                    file = new File(FileUtils.getOuterAssertsFilePath()+File.separator+zipEntry.getName());
                    if(file.exists()){
                        zis.closeEntry();
                        continue;
                    }
                }
                if (zipEntry.isDirectory()) {
                    createDirectory(zipEntry.getName());
                } else {
                    // Parent directories are not created here, so a file entry needs its directory
                    // entry to appear earlier in the archive.
                    FileOutputStream fout = new FileOutputStream(FileUtils.getOuterAssertsFilePath()+File.separator+zipEntry.getName());
                    bufferedOutputStream = new BufferedOutputStream(fout);
                    // Reading until -1 stops at the end of the current entry because
                    // ZipInputStream reports end of stream per entry, so a fresh wrapper for each
                    // entry never pulls bytes from the next one.
                    bufferedInputStream = new BufferedInputStream(zis);
                    byte[] buffer = new byte[1024];
                    int readBytes = 0;
                    while ((readBytes = bufferedInputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, readBytes);
                    }
                    bufferedOutputStream.close();
                    zis.closeEntry();
                }
            }
            zis.close();
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
            if(needUpdate){
                // Written only after every entry was extracted without an exception.
                ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "zip_version", 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(bufferedOutputStream);
            Util.closeQuietly(zis);
        }
    }

    /**
     * Compares canonical paths, which resolve "..", and adds a trailing separator to the base so
     * "/data/out2" does not count as inside "/data/out". An entry "../a.txt" under "/data/out"
     * resolves to "/data/a.txt" and fails the test.
     */
    private static boolean isInsideDir(File file, String dir) throws IOException {
        String base = new File(dir + File.separator).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    private static void createDirectory(String dir) {
        File f = new File(FileUtils.getOuterAssertsFilePath()+File.separator+dir);
        if (!f.exists() && !f.isDirectory()) {
            f.mkdirs();
        }
    }

    public static boolean unzipFile(File zipFile, String unzipDir, boolean coverExisted) {
        boolean success = true;
        ZipInputStream zis = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {
            FileInputStream inputStream = new FileInputStream(zipFile);
            zis = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            BufferedInputStream bufferedInputStream = null;
            File file;
            while ((zipEntry = zis.getNextEntry()) != null) {
                file = new File(unzipDir + File.separator + zipEntry.getName());
                if (!isInsideDir(file, unzipDir)) {
                    zis.closeEntry();
                    continue;
                }
                // With coverExisted an existing file is deleted before being rewritten; without it
                // the entry is skipped.
                if (file.exists() && coverExisted) {
                    file.delete();
                } else if (file.exists()) {
                    zis.closeEntry();
                    continue;
                }

                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File targetFile = new File(unzipDir + File.separator + zipEntry.getName());
                    // Creates missing parents so a file entry can be written even when the archive
                    // has no directory entry for it.
                    if (!targetFile.getParentFile().exists()) {
                        targetFile.getParentFile().mkdirs();
                    }

                    FileOutputStream fout = new FileOutputStream(unzipDir + File.separator + zipEntry.getName());
                    bufferedOutputStream = new BufferedOutputStream(fout);

                    bufferedInputStream = new BufferedInputStream(zis);
                    byte[] buffer = new byte[1024];
                    int readBytes = 0;
                    while ((readBytes = bufferedInputStream.read(buffer)) != -1) {
                        bufferedOutputStream.write(buffer, 0, readBytes);
                    }
                    bufferedOutputStream.close();
                    zis.closeEntry();
                }
            }
            zis.close();
            if (bufferedInputStream != null) {
                bufferedInputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Files extracted before the failure stay on disk.
            success = false;
        } finally {
            Util.closeQuietly(bufferedOutputStream);
            Util.closeQuietly(zis);
        }
        return success;
    }
}
