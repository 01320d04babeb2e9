package com.teltano.loochadroid.picasso;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the download progress of each image response to ProgressManager, as a percentage of
 * the content length, whenever the whole percentage changes. Bodies of unknown length report
 * only 100 at the end.
 */
public class ImageInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.body() == null) {
            return response;
        }
        String url = chain.request().url().toString();
        return response.newBuilder().body(new ProgressBody(url, response.body())).build();
    }

    private static class ProgressBody extends ResponseBody {
        private final String url;
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(String url, ResponseBody body) {
            this.url = url;
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read = 0;
                    int lastPercent = -1;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        long total = body.contentLength();
                        int percent;
                        if (n == -1) {
                            percent = 100;
                        } else {
                            read += n;
                            percent = total > 0 ? (int) (read * 100 / total) : -1;
                        }
                        if (percent >= 0 && percent != lastPercent) {
                            lastPercent = percent;
                            ProgressManager.notifyProgress(url, percent);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
