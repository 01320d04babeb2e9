/*
 * A topic post with a comment list created on demand, a classify value, an owner flag, a click
 * count and a tag, plus a deprecated boxed type code.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.SpaceMessageBase;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicMessage extends SpaceMessageBase<TopicComment> {
	private static final long serialVersionUID = 6741125775691820718L;
	public static final int TYPE_TOPIC = 0;
	public static final int TYPE_TUCAO = 1;
	public static final int TYPE_ALL = 2;
	public static final int TYPE_TOPIC_TIME = 3;
	public String classify;
	private List<TopicComment> comments;
	public String owner_flag; // 话题发起人 owner_flag != 0
	@Deprecated private Integer type;
	public String clickCount; //点击数
	public String tag;

	/**
	 * Returns null until setType has been called, since the boxed field has no default.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(int integer) {
		type = integer;
	}

	/**
	 * Creates an empty list on first access, so this never returns null. After setComments(null),
	 * the next call makes a fresh list.
	 */
	@Override
	public List<TopicComment> getComments() {
		if (comments == null) {
			comments = new ArrayList<TopicComment>();
		}
		return comments;
	}

	@Override
	public void setComments(List<TopicComment> comments) {
		this.comments = comments;
	}

}
