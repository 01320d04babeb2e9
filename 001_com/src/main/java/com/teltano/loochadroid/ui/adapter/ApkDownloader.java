package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.download.DownloadListener2;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;

import java.io.File;

/**
 * Downloads an app package into the download folder on a thread of its own, following it in the
 * list rows' DownloadManager, and hands the finished package to the installer.
 */
public class ApkDownloader {

    public static void download(final Context context, final String url) {
        final Context appContext = context.getApplicationContext();
        final File file = new File(LoochaCookie.downloadDir, url.substring(url.lastIndexOf('/') + 1));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClient2.download(url, file.getPath(), new DownloadListener2() {
                        @Override
                        public void onDownloadProgress(String u, int progress) {
                            DownloadManager.getInstance().updateProgress(url, progress);
                        }
                    });
                    DownloadManager.getInstance().onDownloaded(appContext, url, file, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    DownloadManager.getInstance().remove(url);
                }
            }
        }).start();
    }
}
