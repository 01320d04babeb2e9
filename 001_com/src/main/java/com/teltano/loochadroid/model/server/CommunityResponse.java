package com.teltano.loochadroid.model.server;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommunityResponse extends BaseServerResponse {
	private static final long serialVersionUID = 1L;

	public Community group;
	public Community community;
	public Communities communities;
	public Communitys communitys;
	public CommunityMessages cmessages;
	public CommunityMessage cmessage;
	public CommunityNotices cnotices;
	public TaskListObj taskList;
	public CommunityTask communityTask;
	public TaskReceiveListObj taskReceiveListObj;
}
