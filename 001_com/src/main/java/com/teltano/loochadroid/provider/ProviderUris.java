package com.teltano.loochadroid.provider;

import android.net.Uri;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;

/**
 * The Uris the screens query, observe and notify. A Uri that CoreUris, FeatureUris or CampusUris
 * already holds is the same object here, so a change notified under one name reaches the
 * observers of the other. Those the college provider serves are its paths on the old authority; the
 * rest are built on the package authority, as CoreUris is; ContentUris2 builds its own on the same
 * value.
 */
public class ProviderUris {

	public static String authority = BroadcastActions.getPackageName2(LoochaApplication.getInstance());

	private static Uri uri(String path) {
		return Uri.parse("content://" + authority + "/" + path);
	}

	/** A path that the college provider (college.provider.CampusCloudProvider) registers, on the old authority. */
	private static Uri oldUri(String path) {
		return Uri.parse("content://" + BaseUris.authority + "/" + path);
	}

	// friends
	public static final Uri FRIENDS_URI = CoreUris.friendsQuery;
	public static final Uri friendUri = CoreUris.friendsQuery;
	public static final Uri ALL_FRIENDS_URI = CoreUris.friendsQuery;
	public static final Uri CHAT_FRIENDS = CoreUris.friendsQuery;
	public static final Uri FRIEND_RECOMMEND_URI = CoreUris.friendRecommendQuery;
	public static final Uri FRIEND_RECOMMEND_UPDATE_URI = uri("friend/recommend/u");
	public static final Uri buzzFriendQueryUri = FeatureUris.buzzFriendQuery;
	// the friend requests are personal messages: the friends tab's New friends count follows their changes
	public static final Uri BUDDY_REQUESTS_ITEM_URI = CoreUris.personalMessageQuery;
	public static final Uri BUDDY_MESSAGES_ITEM_URI = uri("buddy/messages/item");
	public static final Uri BIND_FRIENDS_URI = oldUri("campus/bind/recommend/q");
	public static final Uri BIND_FRIENDS_UPDATE_URI = oldUri("campus/bind/recommend/u");
	public static final Uri nearbyUri = uri("nearby/q");

	// conversations and chat
	public static final Uri CONVERSATIONS = CoreUris.conversationsQuery;
	public static final Uri CONVERSATION_URI = CoreUris.conversationsQuery;
	public static final Uri conversationUri = CoreUris.conversationsQuery;
	public static final Uri CONVERSATION_LIST_URI = CoreUris.categoryConversationsQuery;
	public static final Uri messageUri = CoreUris.categoryConversationsQuery;
	public static final Uri CONVERSATION_ANONY_URI = CoreUris.conversationsVisitorAnonyQuery;
	public static final Uri visitorConversationUri = CoreUris.conversationsVisitorAnonyQuery;
	public static final Uri visitorMessageUri = CoreUris.categoryConversationsVisitorAnonyQuery;
	public static final Uri CONVERSATION_UNREAD_URI = uri("conversations/unread/q");
	// the new friends: the friend requests with their friend states
	public static final Uri recentChatUri = CoreUris.friendRecommendQuery;
	public static final Uri PERSONAL_MESSAGES = CoreUris.personalMessageQuery;
	public static final Uri URI_GP_CHAT = CoreUris.gpChatLoginQuery;
	public static final Uri URI_ANONY_GP_CHAT = CoreUris.gpChatQuery;
	public static final Uri URI_GP_CHAT_LIST = uri("gpchat/list/q");
	public static final Uri URI_GP_CHAT_SESSION = uri("gpchat/session/q");
	public static final Uri chatRoomUri = CoreUris.chatroomQuery;
	public static final Uri chatRoomQueryUri = CoreUris.chatroomQuery;
	public static final Uri chatroomQueryUri = CoreUris.chatroomQuery;
	public static final Uri URI_CHAT_ROOM = CoreUris.chatroomQuery;
	public static final Uri chatroomListQueryUri = uri("chatroom/list/q");
	public static final Uri chatRoomMemberUri = FeatureUris.chatroomMemberQuery;
	public static final Uri AR_CURI = uri("chatroom/group/q");
	public static final Uri unreadCountUri = uri("unread/count/q");

