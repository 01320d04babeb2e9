/*
 * Declares the community feature's request endpoints as static UrlConstant values, each pairing a
 * path template with an HTTP method. Segments wrapped in # marks, such as #user_id# and
 * #school_group_id#, stay in the template as placeholders. Whatever builds a request from a
 * constant must fill each token under the exact spelling used in that path. Most constants go
 * through this class's constructor, which tags them with ServerType.CircleServer; two are built
 * directly as UrlConstant. Several paths repeat with a different method, so a path alone does not
 * identify an endpoint.
 */
package com.teltano.loochadroid.circle.community;

import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.method.HttpMethod;

public class CommunityUrl extends UrlConstant {
	/**
	 * applyCommunityManagerAlt has the same path and method, so either constant gives an identical
	 * template.
	 */
	public final static UrlConstant applyCommunityManager = new CommunityUrl("/#user_id#/school/#school_group_id#/community/manager/apply", HttpMethod.POST);
	public final static UrlConstant stationList = new CommunityUrl("/#user_id#/community/station/list", HttpMethod.GET);
	public final static UrlConstant stationCount = new CommunityUrl("/#user_id#/community/station/#school_group_id#/count", HttpMethod.GET);
	public final static UrlConstant bannerEdit = new CommunityUrl("/#user_id#/community/banner/edit", HttpMethod.POST);
	public final static UrlConstant bannerManage = new CommunityUrl("/#user_id#/community/banner/manager", HttpMethod.POST);
	public final static UrlConstant bannerManagerList = new CommunityUrl("/#user_id#/community/banner/managerlist", HttpMethod.GET);
	/**
	 * communityInfo repeats this path and method, and communityEdit repeats communityUpdate's.
	 */
	public final static UrlConstant communityDetail = new CommunityUrl("/#user_id#/community/#community_id#/detail", HttpMethod.GET);
	public final static UrlConstant communityMember = new CommunityUrl("/#user_id#/community/#community_id#/member", HttpMethod.GET);

	/**
	 * School-scoped endpoints need #school_group_id# as well as #user_id#, plus #community_id#
	 * where it appears.
	 */
	public final static UrlConstant communityVerify = new CommunityUrl("/#user_id#/school/#school_group_id#/community/#community_id#/verify", HttpMethod.PUT);
	public final static UrlConstant communityEnter = new CommunityUrl("/#user_id#/school/#school_group_id#/community/#community_id#/enter", HttpMethod.POST);
	public final static UrlConstant communityKickMembers = new CommunityUrl("/#user_id#/school/#school_group_id#/community/#community_id#/kick_members", HttpMethod.PUT);
	/**
	 * This placeholder is spelled #communityid#, with no underscore, so the value must be supplied
	 * under that spelling, not under community_id.
	 */
	public final static UrlConstant communityDelete = new CommunityUrl("/#user_id#/school/#school_group_id#/community/#communityid#", HttpMethod.DELETE);
	public final static UrlConstant communityUpdate = new CommunityUrl("/#user_id#/community/#community_id#/update", HttpMethod.PUT);
	public final static UrlConstant recommendCommunities = new CommunityUrl("/#user_id#/school/#school_group_id#/community/recommend", HttpMethod.GET);
	public final static UrlConstant communityList = new CommunityUrl("/#user_id#/school/#school_group_id#/community/list", HttpMethod.GET);
	public final static UrlConstant communityStation = new CommunityUrl("/#user_id#/school/#school_group_id#/community/station", HttpMethod.GET);
	public final static UrlConstant createCommunity = new CommunityUrl("/#user_id#/school/#school_group_id#/community", HttpMethod.POST);
	public final static UrlConstant selfCommunity = new CommunityUrl("/#user_id#/school/#school_group_id#/community/self", HttpMethod.GET);
	public final static UrlConstant communityCount = new CommunityUrl("/#user_id#/school/#school_group_id#/community/count", HttpMethod.GET);

