/*
 * Service that watches the SD card path recursively. onStart creates and starts the observer on a
 * pool thread, and onDestroy stops it. Both sides synchronize on the service and check the
 * destroyed flag, so a start task that runs after destruction creates nothing, and repeated starts
 * keep the single watcher. onBind returns null, so clients cannot bind to it.
 */
package com.teltano.loochadroid.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ThreadPools;

public class MediaWatchService extends Service {
    private RecursiveFileObserver sdCardWatcher;
    private boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MediaWatchService.this) {
                    // Both checks matter. One stops a late pool task from reviving the watcher
                    // after onDestroy, and the other stops a second onStart from making another
                    // watcher.
                    if (!destroyed && sdCardWatcher == null) {
                        sdCardWatcher = new RecursiveFileObserver(FileUtils.SD_CARD_PATH);
                        sdCardWatcher.startWatching();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            destroyed = true;
            if (null != sdCardWatcher) {
                sdCardWatcher.stopWatching();
                sdCardWatcher = null;
            }
        }
        super.onDestroy();
    }
}
