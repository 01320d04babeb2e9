package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.college.ui.view.CircleProgressBar;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers, by url, the downloads that list rows show (apps, emoji packs, gifts): which run and how
 * far they are, and which finished. Rows are recycled, so a row asks here for the state of its url.
 * The view helpers may be called from download threads; they change the views on the main thread.
 */
public class DownloadManager {

    public enum DownloadStatus {
        STATUS_DOWNLOADING, STATUS_IDLE, STATUS_COMPLETE
    }

    private static DownloadManager instance;

    private final Map<String, Integer> progress = new ConcurrentHashMap<String, Integer>();
    private final Set<String> completed = new HashSet<String>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized DownloadStatus getStatus(String url) {
        if (url == null) {
            return DownloadStatus.STATUS_IDLE;
        }
        if (progress.containsKey(url)) {
            return DownloadStatus.STATUS_DOWNLOADING;
        }
        return completed.contains(url) ? DownloadStatus.STATUS_COMPLETE : DownloadStatus.STATUS_IDLE;
    }

    /** The download of url runs and has reached percent. */
    public synchronized void updateProgress(String url, int percent) {
        if (url != null) {
            completed.remove(url);
            progress.put(url, percent);
        }
    }

    /** Forgets the download of url (it failed or was given up). */
    public synchronized void remove(String url) {
        if (url != null) {
            progress.remove(url);
        }
    }

    /**
     * The download of url finished into file. An app package is handed to the installer when
     * install is set.
     */
    public void onDownloaded(Context context, String url, File file, boolean install) {
        synchronized (this) {
            if (url != null) {
                progress.remove(url);
                completed.add(url);
            }
        }
        if (install && file != null && file.getName().endsWith(".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void setText(final TextView view, final CharSequence text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                view.setText(text);
            }
        });
    }

    public void setVisibility(final View view, final int visibility) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(visibility);
            }
        });
    }

    public void setProgress(final ProgressBar bar, final int percent) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(percent);
            }
        });
    }

    public void updateProgressBar(final CircleProgressBar bar, final int percent) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                bar.setProgress(percent);
            }
        });
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
