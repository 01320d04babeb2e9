package com.teltano.loochadroid.picasso;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.FileUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's image loader. Requests are built with loadUrl/load and run by Glide, which holds the
 * memory and disk caches and the OkHttp client of OkHttpProgressGlideModule.
 */
public class Picasso {

    /** Where a loaded bitmap came from. */
    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    private static Picasso instance;

    private final Context context;

    /** The Glide request now running for each target, so a new request or a cancel can drop it. */
    private final Map<Target, SimpleTarget<?>> running = new WeakHashMap<>();

    private Picasso(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Picasso getInstance() {
        if (instance == null) {
            instance = new Picasso(LoochaApplication.getInstance());
        }
        return instance;
    }

    Context getContext() {
        return context;
    }

    /**
     * A server resource id or path is turned into its download url first (FileUtils.getDownloadUrl),
     * the same url ProgressManager reports progress for.
     */
    public RequestCreator loadUrl(String url) {
        return new RequestCreator(this, FileUtils.getDownloadUrl(url), 0);
    }

    public RequestCreator load(int resId) {
        return new RequestCreator(this, null, resId);
    }

    public void cancelRequest(Target target) {
        SimpleTarget<?> request;
        synchronized (running) {
            request = running.remove(target);
        }
        if (request != null) {
            Glide.clear(request);
        }
    }

    /** Pauses every running request, for example while a list flings. The tag is not used. */
    public void pauseTag(Object tag) {
        Glide.with(context).pauseRequests();
    }

    public void resumeTag(Object tag) {
        Glide.with(context).resumeRequests();
    }

    void track(Target target, SimpleTarget<?> request) {
        cancelRequest(target);
        synchronized (running) {
            running.put(target, request);
        }
    }

    /** Drops the record only if it is still this request, so a newer one for the target stays. */
    void finish(Target target, SimpleTarget<?> request) {
        synchronized (running) {
            if (running.get(target) == request) {
                running.remove(target);
            }
        }
    }
}
