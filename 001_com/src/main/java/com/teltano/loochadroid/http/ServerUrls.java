/*
 * Collects the client's server endpoints as UrlConstant values, each pairing a path template with
 * an HTTP method, and for some also a ServerType and a trailing boolean. Paths embed ids as tokens
 * wrapped in # signs, and all but autoReg start with a user token, spelled either #user_id# or
 * #userId#. The public endpoints are static finals built once when the class is initialised. The
 * admin endpoints are read from Android string resources on first use by getters that cache each
 * result in a private static field. Several endpoints share one path and differ only in method, so
 * the HttpMethod is what tells them apart.
 */
package com.teltano.loochadroid.http;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.method.HttpMethod;

/**
 * Every member shown is static, so callers reach the endpoints through the class name rather than
 * through an instance. Extending UrlConstant gives this class access to its constructors; the
 * protected constructor below is the only way to make an instance.
 */
public class ServerUrls extends UrlConstant {
	// campus
	public static final UrlConstant campusApplication = new UrlConstant("/#user_id#/campus/application", HttpMethod.GET);
	/**
	 * Lives under /information rather than /campus, unlike its neighbours, so it cannot be built
	 * by changing the tail of a campus path; #school_group_id# is its own token and is not the
	 * #school_id# used by schoolInfo.
	 */
	public static final UrlConstant schoolGroupInformation = new UrlConstant("/#user_id#/information/school/#school_group_id#", HttpMethod.GET);
	/**
	 * Takes #school_id#, the same token spelling as schoolHome and schoolBar, so one id value
	 * fills all three templates.
	 */
	public static final UrlConstant schoolInfo = new UrlConstant("/#user_id#/campus/school/#school_id#/info", HttpMethod.GET);
	public static final UrlConstant authRecommend = new UrlConstant("/#user_id#/campus/auth/recommend", HttpMethod.GET);
	public static final UrlConstant authFriends = new UrlConstant("/#user_id#/campus/auth/friends", HttpMethod.GET);
	/**
	 * Carries two id tokens in a fixed order, #activity_id# then #other_user_id#; shareCount on
	 * the next line uses the same pair in the same order under /sharecount instead of
	 * /link/activity.
	 */
	public static final UrlConstant activityLinkInfo = new UrlConstant("/#user_id#/campus/link/activity/#activity_id#/#other_user_id#", HttpMethod.GET);
	/**
	 * Same token pair as activityLinkInfo. Keeping the order identical lets one filled map of ids
	 * serve both templates.
	 */
	public static final UrlConstant shareCount = new UrlConstant("/#user_id#/campus/sharecount/#activity_id#/#other_user_id#",HttpMethod.GET);
	// campus->activity
	public static final UrlConstant activityUsers = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#/users", HttpMethod.GET);
	/**
	 * Sits in the campus->activity group but its path is under /myspace, not /campus/activity.
	 */
	public static final UrlConstant mySpaceWord = new UrlConstant("/#user_id#/myspace/word",HttpMethod.GET);
	/**
	 * Identical path and method to activityUsers above. Both constants therefore name the same
	 * endpoint, and a change to one template must be mirrored in the other if they are meant to
	 * stay in step.
	 */
	public static final UrlConstant activityGroupUsers = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#/users", HttpMethod.GET);
	/**
	 * Uses the same #group_id#/#activity_id# prefix as activityUsers and differs only in the last
	 * segment, information instead of users.
	 */
	public static final UrlConstant activityInformation = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#/information", HttpMethod.GET);
	public static final UrlConstant spaceInfo = new UrlConstant("/#user_id#/myspace/#other_user_id#/spaceinfo", HttpMethod.GET);
	/**
	 * A DELETE that needs three tokens filled, the user, the activity and the specific
	 * #activity_record_id#; missing any of them leaves a literal # token in the path.
	 */
	public static final UrlConstant activityPlayerDelete = new UrlConstant("/#user_id#/campus/activity/#activity_id#/#activity_record_id#/player", HttpMethod.DELETE);
	public static final UrlConstant messageBreakInfo = new UrlConstant("/#user_id#/myspace/#message_id#/breakinfo", HttpMethod.GET);
	public static final UrlConstant schoolTime = new UrlConstant("/#user_id#/campus/school/time", HttpMethod.GET);
	public static final UrlConstant campusNavigation = new UrlConstant("/#user_id#/campus/navigation", HttpMethod.GET);
	public static final UrlConstant myspaceHomeInfo = new UrlConstant("/#user_id#/campus/myspace/home/info", HttpMethod.GET);
	public static final UrlConstant homeGuide = new UrlConstant("/#user_id#/campus/home/guide", HttpMethod.GET);

