/*
 * Holds one NewsContents object bound from the singular key newsContent, which comes from the
 * accessors rather than the plural type name; unknown keys are skipped.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.NewsContents;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseNewsContent extends BaseServerResponse {

	private static final long serialVersionUID = -2394549417005546910L;

	private NewsContents newsContent;

	public NewsContents getNewsContent() {
		return newsContent;
	}

	public void setNewsContent(NewsContents newsContent) {
		this.newsContent = newsContent;
	}

}
