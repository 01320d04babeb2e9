package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A photo's counts and the tags viewers put on it: how often each was put, whether by this user,
 * and how many one user may put.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhotoDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public String viewCount;
	public String likeCount;
	public Integer maxTags;
	public List<Tag> tags;

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Tag extends PhotoTag {
		private static final long serialVersionUID = 1L;
		public int count;
		public boolean selected;
	}
}