	public final static UrlConstant applyCommunityManagerAlt = new CommunityUrl("/#user_id#/school/#school_group_id#/community/manager/apply", HttpMethod.POST);
	/**
	 * managerUpdate and managerRemove share one path and differ only in method, PUT versus DELETE.
	 */
	public final static UrlConstant managerUpdate = new CommunityUrl("/#user_id#/school/#school_group_id#/community/manager/#community_id#", HttpMethod.PUT);
	public final static UrlConstant managerRemove = new CommunityUrl("/#user_id#/school/#school_group_id#/community/manager/#community_id#", HttpMethod.DELETE);

	/**
	 * bannerCreate and bannerList share this path and are told apart by POST versus GET;
	 * bannerDelete adds a #message_id# segment.
	 */
	public final static UrlConstant bannerCreate = new CommunityUrl("/#user_id#/school/#school_group_id#/community/banner", HttpMethod.POST);
	public final static UrlConstant bannerDelete = new CommunityUrl("/#user_id#/school/#school_group_id#/community/banner/#message_id#", HttpMethod.DELETE);
	public final static UrlConstant bannerList = new CommunityUrl("/#user_id#/school/#school_group_id#/community/banner", HttpMethod.GET);

	public final static UrlConstant communityInfo = new CommunityUrl("/#user_id#/community/#community_id#/detail", HttpMethod.GET);
	public final static UrlConstant communityEdit = new CommunityUrl("/#user_id#/community/#community_id#/update", HttpMethod.PUT);
	/**
	 * memberEnter adds /enter to the member path, while memberQuit uses the bare member path with
	 * DELETE.
	 */
	public final static UrlConstant memberEnter = new CommunityUrl("/#user_id#/community/#community_id#/member/enter", HttpMethod.POST);
	public final static UrlConstant memberQuit = new CommunityUrl("/#user_id#/community/#community_id#/member", HttpMethod.DELETE);
	public final static UrlConstant memberKick = new CommunityUrl("/#user_id#/community/#community_id#/member/kick/#member_user_id#", HttpMethod.PUT);
	public final static UrlConstant memberVerify = new CommunityUrl("/#user_id#/community/#community_id#/member/verify/#member_user_id#", HttpMethod.PUT);
	/**
	 * Needs four tokens filled: #user_id#, #community_id#, #member_user_id# and #privilege#.
	 */
	public final static UrlConstant memberPrivilege = new CommunityUrl("/#user_id#/community/#community_id#/member/#member_user_id#/privilege/#privilege#", HttpMethod.PUT);
	public final static UrlConstant memberSetType = new CommunityUrl("/#user_id#/community/#community_id#/member/set/#type#", HttpMethod.PUT);
	/**
	 * messageSend and messageList share one path, POST versus GET.
	 */
	public final static UrlConstant messageSend = new CommunityUrl("/#user_id#/community/#community_id#/message", HttpMethod.POST);
	public final static UrlConstant messageList = new CommunityUrl("/#user_id#/community/#community_id#/message", HttpMethod.GET);
	public final static UrlConstant messageDelete = new CommunityUrl("/#user_id#/community/#community_id#/message/#message_id#", HttpMethod.DELETE);
	public final static UrlConstant messageRead = new CommunityUrl("/#user_id#/community/#community_id#/message/read", HttpMethod.PUT);
	public final static UrlConstant messageCount = new CommunityUrl("/#user_id#/community/#community_id#/message/count", HttpMethod.GET);

