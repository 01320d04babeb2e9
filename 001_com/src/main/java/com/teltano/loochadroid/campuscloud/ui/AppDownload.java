/*
 * An activity that, depending on its intent extras, shows a download error, reattaches to a
 * download already running, asks the user to confirm a new download, or installs a package that is
 * already downloaded. The static currentDownload task outlives each activity instance. Each
 * instance hands itself to the task through setActivity, and the task holds it weakly, so progress
 * reaches whichever instance is showing the dialog. The task writes the package under the SD card
 * directory and sends progress to both a notification and the progress dialog. It launches the
 * installer once progress reaches the finished value while the dialog is visible. On failure it
 * clears the static task, shows an error or a notification, and deletes the partial file.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DownloadUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Asks to download an app package, shows the download progress and installs it when done.
 */
@ActivityConfig(needLogin = true)
public class AppDownload extends ActLoochaBase implements DialogInterface.OnDismissListener {

    final static String TAG = AppDownload.class.getSimpleName();

    public CustomDialog progressDialog;
    protected NotificationManager notificationManager;
    private static long updateInterval = AlarmManager.INTERVAL_HOUR * 6;
    /**
     * Used only to delay finish() by 100 ms after a dialog is dismissed.
     */
    Handler handler3 = new Handler();

    //缓存下载任务，多次进入时直接取缓存
    static ApkDownloadTask currentDownload;

