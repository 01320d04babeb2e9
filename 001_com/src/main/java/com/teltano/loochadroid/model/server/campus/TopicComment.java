/*
 * A Comment that carries ref_ids as text, plus a deprecated flag whose values mark it as shown in
 * a list (0) or in a floor (1).
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.Comment;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicComment extends Comment {
	@Deprecated public int flag;
	public static final int FLAG_COMMENT_IN_LIST = 0;
	public static final int FLAG_COMMENT_IN_FLOOR = 1;

	public String ref_ids;
}
