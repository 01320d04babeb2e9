/*
 * Declares the app's REST endpoints as static UrlConstant entries, each pairing a path template
 * with an HTTP method, and for some a ServerType naming the server family the request goes to.
 * Paths carry placeholders between # marks, such as #user_id# or #room_id#, for ids that vary from
 * request to request. The same path often appears more than once with different methods, one entry
 * per verb. Most entries are built when the class loads. The admin entries instead come from
 * getter methods that read their path text from Android string resources on first call and keep
 * the result in a private static field for later calls.
 */
package com.teltano.loochadroid.http;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.method.HttpMethod;

/**
 * Extending UrlConstant lets its inherited static members, such as students below, be named here
 * without qualification and reached through ApiUrlConstants as well.
 */
public class ApiUrlConstants extends UrlConstant {

	/** The signed-in user's student record: the students request of UrlConstant under the name ActSyleNixInfos reads. */
	public static final UrlConstant API_STUDENT = students;
	/**
	 * Entries without a ServerType use the two-argument constructor, so UrlConstant decides which
	 * server they go to. Most paths in this class begin with the caller's #user_id# placeholder.
	 */
	public static final UrlConstant campusApplication = new UrlConstant("/#user_id#/campus/application", HttpMethod.GET);
	/**
	 * Takes two ids: the caller's #user_id# and the #school_id# of the school asked about. Both
	 * are part of the path, so both have to be known before the request can name one school.
	 */
	public static final UrlConstant schoolInfo = new UrlConstant("/#user_id#/campus/school/#school_id#/info", HttpMethod.GET);
	public static final UrlConstant authFriends = new UrlConstant("/#user_id#/campus/auth/friends", HttpMethod.GET);
	/**
	 * activityLink and activityShareCount take the same two ids in the same order, #activity_id#
	 * then #other_user_id#. Only the segment after campus differs: link/activity here, sharecount
	 * on the next line.
	 */
	public static final UrlConstant activityLink = new UrlConstant("/#user_id#/campus/link/activity/#activity_id#/#other_user_id#", HttpMethod.GET);
	public static final UrlConstant activityShareCount = new UrlConstant("/#user_id#/campus/sharecount/#activity_id#/#other_user_id#", HttpMethod.GET);
	/**
	 * groupActivityUsers and groupActivityMembers two lines down have identical path text and
	 * method, so either one yields the same request. They are still separate objects, so changing
	 * one leaves the other as it was.
	 */
	public static final UrlConstant groupActivityUsers = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#/users", HttpMethod.GET);
	public static final UrlConstant myspaceWord = new UrlConstant("/#user_id#/myspace/word", HttpMethod.GET);
	public static final UrlConstant groupActivityMembers = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#/users", HttpMethod.GET);
	public static final UrlConstant groupActivityInformation = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#/information", HttpMethod.GET);
	public static final UrlConstant myspaceSpaceInfo = new UrlConstant("/#user_id#/myspace/#other_user_id#/spaceinfo", HttpMethod.GET);
	/**
	 * deleteActivityPlayer and activityResultPlayers share this path and differ only in method:
	 * DELETE here, GET on the entry below. Both therefore take the same #activity_id# and
	 * #activity_record_id#.
	 */
	public static final UrlConstant deleteActivityPlayer = new UrlConstant("/#user_id#/campus/activity/#activity_id#/#activity_record_id#/player", HttpMethod.DELETE);
	/** GET the members of an activity's result, #activity_record_id# the result's post. */
	public static final UrlConstant activityResultPlayers = new UrlConstant("/#user_id#/campus/activity/#activity_id#/#activity_record_id#/player", HttpMethod.GET);
	public static final UrlConstant myspaceBreakInfo = new UrlConstant("/#user_id#/myspace/#message_id#/breakinfo", HttpMethod.GET);
	public static final UrlConstant schoolTime = new UrlConstant("/#user_id#/campus/school/time", HttpMethod.GET);
	public static final UrlConstant campusNavigation = new UrlConstant("/#user_id#/campus/navigation", HttpMethod.GET);
	/**
	 * Not every myspace entry sits under the same prefix. This one and myspaceShareToOthers live
	 * under campus/myspace, while myspaceWord, myspaceSpaceInfo and myspaceBreakInfo start
	 * directly at /myspace.
	 */
	public static final UrlConstant myspaceHomeInfo = new UrlConstant("/#user_id#/campus/myspace/home/info", HttpMethod.GET);
	public static final UrlConstant homeGuide = new UrlConstant("/#user_id#/campus/home/guide", HttpMethod.GET);
	public static final UrlConstant rsaUser = new UrlConstant("/#user_id#/campus/rsauser", HttpMethod.GET);
	/**
	 * The only POST in this opening block of campus and myspace entries. #message_id# names the
	 * item being shared.
	 */
	public static final UrlConstant myspaceShareToOthers = new UrlConstant("/#user_id#/campus/myspace/share/#message_id#/others", HttpMethod.POST);
	public static final UrlConstant commodityGift = new UrlConstant("/#user_id#/commodity/#activity_id#/gift", HttpMethod.GET);
	public static final UrlConstant activityVote2 = new UrlConstant("/#user_id#/campus/activity/#activity_id#/vote2", HttpMethod.GET);

	/**
	 * advert and telecomAdvert differ only in the telecom segment. reportAdvert near the end of
	 * the class is a separate entry with its own ServerType and no user segment.
	 */
	public static final UrlConstant advert = new UrlConstant("/#user_id#/advert", HttpMethod.GET);
	/** The token that a recommended game, launched from the app, signs its user in with. */
	public static final UrlConstant appToken = new UrlConstant("/#user_id#/app/#client_id#/token", HttpMethod.GET);
	public static final UrlConstant telecomAdvert = new UrlConstant("/#user_id#/telecom/advert", HttpMethod.GET);
	public static final UrlConstant relationNewActive = new UrlConstant("/#user_id#/campus/relation/new/active", HttpMethod.GET);
	/**
	 * #other_user_id# selects the other person here, while relationNewActive on the line above
	 * takes no id beyond the caller's.
	 */
	public static final UrlConstant relationNewForUser = new UrlConstant("/#user_id#/campus/relation/#other_user_id#/new", HttpMethod.GET);
	public static final UrlConstant relationUnlockSum = new UrlConstant("/#user_id#/campus/relation/unlock/sum", HttpMethod.GET);

