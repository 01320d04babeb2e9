package com.teltano.loochadroid.picasso;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Download progress of images, by url. ImageInterceptor reports it; listeners are held weakly
 * and hear every url, so each filters for its own.
 */
public class ProgressManager {

    public interface ProgressListener {
        /** progress is a percentage, 0 to 100. */
        void onProgress(String url, int progress);
    }

    private static final List<WeakReference<ProgressListener>> listeners = new ArrayList<>();
    private static Handler handler;

    public static void register(ProgressListener listener) {
        synchronized (listeners) {
            for (WeakReference<ProgressListener> ref : listeners) {
                if (ref.get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<>(listener));
        }
    }

    public static void unregister(ProgressListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<ProgressListener>> it = listeners.iterator();
            while (it.hasNext()) {
                ProgressListener l = it.next().get();
                if (l == null || l == listener) {
                    it.remove();
                }
            }
        }
    }

    /** Called from the download thread; listeners hear it on the main thread. */
    public static void notifyProgress(final String url, final int progress) {
        final List<ProgressListener> targets = new ArrayList<>();
        synchronized (listeners) {
            Iterator<WeakReference<ProgressListener>> it = listeners.iterator();
            while (it.hasNext()) {
                ProgressListener l = it.next().get();
                if (l == null) {
                    it.remove();
                } else {
                    targets.add(l);
                }
            }
            if (targets.isEmpty()) {
                return;
            }
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ProgressListener l : targets) {
                    l.onProgress(url, progress);
                }
            }
        });
    }
}