    /**
     * Filled from the versionInfo extra or the downloadApkName extra; while they stay empty,
     * installApk does nothing.
     */
    String apkFileName = "";
    String apkUrl = "";
    String appName = "";
    private boolean visible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The error extra is checked first, so it wins even when a download is still cached.
            if (intent.getBooleanExtra("downloadError", false)) {
                showDownloadError();
            } else if (currentDownload != null && currentDownload.getStatus() != AsyncTask.Status.FINISHED) {
                // A fresh instance has no dialog, so one is built and seeded with the cached
                // task's last progress before the task is pointed at this instance.
                if (progressDialog == null) {
                    createProgressDialog();
                }
                progressDialog.setProgress(currentDownload.getProgress());
                progressDialog.show();
                currentDownload.setActivity(this);
            } else {
                // notificationManager is assigned only in this branch, and installApk, which uses
                // it, is only called from within it.
                notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(R.layout.layout_updating_notification);
                if (intent.hasExtra("versionInfo")) {
                    // The array must hold at least three entries, in the order file name, download
                    // URL, app name.
                    String[] versinoInfo = intent.getStringArrayExtra("versionInfo");
                    apkFileName = versinoInfo[0];
                    apkUrl = versinoInfo[1];
                    appName = versinoInfo[2];
                    try {
                        this.showDownloadConfirm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.hasExtra("fromNotify") && intent.getBooleanExtra("fromNotify", false)) {
                    // A notification tap installs the file named in the extra without downloading
                    // again.
                    apkFileName = intent.getStringExtra("downloadApkName");
                    installApk();
                }
            }

        }
    }

    /**
     * Cancels both update notifications, then opens the package installer for the file under the
     * SD card directory and finishes. A blank name does nothing and leaves the activity open.
     */
    private void installApk() {
        notificationManager.cancel(R.layout.layout_updating_notification);
        notificationManager.cancel(R.string.update_notify);
        if (!CommonTextUtils.isBlank(apkFileName)) {
            File apkFile = new File(FileUtils.getSDcardDirection(), apkFileName);
            // Rejects names such as "../x.apk" that resolve outside the download directory.
            if (!isInsideDownloadDir(apkFile)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            CampusActivityManager.launchIntent(this, intent);
            finish();
        }
    }

    /**
     * Compares canonical paths, so ".." parts are resolved before the check. The trailing
     * separator stops a base of /a/dl from matching /a/dl2/x, and the length test rejects the base
     * directory itself. Example: base /a/b with name "../c.apk" gives /a/c.apk, which lacks the
     * prefix /a/b/ and returns false. An IOException also returns false.
     */
    private static boolean isInsideDownloadDir(File file) {
        try {
            String base = new File(FileUtils.getSDcardDirection(), "").getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads the URL in params[0] to apkFileName and returns a DownloadUtil code: MAX on
     * success, ERROR otherwise.
     */
    static class ApkDownloadTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Held weakly so the static task does not keep a destroyed activity alive; stays null
         * until setActivity is called.
         */
        private WeakReference<AppDownload> activityRef = null;

        private int iconRes; // 图标资源
        private String apkFileName = "";

        /**
         * Last progress value reported; a new activity instance reads it through getProgress when
         * reattaching.
         */
        private int progress = 0;
        private String appTitle = "";


        @Override
        protected Integer doInBackground(String... params) {
            return doDownload(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        /**
         * Also records the file name in DownloadUtil.
         */
        public ApkDownloadTask(String apkFileName, String apptitlle, int imgRes) {
            this.apkFileName = apkFileName;
            this.appTitle = apptitlle;
            this.iconRes = imgRes;
            DownloadUtil.INSTANCE.setDownloadApkName(apkFileName);
        }

        public void setActivity(AppDownload activity) {
            // The reference is replaced only when a different activity is passed in.
            if (activityRef == null || activityRef.get() != activity) {
                activityRef = new WeakReference<AppDownload>(activity);
            }
        }

        /**
         * Returns ERROR for a missing or empty URL, a non-2xx status, a file name outside the
         * download directory, or any exception. It returns MAX after the stream is fully written.
         * The finally block closes the output first, then the input, then shuts down the
         * connection manager.
         */
        protected Integer doDownload(String... params) {
            Integer result;
            if (params.length < 1 || TextUtils.isEmpty(params[0])) {
                result = DownloadUtil.INSTANCE.getERROR();
            } else {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(params[0]);
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    // Integer division keeps only the status class; for example 404 / 100 = 4,
                    // which is rejected.
                    if (httpResponse.getStatusLine().getStatusCode() / 100 != 2) {
                        throw new IOException("Unexpected status: " + httpResponse.getStatusLine().getStatusCode());
                    }
                    HttpEntity entity = httpResponse.getEntity();
                    // HttpEntity reports a negative length when the size is unknown; that case is
                    // handled below.
                    long totalLen = entity.getContentLength();
                    is = entity.getContent();
                    if (is != null) {

                        int downCount = 0;
                        int lastProgress = -1;
                        long lastPublishTime = 0;
                        File file = new File(FileUtils.getSDcardDirection(), apkFileName);
                        // Checked before the output stream is opened, so no file is created
                        // outside the directory.
                        if (!isInsideDownloadDir(file)) {
                            throw new IOException("Invalid file name: " + apkFileName);
                        }
                        fos = new FileOutputStream(file);
                        byte[] buf = new byte[1024];
                        int len = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            downCount += len;

                            // The 100L forces long arithmetic before dividing. For example, 512000
                            // bytes of 1024000 gives 51200000 / 1024000 = 50. With an unknown
                            // length the value stays 0.
                            int progress = totalLen > 0 ? (int) (downCount * 100L / totalLen) : 0;
                            // Progress is published only when the percentage rises and more than
                            // 600 ms have passed. The exception is 100, which is always published
                            // so the final value is not dropped by the time limit.
                            if (progress > lastProgress) {
                                long current = System.currentTimeMillis();
                                if (current - lastPublishTime > 600 || progress == 100) {
                                    // Publish progress every 0.6 second
                                    publishProgress(progress);
                                    lastProgress = progress;
                                    lastPublishTime = current;
                                }
                            }
                        }
                        // With an unknown length only 0 was published during the loop, so 100 is
                        // sent once the stream ends.
                        if (totalLen <= 0) {
                            fos.flush();
                            publishProgress(100);
                        }
                    }
                    fos.flush();
                    result = DownloadUtil.INSTANCE.getMAX();
                } catch (Exception e) {
                    result = DownloadUtil.INSTANCE.getERROR();
                } finally {
                    closeQuietly(fos);
                    closeQuietly(is);
                    httpClient.getConnectionManager().shutdown();
                }
            }
            return result;
        }

        /**
         * Closes a stream that may be null, logging rather than throwing any IOException.
         */
        private void closeQuietly(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Runs before the download starts. It sets progress to DownloadUtil's start value and
         * shows it in the notification and, if one is attached, the dialog.
         */
        @Override
        protected void onPreExecute() {
            progress = DownloadUtil.INSTANCE.getSTART();
            DownloadUtil.INSTANCE.notification(appTitle, iconRes, progress);
            updateDialogProgress(progress);
        }

        /**
         * Receives published values. At the finished value, if the attached activity's dialog is
         * showing, it opens the installer in a new task, finishes the activity and removes the
         * notification. In every other case it updates the notification. The dialog is updated
         * each time.
         */
        protected void reportProgress(Integer... values) {
            if (values.length > 0) {
                progress = values[0];
                if (progress == DownloadUtil.INSTANCE.getMAX()) {
                    if (activityRef != null && activityRef.get() != null &&
                            activityRef.get().progressDialog != null && activityRef.get().progressDialog.isShowing()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(new File(FileUtils.getSDcardDirection(),
                                apkFileName)), "application/vnd.android.package-archive");
                        CampusActivityManager.launchIntent(activityRef.get(), intent);
                        activityRef.get().finish();
                        DownloadUtil.INSTANCE.removeUpdateNotification();
                    } else {
                        DownloadUtil.INSTANCE.notification(appTitle, iconRes, progress);
                    }
                } else {
                    DownloadUtil.INSTANCE.notification(appTitle, iconRes, progress);
                }
                updateDialogProgress(progress);
            }
        }

        /**
         * Clears the static cache first, so the next entry into the activity starts over from the
         * confirm dialog. A non-success result shows the error dialog if the activity is still
         * alive and not finishing; otherwise it posts a notification with the result code. Either
         * way the partial file is deleted.
         */
        protected void onDownloadFinished(Integer result) {
            currentDownload = null;
            if (result.intValue() != DownloadUtil.INSTANCE.getMAX()) {
                if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
                    activityRef.get().showDownloadError();
                } else {
                    DownloadUtil.INSTANCE.notification(appTitle, iconRes, result);
                }
                File file = new File(FileUtils.getSDcardDirection(), apkFileName);
                if (isInsideDownloadDir(file) && file.exists()) {
                    file.delete();
                }
            }

        }

        /**
         * Read by onCreate when a new instance reattaches to a running download.
         */
        public int getProgress() {
            return progress;
        }

        /**
         * The activity may have been collected, or its dialog cleared in onDestroy; in either case
         * the update is skipped.
         */
        private void updateDialogProgress(int progress) {
            if (activityRef != null && activityRef.get() != null
                    && activityRef.get().progressDialog != null) {
                activityRef.get().progressDialog.setProgress(progress);
            }
        }
    }

    @Override
    protected void onResume() {
        visible = true;
        super.onResume();
    }

    @Override
    protected void onStop() {
        visible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the dialog makes the still-running task skip dialog updates aimed at this
        // destroyed instance.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The storage-missing text replaces the generic error when FileUtils.hasStorage(true) is
     * false. Both confirming and dismissing finish the activity, the latter through onDismiss.
     */
    void showDownloadError() {
        DownloadUtil.INSTANCE.removeUpdateNotification();
        String errorMessage = String.format(getString(R.string.download_error_message), appName);
        if (!FileUtils.hasStorage(true)) {
            errorMessage = getString(R.string.str_has_no_storage);
        }
        Dialog errorDialoig = new CustomDialog.Builder(this).setTextContent(errorMessage)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).build();
        errorDialoig.setOnDismissListener(this);
        errorDialoig.show();
    }

    /**
     * Confirming builds and shows the progress dialog, stores a new task in the static cache,
     * attaches this activity and starts the download of apkUrl.
     */
    private void showDownloadConfirm() {
        String title = getString(R.string.app_download_title);
        String message = String.format(getString(R.string.app_download_app_tips), appName);
        String positiveMessage = getString(R.string.string_campus_confirm);
        String negativeMessage = getString(R.string.string_campus_cancel);


        CustomDialog defaultDialog = new CustomDialog.Builder(this).setTextContent(message)
                .setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createProgressDialog();
                        progressDialog.show();
                        currentDownload = new ApkDownloadTask(apkFileName, appName, R.drawable.ic_jobs);
                        currentDownload.setActivity(AppDownload.this);
                        currentDownload.execute(apkUrl);
                    }
                }).setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).build();
        defaultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                // After a confirm, the progress dialog is already showing, so the activity stays
                // open. Cancel or back closes it 100 ms later.
                if (progressDialog != null && progressDialog.isShowing()) return;
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppDownload.this.finish();
                    }
                }, 100);
            }
        });
        defaultDialog.setMessageSize(16);
        defaultDialog.show();
    }

    /**
     * The dismiss listener is this activity, so closing the progress dialog finishes it.
     */
    void createProgressDialog() {
        progressDialog = new CustomDialog.Builder(this).setTextContent(getString(R.string.mypositiveMessage))
                .addProgressContent(1)
                .build();
        progressDialog.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        // finish() is posted 100 ms later instead of being called from inside the dismiss
        // callback.
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppDownload.this.finish();
            }
        }, 100);
    }
}