	// telecom
	public static final UrlConstant telecomZoneNew = new UrlConstant("/#user_id#/telecom/activity/zone/new", HttpMethod.GET);
	/**
	 * Telecom paths put #activity_id# in one of two places: after telecom/activity as here, or
	 * directly after telecom/ as in telecomUserGiftList. The two orders are different paths and
	 * are not interchangeable.
	 */
	public static final UrlConstant telecomActivityList = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/activitys", HttpMethod.GET);
	public static final UrlConstant telecomActivityData = new UrlConstant("/#user_id#/telecom/activity/data", HttpMethod.GET);
	public static final UrlConstant telecomActivityVoteList = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/votelist", HttpMethod.GET);
	/**
	 * Sits among the telecom entries, but its path starts at /myspace. #message_type# comes before
	 * #other_user_id# in the path.
	 */
	public static final UrlConstant myspaceMessageList = new UrlConstant("/#user_id#/myspace/message/#message_type#/#other_user_id#", HttpMethod.GET);
	public static final UrlConstant telecomUserGiftList = new UrlConstant("/#user_id#/telecom/#activity_id#/user/#other_user_id#/giftlist", HttpMethod.GET);
	public static final UrlConstant telecomFollowAll = new UrlConstant("/#user_id#/telecom/follow/#other_user_id#/all", HttpMethod.GET);
	public static final UrlConstant telecomUserRealtimeInfo = new UrlConstant("/#user_id#/telecom/#activity_id#/user/#other_user_id#/realtimeinfo", HttpMethod.GET);
	/**
	 * Same path as telecomUserRealtimeInfo on the line above, with a trailing count segment added.
	 */
	public static final UrlConstant telecomUserRealtimeInfoCount = new UrlConstant("/#user_id#/telecom/#activity_id#/user/#other_user_id#/realtimeinfo/count", HttpMethod.GET);
	/**
	 * telecomFollowUser and telecomFollowUserUpdate share this path and differ only in method:
	 * POST here, PUT on the next line.
	 */
	public static final UrlConstant telecomFollowUser = new UrlConstant("/#user_id#/telecom/follow/#other_user_id#/follow", HttpMethod.POST);
	public static final UrlConstant telecomFollowUserUpdate = new UrlConstant("/#user_id#/telecom/follow/#other_user_id#/follow", HttpMethod.PUT);
	/**
	 * telecomMusicTitleSong and telecomMusicPlayCount, four lines down, both PUT to a music item
	 * named by #message_id#. They differ only in the last segment, titlesong or playcount.
	 */
	public static final UrlConstant telecomMusicTitleSong = new UrlConstant("/#user_id#/telecom/music/#message_id#/titlesong", HttpMethod.PUT);
	public static final UrlConstant telecomUserPm = new UrlConstant("/#user_id#/telecom/#activity_id#/user/pm", HttpMethod.POST);
	public static final UrlConstant telecomActivitySearch = new UrlConstant("/#user_id#/telecom/activity/search", HttpMethod.GET);
	public static final UrlConstant telecomUserUpdate = new UrlConstant("/#user_id#/telecom/#activity_id#/user/update", HttpMethod.PUT);
	public static final UrlConstant telecomMusicPlayCount = new UrlConstant("/#user_id#/telecom/music/#message_id#/playcount", HttpMethod.PUT);
	public static final UrlConstant telecomProvinces = new UrlConstant("/#user_id#/telecom/activity/province", HttpMethod.GET);
	/**
	 * Takes #province_id#, while telecomProvinces on the line above needs no id beyond the user's.
	 */
	public static final UrlConstant telecomProvinceCities = new UrlConstant("/#user_id#/telecom/activity/#province_id#/citys", HttpMethod.GET);
	public static final UrlConstant telecomActivityUsers = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/users", HttpMethod.GET);
	public static final UrlConstant telecomActivityFollows = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/follows", HttpMethod.GET);
	/**
	 * telecomActivityWorks and telecomActivityWorksNew differ only in the final segment, works
	 * versus works_new.
	 */
	public static final UrlConstant telecomActivityWorks = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/works", HttpMethod.GET);
	public static final UrlConstant telecomActivityWorksNew = new UrlConstant("/#user_id#/telecom/activity/#activity_id#/works_new", HttpMethod.GET);
	/**
	 * telecomUserEnrollStatus here (GET) and telecomUserEnroll further down (POST) share one path
	 * and are told apart only by method.
	 */
	public static final UrlConstant telecomUserEnrollStatus = new UrlConstant("/#user_id#/telecom/#activity_id#/user/enroll", HttpMethod.GET);
	public static final UrlConstant telecomUserType = new UrlConstant("/#user_id#/telecom/#activity_id#/user/type", HttpMethod.GET);
	/**
	 * Takes four ids, in this order: user, activity, message type and other user.
	 */
	public static final UrlConstant telecomUserMessageLeave = new UrlConstant("/#user_id#/telecom/#activity_id#/user/message/#message_type#/#other_user_id#/leave",HttpMethod.GET);
	/**
	 * The placeholder here is #type#, not the #message_type# that other message paths in this
	 * class use.
	 */
	public static final UrlConstant telecomMessageByType = new UrlConstant("/#user_id#/telecom/message/#type#",HttpMethod.GET);
	public static final UrlConstant telecomUserEnroll = new UrlConstant("/#user_id#/telecom/#activity_id#/user/enroll", HttpMethod.POST);
	/**
	 * Starts at /activity rather than /telecom, although it sits in the telecom block.
	 */
	public static final UrlConstant activitySpaceMessageEnroll = new UrlConstant("/#user_id#/activity/spacemessage/#activity_id#/enroll", HttpMethod.POST);
	public static final UrlConstant telecomUserMessages = new UrlConstant("/#user_id#/telecom/#activity_id#/user/messages/#other_user_id#", HttpMethod.GET);

    /**
     * 获取相关的群组tag
     */
    public static final UrlConstant groupTags = new UrlConstant("/#user_id#/group/tag", HttpMethod.GET);
    /**
     * 获取用户位置周围的tag
     */
    public static final UrlConstant groupTagsByLocation = new UrlConstant("/#user_id#/group/tag/loc", HttpMethod.GET);
    /**
     * 搭讪黑名单
     */
    public static final UrlConstant accostBlockList = new UrlConstant("/#user_id#/campus/accost/#message_type#/blocklist", HttpMethod.GET);


    /**
     * themeCreate's path ends with a slash and themeList's does not, so the two differ in text as
     * well as in method.
     */
    public static final UrlConstant themeCreate = new UrlConstant("/#user_id#/theme/", HttpMethod.POST);
    public static final UrlConstant themeTopicCreate = new UrlConstant("/#user_id#/theme/topic", HttpMethod.POST);
    public static final UrlConstant themeList = new UrlConstant("/#user_id#/theme", HttpMethod.GET);
	public static final UrlConstant themeTopicRelative = new UrlConstant("/#user_id#/theme/topic/relative", HttpMethod.GET);
	/**
	 * #message_id# identifies the theme here and in each comment path below.
	 */
	public static final UrlConstant themeDelete = new UrlConstant("/#user_id#/theme/#message_id#", HttpMethod.DELETE);
    /**
     * themeComments and themeCommentCreate share one path (GET, POST). themeCommentDetail,
     * themeCommentReply and themeCommentDelete share another that adds #comment_id# (GET, POST,
     * DELETE).
     */
    public static final UrlConstant themeComments = new UrlConstant("/#user_id#/theme/#message_id#/comment", HttpMethod.GET);
    public static final UrlConstant themeCommentCreate = new UrlConstant("/#user_id#/theme/#message_id#/comment", HttpMethod.POST);
    public static final UrlConstant themeCommentDetail = new UrlConstant("/#user_id#/theme/#message_id#/comment/#comment_id#", HttpMethod.GET);
    public static final UrlConstant themeCommentReply = new UrlConstant("/#user_id#/theme/#message_id#/comment/#comment_id#", HttpMethod.POST);
    public static final UrlConstant themeCommentDelete = new UrlConstant("/#user_id#/theme/#message_id#/comment/#comment_id#", HttpMethod.DELETE);
    public static final UrlConstant themeVote = new UrlConstant("/#user_id#/theme/vote", HttpMethod.POST);