	// space messages and comments
	public static final Uri SPACE_MESSAGE_URI = CoreUris.spaceMessageQuery;
	public static final Uri spaceMessageUri = CoreUris.spaceMessageQuery;
	public static final Uri spaceMessageQueryUri = CoreUris.spaceMessageQuery;
	public static final Uri CONTENT_URI_SPACE_MESSAGE = CoreUris.spaceMessageQuery;
	public static final Uri SPACE_COMMENT_URI = CoreUris.spaceCommentQuery;
	public static final Uri spaceCommentUri = CoreUris.spaceCommentQuery;
	public static final Uri spaceCommentQueryUri = CoreUris.spaceCommentQuery;
	public static final Uri commentQueryUri = CoreUris.spaceCommentQuery;
	public static final Uri commentsQueryUri = CoreUris.spaceCommentQuery;
	public static final Uri repliedMsgUri = uri("replied/message/q");
	public static final Uri competeMessageQueryUri = CoreUris.spaceMessageQuery;
	/** An activity group's result posts (SpaceProcessor), as the college provider serves them. */
	public static final Uri GROUP_MESSAGES_URI = oldUri("campus/result/message/q");
	public static final Uri THEME_DETAIL_URI = FeatureUris.themeDetailQuery;
	public static final Uri THEME_COMMENT_URI = FeatureUris.themeCommentQuery;
	public static final Uri HOT_COMMENT_URI = uri("theme/hot/comment/q");
	public static final Uri URI_WORLD_NEWS = FeatureUris.worldNewsQuery;
	public static final Uri URI_HOT_WORLD_NEWS = FeatureUris.worldNewsHotQuery;
	public static final Uri URI_TOPICS = uri("topics/q");
	public static final Uri URI_TOPICS_UPDATE = uri("topics/u");

	// emojis
	public static final Uri URI_EMOJIS = CoreUris.emojisPanelQuery;
	public static final Uri EMOJIS_URI = CoreUris.emojisPanelQuery;
	public static final Uri emojiQueryUri = CoreUris.emojisPanelQuery;
	public static final Uri URI_EMOJIS_IN_PANEL = CoreUris.emojisPanelQuery;
	public static final Uri EMOJIS_HISTORY_URI = CoreUris.emojisHistoryQuery;
	public static final Uri EMOJIS_STORE_URI = CoreUris.emojisStoreQuery;
	public static final Uri URI_CUSTOM_EMOJIS = CoreUris.emojisCustomQuery;
	// the store's packs with their details: the provider's store query
	public static final Uri URI_EMOJIS_DETAIL = CoreUris.emojisStoreQuery;
	public static final Uri URI_CACHE_EMOJIS_DETAIL = CoreUris.emojisStoreQuery;
	public static final Uri EMOJI_DOWNLOAD_URI = uri("emojis/download/q");