	// telecom
	public static final UrlConstant telecomReceive = new UrlConstant("/#user_id#/telecom/receive", HttpMethod.GET);
	/** The free broadband speed-up that a telecom user applies for (ActFreeBandWidth). */
	public static final UrlConstant APPLY_FREE_BANDWIDTH = new UrlConstant("/#user_id#/telecom/bandwidth", HttpMethod.POST);
	/**
	 * Grouped with the telecom endpoints, yet its path is under /campus.
	 */
	public static final UrlConstant rsaUser = new UrlConstant("/#user_id#/campus/rsauser", HttpMethod.GET);
	/**
	 * Marked deprecated; the constant is still created at class initialisation like every other
	 * static final here.
	 */
	@Deprecated
	public static final UrlConstant enterpriseGroupRealtimeInfo = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/realtime_info", HttpMethod.GET);
	/**
	 * relationNewActive, relationNew and relationUnlockSum share the /campus/relation prefix, and
	 * only relationNew takes an id token, #other_user_id#, placed before the trailing new segment.
	 */
	public static final UrlConstant relationNewActive = new UrlConstant("/#user_id#/campus/relation/new/active",
			HttpMethod.GET);
	public static final UrlConstant relationNew = new UrlConstant("/#user_id#/campus/relation/#other_user_id#/new",
			HttpMethod.GET);
	public static final UrlConstant relationUnlockSum = new UrlConstant("/#user_id#/campus/relation/unlock/sum",
			HttpMethod.GET);
	public static final UrlConstant activityZoneNew = new UrlConstant("/#user_id#/telecom/activity/zone/new",
			HttpMethod.GET);
	public static final UrlConstant telecomActivitys = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/activitys",
			HttpMethod.GET);
	public static final UrlConstant telecomActivityData = new UrlConstant("/#user_id#/telecom/activity/data", HttpMethod.GET);
	public static final UrlConstant telecomVoteList = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/votelist",
			HttpMethod.GET);
	/**
	 * Takes a #message_type# token followed by #other_user_id#, so the message type is part of the
	 * path rather than a query value.
	 */
	public static final UrlConstant messageList = new UrlConstant("/#user_id#/myspace/message/#message_type#/#other_user_id#",
			HttpMethod.GET);
	public static final UrlConstant telecomGiftList = new UrlConstant("/#user_id#/telecom/#activity_id#/user/#other_user_id#/giftlist", HttpMethod.GET);
	
	public static final UrlConstant followAll = new UrlConstant("/#user_id#/telecom/follow/#other_user_id#/all", HttpMethod.GET);
	
	public static final UrlConstant realtimeInfoUser = new UrlConstant("/#user_id#/telecom/#activity_id#/user/#other_user_id#/realtimeinfo", HttpMethod.GET);
	public static final UrlConstant realtimeInfoCount = new UrlConstant("/#user_id#/telecom/#activity_id#/user/#other_user_id#/realtimeinfo/count", HttpMethod.GET);
	
	/**
	 * followPost and followPut on the next line share this exact path; the POST versus PUT method
	 * is the only difference, so replacing one with the other changes which server action runs.
	 */
	public static final UrlConstant followPost = new UrlConstant("/#user_id#/telecom/follow/#other_user_id#/follow", HttpMethod.POST);
	public static final UrlConstant followPut = new UrlConstant("/#user_id#/telecom/follow/#other_user_id#/follow", HttpMethod.PUT);
	
	/**
	 * titleSong and playCount both PUT against /telecom/music/#message_id#, differing only in the
	 * final segment.
	 */
	public static final UrlConstant titleSong = new UrlConstant("/#user_id#/telecom/music/#message_id#/titlesong", HttpMethod.PUT);
	public static final UrlConstant userPm = new UrlConstant("/#user_id#/telecom/#activity_id#/user/pm", HttpMethod.POST);
	public static final UrlConstant activitySearch = new UrlConstant("/#user_id#/telecom/activity/search", HttpMethod.GET);
	
	/**
	 * The telecom user endpoints follow the pattern /telecom/#activity_id#/user/..., with the
	 * activity id placed before the user segment rather than after it as in the
	 * /telecom/activity/#activity_id#/... paths.
	 */
	public static final UrlConstant userUpdate = new UrlConstant("/#user_id#/telecom/#activity_id#/user/update", HttpMethod.PUT);
	public static final UrlConstant playCount = new UrlConstant("/#user_id#/telecom/music/#message_id#/playcount", HttpMethod.PUT);
	
	public static final UrlConstant activityProvince = new UrlConstant("/#user_id#/telecom/activity/province" , HttpMethod.GET);
	/**
	 * The only path here with a #province_id# token, placed between /activity and /citys.
	 */
	public static final UrlConstant activityCitys = new UrlConstant("/#user_id#/telecom/activity/#province_id#/citys" , HttpMethod.GET);
	public static final UrlConstant telecomUsers = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/users" , HttpMethod.GET);
	public static final UrlConstant activityFollows = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/follows" , HttpMethod.GET);
	public static final UrlConstant activityWorks = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/works" , HttpMethod.GET);
	public static final UrlConstant activityWorksNew = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/works_new" , HttpMethod.GET);
	/**
	 * GET on this path; userEnrollPost further down uses the identical path with POST.
	 */
	public static final UrlConstant userEnroll = new UrlConstant("/#user_id#/telecom/#activity_id#/user/enroll" , HttpMethod.GET);
	public static final UrlConstant userType = new UrlConstant("/#user_id#/telecom/#activity_id#/user/type" , HttpMethod.GET);
	/**
	 * Fills four tokens in this order: user, #activity_id#, #message_type#, #other_user_id#. That
	 * is more than any other path in the class, so it is the template most likely to be left with
	 * an unfilled token.
	 */
	public static final UrlConstant userMessageLeave = new UrlConstant("/#user_id#/telecom/#activity_id#/user/message/#message_type#/#other_user_id#/leave" , HttpMethod.GET);
	/**
	 * Uses the bare #type# token, also used by studentLabelList and walletPaypwd; the token name
	 * alone does not say which kind of type value each expects.
	 */
	public static final UrlConstant messageType = new UrlConstant("/#user_id#/telecom/message/#type#", HttpMethod.GET);
	
	
	/**
	 * Same path as userEnroll, with POST instead of GET.
	 */
	public static final UrlConstant userEnrollPost = new UrlConstant("/#user_id#/telecom/#activity_id#/user/enroll", HttpMethod.POST);
	/**
	 * Its path is under /activity/spacemessage, outside both the /telecom and /campus trees used
	 * by the surrounding constants.
	 */
	public static final UrlConstant spaceMessageEnroll = new UrlConstant("/#user_id#/activity/spacemessage/#activity_id#/enroll", HttpMethod.POST);
	public static final UrlConstant userMessages = new UrlConstant("/#user_id#/telecom/#activity_id#/user/messages/#other_user_id#"  , HttpMethod.GET);
	// groups
	public static final UrlConstant groupTag = new UrlConstant("/#user_id#/group/tag", HttpMethod.GET);
	/**
	 * Extends groupTag's path with a literal loc segment; neither takes an id token beyond the
	 * user.
	 */
	public static final UrlConstant groupTagLoc = new UrlConstant("/#user_id#/group/tag/loc", HttpMethod.GET);

	// accost
	public static final UrlConstant accostBlocklist = new UrlConstant("/#user_id#/campus/accost/#message_type#/blocklist", HttpMethod.GET);

	// themes
	public static final UrlConstant themeTags = new UrlConstant("/#user_id#/theme/tags", HttpMethod.GET);
	/**
	 * Path ends with a trailing slash, while theme below uses the same path without it and GET
	 * instead of POST; the two strings are not equal, so they should not be merged by text
	 * comparison.
	 */
	public static final UrlConstant themeCreate = new UrlConstant("/#user_id#/theme/", HttpMethod.POST);
	public static final UrlConstant themeTopic = new UrlConstant("/#user_id#/theme/topic", HttpMethod.POST);
	/**
	 * Public GET on /theme/top. It is distinct from getThemeTopUrl, which reads its path from a
	 * resource and uses PUT.
	 */
	public static final UrlConstant themeTop = new UrlConstant("/#user_id#/theme/top", HttpMethod.GET);
	public static final UrlConstant theme = new UrlConstant("/#user_id#/theme", HttpMethod.GET);
	public static final UrlConstant themeTopicRelative = new UrlConstant("/#user_id#/theme/topic/relative", HttpMethod.GET);
	/**
	 * Deletes by #message_id#; themeComments, themeCommentCreate and the comment-level constants
	 * below all reuse this same message token as their prefix.
	 */
	public static final UrlConstant themeDelete = new UrlConstant("/#user_id#/theme/#message_id#", HttpMethod.DELETE);
	public static final UrlConstant themeComments = new UrlConstant("/#user_id#/theme/#message_id#/comment", HttpMethod.GET);
	public static final UrlConstant themeCommentCreate = new UrlConstant("/#user_id#/theme/#message_id#/comment", HttpMethod.POST);
	/**
	 * themeCommentGet, themeCommentPost and themeCommentDelete share this two-token path,
	 * #message_id# then #comment_id#, and differ only in HTTP method.
	 */
	public static final UrlConstant themeCommentGet = new UrlConstant("/#user_id#/theme/#message_id#/comment/#comment_id#", HttpMethod.GET);
	public static final UrlConstant themeCommentPost = new UrlConstant("/#user_id#/theme/#message_id#/comment/#comment_id#", HttpMethod.POST);
	public static final UrlConstant themeCommentDelete = new UrlConstant("/#user_id#/theme/#message_id#/comment/#comment_id#",
			HttpMethod.DELETE);
	/**
	 * Posts to a literal vote segment with no id token, so any vote target has to travel outside
	 * the path.
	 */
	public static final UrlConstant themeVote = new UrlConstant("/#user_id#/theme/vote", HttpMethod.POST);

	/**
	 * Spells its token #classifyId# in camel case, while studentSaySubscribe and studentSayTop use
	 * #classify_id#; code that fills tokens by name must use the spelling each template carries.
	 */
	public static final UrlConstant studentSayByClassify = new UrlConstant("/#user_id#/student/say/#classifyId#", HttpMethod.GET);
	/**
	 * schoolHome and schoolBar use #school_id#, matching schoolInfo, and differ only in the last
	 * segment.
	 */
	public final static UrlConstant schoolHome = new UrlConstant("/#user_id#/school/#school_id#/home", HttpMethod.GET);
	public final static UrlConstant schoolBar = new UrlConstant("/#user_id#/school/#school_id#/bar", HttpMethod.GET);
	public final static UrlConstant schoolAdvert = new UrlConstant("/#user_id#/school/#school_Id#/advert", HttpMethod.GET);

	/**
	 * Path is under /campus/myspace, unlike the /myspace paths used by spaceInfo and
	 * messageBreakInfo.
	 */
	public static final UrlConstant myspaceHotAll = new UrlConstant("/#user_id#/campus/myspace/hot/all", HttpMethod.GET);


	/**
	 * A POST carrying #message_id#, under /campus/myspace/share, ending in the literal others
	 * segment.
	 */
	public static final UrlConstant shareOthers = new UrlConstant("/#user_id#/campus/myspace/share/#message_id#/others", HttpMethod.POST);
	public static final UrlConstant commodityGift = new UrlConstant("/#user_id#/commodity/#activity_id#/gift", HttpMethod.GET);
	
	/**
	 * The last segment is the literal vote2; no token is involved there.
	 */
	public static final UrlConstant activityVote = new UrlConstant("/#user_id#/campus/activity/#activity_id#/vote2", HttpMethod.GET);
	/**
	 * advert and telecomAdvert differ only by the /telecom segment, and both take no id beyond the
	 * user.
	 */
	public static final UrlConstant advert = new UrlConstant("/#user_id#/advert", HttpMethod.GET);
	public static final UrlConstant telecomAdvert = new UrlConstant("/#user_id#/telecom/advert", HttpMethod.GET);
	
	
	// admin, resolved lazily from string resources
	private static UrlConstant deleteMessageUrl;
	/**
	 * Like each admin field in this block, it stays null until its getter first runs and then
	 * holds the single instance that every later call returns.
	 */
	private static UrlConstant deleteCommentUrl;
	/**
	 * Deprecated, yet getDisallowPostUrl still fills and returns it in the same way as the other
	 * cached fields.
	 */
	@Deprecated
	private static UrlConstant disallowPostUrl;
	@Deprecated
	private static UrlConstant deleteDeviceUrl;
	@Deprecated
	private static UrlConstant deleteUserAccountUrl;
	private static UrlConstant viewUserInfoUrl;
	private static UrlConstant disallowSilenceUrl;
	private static UrlConstant forbidAllUrl;
	private static UrlConstant setSpaceToHotUrl;
	private static UrlConstant recommendRemoveUrl;
	private static UrlConstant recommendAddUrl;
	private static UrlConstant recommendHomeUrl;
	private static UrlConstant changeTypeUrl;
	private static UrlConstant heavyStickUrl;
	private static UrlConstant themeTopUrl;
	private static UrlConstant themeEssenceUrl;

	/**
	 * Passes a null path and null method to UrlConstant, so an instance made this way carries no
	 * usable endpoint; only this class, its subclasses or its package can call it.
	 */
	protected ServerUrls() {
		super(null, null);
	}

	/**
	 * On first call it reads the path string from the application's resources, wraps it with
	 * DELETE and stores it; later calls skip the resource lookup and return the stored object. It
	 * relies on LoochaApplication.getInstance() giving a live application, and since the field is
	 * never cleared, the string is read only once per process even if resources change later.
	 */
	public static UrlConstant getDeleteMessageUrl() {
		if (deleteMessageUrl == null) {
			// Uses the application context rather than an activity, so the lookup does not tie the
			// cached value to any screen's lifetime.
			String url = LoochaApplication.getInstance().getApplicationContext()
					.getString(R.string.url_admin_delete_message);
			// The method is fixed here in code, not in the resource, so changing the resource
			// string can move the path but never the verb.
			deleteMessageUrl = new UrlConstant(url, HttpMethod.DELETE);
		}
		return deleteMessageUrl;
	}

	/**
	 * Same lazy pattern as getDeleteMessageUrl, with its own resource id and its own cached field,
	 * so the two never share an instance.
	 */
	public static UrlConstant getDeleteCommentUrl() {
		if (deleteCommentUrl == null) {
			String url = LoochaApplication.getInstance().getApplicationContext()
					.getString(R.string.url_admin_delete_comment);
			deleteCommentUrl = new UrlConstant(url, HttpMethod.DELETE);
		}
		return deleteCommentUrl;
	}

	/**
	 * Builds a POST from url_admin_disallow_user_to_post; the deprecated field is filled the same
	 * way as the non-deprecated ones.
	 */
	public static UrlConstant getDisallowPostUrl() {
		if (disallowPostUrl == null) {
			String url = LoochaApplication
					.getInstance()
					.getApplicationContext()
					.getString(R.string.url_admin_disallow_user_to_post);
			disallowPostUrl = new UrlConstant(url, HttpMethod.POST);
		}
		return disallowPostUrl;
	}


	/**
	 * Reads url_admin_disallow_silence_user and caches a POST. It is one of several admin getters
	 * that use POST; the others are getDisallowPostUrl, getForbidAllUrl, getSetSpaceToHotUrl and
	 * getRecommendHomeUrl.
	 */
	public static UrlConstant getDisallowSilenceUrl() {
		if (disallowSilenceUrl == null) {
			String url = LoochaApplication
					.getInstance()
					.getApplicationContext()
					.getString(R.string.url_admin_disallow_silence_user);
			disallowSilenceUrl = new UrlConstant(url, HttpMethod.POST);
		}
		return disallowSilenceUrl;
	}

	/**
	 * Lazy DELETE built from url_admin_delete_device; the blank line before the return has no
	 * effect.
	 */
	public static UrlConstant getDeleteDeviceUrl() {
		if (deleteDeviceUrl == null) {
			String url = LoochaApplication.getInstance().getApplicationContext()
					.getString(R.string.url_admin_delete_device);
			deleteDeviceUrl = new UrlConstant(url, HttpMethod.DELETE);
		}

		return deleteDeviceUrl;
	}

	/**
	 * Lazy DELETE built from url_admin_delete_user_account, cached in a deprecated field like
	 * getDeleteDeviceUrl.
	 */
	public static UrlConstant getDeleteUserAccountUrl() {
		if (deleteUserAccountUrl == null) {
			String url = LoochaApplication
					.getInstance()
					.getApplicationContext()
					.getString(R.string.url_admin_delete_user_account);
			deleteUserAccountUrl = new UrlConstant(url, HttpMethod.DELETE);

		}
		return deleteUserAccountUrl;
	}

	
	/**
	 * Caches a POST built from url_admin_forbid_all, with no separate per-target variant in this
	 * class.
	 */
	public static UrlConstant getForbidAllUrl() {
		if (forbidAllUrl == null) {
			String url = LoochaApplication.getInstance().getApplicationContext()
					.getString(R.string.url_admin_forbid_all);
			forbidAllUrl = new UrlConstant(url, HttpMethod.POST);
		}
		return forbidAllUrl;
	}

	/**
	 * Of all the admin getters here it is the only one that builds a GET; all others use POST, PUT
	 * or DELETE.
	 */
	public static UrlConstant getViewUserInfoUrl() {
		if (viewUserInfoUrl == null) {
			String url = LoochaApplication.getInstance().getApplicationContext()
					.getString(R.string.url_admin_view_user_info);
			viewUserInfoUrl = new UrlConstant(url, HttpMethod.GET);
		}
		return viewUserInfoUrl;
	}
	
	/**
	 * Its resource id url_set_space_to_hot lacks the url_admin_ prefix that every other getter's
	 * resource id carries, so searching resources by that prefix will not find it.
	 */
	public static UrlConstant getSetSpaceToHotUrl() {
		if (setSpaceToHotUrl == null) {
			String url = LoochaApplication.getInstance().getApplicationContext()
					.getString(R.string.url_set_space_to_hot);
			setSpaceToHotUrl = new UrlConstant(url, HttpMethod.POST);
		}
		return setSpaceToHotUrl;
	}

	/**
	 * Uses PUT, as getRecommendAddUrl does; the two differ only in the resource string they read,
	 * so swapping resource ids would swap their behaviour silently.
	 */
	public static UrlConstant getRecommendRemoveUrl() {
		if(recommendRemoveUrl == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_recommend_remove);
			recommendRemoveUrl = new UrlConstant(url, HttpMethod.PUT);
		}
		return recommendRemoveUrl;
	}
	
	/**
	 * Unlike the add and remove recommend getters, this one builds a POST.
	 */
	public static UrlConstant getRecommendHomeUrl(){
		if(recommendHomeUrl == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_recommend_home);
			recommendHomeUrl = new UrlConstant(url, HttpMethod.POST);
		}
		return recommendHomeUrl;
	}
	
	
	
	/**
	 * PUT from url_admin_recommend_add, cached in recommendAddUrl.
	 */
	public static UrlConstant getRecommendAddUrl(){
		if(recommendAddUrl == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_recommend_add);
			recommendAddUrl = new UrlConstant(url, HttpMethod.PUT);
		}
		return recommendAddUrl;
	}
	
	/**
	 * Builds a PUT from url_admin_change_type. Any type value the server needs must be carried by
	 * the resource path or the request, since nothing is added here.
	 */
	public static UrlConstant getChangeTypeUrl(){
		if(changeTypeUrl == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_change_type);
			changeTypeUrl = new UrlConstant(url,HttpMethod.PUT);
		}
		return changeTypeUrl;
	}
	
	/**
	 * Builds a DELETE from url_admin_heavy_stick, cached on first use.
	 */
	public static UrlConstant getHeavyStickUrl(){
		if(heavyStickUrl == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_heavy_stick);
			heavyStickUrl = new UrlConstant(url, HttpMethod.DELETE);
		}
		return heavyStickUrl;
	}
	
	/**
	 * Not the same endpoint as the public themeTop constant: this reads url_admin_theme_top from
	 * resources and uses PUT, while themeTop is a fixed /theme/top path with GET.
	 */
	public static UrlConstant getThemeTopUrl(){
		if(themeTopUrl == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_theme_top);
			themeTopUrl = new UrlConstant(url, HttpMethod.PUT);
		}
		return themeTopUrl;
	}
	
	/**
	 * PUT from url_admin_theme_essence, following the same check, build, store and return order as
	 * the other getters.
	 */
	public static UrlConstant getThemeEssenceUrl(){
		if(themeEssenceUrl == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_theme_essence);
			themeEssenceUrl = new UrlConstant(url, HttpMethod.PUT);
		}
		return themeEssenceUrl;
	}
	
	
	//video

	public static final UrlConstant videoList = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/list", HttpMethod.GET);  //查询直播列表
	/**
	 * The video constants pass ServerType.LiveServer as the first argument, which selects a
	 * different server kind from the constants built without a ServerType.
	 */
	public static final UrlConstant videoKey = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/key", HttpMethod.GET);
	public static final UrlConstant videoAnchorApply = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/apply", HttpMethod.POST); //申请视频主播
	public static final UrlConstant videoAnchorState = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/state", HttpMethod.GET);  //获取主播状态
	public static final UrlConstant videoAnchorStart = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/start", HttpMethod.POST);
	/**
	 * #room_id# is the token shared by every videoroom path, so one room id fills desc, silence,
	 * kick, admin, chat, share, praise and grab alike.
	 */
	public static final UrlConstant videoRoomDesc = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/desc", HttpMethod.GET);
	public static final UrlConstant videoRoomSilence = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/silence", HttpMethod.PUT);
	public static final UrlConstant videoRoomKick = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/kick", HttpMethod.PUT);
	/**
	 * POST straight onto /videoroom/#room_id#, with no action segment after the id.
	 */
	public static final UrlConstant videoRoom = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#", HttpMethod.POST);
	public static final UrlConstant videoRoomAdmin = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/admin", HttpMethod.PUT);
	public static final UrlConstant videoRoomChat = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/chat", HttpMethod.GET); //获取直播间聊天内容信息
	public static final UrlConstant videoGift = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/gift", HttpMethod.GET);
	public final static UrlConstant videoUserFavor = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/favor", HttpMethod.GET);
	public static final UrlConstant videoAnchorDesc = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/desc", HttpMethod.GET);
	/**
	 * Uses #other_id#, not #other_user_id#, which is the spelling most non-video paths use.
	 */
	public static final UrlConstant videoDesc = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/desc/#other_id#", HttpMethod.GET);
	/**
	 * videoAnchorDelete and videoAnchorDeleteHistory are both DELETEs keyed by #room_id#; the
	 * history one adds a his segment before the id.
	 */
	public static final UrlConstant videoAnchorDelete = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/delete/#room_id#", HttpMethod.DELETE);
	public static final UrlConstant videoAnchor = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/#room_id#", HttpMethod.POST);
	public static final UrlConstant videoHistory = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/history", HttpMethod.GET);  //直播历史
	/**
	 * Both the anchor id and a #state# value go into the path, so the state is chosen by the
	 * filled token and not by the method, which is POST either way.
	 */
	public final static UrlConstant videoUserState = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/#anchor_id#/#state#", HttpMethod.POST); //关注主播
	public static final UrlConstant videoRoomUserList = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/userlist", HttpMethod.GET);  //获取直播间观众列表
	public final static UrlConstant videoUserFans = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/fans", HttpMethod.GET);
	public final static UrlConstant videoAnchorRewardRank = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/rewardrank", HttpMethod.GET);
	public static final UrlConstant videoAnchorDeleteHistory = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/delete/his/#room_id#", HttpMethod.DELETE);  //删除历史直播
	/**
	 * Sits in the video block but omits ServerType.LiveServer, so it is built with the shorter
	 * constructor like the campus endpoints; campusAdminVideoRoom does the same.
	 */
	public static final UrlConstant campusAdminVideo = new UrlConstant("/#user_id#/campus/admin/#other_id#/video", HttpMethod.POST);
	/**
	 * GET on /videoanchor/cover; videoAnchorCoverDelete uses the same path with DELETE, while
	 * adding a cover goes to the separate /cover/add path.
	 */
	public final static UrlConstant videoAnchorCover = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/cover", HttpMethod.GET);
	public final static UrlConstant videoAnchorCoverAdd = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/cover/add", HttpMethod.POST);  //上传  主播封面
	public static final UrlConstant videoAnchorCoverDelete = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/cover", HttpMethod.DELETE);
	public final static UrlConstant videoUserBatchFavor = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/batchfavor", HttpMethod.POST);
	public final static UrlConstant campusAdminVideoRoom = new UrlConstant("/#user_id#/campus/admin/#other_id#/video/#room_id#", HttpMethod.PUT);
	public final static UrlConstant videoAdvert = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/advert", HttpMethod.GET);  //视频广告
	public final static UrlConstant videoAnchorEnd = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/end", HttpMethod.PUT);
	public final static UrlConstant videoComplain = new UrlConstant(ServerType.LiveServer, "/#user_id#/videocomplain", HttpMethod.POST);
	public final static UrlConstant videoRoomShare = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/share", HttpMethod.POST);
	public final static UrlConstant videoRecom = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/recom", HttpMethod.GET);
	/**
	 * Also built without LiveServer, although its path ends in video.
	 */
	public final static UrlConstant shareCountVideoInfo = new UrlConstant("/#user_id#/campus/sharecount/key/info/video", HttpMethod.GET);

	//video end

	public static final UrlConstant homeMenu = new UrlConstant("/#user_id#/campus/home/menu",HttpMethod.GET);
	public static final UrlConstant homeClassify = new UrlConstant("/#user_id#/campus/home/classify",HttpMethod.GET);
	
	/**
	 * A LiveServer constant placed after the "video end" marker; the server choice comes from its
	 * first argument, not from where it sits in the file.
	 */
	public static final UrlConstant videoNotice = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/notice", HttpMethod.GET);
	public final static UrlConstant videoRoomPraise = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/praise", HttpMethod.POST);
	/**
	 * Needs both #room_id# and #bonus_id#, in that order.
	 */
	public final static UrlConstant videoRoomGrab = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/grab/#bonus_id#", HttpMethod.POST);  //直播间抢红包接口

	/**
	 * A separate endpoint from APPLY_FREE_BANDWIDTH: the path differs, broadband/apply versus
	 * bandwidth, though both are POSTs under /telecom.
	 */
	public static final UrlConstant broadbandApply = new UrlConstant("/#user_id#/telecom/broadband/apply",HttpMethod.POST);
	/**
	 * Extends the campusApplication path with a #client_id# token.
	 */
	public static final UrlConstant applicationClient = new UrlConstant("/#user_id#/campus/application/#client_id#", HttpMethod.GET);
	// photo
	public static final UrlConstant photoInfo = new UrlConstant("/#user_id#/photo/info", HttpMethod.GET);
	/**
	 * photoDetail and photoInfoById both take #photo_id# after /photo/info and differ only in the
	 * last segment, detail versus info.
	 */
	public static final UrlConstant photoDetail = new UrlConstant("/#user_id#/photo/info/#photo_id#/detail", HttpMethod.GET);

	public static final UrlConstant photoInfoById = new UrlConstant("/#user_id#/photo/info/#photo_id#/info", HttpMethod.GET);

	/**
	 * Uses #other_user_id# in the slot where the other photo paths take #photo_id#.
	 */
	public static final UrlConstant photoInfoAll = new UrlConstant("/#user_id#/photo/info/#other_user_id#/all", HttpMethod.GET);
	public static final UrlConstant photoTagAll = new UrlConstant("/#user_id#/photo/tag/all", HttpMethod.GET);
	public static final UrlConstant photoTagHot = new UrlConstant("/#user_id#/photo/tag/hot", HttpMethod.GET);
	public static final UrlConstant photoSetTag = new UrlConstant("/#user_id#/photo/info/#photo_id#/setTag", HttpMethod.POST);
	/**
	 * A DELETE against the tags segment of one photo; tags are set through the separate setTag
	 * POST path.
	 */
	public static final UrlConstant photoTags = new UrlConstant("/#user_id#/photo/info/#photo_id#/tags", HttpMethod.DELETE);
	public static final UrlConstant wordFriend = new UrlConstant("/#user_id#/campus/word/friend", HttpMethod.GET);

	/**
	 * order, orderPost and orderDelete work on /order, and the POST and DELETE forms share
	 * /order/#other_user_id#; orderSwitch adds a switch segment.
	 */
	public static final UrlConstant order = new UrlConstant("/#user_id#/order", HttpMethod.GET);
	public static final UrlConstant orderPost = new UrlConstant("/#user_id#/order/#other_user_id#", HttpMethod.POST);
	public static final UrlConstant orderDelete = new UrlConstant("/#user_id#/order/#other_user_id#", HttpMethod.DELETE);
	public static final UrlConstant orderSwitch = new UrlConstant("/#user_id#/order/#other_user_id#/switch", HttpMethod.POST);

	public static final UrlConstant newActivityHome = new UrlConstant("/#user_id#/campus/newactivity/home", HttpMethod.GET);
	public static final UrlConstant newActivityList = new UrlConstant("/#user_id#/campus/newactivity/list", HttpMethod.GET);
	public static final UrlConstant newActivityLevel = new UrlConstant("/#user_id#/campus/newactivity/level", HttpMethod.GET);
	public static final UrlConstant newActivitySearch = new UrlConstant("/#user_id#/campus/newactivity/search", HttpMethod.GET);
	public static final UrlConstant studentSignature = new UrlConstant("/#user_id#/campus/student/signature", HttpMethod.POST);
	public static final UrlConstant setting = new UrlConstant("/#user_id#/setting", HttpMethod.GET);
	/**
	 * Unlike the other public constants it is not final, so an assignment elsewhere can replace
	 * the instance that every later reader sees.
	 */
	public static UrlConstant tracMessage = new UrlConstant("/#user_id#/trac/message", HttpMethod.GET);

	/**
	 * Same path as setting, with POST instead of GET.
	 */
	public static final UrlConstant settingPost = new UrlConstant("/#user_id#/setting", HttpMethod.POST);
	public static final UrlConstant enterpriseGroupRecommend = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/recommend", HttpMethod.GET);
	public static final UrlConstant tempGroupCreate = new UrlConstant("/#user_id#/group/temp/create",HttpMethod.POST);
	/**
	 * Uses the /tempspace segment with #group_id#, unlike the /temp/#group_id#/... paths that
	 * follow.
	 */
	public static final UrlConstant tempSpaceGroup = new UrlConstant("/#user_id#/group/tempspace/#group_id#",HttpMethod.POST);
	public static final UrlConstant tempGroupQuit = new UrlConstant("/#user_id#/group/temp/#group_id#/quit",HttpMethod.DELETE);
	public static final UrlConstant tempGroupInvite = new UrlConstant("/#user_id#/group/temp/#group_id#/invite",HttpMethod.POST);
	public static final UrlConstant tempGroupName = new UrlConstant("/#user_id#/group/temp/#group_id#/name",HttpMethod.PUT);
	/**
	 * tempGroupName, tempGroupInfo, tempGroupKick and tempGroupQrcode are all PUTs on
	 * /group/temp/#group_id#, differing only in the last segment.
	 */
	public static final UrlConstant tempGroupInfo = new UrlConstant("/#user_id#/group/temp/#group_id#/info",HttpMethod.PUT);
	public static final UrlConstant tempGroupKick = new UrlConstant("/#user_id#/group/temp/#group_id#/kick",HttpMethod.PUT);
	public static final UrlConstant tempGroupQrcode = new UrlConstant("/#user_id#/group/temp/#group_id#/qrcode",HttpMethod.PUT);

	public static final UrlConstant tempSpaceSelf = new UrlConstant("/#user_id#/group/tempspace/self",HttpMethod.GET);
	public static final UrlConstant tempSpace = new UrlConstant("/#user_id#/group/tempspace",HttpMethod.GET);
	public static final UrlConstant tempSpaceMember = new UrlConstant("/#user_id#/group/tempspace/member",HttpMethod.POST);
	/**
	 * Keyed by a #qrcode# token instead of #group_id#, as is tempGroupQrInfo on the next line.
	 */
	public static final UrlConstant tempGroupEnter = new UrlConstant("/#user_id#/group/temp/#qrcode#/enter",HttpMethod.POST);
	public static final UrlConstant tempGroupQrInfo = new UrlConstant("/#user_id#/group/temp/#qrcode#/info",HttpMethod.GET);
	//telecom judge
	public static final UrlConstant judgeEnrollNew = new UrlConstant("/#user_id#/telecom/judge/enroll/new",HttpMethod.POST); //评委申请入口
	public static final UrlConstant judgeEnroll = new UrlConstant("/#user_id#/telecom/judge/enroll/#activity_id#",HttpMethod.POST);
	public static final UrlConstant judgeComment = new UrlConstant("/#user_id#/telecom/judge/#activity_id#/#other_user_id#/comment",HttpMethod.POST);
	/**
	 * judgeInfo, judgeUserList, judgeSend and judgeZoneList take #judge_id#; the other judge paths
	 * key on #activity_id# or #other_user_id#.
	 */
	public static final UrlConstant judgeInfo = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/info",HttpMethod.GET);
	public static final UrlConstant judgeJudges = new UrlConstant("/#user_id#/telecom/judge/#activity_id#/judges",HttpMethod.GET);
	public static final UrlConstant judgeCommentList = new UrlConstant("/#user_id#/telecom/judge/#other_user_id#/commentlist",HttpMethod.GET);
	public static final UrlConstant judgeUserList = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/userlist",HttpMethod.GET);
	public static final UrlConstant judgeSend = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/send",HttpMethod.POST);
	public static final UrlConstant judgeState = new UrlConstant("/#user_id#/telecom/judge/#activity_id#/state",HttpMethod.GET);
	
	/**
	 * Placed among the judge endpoints but its path is under /trac, next to tracMessage's tree.
	 */
	public static final UrlConstant tracLocation = new UrlConstant("/#user_id#/trac/#other_user_id#/location",HttpMethod.GET);
	public static final UrlConstant judgeZoneList = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/zonelist",HttpMethod.GET);
	//studentName
	public static final UrlConstant studentName = new UrlConstant("/#user_id#/campus/student/name",HttpMethod.POST);

	
	//auto reg
	public static final UrlConstant autoReg = new UrlConstant("/autoreg",HttpMethod.POST,false);
	//gossip
	public static final UrlConstant gossipMember = new UrlConstant("/#user_id#/gossip/member",HttpMethod.GET);
	/**
	 * The gossip chat paths spell tokens in camel case, #otherId#, #chatId# and #conversationId#,
	 * while gossipBlock uses #other_id#; each must be filled under its exact spelling.
	 */
	public static final UrlConstant gossipTrick = new UrlConstant("/#user_id#/gossip/chat/#otherId#/trick",HttpMethod.POST);
	public static final UrlConstant gossipTrickUpdate = new UrlConstant("/#user_id#/gossip/chat/#otherId#/trick/#chatId#",HttpMethod.PUT);
	public static final UrlConstant gossipBlock = new UrlConstant("/#user_id#/gossip/block/#other_id#",HttpMethod.POST);
	public static final UrlConstant gossipMatch = new UrlConstant("/#user_id#/gossip/match",HttpMethod.GET);
	/**
	 * gossipMatch, gossipMatchDelete and gossipMatchPost share /gossip/match and differ only in
	 * method.
	 */
	public static final UrlConstant gossipMatchDelete = new UrlConstant("/#user_id#/gossip/match",HttpMethod.DELETE);
	public static final UrlConstant gossipMatchPost = new UrlConstant("/#user_id#/gossip/match",HttpMethod.POST);
	public static final UrlConstant gossipMemberAvatar = new UrlConstant("/#user_id#/gossip/member/#avatar_id#",HttpMethod.PUT);
	public static final UrlConstant gossipAvatar = new UrlConstant("/#user_id#/gossip/chat/#conversationId#/avatar",HttpMethod.POST);
	/**
	 * Same path as gossipAvatar, with PUT instead of POST.
	 */
	public static final UrlConstant gossipAvatarPut = new UrlConstant("/#user_id#/gossip/chat/#conversationId#/avatar",HttpMethod.PUT);
	public static final UrlConstant gossipSnapshot = new UrlConstant("/#user_id#/gossip/snapshot/#chatId#",HttpMethod.GET);
	/**
	 * Same path as gossipSnapshot, with DELETE instead of GET.
	 */
	public static final UrlConstant gossipSnapshotDelete = new UrlConstant("/#user_id#/gossip/snapshot/#chatId#",HttpMethod.DELETE);
	
	/**
	 * Carries #message_type# and #chatId#, with a literal delete segment between them;
	 * accostMessage uses the same two tokens without it.
	 */
	public static final UrlConstant accostDelete = new UrlConstant("/#user_id#/campus/accost/#message_type#/delete/#chatId#",HttpMethod.DELETE);
	public static final UrlConstant accostMessage = new UrlConstant("/#user_id#/campus/accost/#message_type#/#chatId#",HttpMethod.GET);
	public static final UrlConstant love = new UrlConstant("/#user_id#/campus/love",HttpMethod.GET);
	
	public static final UrlConstant loveNew = new UrlConstant("/#user_id#/campus/love/new",HttpMethod.GET);
	/**
	 * Same path as love, with POST instead of GET.
	 */
	public static final UrlConstant lovePost = new UrlConstant("/#user_id#/campus/love",HttpMethod.POST);
	public static final UrlConstant loveUpload = new UrlConstant("/#user_id#/campus/love/upload",HttpMethod.POST);
	public static final UrlConstant loveUser = new UrlConstant("/#user_id#/campus/love/user",HttpMethod.GET);
	public static final UrlConstant loveNotice = new UrlConstant("/#user_id#/campus/love/notice",HttpMethod.GET);
	public static final UrlConstant loveRecommend = new UrlConstant("/#user_id#/campus/love/recommend",HttpMethod.GET);
	public static final UrlConstant recommendLover = new UrlConstant("/#user_id#/campus/recommend/lover",HttpMethod.GET);
	// label
	public static final UrlConstant studentLabelList = new UrlConstant("/#user_id#/campus/student/label/list/#type#", HttpMethod.GET);
	public static final UrlConstant studentLabel = new UrlConstant("/#user_id#/campus/student/label",HttpMethod.POST);
	public static final UrlConstant studentLabels = new UrlConstant("/#user_id#/campus/student/#other_user_id#/labels",HttpMethod.GET);
	public final static UrlConstant campusCover = new UrlConstant("/#user_id#/campus/cover", HttpMethod.GET);
	public final static UrlConstant campusCoverUser = new UrlConstant("/#user_id#/campus/cover/user", HttpMethod.GET);

	//红包
	public static final UrlConstant bonusSend = new UrlConstant("/#user_id#/bonus/send",HttpMethod.POST); //发送红包
	/**
	 * The bonus endpoints here take no id in the path except bonusInfo and bonusMsg, which use
	 * #bonus_id# and #bonus_item_id#.
	 */
	public static final UrlConstant bonusNotify = new UrlConstant("/#user_id#/bonus/notify",HttpMethod.POST);  //发送红包的通知
	public static final UrlConstant bonusGrab = new UrlConstant("/#user_id#/bonus/grab",HttpMethod.POST);  //抢红包
	public static final UrlConstant bonusOpen = new UrlConstant("/#user_id#/bonus/open",HttpMethod.POST);  //拆红包
	public static final UrlConstant bonusInfo = new UrlConstant("/#user_id#/bonus/#bonus_id#/info",HttpMethod.GET); //获取红包信息
	public static final UrlConstant bonusMsg = new UrlConstant("/#user_id#/bonus/#bonus_item_id#/msg",HttpMethod.POST);  //红包内部消息
	public static final UrlConstant walletPay = new UrlConstant("/#user_id#/wallet/pay",HttpMethod.POST);  //钱包支付
	public static final UrlConstant walletClientNotify = new UrlConstant("/#user_id#/wallet/client/notify",HttpMethod.POST);  //支付状态的上传
	public static final UrlConstant walletOrder = new UrlConstant("/#user_id#/wallet/order",HttpMethod.GET);
	public static final UrlConstant walletBonus = new UrlConstant("/#user_id#/wallet/bonus",HttpMethod.POST);
	/**
	 * Uses ServerType.StoreServer, the #userId# token spelling and a trailing true, all three of
	 * which it shares with mallPayWallet, mallClientNotify and mallPrepay.
	 */
	public static final UrlConstant mallPay = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/pay", HttpMethod.POST, true);
	public static final UrlConstant mallPayWallet = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/pay/wallet", HttpMethod.POST, true);
	public static final UrlConstant mallClientNotify = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/client/notify", HttpMethod.POST, true);
	/**
	 * The pre-order id goes into the path as #preOrderId#.
	 */
	public static final UrlConstant mallPrepay = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/prepay/#preOrderId#", HttpMethod.POST, true);

	public static final UrlConstant bonusHistory = new UrlConstant("/#user_id#/bonus/history",HttpMethod.GET);
	public static final UrlConstant walletInfo = new UrlConstant("/#user_id#/wallet/info",HttpMethod.GET); //获取钱包信息
	public static final UrlConstant walletBilling = new UrlConstant("/#user_id#/wallet/billing",HttpMethod.GET);  //获取账单历史
	/**
	 * Same path as walletBilling, with DELETE instead of GET.
	 */
	public static final UrlConstant walletBillingDelete = new UrlConstant("/#user_id#/wallet/billing",HttpMethod.DELETE);
	public static final UrlConstant bonusWithdraw = new UrlConstant("/#user_id#/bonus/withdraw",HttpMethod.POST);   //余额提现
	public static final UrlConstant secretary = new UrlConstant("/#user_id#/campus/secretary",HttpMethod.GET);
	public static final UrlConstant walletCode = new UrlConstant("/#user_id#/wallet/code",HttpMethod.GET);
	public static final UrlConstant walletCodeValidate = new UrlConstant("/#user_id#/wallet/codevalidate",HttpMethod.POST);
	public static final UrlConstant walletPaypwd = new UrlConstant("/#user_id#/wallet/paypwd/#type#",HttpMethod.POST);
	public static final UrlConstant walletChange = new UrlConstant("/#user_id#/wallet/change",HttpMethod.POST);
	public static final UrlConstant walletChangeCode = new UrlConstant("/#user_id#/wallet/change/code",HttpMethod.POST);
	/**
	 * Passes false as the trailing argument, as does autoReg; the other constants built here with
	 * a trailing argument pass true.
	 */
	public static final UrlConstant advertStats = new UrlConstant("/#user_id#/advert/stats",HttpMethod.POST,false);
	public static final UrlConstant shareCountInfo = new UrlConstant("/#user_id#/campus/sharecount/info",HttpMethod.GET);
	public static final UrlConstant shareCountShare = new UrlConstant("/#user_id#/campus/sharecount/share",HttpMethod.POST);
	public static final UrlConstant bonusGiveup = new UrlConstant("/#user_id#/bonus/giveup",HttpMethod.PUT);   //放弃红包
	//----------------------------礼物商城-------------------------------------------
	public static final UrlConstant mallOrder = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/order/#p_id#", HttpMethod.POST);
	/**
	 * mallOrder, mallGift and mallPreOrder use StoreServer with the #user_id# spelling and no
	 * trailing boolean.
	 */
	public static final UrlConstant mallGift = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/gift", HttpMethod.GET);
	public static final UrlConstant mallPreOrder = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/order/preOrder", HttpMethod.PUT);

	/**
	 * From here the order endpoints switch to the #userId# spelling and #orderId#, so a filler
	 * keyed on #user_id# would leave these paths unchanged.
	 */
	public static final UrlConstant mallOrderList = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/order/orderList", HttpMethod.GET);
	public static final UrlConstant mallOrderDelete = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/order/#orderId#", HttpMethod.DELETE);
	/**
	 * Same path as mallOrderDelete, with GET instead of DELETE.
	 */
	public static final UrlConstant mallOrderGet = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/order/#orderId#", HttpMethod.GET);
	public static final UrlConstant mallOrderConfirm = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/order/confirm/#orderId#", HttpMethod.POST);
	public static final UrlConstant mallRefund = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/order/apply/refund", HttpMethod.POST);

	public static final UrlConstant mallGiftLike = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/gift/like", HttpMethod.GET);
	public static final UrlConstant mallGiftLikeDelete = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/gift/like/#likegift_id#", HttpMethod.DELETE);
	public static final UrlConstant mallGiftSend = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/gift/send", HttpMethod.GET);
	public static final UrlConstant mallGiftSendDelete = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/gift/send/#gift_id#", HttpMethod.DELETE);
	/**
	 * Uses #user_id# and #pre_order_id#, while mallPreOrderById below reaches the same
	 * /mall/order/preOrder prefix with #userId# and #id#.
	 */
	public static final UrlConstant mallPreOrderGet = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/order/preOrder/#pre_order_id#", HttpMethod.GET);

	public static final UrlConstant mallPreOrderById = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/order/preOrder/#id#", HttpMethod.GET);
	public static final UrlConstant mallOrderRefuse = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/order/refuse/#preOrderId#", HttpMethod.PUT);
	public static final UrlConstant mallGiftReceive = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/gift/receive/#preOrderId#", HttpMethod.PUT);
	public static final UrlConstant mallOrderFlow = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/order/flow/#orderId#", HttpMethod.GET);
	/**
	 * Takes #product_id#, while mallGiftLikeDelete removes by #likegift_id#.
	 */
	public static final UrlConstant mallGiftLikePost = new UrlConstant(ServerType.StoreServer, "/#user_id#/mall/gift/like/#product_id#", HttpMethod.POST);
	public static final UrlConstant mallOrderFindPay = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/order/find/other/pay",HttpMethod.POST);

	//--------------课程----------------------
	public static final UrlConstant studentSayClassify = new UrlConstant("/#user_id#/student/say/classify",HttpMethod.GET);
	/**
	 * The classify endpoints include classify/#parent_id# and the literal classify/all as separate
	 * constants, with studentSayClassify as the plain /classify path.
	 */
	public static final UrlConstant studentSayClassifyParent = new UrlConstant("/#user_id#/student/say/classify/#parent_id#",HttpMethod.GET);   //获取课程子目录清单
	public static final UrlConstant studentSayClassifyAll = new UrlConstant("/#user_id#/student/say/classify/all",HttpMethod.GET);   //获取全部课程目录
	public static final UrlConstant studentSaySubscribe = new UrlConstant("/#user_id#/student/say/subscribe/#classify_id#",HttpMethod.POST);  //订阅课程接口
	public static final UrlConstant studentSayPhoto = new UrlConstant("/#user_id#/student/say/photo/#message_id#",HttpMethod.GET);   //根据消息ID获取图片接口
	public static final UrlConstant studentSayHome = new UrlConstant("/#user_id#/student/say/home",HttpMethod.GET);
	public static final UrlConstant studentSayWifiHome = new UrlConstant("/#user_id#/student/say/wifiHome",HttpMethod.GET);
	public static final UrlConstant studentSaySync = new UrlConstant("/#user_id#/student/say/sync",HttpMethod.GET);
	/**
	 * The bare /student/say path; the constants above extend it with home, wifiHome, sync and
	 * classify segments.
	 */
	public static final UrlConstant studentSay = new UrlConstant("/#user_id#/student/say",HttpMethod.GET);
	
	public static final UrlConstant schoolSearchNew = new UrlConstant("/#user_id#/campus/school/search/new",HttpMethod.GET);  //搜索学校
	public static final UrlConstant schoolNearbyNew = new UrlConstant("/#user_id#/campus/school/nearby/new",HttpMethod.GET);  //附近的学校
	public static final UrlConstant serverCenter = new UrlConstant("/#user_id#/servercenter",HttpMethod.GET);
	/**
	 * Spells its token #schoolId#, unlike the #school_id# used by schoolInfo, schoolHome and
	 * schoolBar.
	 */
	public static final UrlConstant schoolAnswer = new UrlConstant("/#user_id#/school/#schoolId#/answer",HttpMethod.GET);
	public static final UrlConstant walletLitpay = new UrlConstant("/#user_id#/wallet/litpay",HttpMethod.POST);
	
	// space top / hot
	public static final UrlConstant studentSayTop = new UrlConstant("/#user_id#/student/say/top/#classify_id#/#message_id#",HttpMethod.PUT);
	/**
	 * Same two-token layout as studentSayTop, #classify_id# then #message_id#, with hot in place
	 * of top; both use PUT.
	 */
	public static final UrlConstant studentSayHot = new UrlConstant("/#user_id#/student/say/hot/#classify_id#/#message_id#",HttpMethod.PUT);
	
	// myspace reward
	public static final UrlConstant myspaceRewardGet = new UrlConstant("/#user_id#/myspace/reward/#message_id#",HttpMethod.GET);
	/**
	 * Same path as myspaceRewardGet, with POST instead of GET.
	 */
	public static final UrlConstant myspaceRewardPost = new UrlConstant("/#user_id#/myspace/reward/#message_id#",HttpMethod.POST);
	
	public static final UrlConstant walletMessage = new UrlConstant("/#user_id#/wallet/message",HttpMethod.POST);

	public static final UrlConstant campusVrVideo = new UrlConstant("/#user_id#/campus/vrvideo", HttpMethod.GET);

	/**
	 * A POST with no id token beyond the user, and it is the last constant in the class.
	 */
	public static final UrlConstant supportFilter = new UrlConstant("/#user_id#/support/filter", HttpMethod.POST);
}