    /**
     * The placeholder here is spelled #classifyId#, while studentSaySubscribe, studentSayTop and
     * studentSayHot use #classify_id#. A value supplied under one spelling does not match the
     * other string.
     */
    public static final UrlConstant studentSayByClassify = new UrlConstant("/#user_id#/student/say/#classifyId#", HttpMethod.GET);

    /**
     * schoolHome and schoolBar start at /school, not /campus/school like schoolInfo above.
     */
    public static final UrlConstant schoolHome = new UrlConstant("/#user_id#/school/#school_id#/home", HttpMethod.GET);
    public static final UrlConstant schoolBar = new UrlConstant("/#user_id#/school/#school_id#/bar", HttpMethod.GET);

    /**
     * 获取热点栏目推荐
     */
    public static final UrlConstant myspaceHotAll = new UrlConstant("/#user_id#/campus/myspace/hot/all", HttpMethod.GET);

    //live
    public static final UrlConstant liveVideoList = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/list", HttpMethod.GET);
    /**
     * Each live entry passes ServerType.LiveServer ahead of the path, followed by the same
     * path-then-method pair that the two-argument entries use.
     */
    public static final UrlConstant liveVideoKey = new UrlConstant(ServerType.LiveServer,"/#user_id#/video/key" , HttpMethod.GET);
	public static final UrlConstant liveAnchorApply = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/apply", HttpMethod.POST);
	public static final UrlConstant liveAnchorState = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/state", HttpMethod.GET);
	public static final UrlConstant liveAnchorStart = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/start", HttpMethod.POST);
	/**
	 * #room_id# names one video room here and in the videoroom entries that follow.
	 */
	public static final UrlConstant liveRoomDesc = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/desc", HttpMethod.GET);

	/**
	 * liveRoomSilence, liveRoomKick and liveRoomAdmin all PUT to a sub-path of one room. Each
	 * names its action in the last segment.
	 */
	public static final UrlConstant liveRoomSilence = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/silence", HttpMethod.PUT);
	public static final UrlConstant liveRoomKick = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/kick", HttpMethod.PUT);
	/**
	 * Posts straight to the room path with no trailing action segment. liveAnchorRoomCreate below
	 * posts to the videoanchor form of the same id.
	 */
	public static final UrlConstant liveRoomCreate = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#", HttpMethod.POST);
	public static final UrlConstant liveRoomAdmin = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/admin", HttpMethod.PUT);
	public static final UrlConstant liveRoomChat = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/chat", HttpMethod.GET);

	public static final UrlConstant liveVideoGift = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/gift", HttpMethod.GET);
	public static final UrlConstant liveUserFavor = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/favor", HttpMethod.GET);
	public static final UrlConstant liveAnchorDesc = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/desc", HttpMethod.GET);
	/**
	 * The id in this path is #other_id#, not #room_id#.
	 */
	public static final UrlConstant liveVideoDesc = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/desc/#other_id#", HttpMethod.GET);
	/**
	 * liveAnchorDeleteHistory further down inserts a his segment between delete and the room id.
	 * Apart from that, both are DELETEs on the live server.
	 */
	public static final UrlConstant liveAnchorDelete = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/delete/#room_id#", HttpMethod.DELETE);
	public static final UrlConstant liveAnchorRoomCreate = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/#room_id#", HttpMethod.POST);
	public static final UrlConstant liveVideoHistory = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/history", HttpMethod.GET);
	/**
	 * Both #anchor_id# and #state# are path segments, so the state value is part of the POST's URL
	 * itself.
	 */
	public static final UrlConstant liveUserState = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/#anchor_id#/#state#", HttpMethod.POST);
	public static final UrlConstant liveRoomUserList = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/userlist", HttpMethod.GET);

	public static final UrlConstant liveUserFans = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/fans", HttpMethod.GET);
	public static final UrlConstant liveAnchorRewardRank = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/rewardrank", HttpMethod.GET);
	public static final UrlConstant liveAnchorDeleteHistory = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/delete/his/#room_id#", HttpMethod.DELETE);
	/**
	 * Built on ServerType.AdminServer, like adminCampusVideoRoom below, even though it sits among
	 * the live entries.
	 */
	public static final UrlConstant adminCampusVideo = new UrlConstant(ServerType.AdminServer, "/#user_id#/campus/admin/#other_id#/video", HttpMethod.POST);
	/**
	 * liveAnchorCover and liveAnchorCoverDelete share the cover path (GET, DELETE). Adding a cover
	 * goes to the separate cover/add path as a POST.
	 */
	public static final UrlConstant liveAnchorCover = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/cover", HttpMethod.GET);
	public static final UrlConstant liveAnchorCoverAdd = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/cover/add", HttpMethod.POST);
	public static final UrlConstant liveAnchorCoverDelete = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/cover", HttpMethod.DELETE);
	public static final UrlConstant liveUserBatchFavor = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/batchfavor", HttpMethod.POST);

	public static final UrlConstant liveAnchorPickCash = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/pickCash", HttpMethod.POST);
	public static final UrlConstant liveAnchorBuyGold = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/buyGold", HttpMethod.POST);
	public static final UrlConstant liveUserCloudHistory = new UrlConstant(ServerType.LiveServer, "/#user_id#/videouser/cloudhis", HttpMethod.GET);
	/**
	 * Same path as adminCampusVideo plus #room_id#, using PUT instead of POST.
	 */
	public static final UrlConstant adminCampusVideoRoom = new UrlConstant(ServerType.AdminServer, "/#user_id#/campus/admin/#other_id#/video/#room_id#", HttpMethod.PUT);
	/**
	 * These two gif entries carry the campus/admin path but use the two-argument constructor
	 * without a ServerType, unlike adminCampusVideoRoom just above. The update adds #file_id# and
	 * uses PUT; the create stops at gif and uses POST.
	 */
	public static final UrlConstant adminCampusVideoGifUpdate = new UrlConstant("/#user_id#/campus/admin/#other_id#/video/#room_id#/gif/#file_id#", HttpMethod.PUT);
	public static final UrlConstant adminCampusVideoGifCreate = new UrlConstant("/#user_id#/campus/admin/#other_id#/video/#room_id#/gif", HttpMethod.POST);
	public static final UrlConstant liveVideoAdvert = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/advert", HttpMethod.GET);
	/**
	 * Ending a broadcast is a PUT on videoanchor/end, while liveAnchorStart is a POST on
	 * videoanchor/start.
	 */
	public static final UrlConstant liveAnchorEnd = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/end", HttpMethod.PUT);
    public static final UrlConstant liveVideoComplain = new UrlConstant(ServerType.LiveServer, "/#user_id#/videocomplain", HttpMethod.POST);
	public static final UrlConstant liveRoomShare = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/share", HttpMethod.POST);

	public static final UrlConstant liveVideoRecommend = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/recom", HttpMethod.GET);
    /**
     * Listed among the live entries but built without a ServerType, so it goes wherever the
     * two-argument constructor sends requests.
     */
    public static final UrlConstant sharecountKeyInfoVideo = new UrlConstant("/#user_id#/campus/sharecount/key/info/video", HttpMethod.GET);

	public static final UrlConstant homeClassifySub = new UrlConstant("/#user_id#/campus/home/classify/sub", HttpMethod.GET);

	public static final UrlConstant liveVideoNotice = new UrlConstant(ServerType.LiveServer, "/#user_id#/video/notice", HttpMethod.GET);
	public static final UrlConstant liveRoomPraise = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/praise", HttpMethod.POST);

