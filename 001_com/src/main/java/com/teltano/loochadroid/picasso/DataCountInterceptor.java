/*
 * OkHttp interceptor that, for each request URL answered with 200, keeps a ResponseRecord of hit
 * count and body length, and adds every such body length to a running byte total.
 */
package com.teltano.loochadroid.picasso;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DataCountInterceptor implements Interceptor {

    public static volatile long totalBytes;

    public static Map<String,ResponseRecord> responses = new HashMap<>();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String ident = request.url().toString();
        Response response = chain.proceed(request);
        if (response.code() == 200) {
            synchronized (DataCountInterceptor.class) {
                ResponseRecord record = responses.get(ident);
                if(record!=null){
                    record.count++;
                }else{
                    // A first sighting starts at count 1 from the ResponseRecord default.
                    record = new ResponseRecord();
                }
                record.url = ident;

                // An unknown length (-1) counts as 0; for a repeated URL the stored bytes are
                // replaced by the latest length, while the total still grows by it on each hit.
                record.bytes = response.body().contentLength()>0?response.body().contentLength():0;
                totalBytes += record.bytes;

                responses.put(ident,record);
                Log.e("DataCountInterceptor","size: "+(totalBytes/1024.0f/1024.0f));
            }
        }

        return response;
    }
}
