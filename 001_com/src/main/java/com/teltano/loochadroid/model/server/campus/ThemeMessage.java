/*
 * Builds a topic message with its comments, author profile and vote data, either from a
 * CampusNewComment or, with only id and content, from a TopicMessage. Comments and tag live in
 * private fields reached through the overridden accessors, so the base class and callers read the
 * same list.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.SpaceMessageBase;
import com.teltano.loochadroid.model.server.TopicVote;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ThemeMessage extends SpaceMessageBase<TopicComment> {
	private static final long serialVersionUID = 6073413666166371708L;
	private List<TopicComment> comments;
	public String school;
	public String level;
	public String honoraryTitle;
	public String gender;
	public String birthday;
	public String constellation;
	private String tag;
	//投票
	public boolean voteSupport;
	public List<TopicVote> voteList;
	public String hasVote;// 是否有投票

	/**
	 * Takes the id, tag, comment list, message type, content, realtime info, profile fields and
	 * vote data directly from the comment entity. Nothing is checked, so a null argument throws
	 * NullPointerException.
	 */
	public ThemeMessage(CampusNewComment campusNewComment) {
		this.setId(campusNewComment.message_id);
		this.setTag(campusNewComment.tag);
		this.setComments(campusNewComment.getList());
		this.message_type = campusNewComment.messageType;
		this.content = campusNewComment.content;
		this.realtimeInfo = campusNewComment.realtimeInfo;
		this.level = campusNewComment.level;
		this.honoraryTitle = campusNewComment.honoraryTitle;
		this.gender = campusNewComment.gender;
		this.birthday = campusNewComment.birthday;
		this.constellation = campusNewComment.constellation;
		this.school = campusNewComment.school;
		this.voteSupport = campusNewComment.voteSupport;
		this.voteList = campusNewComment.voteList;
		this.hasVote = campusNewComment.hasVote;
	}

	/**
	 * Carries over only id and content; comments, tag and the profile and vote fields stay null.
	 */
	public ThemeMessage(TopicMessage topicMessage) {
		this.setId(topicMessage.getId());
		this.content = topicMessage.content;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public List<TopicComment> getComments() {
		return comments;
	}

	@Override
	public void setComments(List<TopicComment> comments) {
		this.comments = comments;
	}
}