	/**
	 * Needs both #room_id# and #bonus_id#. bonusGrab further down is a separate entry with no ids
	 * in its path.
	 */
	public static final UrlConstant liveRoomGrabBonus = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoroom/#room_id#/grab/#bonus_id#", HttpMethod.POST);

    public static final UrlConstant telecomBroadbandApply = new UrlConstant("/#user_id#/telecom/broadband/apply", HttpMethod.POST);


	/**
	 * order lists with no id. orderCreate and orderDelete share a path keyed by #other_user_id#
	 * and differ only in method.
	 */
	public static final UrlConstant order = new UrlConstant("/#user_id#/order", HttpMethod.GET);
	public static final UrlConstant orderCreate = new UrlConstant("/#user_id#/order/#other_user_id#", HttpMethod.POST);
	public static final UrlConstant orderDelete = new UrlConstant("/#user_id#/order/#other_user_id#", HttpMethod.DELETE);
	public static final UrlConstant orderSwitch = new UrlConstant("/#user_id#/order/#other_user_id#/switch", HttpMethod.POST);
	// newActivity
	public static final UrlConstant newActivityHome = new UrlConstant("/#user_id#/campus/newactivity/home", HttpMethod.GET);
	public static final UrlConstant newActivityList = new UrlConstant("/#user_id#/campus/newactivity/list", HttpMethod.GET);
	public static final UrlConstant newActivityLevel = new UrlConstant("/#user_id#/campus/newactivity/level", HttpMethod.GET);
	public static final UrlConstant newActivitySearch = new UrlConstant("/#user_id#/campus/newactivity/search", HttpMethod.GET);
	public static final UrlConstant studentSignature = new UrlConstant("/#user_id#/campus/student/signature", HttpMethod.POST);
	/**
	 * setting and settingUpdate share this path: GET here, POST two lines down.
	 */
	public static final UrlConstant setting = new UrlConstant("/#user_id#/setting", HttpMethod.GET);
	/**
	 * Unlike its neighbours this field is not final, so any code can assign a different
	 * UrlConstant to it, and later readers get whatever was assigned last.
	 */
	public static UrlConstant tracMessage = new UrlConstant("/#user_id#/trac/message", HttpMethod.GET);
	public static final UrlConstant settingUpdate = new UrlConstant("/#user_id#/setting", HttpMethod.POST);

	// for enterprise
    public static final UrlConstant enterpriseGroupRecommend = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/recommend", HttpMethod.GET);

	// for temp group
	public static final UrlConstant tempGroupCreate = new UrlConstant("/#user_id#/group/temp/create", HttpMethod.POST);
	/**
	 * Joining a temp space posts to group/tempspace/#group_id#, while the other temp-group calls
	 * use group/temp/#group_id# with an action segment. The two prefixes are different paths.
	 */
	public static final UrlConstant tempSpaceJoin = new UrlConstant("/#user_id#/group/tempspace/#group_id#", HttpMethod.POST);
	/**
	 * Quitting a temp group uses the DELETE method. Renaming, updating info and kicking below use
	 * PUT.
	 */
	public static final UrlConstant tempGroupQuit = new UrlConstant("/#user_id#/group/temp/#group_id#/quit", HttpMethod.DELETE);
	public static final UrlConstant tempGroupInvite = new UrlConstant("/#user_id#/group/temp/#group_id#/invite", HttpMethod.POST);
	public static final UrlConstant tempGroupRename = new UrlConstant("/#user_id#/group/temp/#group_id#/name", HttpMethod.PUT);
	public static final UrlConstant tempGroupInfoUpdate = new UrlConstant("/#user_id#/group/temp/#group_id#/info", HttpMethod.PUT);
	public static final UrlConstant tempGroupKick = new UrlConstant("/#user_id#/group/temp/#group_id#/kick", HttpMethod.PUT);
	public static final UrlConstant tempSpaceSelf = new UrlConstant("/#user_id#/group/tempspace/self", HttpMethod.GET);
	public static final UrlConstant tempSpaceList = new UrlConstant("/#user_id#/group/tempspace", HttpMethod.GET);
	public static final UrlConstant tempSpaceMemberAdd = new UrlConstant("/#user_id#/group/tempspace/member", HttpMethod.POST);
    /**
     * The QR entries name the group by #qrcode# instead of #group_id#. Enter is a POST and info is
     * a GET, on paths that differ only in the last segment.
     */
    public static final UrlConstant tempGroupEnterByQrcode = new UrlConstant("/#user_id#/group/temp/#qrcode#/enter", HttpMethod.POST);
	public static final UrlConstant tempGroupInfoByQrcode = new UrlConstant("/#user_id#/group/temp/#qrcode#/info", HttpMethod.GET);