	// user and profile
	public static final Uri ACCOUNTS_URI = uri("accounts/q");
	public static final Uri PROFILE_URI = oldUri("profile/student/query");
	public static final Uri PROFILE_UPDATE_URI = oldUri("profile/student/u");
	public static final Uri URI_PROFILE_UPDATED = uri("profile/updated");
	public static final Uri URI_STUDENT_PROFILE = oldUri("profile/student/query");
	public static final Uri STUDENTS_URI = FeatureUris.studentQuery;
	public static final Uri PHOTOS_URI = FeatureUris.spacePhotoQuery;
	public static final Uri URI_VISITORS = FeatureUris.visitorQuery;
	public static final Uri URI_VISITORS_UPDATE = uri("visitor/u");
	public static final Uri URI_USER_RANKS = uri("user/ranks/q");
	public static final Uri URI_USER_RANKS_UPDATE = uri("user/ranks/u");
	public static final Uri URI_USER_PROPS = oldUri("campus/goods/q");
	public static final Uri URI_USER_PROPS_UPDATE = oldUri("campus/goods/u");
	public static final Uri URI_SELF_GROUPS = uri("self/groups/q");
	public static final Uri URI_CONTACTS = CoreUris.friendsQuery;
	public static final Uri CONTACT_QUERY_URI = CampusUris.contactQueryUri;
	public static final Uri CONTACT_UPDATE_URI = CampusUris.contactUpdateUri;
	public static final Uri DEPARTMENTS_URI = uri("departments/q");
	public static final Uri LOGIN_STATE_URI = uri("login/state");
	public static final Uri coverPeopleUri = CoreUris.coverPeopleListQuery;
	public static final Uri coverInfoQueryUri = CoreUris.coverPeopleListQuery;
	public static final Uri URI_COVER_INFO = CoreUris.coverPeopleListQuery;
	public static final Uri URI_UNIVERSE_DATA = CoreUris.universeDataQuery;
	public static final Uri UNIVERSE_DATA_URI = CoreUris.universeDataQuery;
	public static final Uri universeDataQueryUri = CoreUris.universeDataQuery;
	public static final Uri URI_FAIL_JOB = CoreUris.sendFailedQuery;

	// pairing and invitations
	public static final Uri PAIR_CONVERSATIONS_URI = uri("pair/conversations/q");
	public static final Uri PAIR_COMPLETE_URI = uri("pair/complete/q");
	public static final Uri PAIR_UPDATE_URI = uri("pair/u");
	public static final Uri RUSH_PAIR_QUERY_URI = uri("rush/pair/q");
	public static final Uri RUSH_PAIR_UPDATE_URI = uri("rush/pair/u");
	public static final Uri inviteQueryUri = uri("invite/q");
	public static final Uri inviteUpdateUri = uri("invite/u");
	public static final Uri jobsQueryUri = oldUri("jobs/q");
	public static final Uri jobsUpdateUri = oldUri("jobs/u");

	// store, gifts and props
	public static final Uri PROPS_URI = oldUri("campus/props/q");
	public static final Uri PROPS_UPDATE_URI = oldUri("campus/props/u");
	public static final Uri COMMODITY_GIFT_URI = oldUri("campus/gift/q");
	public static final Uri COMMODITY_GIFT_UPDATE_URI = oldUri("campus/gift/u");
	public static final Uri HONORARY_TITLE_URI = oldUri("campus/honorary/title/q");
	public static final Uri HONORARY_TITLE_UPDATE_URI = oldUri("campus/honorary/title/u");
	public static final Uri RECOMMEND_PROPS_URI = oldUri("campus/props/recommend/q");
	public static final Uri RECOMMEND_PROPS_UPDATE_URI = oldUri("campus/props/recommend/u");
	public static final Uri RECOMMEND_HONORARY_TITLE_URI = oldUri("campus/honorary/title/recommend/q");
	public static final Uri RECOMMEND_HONORARY_TITLE_UPDATE_URI = oldUri("campus/honorary/title/recommend/u");
	public static final Uri RECOMMEND_COMMODITY_URI = oldUri("campus/gift/recommend/q");
	public static final Uri RECOMMEND_COMMODITY_UPDATE_URI = oldUri("campus/gift/recommend/u");
	public static final Uri GIFT_TYPES_QUERY_URI = oldUri("campus/gift/type/q");
	public static final Uri GIFT_TYPES_UPDATE_URI = oldUri("campus/gift/type/u");
	public static final Uri GIFT_SPECIAL_QUERY_URI = oldUri("campus/gift/q");
	public static final Uri GIFT_SPECIAL_UPDATE_URI = oldUri("campus/gift/u");
	public static final Uri CREDIT_MANAGE_URI = uri("credit/manage/q");
	// the wallet page's services are kept as universe data (their type names them)
	public static final Uri servicesItemsQueryUri = CoreUris.universeDataQuery;
	public static final Uri TELECOM_ADVERT_URI = uri("telecom/advert/q");
	public static final Uri telecomAdvertQueryUri = uri("telecom/advert/q");
	public static final Uri telecomPwdAdvertQueryUri = uri("telecom/pwd/advert/q");

