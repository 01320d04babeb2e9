/*
 * Fetches one image as an InputStream for Glide by running a blocking OkHttp call for a GlideUrl.
 * fetchStream copies the URL's headers into the request, throws on a non-2xx status and wraps the
 * body stream with its declared length. cleanup later closes the stream and body, which the
 * fetcher keeps in fields between the two calls.
 */
package com.teltano.loochadroid.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 拿到Url后进行加载的类，采用OkHttp
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    private final GlideUrl url;
    /**
     * Set only after a successful response and null before that, which cleanup checks.
     */
    private InputStream stream;
    private ResponseBody responseBody;

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        return fetchStream(priority);
    }

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    public InputStream fetchStream(Priority priority) throws Exception {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());

        // Every header the GlideUrl carries is added to the request unchanged.
        for (Map.Entry<String, String> headerEntry : url.getHeaders().entrySet()) {
            String key = headerEntry.getKey();
            requestBuilder.addHeader(key, headerEntry.getValue());
        }

        Request request = requestBuilder.build();
        // execute blocks the calling Glide thread until the response headers arrive or a timeout
        // fires.
        Response response = client.newCall(request).execute();
        // Kept before the status check so that cleanup() can still close the body when a non-2xx
        // response throws.
        responseBody = response.body();
        if (!response.isSuccessful()) {
            throw new IOException("Request failed with code: " + response.code());
        }

        long contentLength = responseBody.contentLength();
        // The wrapped stream is kept in a field so cleanup can close it.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        // The stream is closed first and its IOException ignored, so the body is still closed
        // afterward.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignored
            }
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    /**
     * Uses the URL's cache key, so PathOnlyGlideUrl's override shapes the id here.
     */
    @Override
    public String getId() {
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
        // do nothing.
    }
}