	// 裁判
	public static final UrlConstant judgeEnrollNew = new UrlConstant("/#user_id#/telecom/judge/enroll/new", HttpMethod.POST);
	/**
	 * Judge entries key on three different ids: #activity_id#, #other_user_id# and #judge_id#.
	 * Each path takes the ones its segments show, so judgeComment needs both an activity and a
	 * user.
	 */
	public static final UrlConstant judgeEnroll = new UrlConstant("/#user_id#/telecom/judge/enroll/#activity_id#", HttpMethod.POST);
	public static final UrlConstant judgeComment = new UrlConstant("/#user_id#/telecom/judge/#activity_id#/#other_user_id#/comment", HttpMethod.POST);
	public static final UrlConstant judgeInfo = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/info", HttpMethod.GET);
	public static final UrlConstant judgeList = new UrlConstant("/#user_id#/telecom/judge/#activity_id#/judges", HttpMethod.GET);
	public static final UrlConstant judgeCommentList = new UrlConstant("/#user_id#/telecom/judge/#other_user_id#/commentlist", HttpMethod.GET);
	public static final UrlConstant judgeUserList = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/userlist", HttpMethod.GET);
	public static final UrlConstant judgeSend = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/send", HttpMethod.POST);
	public static final UrlConstant judgeState = new UrlConstant("/#user_id#/telecom/judge/#activity_id#/state", HttpMethod.GET);
	/**
	 * Sits among the judge entries, but its path starts at /trac.
	 */
	public static final UrlConstant tracLocation = new UrlConstant("/#user_id#/trac/#other_user_id#/location", HttpMethod.GET);
	public static final UrlConstant judgeZoneList = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/zonelist", HttpMethod.GET);
	/**
	 * judgeDelete and judgeCancel use POST, with the action in the last segment, rather than the
	 * DELETE method.
	 */
	public static final UrlConstant judgeDelete = new UrlConstant("/#user_id#/telecom/judge/#activity_id#/delete", HttpMethod.POST);
	public static final UrlConstant judgeCancel = new UrlConstant("/#user_id#/telecom/judge/#judge_id#/cancel", HttpMethod.POST);
	// Chat rooms: a chat room is a group, so the calls name it #group_id#; a QR code names it by #qrcode#.
	public static final UrlConstant ALL_CHAT_ROOMS_URL = new UrlConstant("/#user_id#/chatroom", HttpMethod.GET);
	/**
	 * Creates a chat room by POST to chatroom/new. No room id appears in this path; the later
	 * chat-room calls take one as #group_id#.
	 */
	public static final UrlConstant GROUP_URL = new UrlConstant("/#user_id#/chatroom/new", HttpMethod.POST);
	/**
	 * Despite its name, this entry posts to a chat room's members path.
	 */
	public static final UrlConstant GET_MSG_RECORD_IDS_URL = new UrlConstant("/#user_id#/chatroom/#group_id#/members", HttpMethod.POST);
	/**
	 * Inviting and removing members, quitting, joining and renaming are all POSTs. Each names its
	 * action in the last segment after #group_id#.
	 */
	public static final UrlConstant CHAT_ROOM_ADD_MEMBERS_URL = new UrlConstant("/#user_id#/chatroom/#group_id#/invite", HttpMethod.POST);
	public static final UrlConstant CHAT_ROOM_REMOVE_MEMBERS_URL = new UrlConstant("/#user_id#/chatroom/#group_id#/remove", HttpMethod.POST);
	public static final UrlConstant QUIT_CHAT_ROOM = new UrlConstant("/#user_id#/chatroom/#group_id#/quit", HttpMethod.POST);
	public static final UrlConstant JOIN_CHAT_ROOM = new UrlConstant("/#user_id#/chatroom/#group_id#/join", HttpMethod.POST);
	public static final UrlConstant RENAME_CHAT_ROOM_URL = new UrlConstant("/#user_id#/chatroom/#group_id#/name", HttpMethod.POST);
	/**
	 * Looks up a chat room by #qrcode# with GET. CHAT_ROOM_QUALIFICATION posts to the same path
	 * with qualification appended.
	 */
	public static final UrlConstant CHAT_ROOM_INFO = new UrlConstant("/#user_id#/chatroom/qrcode/#qrcode#", HttpMethod.GET);
	public static final UrlConstant CHAT_ROOM_QUALIFICATION = new UrlConstant("/#user_id#/chatroom/qrcode/#qrcode#/qualification", HttpMethod.POST);
	public static final UrlConstant studentName = new UrlConstant("/#user_id#/campus/student/name", HttpMethod.POST);
	// 注册
	public static final UrlConstant autoReg = new UrlConstant("/autoreg", HttpMethod.POST, false);
	// 搜索成员
	public static final UrlConstant gossipMembers = new UrlConstant("/#user_id#/gossip/member", HttpMethod.GET);
	// 回复
	public static final UrlConstant gossipChatTrick = new UrlConstant("/#user_id#/gossip/chat/#otherId#/trick", HttpMethod.POST);
	/**
	 * gossipChatTrick posts to a path keyed by #otherId#, and this update PUTs to the same path
	 * plus #chatId#. gossipBlock below spells its other-side id #other_id#.
	 */
	public static final UrlConstant gossipChatTrickUpdate = new UrlConstant("/#user_id#/gossip/chat/#otherId#/trick/#chatId#", HttpMethod.PUT);
	// block
	public static final UrlConstant gossipBlock = new UrlConstant("/#user_id#/gossip/block/#other_id#", HttpMethod.POST);

	// 宇宙
	public static final UrlConstant gossipMatch = new UrlConstant("/#user_id#/gossip/match", HttpMethod.GET);
	/**
	 * gossipMatch, gossipMatchCancel and gossipMatchCreate are one path under three methods: GET,
	 * DELETE and POST.
	 */
	public static final UrlConstant gossipMatchCancel = new UrlConstant("/#user_id#/gossip/match", HttpMethod.DELETE);
	public static final UrlConstant gossipMatchCreate = new UrlConstant("/#user_id#/gossip/match", HttpMethod.POST);
	// 宇宙形象更新
	public static final UrlConstant gossipMemberAvatar = new UrlConstant("/#user_id#/gossip/member/#avatar_id#", HttpMethod.PUT);
	// 宇宙会话拍照形象
	public static final UrlConstant gossipChatAvatarCreate = new UrlConstant("/#user_id#/gossip/chat/#conversationId#/avatar", HttpMethod.POST);
	/**
	 * Same path as gossipChatAvatarCreate above, differing only by PUT versus POST. Both are keyed
	 * by #conversationId#.
	 */
	public static final UrlConstant gossipChatAvatarUpdate = new UrlConstant("/#user_id#/gossip/chat/#conversationId#/avatar", HttpMethod.PUT);
	// 快照
	public static final UrlConstant gossipSnapshot = new UrlConstant("/#user_id#/gossip/snapshot/#chatId#", HttpMethod.GET);
	// 删除快照
	public static final UrlConstant gossipSnapshotDelete = new UrlConstant("/#user_id#/gossip/snapshot/#chatId#", HttpMethod.DELETE);

	//AccostMessage
	public static final UrlConstant accostDelete = new UrlConstant("/#user_id#/campus/accost/#message_type#/delete/#chatId#", HttpMethod.DELETE);
	/**
	 * #message_type# precedes #chatId#. accostDelete above inserts a delete segment and uses the
	 * DELETE method.
	 */
	public static final UrlConstant accostMessage = new UrlConstant("/#user_id#/campus/accost/#message_type#/#chatId#" , HttpMethod.GET);

	/**
	 * love and loveCreate share this path, GET here and POST two lines down. The other love
	 * entries each add one segment.
	 */
	public static final UrlConstant love = new UrlConstant("/#user_id#/campus/love" , HttpMethod.GET);
	public static final UrlConstant loveNew = new UrlConstant("/#user_id#/campus/love/new" , HttpMethod.GET);
	public static final UrlConstant loveCreate = new UrlConstant("/#user_id#/campus/love" , HttpMethod.POST);
	public static final UrlConstant loveUpload = new UrlConstant("/#user_id#/campus/love/upload" , HttpMethod.POST);
	public static final UrlConstant loveUser = new UrlConstant("/#user_id#/campus/love/user" , HttpMethod.GET);
	public static final UrlConstant loveNotice = new UrlConstant("/#user_id#/campus/love/notice" , HttpMethod.GET);
	public static final UrlConstant loveRecommend = new UrlConstant("/#user_id#/campus/love/recommend" , HttpMethod.GET);

	/**
	 * loverRecommend's path is campus/recommend/lover, not a love sub-path like loveRecommend
	 * above.
	 */
	public static final UrlConstant loverRecommend = new UrlConstant("/#user_id#/campus/recommend/lover" , HttpMethod.GET);
	/**
	 * #type# selects which label list is returned. studentLabels below instead takes
	 * #other_user_id#.
	 */
	public static final UrlConstant studentLabelList = new UrlConstant("/#user_id#/campus/student/label/list/#type#" , HttpMethod.GET);
	public static final UrlConstant studentLabelCreate = new UrlConstant("/#user_id#/campus/student/label" , HttpMethod.POST);
	public static final UrlConstant studentLabels = new UrlConstant("/#user_id#/campus/student/#other_user_id#/labels" , HttpMethod.GET);



	public static final UrlConstant campusCover = new UrlConstant("/#user_id#/campus/cover", HttpMethod.GET);
	public static final UrlConstant campusCoverUser = new UrlConstant("/#user_id#/campus/cover/user", HttpMethod.GET);