	// campus activities, top ten and courses
	public static final Uri CAMPUS_ACTIVITIES_URI = uri("campus/activities/q");
	public static final Uri CAMPUS_ACTIVITY_QUERY = oldUri("campus/activity/q");
	public static final Uri CAMPUS_ACTIVITY_UPDATE = oldUri("campus/activity/u");
	public static final Uri ACTIVITIES_QUERY_URI = oldUri("activities/proposer");
	public static final Uri ACTIVITIES_UPDATE_URI = uri("activities/u");
	/** The members of an activity's results (ResultProcessor), as the college provider serves them. */
	public static final Uri ACTIVITY_MEMBERS_URI = oldUri("campus/result/member/q");
	public static final Uri ACTIVITY_PRAISED_URI = CampusUris.praisedActivityQueryUri;
	public static final Uri ACTIVITY_PRAISED_UPDATE_URI = oldUri("campus/praised/activity/u");
	public static final Uri PRAISED_QUERY_URI = CampusUris.praisedQueryUri;
	public static final Uri PRAISED_UPDATE_URI = uri("campus/praised/u");
	public static final Uri CONTESTANT_INFO_URI = CampusUris.toptenDetailUpdateUri;
	public static final Uri TOP_TEN_HOME = CampusUris.toptenHomeUpdateUri;
	public static final Uri TOP_TEN_VOTE = CampusUris.toptenVoteUpdateUri;
	public static final Uri TOP_TEN_PLAYER_SEARCH = CampusUris.toptenSearchUpdateUri;
	public static final Uri TELECOM_ZONES_URI = CampusUris.toptenZoneUpdateUri;
	public static final Uri TOP_TEN_PARTICIPANT_URI = CampusUris.toptenContentUri;
	public static final Uri TOP_TEN_GIFT_URI = CampusUris.toptenGiftUpdateUri;
	public static final Uri TOP_TEN_FANS_URI = CampusUris.toptenFansUpdateUri;
	public static final Uri SCHOOL_QUERY = CampusUris.schoolQueryUri;
	public static final Uri SCHOOL_UPDATE = CampusUris.schoolUpdateUri;
	public static final Uri URI_COURSE = uri("course/q");
	public static final Uri CAMPUS_COURSE_QUERY = uri("campus/course/q");
	public static final Uri CAMPUS_APP_INFO_URI = oldUri("campus/appinfo/q");
	public static final Uri CAMPUS_APP_INFO_UPDATE_URI = oldUri("campus/appinfo/u");
	public static final Uri WEATHER_URI = uri("weather");

	// video
	public static final Uri URI_MY_VIDEOS = oldUri("my/videos/q");
	public static final Uri URI_MY_VIDEOS_UPDATE = oldUri("my/videos/u");
	public static final Uri URI_VIDEO_SCHEDULE = uri("video/schedule/q");
	public static final Uri URI_VIDEO_SCHEDULE_UPDATE = uri("video/schedule/u");
	public static final Uri CHANNEL_MEMBER_URI = uri("channel/member/q");
	public static final Uri CHANNEL_MEMBER_UPDATE_URI = uri("channel/member/u");

	// push and the main screen
	public static final Uri PUSH_CONTENT_URI = oldUri("campus/information/q");
	public static final Uri PUSH_UPDATE_URI = oldUri("campus/information/u");
	public static final Uri URI_MAIN_PAGE_WEB = CoreUris.mainPageUpdate;
	public static final Uri SHOW_FOOT_BAR_URI = CoreUris.footBarShowQuery;
	public static final Uri HIDE_FOOT_BAR_URI = CoreUris.footBarHideQuery;
	public static final Uri SHOW_CUSTOM_FOOT_BAR_URI = CoreUris.customerFootBarShowQuery;
	public static final Uri HIDE_CUSTOM_FOOT_BAR_URI = CoreUris.customerFootBarHideQuery;
	public static final Uri SCROLL_TOP_URI = uri("scroll/top");
	public static final Uri BACK_PRESS_URI = uri("back/press");

