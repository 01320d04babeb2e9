/*
 * Keeps the app current by fetching a version descriptor, downloading a binary patch, applying it
 * with a native patcher to the installed APK to build a new APK, checking that APK's MD5 and
 * signature, and opening the system installer. downloadPatcher fetches the JSON on an OkHttp
 * callback thread, stores the expected MD5 and target version in instance fields, and then calls
 * downloadPatchByUrl. That method streams the patch into LoochaCookie.downloadDir, applies it and
 * runs the checks. Every failure along this path ends quietly, without any callback or message.
 */
package com.teltano.loochadroid.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.DownloadException;
import com.teltano.loochadroid.http.ApiClient;
import com.teltano.loochadroid.model.VersionBean;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class PatcherUtil {
    /**
     * Version this build counts as current: an equal server version skips the update, and the
     * value forms the "from" part of the patch file name.
     */
    public static final int PATCHER_VERSION_CODE = 1;
    /**
     * Implemented in the library loaded by the static block below; the caller treats a return of 0
     * as success.
     */
    public static native int patcher(String oldApk, String newApk, String patch);

    static {
        //加载Patcher库
        System.loadLibrary("Patcher");
    }
    /**
     * The installed APK path (sourceDir) is the old-APK input the patch is applied against.
     */
    public static String extract(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
        return applicationInfo.sourceDir;
    }

    /**
     * Maps the whole file read-only and digests it, returning uppercase hex or null if anything
     * throws. BigInteger with signum 1 keeps the value non-negative, and "%032x" pads with leading
     * zeros, so a digest whose first byte is 0x00 still gives 32 characters.
     */
    public static String getMd5ByFile(File file) {
        String value = null;
        FileInputStream inputstream = null;
        try {
            inputstream = new FileInputStream(file);
            MappedByteBuffer byteBuffer = inputstream.getChannel().map(
                    FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            value = String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(null != inputstream){
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // value is still null here when reading or hashing failed, and null is returned unchanged.
        if (!TextUtils.isEmpty(value)) {
            value = value.toUpperCase();
        }
        return value;
    }

    private static PatcherUtil instance = null;
    private PatcherUtil(){

    }

    /**
     * Creates the single instance lazily, checking again under the class lock so concurrent first
     * calls build only one.
     */
    public static PatcherUtil getInstance(){
        if (instance == null) {
            synchronized (PatcherUtil.class){
                if (instance ==  null){
                    instance = new PatcherUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Written by the version-check callback and read later by the patch-download callback, so the
     * JSON response must be handled first; a repeated downloadPatcher call overwrites both fields.
     */
    private String newVersionCode;
    private String newVersionMd5;

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * trailing separator stops a sibling such as "download2" from matching a base of "download".
     */
    private static boolean isInDownloadDir(File file) throws IOException {
        String base = new File(LoochaCookie.downloadDir, ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * True only if the archive parses, has the same package name as this app, and carries a
     * non-empty signature array equal to the installed one; any exception gives false.
     */
    private static boolean isSignedLikeInstalledApp(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && installed != null
                    && TextUtils.equals(archive.packageName, installed.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 下载patcher
     */
    public void downloadPatcher() {
        final Context context = LoochaApplication.getInstance();
        String patcherBaseName = context.getString(R.string.patcher_base_name, context.getString(R.string.project_name));
        // Descriptor URL is the IM server host plus the formatted patch base name plus ".json".
        String mVersion = LoochaCookie.getImServerHost() + patcherBaseName + ".json";
        ApiClient.getInstance().getClient().newCall(new Request.Builder().url(mVersion).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                VersionBean versionBean = null;
                // The body string is read once here; a null result from unparsable JSON ends the
                // update.
                versionBean = JsonUtil.getObject(response.body().string(), VersionBean.class);
                if(versionBean == null) return;
                newVersionMd5 = versionBean.md5;
                final String alAppUrl = versionBean.updateAPKS;
                newVersionCode = ConvertUtil.getVersionName(alAppUrl,1);
                // No patch is needed when no target version can be derived or when it equals
                // PATCHER_VERSION_CODE.
                if (TextUtils.isEmpty(newVersionCode)
                        || TextUtils.equals(newVersionCode, String.valueOf(PatcherUtil.PATCHER_VERSION_CODE))) {
                    return;
                }
                // The patch name encodes project, current version and target version, so each
                // version step maps to its own patch file on the server.
                String fileName = context.getString(R.string.patcher_name, context.getString(R.string.project_name),
                        String.valueOf(PatcherUtil.PATCHER_VERSION_CODE), newVersionCode) + ".patch";
                final String downloadUrl = LoochaCookie.getImServerHost() + context.getString(R.string.version_base_path) + fileName;

                if (!TextUtils.isEmpty(downloadUrl)) {
                    downloadPatchByUrl(context, downloadUrl, fileName);
                }
            }
        });
    }

    private void downloadPatchByUrl(final Context applicationContext, final String downloadUrl,
                                             final String fileName) {
        final File destFile = new File(LoochaCookie.downloadDir, fileName);
        Request request = new Request.Builder().url(downloadUrl).build();
        ApiClient.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response == null) return;
                // A non-200 response is closed before returning, because the finally block below
                // is never reached on this path.
                if(response.code() != 200) {
                    response.close();
                    return;
                }
                final int bufferSize = 2048;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                final byte buf[] = new byte[bufferSize];
                try {
                    final long contentLength = response.body().contentLength();
                    // A content length of 1000 bytes or less, including -1 when the length is
                    // unknown, is treated as a missing patch.
                    if(contentLength <= 1000){
                        throw new DownloadException(" patch file not exist");
                    }
                    if (!isInDownloadDir(destFile)) {
                        throw new DownloadException("invalid patch file name");
                    }
                    // Any leftover file with the same name is removed so the new download does not
                    // mix with old bytes.
                    if (destFile.exists()) {
                        destFile.delete();
                    }
                    is = response.body().byteStream();
                    fileOutputStream = new FileOutputStream(destFile);
                    for (; ; ) {
                        int numRead = is.read(buf);
                        if (numRead == -1) {
                            break;
                        }
                        fileOutputStream.write(buf, 0, numRead);
                    }
                    // The stream is flushed before the patcher reads the file by path.
                    fileOutputStream.flush();
                    //下载完毕
                    if(destFile.exists()){
                        //patcher之后是否生成apk
                        final File destApk = new File(LoochaCookie.downloadDir, "pacher-" + newVersionCode + ".apk");
                        if (!isInDownloadDir(destApk)) {
                            throw new DownloadException("invalid apk file name");
                        }
                        // A stale APK is deleted so that the destApk.exists() test afterwards
                        // reflects only this patch run.
                        if (destApk.exists()) {
                            destApk.delete();
                        }
                        int resultCode = patcher(extract(applicationContext), destApk
                                .getAbsolutePath(), destFile.getAbsolutePath());
                        // Success needs a zero return code and a non-empty output file; a zero
                        // code with a missing or empty file still fails.
                        boolean success = resultCode == 0 && destApk.exists() && destApk.length() > 0;
                        if(!success){
                            throw new DownloadException("destApk not exist");
                        }
                        //md5比对
                        String md5 = getMd5ByFile(destApk);
                        boolean md5Match = false;
                        // When the descriptor gave no MD5, md5Match stays false and the "md5 not
                        // match" branch runs.
                        if(newVersionMd5 != null)
                            md5Match = TextUtils.equals(newVersionMd5.toUpperCase(),md5);
                        // The signature is checked only after the MD5 matches, so a matching APK
                        // from a different signer never reaches the installer.
                        if(md5Match && !isSignedLikeInstalledApp(applicationContext, destApk)){
                            throw new DownloadException("signature not match");
                        }
                        if(md5Match){
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than an activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.fromFile(destApk), "application/vnd.android.package-archive");
                            LoochaApplication.getInstance().startActivity(intent);
                        } else{
                            throw new DownloadException("md5 not match");
                        }
                    }
                } catch (Exception e1) {

                } finally {
                    // Streams and the response are closed whether the download, patching or checks
                    // succeeded or threw.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    response.close();
                }
            }
        });
    }
}