    /**
     * Most bonus calls carry no id in the path. bonusInfo takes #bonus_id# and bonusItemMessage
     * takes #bonus_item_id#.
     */
    public static final UrlConstant bonusSend = new UrlConstant("/#user_id#/bonus/send",HttpMethod.POST);
    public static final UrlConstant bonusNotify = new UrlConstant("/#user_id#/bonus/notify",HttpMethod.POST);
    public static final UrlConstant bonusGrab = new UrlConstant("/#user_id#/bonus/grab",HttpMethod.POST);
    public static final UrlConstant bonusOpen = new UrlConstant("/#user_id#/bonus/open",HttpMethod.POST);
    public static final UrlConstant bonusInfo = new UrlConstant("/#user_id#/bonus/#bonus_id#/info",HttpMethod.GET);
	public static final UrlConstant bonusItemMessage = new UrlConstant("/#user_id#/bonus/#bonus_item_id#/msg",HttpMethod.POST);


	//wallet
	public static final UrlConstant walletPay = new UrlConstant("/#user_id#/wallet/pay",HttpMethod.POST);
	public static final UrlConstant walletClientNotify = new UrlConstant("/#user_id#/wallet/client/notify",HttpMethod.POST);
	/**
	 * These two gold entries go to the live server although they sit among the wallet entries.
	 * liveUserPayGold's path ends with a slash.
	 */
	public static final UrlConstant liveUserGold = new UrlConstant(ServerType.LiveServer,"/#user_id#/videouser/gold",HttpMethod.POST);
	public static final UrlConstant liveUserPayGold = new UrlConstant(ServerType.LiveServer,"/#user_id#/videouser/pay/gold/",HttpMethod.POST);
	public static final UrlConstant walletOrder = new UrlConstant("/#user_id#/wallet/order",HttpMethod.GET);
    public static final UrlConstant walletBonus = new UrlConstant("/#user_id#/wallet/bonus", HttpMethod.POST);

	/**
	 * These four store entries pass true as an extra last argument and spell the user placeholder
	 * #userId#, not #user_id#. mallPrepay also takes #preOrderId#.
	 */
	public static final UrlConstant mallPay = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/pay", HttpMethod.POST, true);
	public static final UrlConstant mallPayWallet = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/pay/wallet", HttpMethod.POST, true);
	public static final UrlConstant mallClientNotify = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/client/notify", HttpMethod.POST, true);
	public static final UrlConstant mallPrepay = new UrlConstant(ServerType.StoreServer, "/#userId#/mall/prepay/#preOrderId#", HttpMethod.POST, true);


	public static final UrlConstant bonusHistory = new UrlConstant("/#user_id#/bonus/history",HttpMethod.GET);
	public static final UrlConstant walletInfo = new UrlConstant("/#user_id#/wallet/info",HttpMethod.GET);
	public static final UrlConstant walletBilling = new UrlConstant("/#user_id#/wallet/billing",HttpMethod.GET);
	/**
	 * walletBilling and walletBillingDelete share this path, with GET and DELETE, and neither
	 * carries an id beyond the user's.
	 */
	public static final UrlConstant walletBillingDelete = new UrlConstant("/#user_id#/wallet/billing",HttpMethod.DELETE);

	public static final UrlConstant bonusWithdraw = new UrlConstant("/#user_id#/bonus/withdraw",HttpMethod.POST);
	public static final UrlConstant campusSecretary = new UrlConstant("/#user_id#/campus/secretary",HttpMethod.GET);

	/**
	 * walletCode (GET) and walletCodeValidate (POST) are separate paths, code and codevalidate.
	 */
	public static final UrlConstant walletCode = new UrlConstant("/#user_id#/wallet/code",HttpMethod.GET);

	public static final UrlConstant walletCodeValidate = new UrlConstant("/#user_id#/wallet/codevalidate",HttpMethod.POST);
	/**
	 * #type# is the only id besides the user's, so the kind of pay-password action is chosen by
	 * the path itself.
	 */
	public static final UrlConstant walletPayPassword = new UrlConstant("/#user_id#/wallet/paypwd/#type#",HttpMethod.POST);
	public static final UrlConstant walletChange = new UrlConstant("/#user_id#/wallet/change",HttpMethod.POST);
	public static final UrlConstant walletChangeCode = new UrlConstant("/#user_id#/wallet/change/code",HttpMethod.POST);

	public static final UrlConstant sharecountInfo = new UrlConstant("/#user_id#/campus/sharecount/info",HttpMethod.GET);
    public static final UrlConstant sharecountShare = new UrlConstant("/#user_id#/campus/sharecount/share",HttpMethod.POST);

	public static final UrlConstant bonusGiveUp = new UrlConstant("/#user_id#/bonus/giveup",HttpMethod.PUT);

	/**
	 * mallGift and several later StoreServer entries use the three-argument constructor and spell
	 * the placeholder #user_id#. mallOrderList, mallPreOrderById and others use #userId#, so each
	 * value must be given under whichever spelling its path contains.
	 */
	public static final UrlConstant mallGift = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/gift",HttpMethod.GET);

	public static final UrlConstant mallPreOrderUpdate = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/order/preOrder",HttpMethod.PUT);

	/**
	 * mallOrderDelete and mallOrderDetail share one path, /mall/order/#orderId#, under DELETE and
	 * GET.
	 */
	public static final UrlConstant mallOrderList = new UrlConstant(ServerType.StoreServer,"/#userId#/mall/order/orderList",HttpMethod.GET);
	public static final UrlConstant mallOrderDelete = new UrlConstant(ServerType.StoreServer,"/#userId#/mall/order/#orderId#",HttpMethod.DELETE);
	public static final UrlConstant mallOrderDetail = new UrlConstant(ServerType.StoreServer,"/#userId#/mall/order/#orderId#",HttpMethod.GET);
	public static final UrlConstant mallOrderConfirm = new UrlConstant(ServerType.StoreServer,"/#userId#/mall/order/confirm/#orderId#",HttpMethod.POST);

	public static final UrlConstant mallOrderApplyRefund = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/order/apply/refund",HttpMethod.POST);

	public static final UrlConstant mallGiftLike = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/gift/like",HttpMethod.GET);

	public static final UrlConstant mallGiftSend = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/gift/send",HttpMethod.GET);

	public static final UrlConstant mallGiftSendDelete = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/gift/send/#gift_id#", HttpMethod.DELETE);
	/**
	 * mallPreOrderDetail and mallPreOrderById two lines down have the same path shape but
	 * different placeholder spellings: #user_id# with #pre_order_id#, and #userId# with #id#.
	 */
	public static final UrlConstant mallPreOrderDetail = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/order/preOrder/#pre_order_id#",HttpMethod.GET);

	public static final UrlConstant mallPreOrderById = new UrlConstant(ServerType.StoreServer,"/#userId#/mall/order/preOrder/#id#",HttpMethod.GET);
	/**
	 * mallPreOrderRefuse and mallGiftReceive both PUT with #preOrderId# as the last segment.
	 */
	public static final UrlConstant mallPreOrderRefuse = new UrlConstant(ServerType.StoreServer,"/#userId#/mall/order/refuse/#preOrderId#",HttpMethod.PUT);
	public static final UrlConstant mallGiftReceive = new UrlConstant(ServerType.StoreServer,"/#userId#/mall/gift/receive/#preOrderId#",HttpMethod.PUT);
	public static final UrlConstant mallOrderFlow = new UrlConstant(ServerType.StoreServer,"/#userId#/mall/order/flow/#orderId#",HttpMethod.GET);
	/**
	 * mallGiftLike above lists with GET and no product id. This entry POSTs to the same path plus
	 * #product_id#.
	 */
	public static final UrlConstant mallGiftLikeCreate = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/gift/like/#product_id#", HttpMethod.POST);
	public static final UrlConstant mallOrderFindOtherPay = new UrlConstant(ServerType.StoreServer,"/#user_id#/mall/order/find/other/pay", HttpMethod.POST);