	// notices, groups and the older screens
	public static final Uri noticeUri = uri("notices/q");
	public static final Uri COMMENT_URI = CoreUris.spaceCommentQuery;
	public static final Uri SPACE_COMMENT = CoreUris.spaceCommentQuery;
	public static final Uri SPACE_COMMENT_UPDATE = uri("space/comment/u");
	public static final Uri URI_SPACE_MESSAGES = uri("space/messages/q");
	public static final Uri URI_SPACE_MESSAGES_UPDATE = uri("space/messages/u");
	public static final Uri URI_MY_SPACE_MESSAGES = uri("my/space/message/u");
	public static final Uri recommendMessageUri = uri("recommend/message/q");
	public static final Uri QUERY_SIGNATURE_CONTENT_URI = FeatureUris.signatureQuery;
	public static final Uri URI_TOPIC_COMMENTS = FeatureUris.themeCommentQuery;
	public static final Uri URI_TOPIC_COMMENTS_UPDATE = uri("theme/comment/u");
	public static final Uri PM_URI = CoreUris.personalMessageQuery;
	public static final Uri PM_MESSAGES_QUERY_URI = CoreUris.personalMessageQuery;
	public static final Uri PM_MESSAGES_UPDATE_URI = uri("personal/message/u");
	public static final Uri PM_COUNT_URI = uri("conversations/unread/q");
	public static final Uri PM_DRAFT_QUERY_URI = uri("personal/draft/q");
	public static final Uri PM_DRAFT_UPDATE_URI = uri("personal/draft/u");
	public static final Uri FRIENDS_NEWS_URI = FeatureUris.friendNewsQuery;
	public static final Uri FRIENDS_NEWS_UPDATE_URI = uri("friend/news/u");
	public static final Uri CLOSE_FRIENDS_URI = uri("close/friends/q");
	public static final Uri profileUri = PROFILE_URI;
	public static final Uri PHOTO_WALL_URI = FeatureUris.spacePhotoQuery;
	public static final Uri ALBUM_PHOTOS = FeatureUris.spacePhotoQuery;
	public static final Uri URI_PHOTO = FeatureUris.spacePhotoQuery;
	public static final Uri URI_FUNNY_TEST = FeatureUris.funnyTestQuery;
	public static final Uri URI_MY_GROUPS = FeatureUris.groupsUri;
	public static final Uri GROUPS_QUERY_URI = FeatureUris.groupsUri;
	public static final Uri GROUPS_UPDATE_URI = oldUri("group/other/u");
	public static final Uri URI_GROUP_MEMBERS = FeatureUris.groupMembersQuery;
	public static final Uri URI_GROUP_MEMBERS_UPDATE = uri("group/members/u");
	public static final Uri URI_GROUP_SEARCH = oldUri("group/search");
	public static final Uri URI_GROUP_SEARCH_UPDATE = uri("groups/search/u");
	public static final Uri SEARCH_GROUPS_QUERY = oldUri("group/search");
	public static final Uri SEARCH_GROUPS_UPDATE = uri("groups/search/u");
	public static final Uri CACHE_COMMON_URI = uri("cache/common/q");
	public static final Uri CACHE_COMMON_UPDATE_URI = uri("cache/common/u");
	public static final Uri CAMPUS_TOP_TEN_USER_URI = uri("campus/topten/user");
	public static final Uri URI_WATERFALL = FeatureUris.waterfallQuery;
	public static final Uri URI_WATERFALL_HOME = uri("waterfall/home/q");
	public static final Uri URI_WATERFALL_REFRESH = uri("waterfall/refresh");
	public static final Uri URI_SHOW_HOME_RESULT = uri("home/result");
	public static final Uri URI_CAMPUS_AGENDA = uri("campus/agenda/q");
	public static final Uri EXIT_HINT_URI = uri("exit/hint");
}
