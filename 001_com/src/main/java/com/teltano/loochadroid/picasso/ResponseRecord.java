/*
 * Per-URL traffic entry filled by DataCountInterceptor; count starts at one.
 */
package com.teltano.loochadroid.picasso;

public class ResponseRecord{
    public String url;
    public long bytes;
    public String tag;
    public int count = 1;
    public String responseBody;
}