	public static final UrlConstant studentSaySubscribe = new UrlConstant("/#user_id#/student/say/subscribe/#classify_id#",HttpMethod.POST);
	public static final UrlConstant studentSayPhoto = new UrlConstant("/#user_id#/student/say/photo/#message_id#", HttpMethod.GET);
	public static final UrlConstant studentSayWifiHome = new UrlConstant("/#user_id#/student/say/wifiHome", HttpMethod.GET);
	public static final UrlConstant studentSaySync = new UrlConstant("/#user_id#/student/say/sync", HttpMethod.GET);
	public static final UrlConstant studentSay = new UrlConstant("/#user_id#/student/say",HttpMethod.GET);

	public static final UrlConstant schoolSearchNew = new UrlConstant("/#user_id#/campus/school/search/new" , HttpMethod.GET);
	public static final UrlConstant schoolNearbyNew = new UrlConstant("/#user_id#/campus/school/nearby/new" , HttpMethod.GET);
	public static final UrlConstant NEARBY_GROUPS = new UrlConstant("/#user_id#/group/nearby", HttpMethod.GET);
	public static final UrlConstant GROUP_OWN_TAGS = new UrlConstant("/#user_id#/group/tag/own", HttpMethod.GET);

	public static final UrlConstant serverCenter = new UrlConstant("/#user_id#/servercenter" , HttpMethod.GET);
	/**
	 * The placeholder is #schoolId#, while schoolInfo, schoolHome and schoolBar use #school_id#.
	 */
	public static final UrlConstant schoolAnswer = new UrlConstant("/#user_id#/school/#schoolId#/answer" , HttpMethod.GET);

	//卡券支付
	public static final UrlConstant walletLitPay = new UrlConstant("/#user_id#/wallet/litpay",HttpMethod.POST);

	/**
	 * studentSayTop and studentSayHot both PUT with #classify_id# then #message_id#. Only the top
	 * or hot segment differs.
	 */
	public static final UrlConstant studentSayTop = new UrlConstant("/#user_id#/student/say/top/#classify_id#/#message_id#",HttpMethod.PUT);
	public static final UrlConstant studentSayHot = new UrlConstant("/#user_id#/student/say/hot/#classify_id#/#message_id#",HttpMethod.PUT);

	public static final UrlConstant myspaceReward = new UrlConstant("/#user_id#/myspace/reward/#message_id#",HttpMethod.GET);

	public static final UrlConstant campusVrVideo = new UrlConstant("/#user_id#/campus/vrvideo",HttpMethod.GET);

	public static final UrlConstant supportFilter = new UrlConstant("/#user_id#/support/filter", HttpMethod.POST);

	public static final UrlConstant studentSayRecommend = new UrlConstant("/#user_id#/student/say/recommend",HttpMethod.GET);
	/**
	 * campusFavorCreate POSTs with #message_id#. campusFavorUpdate (PUT) and campusFavor (GET)
	 * share a path with no id.
	 */
	public static final UrlConstant campusFavorCreate = new UrlConstant("/#user_id#/campus/favor/#message_id#",HttpMethod.POST);
	public static final UrlConstant campusFavorUpdate = new UrlConstant("/#user_id#/campus/favor",HttpMethod.PUT);
	public static final UrlConstant campusFavor = new UrlConstant("/#user_id#/campus/favor",HttpMethod.GET);

	/**
	 * Goes to ServerType.ReportPushServer, and #type# selects the advert kind in the path.
	 */
	public static final UrlConstant reportPushAdvertByType = new UrlConstant(ServerType.ReportPushServer, "/#user_id#/advert/#type#" , HttpMethod.GET);
	/**
	 * Has no #user_id# segment: the path is just /advert, on ServerType.ReportAdvertServer.
	 */
	public static final UrlConstant reportAdvert = new UrlConstant(ServerType.ReportAdvertServer, "/advert" , HttpMethod.GET);

	/**
	 * A PUT to a community's message/read path on ServerType.CircleServer, keyed by
	 * #community_id#.
	 */
	public static final UrlConstant communityMessageRead = new UrlConstant(ServerType.CircleServer, "/#user_id#/community/#community_id#/message/read" , HttpMethod.PUT);

