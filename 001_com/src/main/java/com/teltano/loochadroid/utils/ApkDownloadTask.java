package com.teltano.loochadroid.utils;

import android.os.AsyncTask;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the app's update apk from the url to DOWNLOAD_DIR + "tmp" + the apk name, showing its
 * progress in the notification (DownloadUtil) and in the update screen while one is attached. A
 * finished download takes the apk's name and is installed; a failed one is reported and its part
 * kept, which UpgradeVersionReceiver resumes once the network comes back.
 */
public class ApkDownloadTask extends AsyncTask<String, Integer, Integer> {

    public static final String DOWNLOAD_DIR = LoochaCookie.cacheDir + "/";

    private final String apkName;
    private WeakReference<ActLoochaAutoDownLoad> activityRef;
    private int progress = 0;

    public ApkDownloadTask(String apkName) {
        this.apkName = apkName;
        DownloadUtil.INSTANCE.setDownloadApkName(apkName);
    }

    public void setActivity(ActLoochaAutoDownLoad activity) {
        activityRef = new WeakReference<ActLoochaAutoDownLoad>(activity);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onPreExecute() {
        progress = DownloadUtil.INSTANCE.getSTART();
        DownloadUtil.INSTANCE.notification(progress);
    }

    @Override
    protected Integer doInBackground(String... params) {
        File file = new File(DOWNLOAD_DIR + "tmp" + apkName);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > lastProgress) {
                        lastProgress = percent;
                        publishProgress(percent);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            file.renameTo(new File(DOWNLOAD_DIR + apkName));
            return DownloadUtil.INSTANCE.getMAX();
        } catch (Exception e) {
            e.printStackTrace();
            return DownloadUtil.INSTANCE.getERROR();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        progress = values[0];
        DownloadUtil.INSTANCE.notification(progress);
        ActLoochaAutoDownLoad activity = activityRef != null ? activityRef.get() : null;
        if (activity != null && activity.dialog != null) {
            activity.dialog.setProgress(progress);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        ActLoochaAutoDownLoad activity = activityRef != null ? activityRef.get() : null;
        boolean attached = activity != null && !activity.isFinishing();
        if (result == DownloadUtil.INSTANCE.getMAX()) {
            DownloadUtil.INSTANCE.removeUpdateNotification();
            if (attached) {
                FileUtils.installApk(activity, DOWNLOAD_DIR + apkName);
                activity.finish();
            } else {
                DownloadUtil.INSTANCE.notification(result);
            }
        } else if (attached) {
            activity.showErrorDialog();
        } else {
            DownloadUtil.INSTANCE.notification(result);
        }
    }
}
