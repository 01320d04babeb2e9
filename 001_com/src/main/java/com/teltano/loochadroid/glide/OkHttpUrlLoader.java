/*
 * Supplies Glide with OkHttpStreamFetcher instances for GlideUrl models, all sharing one OkHttp
 * client. Before it builds a fetcher, the loader swaps the model for the first equal GlideUrl it
 * has seen. That URL is kept in a model cache stored at size 0x0, so every requested size maps to
 * the same entry.
 */
package com.teltano.loochadroid.glide;

import android.content.Context;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public OkHttpUrlLoader(OkHttpClient client, ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.client = client;
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        GlideUrl url = model;
        if (modelCache != null) {
            // Width and height are fixed at 0, so the cache ignores size, and the first instance
            // seen for an equal URL is the one reused.
            url = modelCache.get(model, 0, 0);
            if (url == null) {
                modelCache.put(model, 0, 0, model);
                url = model;
            }
        }
        return new OkHttpStreamFetcher(client, url);
    }

    /**
     * The default factory for {@link OkHttpUrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private OkHttpClient client2;
        /**
         * Created with each Factory and handed to every loader it builds, so those loaders share
         * one cache of up to 500 URLs.
         */
        private ModelCache<GlideUrl, GlideUrl> modelCache2 = new ModelCache<>(500);

        public Factory(OkHttpClient client) {
            this.client2 = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new OkHttpUrlLoader(client2, modelCache2);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