	/**
	 * Holds the entry built on the first call to adminDeleteMessage. Null means it has not been
	 * built yet; once set, it stays for as long as the class is loaded.
	 */
	private static UrlConstant cachedAdminDeleteMessage = null;
	//管理员删除职位说说
	public static UrlConstant adminDeleteMessage(){
		// Reading the path needs LoochaApplication.getInstance() to return the running
		// application, so none of these getters can be called before that instance exists.
		if(cachedAdminDeleteMessage == null){
			// Example: the first call reads R.string.url_admin_delete_message and stores a DELETE
			// entry on AdminServer. A second call skips this block and returns that same object.
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_delete_message);
			cachedAdminDeleteMessage = new UrlConstant(ServerType.AdminServer, url , HttpMethod.DELETE);
		}
		// Because the result is kept, a string resource whose value varies with device
		// configuration is read only once; later configuration changes do not reach this entry.
		return cachedAdminDeleteMessage;
	}

	/**
	 * Cache for adminDeleteComment, filled by the same null check as the getter above.
	 */
	private static UrlConstant cachedAdminDeleteComment = null;
	//管理员删除职位评论
	public static UrlConstant adminDeleteComment(){
		if(cachedAdminDeleteComment == null){
			// Path text comes from R.string.url_admin_delete_comment, with DELETE on AdminServer.
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_delete_comment);
			cachedAdminDeleteComment = new UrlConstant(ServerType.AdminServer, url , HttpMethod.DELETE);
		}
		return cachedAdminDeleteComment;
	}

	@Deprecated
	private static UrlConstant cachedAdminDisallowUserToPost = null;
	//开启/关闭用户发帖
	public static UrlConstant adminDisallowUserToPost(){
		if(cachedAdminDisallowUserToPost == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_disallow_user_to_post);
			// Built with POST on AdminServer. adminDisallowSilenceUser below also posts, from its
			// own string resource.
			cachedAdminDisallowUserToPost = new UrlConstant(ServerType.AdminServer, url , HttpMethod.POST);
		}
		return cachedAdminDisallowUserToPost;
	}

	/**
	 * Cache for adminDisallowSilenceUser. Null until the first call.
	 */
	private static UrlConstant cachedAdminDisallowSilenceUser = null;
	//开启/关闭禁言
	public static UrlConstant adminDisallowSilenceUser(){
		if(cachedAdminDisallowSilenceUser == null){
			// The path comes from R.string.url_admin_disallow_silence_user and is sent as a POST.
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_disallow_silence_user);
			cachedAdminDisallowSilenceUser = new UrlConstant(ServerType.AdminServer, url , HttpMethod.POST);
		}
		return cachedAdminDisallowSilenceUser;
	}

	/**
	 * As with the deprecated field above, the mark sits on the cache field, so callers of
	 * adminDeleteDevice see no warning.
	 */
	@Deprecated
	private static UrlConstant cachedAdminDeleteDevice = null;
	//删除关联的设备号
	public static UrlConstant adminDeleteDevice(){
		if(cachedAdminDeleteDevice == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_delete_device);
			// A DELETE on AdminServer, with the path from R.string.url_admin_delete_device.
			cachedAdminDeleteDevice = new UrlConstant(ServerType.AdminServer, url , HttpMethod.DELETE);
		}
		return cachedAdminDeleteDevice;
	}

	/**
	 * Deprecated cache field for adminDeleteUserAccount. The getter itself carries no annotation.
	 */
	@Deprecated
	private static UrlConstant cachedAdminDeleteUserAccount = null;
	//删除用户帐号
	public static UrlConstant adminDeleteUserAccount(){
		if(cachedAdminDeleteUserAccount == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_delete_user_account);
			// A DELETE on AdminServer, built from R.string.url_admin_delete_user_account on first
			// call.
			cachedAdminDeleteUserAccount = new UrlConstant(ServerType.AdminServer, url , HttpMethod.DELETE);
		}
		return cachedAdminDeleteUserAccount;
	}

	/**
	 * Cache for adminForbidAll. Null until the first call.
	 */
	private static UrlConstant cachedAdminForbidAll = null;
	//禁止帖子发布，评论，删除帖子，删除评论
	public static UrlConstant adminForbidAll(){
		if(cachedAdminForbidAll == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_forbid_all);
			// Built as a POST on AdminServer from R.string.url_admin_forbid_all.
			cachedAdminForbidAll = new UrlConstant(ServerType.AdminServer, url , HttpMethod.POST);
		}
		return cachedAdminForbidAll;
	}

	/**
	 * Cache for adminViewUserInfo. Null until the first call.
	 */
	private static UrlConstant cachedAdminViewUserInfo = null;
	//查看信息
	public static UrlConstant adminViewUserInfo(){
		if(cachedAdminViewUserInfo == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_view_user_info);
			// The only admin getter here that builds a GET entry. The path comes from
			// R.string.url_admin_view_user_info.
			cachedAdminViewUserInfo = new UrlConstant(ServerType.AdminServer, url , HttpMethod.GET);
		}
		return cachedAdminViewUserInfo;
	}


	/**
	 * Cache for setSpaceToHot, the one getter in this group whose name lacks the admin prefix,
	 * although it is still built on AdminServer.
	 */
	private static UrlConstant cachedSetSpaceToHot = null;
	//添加热门
	public static UrlConstant setSpaceToHot(){
		if(cachedSetSpaceToHot == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_set_space_to_hot);
			// Built as a POST from R.string.url_set_space_to_hot.
			cachedSetSpaceToHot = new UrlConstant(ServerType.AdminServer, url , HttpMethod.POST);
		}
		return cachedSetSpaceToHot;
	}

	/**
	 * Cache for adminRecommendRemove. Null until the first call.
	 */
	private static UrlConstant cachedAdminRecommendRemove = null;
	//取消推荐帖子
	public static UrlConstant adminRecommendRemove(){
		if(cachedAdminRecommendRemove == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_recommend_remove);
			// Removing a recommendation is a PUT, not a DELETE, with the path from
			// R.string.url_admin_recommend_remove.
			cachedAdminRecommendRemove = new UrlConstant(ServerType.AdminServer, url , HttpMethod.PUT);
		}
		return cachedAdminRecommendRemove;
	}

	/**
	 * Cache for adminRecommendHome. Null until the first call.
	 */
	private static UrlConstant cachedAdminRecommendHome = null;
	//推荐帖子到首页
	public static UrlConstant adminRecommendHome(){
		if(cachedAdminRecommendHome == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_recommend_home);
			// adminRecommendHome is a POST, while adminRecommendAdd and adminRecommendRemove are
			// PUTs, each built from its own string resource.
			cachedAdminRecommendHome = new UrlConstant(ServerType.AdminServer, url , HttpMethod.POST);
		}
		return cachedAdminRecommendHome;
	}

	/**
	 * Cache for adminRecommendAdd. Null until the first call.
	 */
	private static UrlConstant cachedAdminRecommendAdd = null;
	//推荐帖子到学校
	public static UrlConstant adminRecommendAdd(){
		if(cachedAdminRecommendAdd == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_recommend_add);
			cachedAdminRecommendAdd = new UrlConstant(ServerType.AdminServer, url , HttpMethod.PUT);
		}
		return cachedAdminRecommendAdd;
	}

	/**
	 * Cache for adminChangeType. Null until the first call.
	 */
	private static UrlConstant cachedAdminChangeType = null;
	//修改帖子类型
	public static UrlConstant adminChangeType(){
		if(cachedAdminChangeType == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_change_type);
			// A PUT on AdminServer from R.string.url_admin_change_type.
			cachedAdminChangeType = new UrlConstant(ServerType.AdminServer, url , HttpMethod.PUT);
		}
		return cachedAdminChangeType;
	}

	/**
	 * Cache for adminHeavyStick, the only entry in this run of recommend, type and top getters
	 * built with DELETE.
	 */
	private static UrlConstant cachedAdminHeavyStick = null;
	//取消粘贴帖子
	public static UrlConstant adminHeavyStick(){
		if(cachedAdminHeavyStick == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_heavy_stick);
			cachedAdminHeavyStick = new UrlConstant(ServerType.AdminServer, url , HttpMethod.DELETE);
		}
		return cachedAdminHeavyStick;
	}

	/**
	 * Cache for adminThemeTop. Null until the first call.
	 */
	private static UrlConstant cachedAdminThemeTop = null;
	//置顶时请小心从事
	public static UrlConstant adminThemeTop(){
		if(cachedAdminThemeTop == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_theme_top);
			cachedAdminThemeTop = new UrlConstant(ServerType.AdminServer, url , HttpMethod.PUT);
		}
		return cachedAdminThemeTop;
	}

	/**
	 * Cache for adminVideoTop. Like adminThemeTop above, it is built as a PUT on AdminServer.
	 */
	private static UrlConstant cachedAdminVideoTop = null;
	public static UrlConstant adminVideoTop(){
		if(cachedAdminVideoTop == null){
			// The path text comes from R.string.url_admin_video_top, separate from the theme-top
			// resource.
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_video_top);
			cachedAdminVideoTop = new UrlConstant(ServerType.AdminServer, url , HttpMethod.PUT);
		}
		return cachedAdminVideoTop;
	}

	/**
	 * Cache for adminThemeEssence. Null until the first call.
	 */
	private static UrlConstant cachedAdminThemeEssence = null;
	//加精的时候请小心从事。
	public static UrlConstant adminThemeEssence(){
		if(cachedAdminThemeEssence == null){
			String url = LoochaApplication.getInstance().getApplicationContext().getString(R.string.url_admin_theme_essence);
			// A PUT on AdminServer from R.string.url_admin_theme_essence, following the same
			// build-once pattern as each getter above.
			cachedAdminThemeEssence = new UrlConstant(ServerType.AdminServer, url , HttpMethod.PUT);
		}
		return cachedAdminThemeEssence;
	}

	/**
	 * Being protected, this constructor lets only subclasses and code in this package create
	 * instances. It passes null for both arguments of a two-argument UrlConstant constructor.
	 */
	protected ApiUrlConstants() {
		super(null, null);
	}
}
