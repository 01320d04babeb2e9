/*
 * Resumes an interrupted app-update download whenever connectivity changes, as long as a partial
 * "tmp" file for the stored APK name exists in the cache directory. On WiFi the download starts at
 * once. On mobile data a one-time confirmation dialog is shown, and its confirm button starts the
 * same download. DownloadTask first asks the server for the total length, then requests the rest
 * with an HTTP Range header and appends to the temp file. It renames the file to the APK name at
 * 100 percent, and on the main thread it launches the installer only when the archive's package
 * name and signatures match the installed app.
 */
package com.teltano.loochadroid.campuscloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.WindowManager;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DownloadUtil;
import com.teltano.loochadroid.utils.ServerAddressPool;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpgradeVersionReceiver extends BroadcastReceiver {

    /**
     * Length of the temp file, read just before each DownloadTask starts; getResumeOffset sends it
     * as the Range start, so it must be refreshed before every execute.
     */
    long downloadedBytes;
    String apkName;

    /**
     * Partial download target, "tmp" plus the APK name in the cache directory; it is rebuilt on
     * every broadcast because the stored APK name can change.
     */
    File tempFile = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        apkName = getApkName();

        // With no APK name stored in preferences there is no update to resume, so the broadcast is
        // ignored.
        if(TextUtils.isEmpty(apkName)){
            return;
        }

        tempFile = new File(LoochaCookie.cacheDir, "tmp"+apkName);

        // Only connectivity broadcasts act, and only when a temp file already exists, so this
        // receiver continues an update that was started elsewhere but never begins a new one.
        if (action.endsWith(".CONNECTIVITY_CHANGE")) {

            if (tempFile.exists()) {
                // False on mobile data even though that branch shows the prompt, so on mobile the
                // download starts only if the user confirms.
                if (checkNetworkAllowsUpdate(context)) {
                    downloadedBytes = tempFile.length();
                    String downloadUrl = LoochaCookie.getDeviceToken();
                    downloadUrl += apkName;
                    DownloadTask task = new DownloadTask(apkName);
                    task.setContext(context);
                    task.execute(downloadUrl);
                }
            }
        }

    }

    private String getApkName(){
        return LoochaApplication.getInstance().getSharedPreferences(
                "loocha_preference.xml", Context.MODE_PRIVATE).getString(
                "apk_name", "");
    }

    public boolean checkNetworkAllowsUpdate(Context context) {
        if (context == null)
            return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return false;
        }

        // Any network type other than WIFI or MOBILE returns false without a prompt, so no
        // download happens on it.
        String activeNetworkType = networkInfo.getTypeName();
        if (activeNetworkType.equalsIgnoreCase("WIFI")) {
            return true;
        } else if (activeNetworkType.equalsIgnoreCase("MOBILE")) {
            showUpgradeDialog(context);
        }
        return false;
    }

    private void showUpgradeDialog(final Context context) {
        // The flag is set before the dialog shows, so the prompt appears at most once; it is
        // cleared again only when a download reaches 100 percent.
        if (!ApplicationUtil.getBoolean(context, "version_update_tips", "loocha_preference.xml", false)) {
            ApplicationUtil.setBoolean(context, "version_update_tips", true, "loocha_preference.xml");
            CustomDialog dialog = new CustomDialog.Builder(context)
                    .setTextContent((CharSequence) context.getResources().getString(R.string.confirm_version_download))
                    .setPositiveButton(context.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Re-read at click time because the temp file may have grown or
                            // changed since the broadcast arrived.
                            downloadedBytes = tempFile.length();
                            String downloadUrl = LoochaCookie.getDeviceToken();
                            downloadUrl += apkName;

                            DownloadTask task = new DownloadTask(apkName);
                            task.setContext(context);
                            task.execute(downloadUrl);
                        }
                    }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .build();
            // A receiver context has no activity window, so the dialog is given the system alert
            // window type in order to be shown over other apps.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }

    }

    /**
     * Runs download on a background thread and returns a percentage or a DownloadUtil error code;
     * progress and the final result come back to the main thread through onProgressUpdate and
     * onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, Integer, Integer> {

        private Context context;
        private String apkFileName = "";

        public DownloadTask(String apkFileName) {
            this.apkFileName = apkFileName;
            // Registers the APK name with the DownloadUtil singleton before execute, which the
            // notification calls below then rely on.
            DownloadUtil.INSTANCE.setDownloadApkName(apkFileName);
        }

        public void setContext(Context context) {
            this.context = context;
        }

        private int progress = 0;

        /**
         * Makes a separate full GET without a Range header only to read the total size; any
         * failure returns 0, and a server that reports no length gives a negative value.
         */
        private long fetchContentLength(String urls) {
            long contentLength = 0;
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpGet httpget = new HttpGet(urls);
                HttpResponse response = httpclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                contentLength = entity.getContentLength();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
            return contentLength;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return download(params);
        }

        protected synchronized Integer download(String... params) {
            if (params.length < 1 && TextUtils.isEmpty(params[0])) {
                return DownloadUtil.INSTANCE.getERROR();
            }
            // The task only continues an existing partial file and never creates a first one from
            // scratch.
            if (!tempFile.exists()) {
                return DownloadUtil.INSTANCE.getERROR();
            }
            int result = 0;
            URL url = null;
            RandomAccessFile raf = null;
            InputStream is = null;
            HttpURLConnection conn = null;

            try {
                long fileSize = fetchContentLength(params[0]);
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setAllowUserInteraction(true);
                conn.setRequestMethod("GET");
                conn.setReadTimeout(4000);
                // Example: 300 bytes already in the temp file of a 1000-byte APK sends
                // "bytes=300-"; when the file already has the full 1000 bytes, the offset drops to
                // 0 and the whole file is requested again.
                conn.setRequestProperty("Range", "bytes=" + getResumeOffset(fileSize) + "-");
                is = conn.getInputStream();

                if (is != null) {
                    raf = new RandomAccessFile(tempFile, "rw");
                    byte[] buffer = new byte[1024];
                    int offset = 0;
                    // Only a 206 Partial Content reply means the server honored the Range; any
                    // other reply carries the whole body, so writing restarts at byte 0 and
                    // overwrites the old data.
                    long currentPos = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                            ? getResumeOffset(fileSize) : 0;
                    // last percentage that was published
                    int bfLenth = -1;
                    result = 0;
                    long sampleTime = 0;
                    long curTime = 0;
                    raf.seek(currentPos);
                    while ((offset = is.read(buffer)) != -1) {
                        raf.write(buffer, 0, offset);
                        currentPos += offset;
                        // Percentage of the full length. Example: currentPos 512 with fileSize
                        // 1000 gives 51.
                        result = (int) (currentPos * 100 / fileSize);
                        if (result > bfLenth) {
                            curTime = System.currentTimeMillis();
                            // Progress is published only when the percentage rises and at least
                            // 600 ms have passed since the last publish, but 100 always gets
                            // through so completion is never skipped.
                            if ((curTime - sampleTime) > 600 || result >= 100) {
                                sampleTime = curTime;
                                bfLenth = result;
                                publishProgress(result);
                                if (result >= 100) {
                                    // The finished file is renamed to the plain APK name, which
                                    // the installer step and onDownloadFinished both look up.
                                    tempFile.renameTo(new File(LoochaCookie.cacheDir, apkFileName));
                                    // Clearing the prompt flag lets the mobile-data dialog appear
                                    // again for a later update.
                                    ApplicationUtil.setBoolean(context, "version_update_tips", false, "loocha_preference.xml");
                                }
                            }


                        }
                    }
                }
            } catch (Exception e) {
                // An unknown host moves to the next update address and retries with it, unless the
                // pool index is back at 0. The retry's result is returned by this call.
                if (e instanceof UnknownHostException) {
                    // retry the download from the fallback update address
                    String downloadUrl = ServerAddressPool.getInstance().nextUpdateAddress()
                            + apkName;

                    if (ServerAddressPool.getInstance().updateAddressIndex != 0) {
                        result = download(downloadUrl);
                    }

                } else {
                    e.printStackTrace();
                    result = DownloadUtil.INSTANCE.getERROR();
                    // Network-level failures get a separate connect-error code, so callers can
                    // tell them apart from other errors.
                    if (e instanceof ConnectException || e instanceof SocketException || e instanceof SocketTimeoutException)
                        result = DownloadUtil.INSTANCE.getCONNECT_ERROR();
                }
            } finally {
                // The file, the stream and the connection are each released whether the download
                // succeeded, failed or recursed for a fallback address.
                closeQuietly(raf);
                closeQuietly(is);
                disconnectQuietly(conn);
            }
            return result;
        }

        /**
         * Returns 0 when the temp file is missing or already holds the full content length,
         * otherwise the bytes already on disk.
         */
        private long getResumeOffset(long contentLength) {
            long resumeOffset = 0;
            if (tempFile.exists() && downloadedBytes != contentLength) {
                resumeOffset = downloadedBytes;
            }
            return resumeOffset;
        }

        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        private void disconnectQuietly(HttpURLConnection conn) {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Shows the starting notification only when there is a partial file to resume,
            // matching the check in download.
            if (tempFile.exists()) {
                progress = DownloadUtil.INSTANCE.getSTART();
                DownloadUtil.INSTANCE.notification(progress);
            }
        }

        /**
         * Runs on the main thread; at the maximum value it verifies and installs the APK and
         * removes the notification, otherwise it updates the notification percentage.
         */
        protected void publishProgressUpdate(Integer... values) {
            if (values.length > 0) {
                progress = values[0];
                if (progress >= DownloadUtil.INSTANCE.getMAX()) {
                    File apkFile = new File(LoochaCookie.cacheDir, apkFileName);
                    // An archive that fails the check is deleted rather than offered to the
                    // installer.
                    if (hasInstalledAppSignature(apkFile)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        CampusActivityManager.launchIntent(context, intent);
                    } else if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    DownloadUtil.INSTANCE.removeUpdateNotification();
                } else {
                    DownloadUtil.INSTANCE.notification(progress);
                }
            }
        }

        /**
         * False if the archive cannot be parsed, has no signatures or names a different package,
         * or if any lookup throws. Otherwise it compares the whole signature arrays of the archive
         * and the installed app, element by element in order.
         */
        private boolean hasInstalledAppSignature(File apkFile) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
                if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                        || !context.getPackageName().equals(archiveInfo.packageName)) {
                    return false;
                }
                PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            publishProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onDownloadFinished(result);
        }

        protected void onDownloadFinished(Integer result) {
            // Any final result other than the maximum removes the notification and deletes the
            // renamed APK if it exists, so no partially checked file stays behind.
            if (result.intValue() != DownloadUtil.INSTANCE.getMAX()) {
                DownloadUtil.INSTANCE.removeUpdateNotification();
                File apkFile = new File(LoochaCookie.cacheDir, apkFileName);
                if (apkFile.exists()) {
                    apkFile.delete();
                }
            }
        }
    }

}
