/*
 * Holds a JSON news body with its images, live info and classification, exposed as a server entity
 * keyed by its string id.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.ServerEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsContents implements ServerEntity<String> {

	public String addtime;
	public String classid;
	public String id;
	public String version;
	public String smid;
	public String cid;
	public String title;
	public String content;
	public List<NewsImage> allimg;
	public SpaceRealtimeInfo realtimeInfo;
	public SmallClassify smallClassify;

	@Override
	public String getId() {
		return id;
	}

	/**
	 * Always reports "false", built through String.valueOf(false).
	 */
	@Override
	public String getDisabled() {
		return String.valueOf(false);
	}

}
