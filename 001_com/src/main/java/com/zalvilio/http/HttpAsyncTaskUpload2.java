package com.zalvilio.http;

import android.content.Context;

import java.util.Map;

/**
 * The older portal's name for the log upload.
 */
public class HttpAsyncTaskUpload2 extends GDHttpAsyncTaskUpload2 {

    public HttpAsyncTaskUpload2(Context context, CallBack callBack, Map<String, String> headerParam,
                                Map<String, String> textParam, boolean deleteZip) {
        super(context, callBack, headerParam, textParam, deleteZip);
    }
}
