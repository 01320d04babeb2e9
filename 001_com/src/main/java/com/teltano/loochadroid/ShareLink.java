/*
 * Public fields for an external share link, with a helper that returns the URL percent-encoded as
 * UTF-8 or the raw URL if encoding throws.
 */
package com.teltano.loochadroid;

import java.net.URLEncoder;

/**
 * 外链数据
 *
 */
public class ShareLink {
    public int version;
	public String name;
	public String url;

	public String getEncodedUrl(){
		String encodedUrl = null;
		try {
			encodedUrl = URLEncoder.encode(url, "utf-8");
		} catch (Exception e) {
			encodedUrl = url;
		}
		return encodedUrl;
	}
}
