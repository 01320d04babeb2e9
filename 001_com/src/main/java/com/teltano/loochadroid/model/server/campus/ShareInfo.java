package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * What a share shows: title, text, link and picture, the text for a private message (pm), and
 * the redirects for Android and iOS clients.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String key;
	public String title;
	public String desc;
	public String link;
	public String image;
	public String pm;
	public String count;
	public String andRedirect;
	public String iosRedirect;
}