	/**
	 * Task and complaint paths use two spellings. taskManager, taskAssign, taskDetail, taskMembers
	 * and the four complaint constants use #communityId# and #taskId#. The other task paths use
	 * #community_id# and #task_id#.
	 */
	public final static UrlConstant taskManager = new CommunityUrl("/#user_id#/community/#communityId#/task/manager", HttpMethod.POST);
	public final static UrlConstant taskAssign = new CommunityUrl("/#user_id#/community/#communityId#/task/#taskId#/assign", HttpMethod.POST);
	public final static UrlConstant taskApply = new CommunityUrl("/#user_id#/community/#community_id#/task/#task_id#/apply", HttpMethod.POST);
	public final static UrlConstant taskDetail = new CommunityUrl("/#user_id#/community/#communityId#/task/#taskId#", HttpMethod.GET);
	public final static UrlConstant taskMembers = new CommunityUrl("/#user_id#/community/#communityId#/task/#taskId#/members", HttpMethod.GET);
	public final static UrlConstant taskList = new CommunityUrl("/#user_id#/community/#community_id#/task/list", HttpMethod.GET);
	public final static UrlConstant taskManagerList = new CommunityUrl("/#user_id#/community/#community_id#/task/managerlist", HttpMethod.GET);
	/**
	 * sentList and receiveList are school-scoped, with no community or task token, despite sitting
	 * among the task endpoints.
	 */
	public final static UrlConstant sentList = new CommunityUrl("/#user_id#/school/#school_group_id#/community/send", HttpMethod.GET);
	public final static UrlConstant receiveList = new CommunityUrl("/#user_id#/school/#school_group_id#/community/receive", HttpMethod.GET);
	public final static UrlConstant taskSuccess = new CommunityUrl("/#user_id#/community/#community_id#/task/#task_id#/success", HttpMethod.PUT);
	public final static UrlConstant taskResend = new CommunityUrl("/#user_id#/community/#community_id#/task/#task_id#/resend", HttpMethod.POST);
	public final static UrlConstant taskCancel = new CommunityUrl("/#user_id#/community/#community_id#/task/#task_id#/cancel", HttpMethod.PUT);
	/**
	 * taskDelete and taskUpdate share this path, DELETE versus PUT.
	 */
	public final static UrlConstant taskDelete = new CommunityUrl("/#user_id#/community/#community_id#/task/#task_id#", HttpMethod.DELETE);
	public final static UrlConstant complaintCreate = new CommunityUrl("/#user_id#/community/#communityId#/complaint/create", HttpMethod.POST);
	public final static UrlConstant complaintList = new CommunityUrl("/#user_id#/community/#communityId#/complaint/list", HttpMethod.GET);
	public final static UrlConstant complaintDesc = new CommunityUrl("/#user_id#/community/#communityId#/complaint/desc", HttpMethod.GET);
	public final static UrlConstant complaintManager = new CommunityUrl("/#user_id#/community/#communityId#/complaint/manager", HttpMethod.POST);
	public final static UrlConstant taskUpdate = new CommunityUrl("/#user_id#/community/#community_id#/task/#task_id#", HttpMethod.PUT);
	/**
	 * noticeGet and noticeUpdate share a path that carries only #user_id#, told apart by GET
	 * versus PUT.
	 */
	public final static UrlConstant noticeGet = new CommunityUrl("/#user_id#/community/notice", HttpMethod.GET);
	public final static UrlConstant noticeUpdate = new CommunityUrl("/#user_id#/community/notice", HttpMethod.PUT);

	public final static UrlConstant messageShare = new CommunityUrl("/#user_id#/community/#community_id#/message/share", HttpMethod.POST);
	/**
	 * Built with UrlConstant's own constructor, so it does not get the CircleServer type set
	 * below; its server type is whatever that constructor assigns.
	 */
	public final static UrlConstant qrcodeInfo = new UrlConstant("/#user_id#/campus/qrcode/info", HttpMethod.GET);
	public final static UrlConstant latestCommunities = new CommunityUrl("/#user_id#/school/#school_group_id#/community/latest", HttpMethod.GET);
	/**
	 * Built the same way as qrcodeInfo, bypassing this class's constructor.
	 */
	public final static UrlConstant shareCountInfo = new UrlConstant("/#user_id#/campus/sharecount/key/info", HttpMethod.GET);

	/**
	 * Passes ServerType.CircleServer ahead of the path and method, so each declaration above only
	 * states its path and method.
	 */
	public CommunityUrl(String url, HttpMethod method) {
		super(ServerType.CircleServer, url, method);
	}
}
