package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A community's answers: its messages with their banner, one message, its tasks and a complaint.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BannerResponse extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public CommunityMessages cmessages;
	public CommunityMessage cmessage;
	public TaskListObj taskList;
	public BannerListObj bannerList;
	public ComplaintInfo complaintInfo;
	/** The complaint list of a community. */
	public ComplaintInfoObj objs;
}
