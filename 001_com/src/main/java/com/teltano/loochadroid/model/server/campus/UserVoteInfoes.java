/*
 * Holds a page of UserVoteInfo entries with the remaining vote count and an after cursor; the list
 * starts empty rather than null.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserVoteInfoes {
	/**
	 * 选手用户的信息
	 */
	public List<UserVoteInfo> infoes;
	public String rest_vote_count; // 剩余投票次数
	public String after;

	public UserVoteInfoes() {
		infoes = new Vector<UserVoteInfo>();
	}
}
