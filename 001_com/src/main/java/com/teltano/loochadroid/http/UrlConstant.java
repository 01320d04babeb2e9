/*
 * Holds the app's table of HTTP endpoints. Each UrlConstant pairs a path template with an
 * HttpMethod, a flag for whether the request needs authentication, and the ServerType whose base
 * address it is sent to. getUrl joins that server's current base address to the path, unless the
 * path is already a full http or https address. ServerType keeps one mutable base address per
 * server. It is read from LoochaCookie when the enum loads, and applyServerCookies replaces it
 * after first advancing ServerAddressPool for that server. Because the base lives in the shared
 * enum constant rather than in each UrlConstant, one switch changes the URL of every endpoint on
 * that server at once, while equality and hashing look at the path alone.
 */
package com.teltano.loochadroid.http;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.utils.HashUtil;
import com.teltano.loochadroid.utils.ServerAddressPool;

/**
 * The server field is final, and the HTTP method and the auth flag have no setters here. The
 * static constants below are built once, in textual order, during class initialisation, and every
 * caller shares them.
 */
public class UrlConstant {
	
	/**
	 * Never null after construction, because the four-argument constructor puts WebServer in place
	 * of a null argument. getUrl reads it for the base address and getServerId reads it for the
	 * numeric id.
	 */
	public final ServerType server;
	/**
	 * Every constant in this class sets this to a string beginning with '/'. It must not be null,
	 * since isAbsolute calls startsWith on it. It is also the only field that equals and hashCode
	 * read, so two endpoints with the same path count as the same key.
	 */
	protected String path;
	
	/**
	 * Shortest form: the endpoint goes to WebServer and needs authentication. The HttpMethod
	 * parameter is named serverType because it is stored in the field of that name, not because it
	 * picks a server.
	 */
	public UrlConstant(String path, HttpMethod serverType) {
		this(null, path, serverType, true);
	}
	
	/**
	 * Caller chooses the server; authentication stays on. A null server still falls back to
	 * WebServer in the delegate.
	 */
	public UrlConstant(ServerType server, String path, HttpMethod serverType) {
		this(server, path, serverType, true);
	}
	
	/**
	 * WebServer by default, with the caller deciding on authentication. register, resetPassword
	 * and statFunc reach the delegate this way with false.
	 */
	public UrlConstant(String path, HttpMethod serverType, boolean needAuth) {
		this(null, path, serverType, needAuth);
	}
	
	/**
	 * The other three constructors all delegate here. Nothing checks path or method for null. For
	 * example, new UrlConstant(null, "/login", GET, true) holds the same state as new
	 * UrlConstant("/login", GET).
	 */
	public UrlConstant(ServerType server, String path, HttpMethod serverType, boolean needAuth) {
		this.path = path;
		this.serverType = serverType;
		this.needAuth = needAuth;
		this.server = (server == null ? ServerType.WebServer : server);		
	}
	
	/**
	 * Returns the HTTP method, not a ServerType. The target server is the public server field, and
	 * getServerId gives its number.
	 */
	public HttpMethod getServerType() {
		return serverType;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The address of this endpoint on its server, with the #name# tokens of the path unfilled.
	 */
	public String getUrl() {
		// Worked case: login has server WebServer and path "/login", so the result is WebServer's
		// current base string followed by "/login". The base is read on each call, so after
		// applyServerCookies(1) the same constant yields the new address. The two strings are
		// joined as they are, with no slash added or removed, so a base ending in '/' gives a
		// double slash before the path.
		return isAbsolute() ? path : server.getCookie() + path;
	}
	
	public boolean isAbsolute() {
		return path.startsWith("http://") || path.startsWith("https://");
	}
	
	public boolean isNeedAuth() {
		// True for any constant built without a boolean or with true. register, resetPassword,
		// newSupport, statFunc, themeView, shareRedirect, pushGet and pushDelete are among those
		// built with false.
		return needAuth;
	}
	
	public int getServerId() {
		// Returns the fixed id of the server, 1 for WebServer up to 10 for ReportAdvertServer.
		// Only ids 1 to 5 have a case in applyServerCookies, so passing it the id of an
		// AdminServer endpoint (8) changes nothing.
		return server.getId();
	}
	
	// Switches the given server and reloads its address from LoochaCookie.
	public static void applyServerCookies(int serverId) {
		// The switch has no default branch. Ids 6 to 10, as well as zero, negative or unknown ids,
		// fall through and leave every base address unchanged.
		switch (serverId) {
		case 1:
			// The pool is moved on before LoochaCookie's getter runs, and every case keeps this
			// order. Whatever effect the advance has on what the getter returns is therefore
			// already in place when the new base is stored.
			ServerAddressPool.getInstance().nextWebServerIp();
			// The new base goes into the shared enum constant. Every UrlConstant on WebServer,
			// including all those built with a null or missing server, picks it up at its next
			// getUrl call.
			ServerType.WebServer.setCookie(LoochaCookie.getWebServerUrl());
			break;
		case 2:
			// Changes the base of every UploadServer endpoint at once, such as uploadAvatar,
			// uploadImage, uploadFile and uploadSnapshot.
			ServerAddressPool.getInstance().nextUploadServerIp();
			ServerType.UploadServer.setCookie(LoochaCookie.getUploadServerUrl());
			break;
		case 3:
			// No constant in this class targets StoreServer, so this case only changes the
			// StoreServer base. cachedHost, which was read from a different ServerAddressPool
			// method, is not touched here.
			ServerAddressPool.getInstance().nextStoreServerIp();
			ServerType.StoreServer.setCookie(LoochaCookie.getStoreServerUrl());
			break;
		case 4:
			// CircleServer endpoints such as groupCount, groupMessage and communityBanner resolve
			// against the new base from here on.
			ServerAddressPool.getInstance().nextCircleServerIp();
			ServerType.CircleServer.setCookie(LoochaCookie.getCircleServerUrl());		
			break;
		case 5:
			// videoCover is the only LiveServer endpoint declared in this class, so it is the one
			// constant here whose URL this case changes.
			ServerAddressPool.getInstance().nextLiveServerIp();
			ServerType.LiveServer.setCookie(LoochaCookie.getLiveServerUrl());
			break;
		}
	}

	/**
	 * Each constant carries a fixed id and a base address, which the enum calls its cookie. The
	 * ids match the case labels of applyServerCookies for 1 to 5. All ten LoochaCookie getters run
	 * once, when the enum class initialises, which happens at the latest when the first constant
	 * below asks for WebServer. Later changes reach a ServerType only through setCookie.
	 */
	public static enum ServerType {
		WebServer(1, LoochaCookie.getWebServerUrl()),
		UploadServer(2, LoochaCookie.getUploadServerUrl()),
		StoreServer(3, LoochaCookie.getStoreServerUrl()),
		CircleServer(4, LoochaCookie.getCircleServerUrl()),
		LiveServer(5, LoochaCookie.getLiveServerUrl()),
		WifiServer(6, LoochaCookie.getSocialServerHost()),
		ShareServer(7,LoochaCookie.getShareServerAddress()),
		AdminServer(8,LoochaCookie.getAdminServerAddress()),
		ReportPushServer(9,LoochaCookie.getReportPushAddress()),
		ReportAdvertServer(10,LoochaCookie.getReportAdvertServerAddress());
		/**
		 * Positional number from 1 to 10, set explicitly rather than taken from ordinal(), which
		 * would start at 0. applyServerCookies switches on this value.
		 */
		private int id;
		/**
		 * Current base address. Enum constants are single instances, so this one mutable value is
		 * shared by every endpoint on the server.
		 */
		private String cookie;
		ServerType(int id, String cookie) {
			this.id = id;
			this.cookie = cookie;
		}
		public String getCookie() {
			return cookie;
		}
		public int getId() {
			return id;
		}
		/**
		 * Replaces the base for every endpoint on this server without checking the value. A null
		 * here would make getUrl return a string starting with the text "null", because Java
		 * string concatenation renders a null reference that way.
		 */
		public void setCookie(String cookie) {
			this.cookie = cookie;
		}
	}
	
	/**
	 * Holds the HTTP method despite its name, and getServerType returns it. It is set only in the
	 * constructor.
	 */
	private HttpMethod serverType;
	/**
	 * Whether the request needs authentication. It is fixed at construction and read through
	 * isNeedAuth.
	 */
	private boolean needAuth;
	
	/**
	 * Two endpoints are equal when their paths match exactly, whatever their method, server or
	 * auth flag. postPm (POST) and updatePm (PUT) both use "/#user_id#/pm" and are equal. So are
	 * inviteAddressBook and inviteAddressBookPlain, which differ only in needAuth. A null or
	 * non-UrlConstant argument returns false at the instanceof test.
	 */
	@Override
	public boolean equals(Object o) {
		if((o instanceof UrlConstant) == false) {
			return false;
		}
		// The comparison is exact and case-sensitive, so "/#user_id#/campus/student/" with its
		// trailing slash differs from the same text without it.
		return ((UrlConstant)o).getPath().equals(path);
	}
	
	/**
	 * Derived from path alone with seed 23, which keeps it consistent with equals. groupInfo,
	 * updateGroup and deleteGroup share one path, so they hash alike. As keys of a HashMap they
	 * would also land in a single entry, the later put replacing the earlier value.
	 */
	@Override
	public int hashCode() {
		return HashUtil.appendHash(23, path);
	}
	
	/**
	 * Start of the endpoint table. Each path begins with '/' and is appended to its server's base
	 * by getUrl, with its #name# segments still in place. Constants built without a ServerType go
	 * to WebServer, and those without a boolean need authentication.
	 */
	public static final UrlConstant inviteAddressBook = new UrlConstant("/#user_id#/invite/address_book", HttpMethod.POST);
	/**
	 * The UploadServer endpoints put sfile or file after the user token. Their URLs follow
	 * UploadServer's base, which case 2 of applyServerCookies replaces.
	 */
	public static final UrlConstant uploadAvatar = new UrlConstant(ServerType.UploadServer ,"/#user_id#/sfile/avatar", HttpMethod.POST);
	public static final UrlConstant uploadImage = new UrlConstant(ServerType.UploadServer , "/#user_id#/sfile/image", HttpMethod.POST);
	public static final UrlConstant uploadAudio = new UrlConstant(ServerType.UploadServer, "/#user_id#/sfile/audio", HttpMethod.POST);
	/**
	 * Unlike userCode below, this path has no user token, so it can be built before any user id is
	 * known.
	 */
	public static final UrlConstant queryCode = new UrlConstant("/code", HttpMethod.GET);
	public static final UrlConstant userCode = new UrlConstant("/#user_id#/code", HttpMethod.GET);
	/**
	 * Built with needAuth false, like resetPassword below. login and campusLogin use the
	 * two-argument constructor and so report needAuth true.
	 */
	public static final UrlConstant register = new UrlConstant("/register", HttpMethod.POST,false);
	public static final UrlConstant rebindCampusAuth = new UrlConstant("/#user_id#/campus/auth/rebind",HttpMethod.POST);
	public static final UrlConstant resetPassword = new UrlConstant("/resetpwd", HttpMethod.POST,false);
	public static final UrlConstant login = new UrlConstant("/login",HttpMethod.GET);
	public static final UrlConstant campusLogin = new UrlConstant("/campus/login", HttpMethod.GET);
	/** The product page a login fetches for the college flavour (product, v). */
	public static final UrlConstant productInfo = new UrlConstant("/#user_id#/product/info", HttpMethod.POST);
	public static final UrlConstant bindCampusAuth = new UrlConstant("/#user_id#/campus/auth/bind",HttpMethod.POST);
	/**
	 * Same path and method as inviteAddressBook, with needAuth false. Because equals and hashCode
	 * read only the path, the two are the same key in any hash collection.
	 */
	public static final UrlConstant inviteAddressBookPlain = new UrlConstant("/#user_id#/invite/address_book", HttpMethod.POST,false);
	/**
	 * Goes to UploadServer without authentication. newSupport on the next line goes to WebServer,
	 * also with needAuth false.
	 */
	public static final UrlConstant uploadSupport = new UrlConstant(ServerType.UploadServer, "/#user_id#/sfile/support", HttpMethod.POST,false);
    public static final UrlConstant newSupport = new UrlConstant("/#user_id#/support/new", HttpMethod.POST,false);       // 上报意见反馈
    		     
	/**
	 * Uses PUT on a path that no other constant here shares, so it is the only endpoint equal to
	 * itself by path.
	 */
	public static final UrlConstant updatePassword = new UrlConstant("/#user_id#/password", HttpMethod.PUT);
	public static final UrlConstant webLogout = new UrlConstant("/web/logout", HttpMethod.GET);
	// #### 私信  ####//
	public static final UrlConstant postPm = new UrlConstant("/#user_id#/pm", HttpMethod.POST);
	/**
	 * Tokens such as #pm_id# are left in the string by getUrl. deletePm and postPm differ by that
	 * segment, so they are not equal.
	 */
	public static final UrlConstant deletePm = new UrlConstant("/#user_id#/pm/#pm_id#", HttpMethod.DELETE);
	public static final UrlConstant chatAccost = new UrlConstant("/#user_id#/campus/accost/#message_type#/chat", HttpMethod.POST);
	public static final UrlConstant blockAccost = new UrlConstant("/#user_id#/campus/accost/#message_type#/#other_user_id#/block", HttpMethod.POST);
	/**
	 * enterpriseFriendInfo, updateEnterpriseFriend and deleteEnterpriseFriendPm share one path and
	 * differ only in method (GET, PUT, DELETE), so all three are equal. deleteEnterpriseFriend
	 * further down adds "/delete" and is distinct.
	 */
	public static final UrlConstant enterprisePmAll = new UrlConstant("/#user_id#/pm/enterprise/#enterprise_id#/all", HttpMethod.GET);
	public static final UrlConstant enterpriseFriendInfo = new UrlConstant("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", HttpMethod.GET);
	public static final UrlConstant updateEnterpriseFriend = new UrlConstant("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", HttpMethod.PUT);
	public static final UrlConstant deleteEnterpriseFriendPm = new UrlConstant("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#", HttpMethod.DELETE);
	public static final UrlConstant updatePm = new UrlConstant("/#user_id#/pm", HttpMethod.PUT);
	public static final UrlConstant pmFeedback = new UrlConstant("/#user_id#/pm/#pm_id#/feedback", HttpMethod.PUT);
	public static final UrlConstant pmType = new UrlConstant("/#user_id#/pm/type",HttpMethod.GET);
	// #### 文件系统  ####//
	public static final UrlConstant uploadFile  = new UrlConstant(ServerType.UploadServer, "/#user_id#/file",HttpMethod.POST);
	public static final UrlConstant fileLink  =  new UrlConstant(ServerType.UploadServer, "/#user_id#/file/link",HttpMethod.GET);
	public static final UrlConstant deleteFile  = new UrlConstant("/#user_id#/file/delete",HttpMethod.PUT);
	// #### 好友  ####//
	public static final UrlConstant friendList = new UrlConstant("/#user_id#/friend", HttpMethod.GET);
	/**
	 * deleteFriend and updateFriend share this path and are therefore equal. friendList lacks the
	 * record token and is distinct.
	 */
	public static final UrlConstant deleteFriend = new UrlConstant("/#user_id#/friend/#friend_record_id#", HttpMethod.DELETE);
	public static final UrlConstant updateFriend = new UrlConstant("/#user_id#/friend/#friend_record_id#", HttpMethod.PUT);
	// #### 微圈,广场,主页  ####//
	public static final UrlConstant personalSpacePost = new UrlConstant("/#user_id#/myspace/personal", HttpMethod.POST);
	/**
	 * #space_owner_id# and #message_id# are separate tokens. spaceMessage below uses the same pair
	 * without "/comment", so the two paths differ only in that last segment.
	 */
	public static final UrlConstant spaceComment = new UrlConstant("/#user_id#/myspace/#space_owner_id#/#message_id#/comment", HttpMethod.POST);
	public static final UrlConstant spacePersonal = new UrlConstant("/#user_id#/myspace/#other_user_id#/personal", HttpMethod.GET);
	public static final UrlConstant spaceMessageList = new UrlConstant("/#user_id#/myspace/message/#message_type#/#other_user_id#", HttpMethod.GET);
	public static final UrlConstant spaceMessages = new UrlConstant("/#user_id#/myspace/#space_owner_id#/messages/#message_type#", HttpMethod.GET);
	public static final UrlConstant praiseSpaceMessage = new UrlConstant("/#user_id#/campus/myspace/praise/space_message/#message_id#", HttpMethod.POST);
	public static final UrlConstant shareSpaceMessage = new UrlConstant("/#user_id#/myspace/share/#message_id#", HttpMethod.POST);
	public static final UrlConstant newShareSpaceMessage = new UrlConstant("/#user_id#/campus/myspace/newshare/#message_id#", HttpMethod.POST);
	public static final UrlConstant spaceComments = new UrlConstant("/#user_id#/myspace/#other_user_id#/myspace/#message_id#/comment", HttpMethod.GET);
	public static final UrlConstant deleteSpaceMessage = new UrlConstant("/#user_id#/myspace/#message_id#", HttpMethod.DELETE);
	public static final UrlConstant deleteSpaceComment = new UrlConstant("/#user_id#/myspace/#message_id#/#comment_id#", HttpMethod.DELETE);
	public static final UrlConstant deleteCampusSpaceMessage = new UrlConstant("/#user_id#/campus/myspace/#group_id#/#message_id#", HttpMethod.DELETE);
	public static final UrlConstant spaceMessage = new UrlConstant("/#user_id#/myspace/#space_owner_id#/#message_id#", HttpMethod.GET);
	public static final UrlConstant praiseSpace = new UrlConstant("/#user_id#/campus/myspace/praise/space/#other_user_id#", HttpMethod.POST);
	// #### 圈群  ####//
	public static final UrlConstant newEnterpriseGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/new", HttpMethod.POST);
	public static final UrlConstant updateEnterpriseGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/update", HttpMethod.PUT);
	public static final UrlConstant selfEnterpriseGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/self", HttpMethod.GET);
	public static final UrlConstant groupCount = new UrlConstant(ServerType.CircleServer, "/#user_id#/group/count", HttpMethod.GET);
	public static final UrlConstant searchEnterpriseGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/search", HttpMethod.GET);
	public static final UrlConstant activeEnterpriseGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/active", HttpMethod.GET);
	public static final UrlConstant searchGroupTag = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/tag/search", HttpMethod.GET);
	public static final UrlConstant enterGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#other_user_id#/enter", HttpMethod.GET);
	/**
	 * deleteGroup, updateGroup and groupInfo below all use
	 * "/#user_id#/enterprise/#enterprise_id#/group/#group_id#" with DELETE, PUT and GET, so the
	 * three are equal.
	 */
	public static final UrlConstant deleteGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#", HttpMethod.DELETE);
	public static final UrlConstant joinGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/entergroup", HttpMethod.POST);
	public static final UrlConstant requestGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/request", HttpMethod.POST);
	public static final UrlConstant groupNotice = new UrlConstant("/#user_id#/group/tag/#group_id#/notice", HttpMethod.POST);
	public static final UrlConstant responseGroupNotice = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/response/#notice_id#", HttpMethod.PUT);
	public static final UrlConstant groupNoticeInfo = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/info/#notice_id#", HttpMethod.GET);
    /**
     * Uses DELETE on its own "/quit" path, so it does not collide with deleteGroup.
     */
    public static final UrlConstant quitGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/quit", HttpMethod.DELETE);
	public static final UrlConstant updateGroup = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#", HttpMethod.PUT);
	public static final UrlConstant groupInfo = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#", HttpMethod.GET);
	public static final UrlConstant responseInvite = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/response-invite/#notice_id#", HttpMethod.PUT);
	public static final UrlConstant kickMembers = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/kick_members", HttpMethod.PUT);
	public static final UrlConstant GROUP_INVITE = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/invite", HttpMethod.POST);
	public static final UrlConstant GROUP_LOCATION = new UrlConstant("/#user_id#/group/#group_id#/location", HttpMethod.POST);
	/**
	 * Goes to CircleServer at "/group/self", while selfEnterpriseGroup above goes to WebServer
	 * under the enterprise segment; the two paths are not equal.
	 */
	public static final UrlConstant MY_COMMUNITIES = new UrlConstant(ServerType.CircleServer, "/#user_id#/group/self", HttpMethod.GET);
	public static final UrlConstant groupSpaceMessage = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage", HttpMethod.POST);
	public static final UrlConstant enterpriseGroupMessages = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_type#", HttpMethod.GET);
	public static final UrlConstant groupMessage= new UrlConstant(ServerType.CircleServer, "/#user_id#/group/#group_id#/message", HttpMethod.POST);
	public static final UrlConstant groupSpaceHome = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/home", HttpMethod.POST);
	public static final UrlConstant groupSpaceComment = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_id#/comment", HttpMethod.POST);
	public static final UrlConstant groupMessageType = new UrlConstant(ServerType.CircleServer,"/#user_id#/group/#group_id#/message/#message_type#", HttpMethod.GET);
	/**
	 * This path spells its group token #groupId#, while groupMessage and groupMessageType above
	 * spell it #group_id#. The two are different strings inside the template.
	 */
	public static final UrlConstant deleteGroupMessage = new UrlConstant(ServerType.CircleServer,"/#user_id#/group/#groupId#/message/#message_id#", HttpMethod.DELETE);
	public static final UrlConstant deleteGroupSpaceMessage = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_id#", HttpMethod.DELETE);
	public static final UrlConstant deleteGroupSpaceComment = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/spacemessage/#message_id#/comment/#comment_id#", HttpMethod.DELETE);
	public static final UrlConstant groupDetail = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/detail", HttpMethod.GET);
	public static final UrlConstant setGroupType = new UrlConstant("/#user_id#/enterprise/#enterprise_id#/group/#group_id#/set/#type#", HttpMethod.PUT);
	// #### 校园,朋友圈  ####//
	public static final UrlConstant schoolProvinces = new UrlConstant("/#user_id#/campus/school/province", HttpMethod.GET);
	public static final UrlConstant schoolColleges = new UrlConstant("/#user_id#/campus/school/#province_id#/college", HttpMethod.GET);
	public static final UrlConstant schoolCities = new UrlConstant("/#user_id#/campus/school/#province_id#/city", HttpMethod.GET);
	public static final UrlConstant provinceCities = new UrlConstant("/#user_id#/campus/school/province/#city_id#", HttpMethod.GET);
	public static final UrlConstant school = new UrlConstant("/#user_id#/campus/school/#school_id#",HttpMethod.GET);
	public static final UrlConstant searchFriends = new UrlConstant("/#user_id#/campus/friends/search_friends", HttpMethod.GET);
	public static final UrlConstant onlineFriends = new UrlConstant("/#user_id#/campus/friends/online", HttpMethod.GET);
	public static final UrlConstant newStudent = new UrlConstant("/#user_id#/campus/student/new",HttpMethod.POST);
	public static final UrlConstant updateStudent = new UrlConstant("/#user_id#/campus/student/update",HttpMethod.PUT);
	/**
	 * The path ends in '/', so getUrl returns a URL with a trailing slash. student below appends
	 * #student_id# to the same prefix.
	 */
	public static final UrlConstant students = new UrlConstant("/#user_id#/campus/student/",HttpMethod.GET);
	public static final UrlConstant student = new UrlConstant("/#user_id#/campus/student/#student_id#",HttpMethod.GET);
	public static final UrlConstant studentRealtime = new UrlConstant("/#user_id#/campus/student/#student_id#/realtime",HttpMethod.GET);
	/**
	 * emotionList (GET) and updateEmotion (PUT) share this path and are equal. emotionFile and
	 * flagEmotion each add one token after it.
	 */
	public static final UrlConstant emotionList = new UrlConstant("/#user_id#/user/emotion", HttpMethod.GET);
	public static final UrlConstant updateEmotion = new UrlConstant("/#user_id#/user/emotion", HttpMethod.PUT);
	public static final UrlConstant emotionFile = new UrlConstant("/#user_id#/user/emotion/#file_id#", HttpMethod.POST);
	public static final UrlConstant copyEmotion = new UrlConstant("/#user_id#/user/emotion/copy/#owner_id#/#emotion_id#", HttpMethod.POST);
	public static final UrlConstant flagEmotion = new UrlConstant("/#user_id#/user/emotion/#flag#", HttpMethod.PUT);
	public static final UrlConstant searchSameFriends = new UrlConstant("/#user_id#/campus/friends/search_same_friends/#type#", HttpMethod.GET);
	public static final UrlConstant campusFriend = new UrlConstant("/#user_id#/friend/campus/#friend_user_id#", HttpMethod.POST);
	public static final UrlConstant careRelation = new UrlConstant("/#user_id#/campus/relation/#care_user_id#", HttpMethod.POST);
	public static final UrlConstant deleteRelation = new UrlConstant("/#user_id#/campus/relation/#relation_id#", HttpMethod.DELETE);
	public static final UrlConstant unlockRelation = new UrlConstant("/#user_id#/campus/relation/unlock", HttpMethod.PUT);
	@Deprecated
	public static final UrlConstant myspaceGroup = new UrlConstant("/#user_id#/campus/myspace/#group_id#/",HttpMethod.POST);
	public static final UrlConstant activitySpaceHome = new UrlConstant("/#user_id#/activity/spacemessage/#group_id#/home",HttpMethod.POST);
	public static final UrlConstant groupMyspaceMessage = new UrlConstant("/#user_id#/campus/myspace/#group_id#/#message_id#",HttpMethod.POST);
	public static final UrlConstant groupMyspaceType = new UrlConstant("/#user_id#/campus/myspace/#group_id#/#message_type#",HttpMethod.GET);
	public static final UrlConstant groupMyspaceComments = new UrlConstant("/#user_id#/campus/myspace/#group_id#/#message_id#/comment", HttpMethod.GET);
	public static final UrlConstant personalMessageType = new UrlConstant("/#user_id#/campus/myspace/#other_user_id#/personal/#message_type#", HttpMethod.GET);
	public static final UrlConstant groupPersonalMessageType = new UrlConstant("/#user_id#/campus/myspace/#group_id#/#other_user_id#/personal/#message_type#", HttpMethod.GET);
	/**
	 * Ends in '/' after #group_id#, so its URL keeps that trailing slash.
	 */
	public static final UrlConstant shareMyspaceGroup = new UrlConstant("/#user_id#/campus/myspace/share/#message_id#/#group_id#/",HttpMethod.POST);
	
	public static final UrlConstant myspaceArea = new UrlConstant("/#user_id#/myspace/#message_type#/area", HttpMethod.GET);
	public static final UrlConstant praiseComment = new UrlConstant("/#user_id#/campus/myspace/praise/comment/#comment_id#/#message_id#", HttpMethod.POST);
	public static final UrlConstant homepageNew = new UrlConstant("/#user_id#/campus/myspace/homepage/#type#/new", HttpMethod.GET);
	public static final UrlConstant homepageVideo = new UrlConstant("/#user_id#/campus/myspace/homepage/video", HttpMethod.GET);
	
	/**
	 * information and informations differ by the "category" segment. informationComments (GET) and
	 * informationComment (POST) below differ by a final 's' and are not equal.
	 */
	public static final UrlConstant information = new UrlConstant("/#user_id#/information/#information_id#", HttpMethod.GET);
	public static final UrlConstant informations = new UrlConstant("/#user_id#/information/category/#category_id#", HttpMethod.GET);
	public static final UrlConstant praiseInformation = new UrlConstant("/#user_id#/information/praise/#message_id#", HttpMethod.POST);
	public static final UrlConstant informationComments = new UrlConstant("/#user_id#/information/#message_id#/comments", HttpMethod.GET);
	public static final UrlConstant informationComment = new UrlConstant("/#user_id#/information/#message_id#/comment", HttpMethod.POST);
	public static final UrlConstant shareInformation = new UrlConstant("/#user_id#/information/share/#message_id#", HttpMethod.POST);
	public static final UrlConstant shareInformationGroup = new UrlConstant("/#user_id#/information/share/#message_id#/#group_id#", HttpMethod.POST);
	public static final UrlConstant deleteInformationComment = new UrlConstant("/#user_id#/information/#message_id#/#comment_id#", HttpMethod.DELETE);
	
	/**
	 * homeNew2 below extends this path with a #message_type# segment, so the two are distinct
	 * endpoints.
	 */
	public static final UrlConstant homeNew = new UrlConstant("/#user_id#/campus/myspace/home/new",HttpMethod.GET);	
	public static final UrlConstant homeNew2 = new UrlConstant("/#user_id#/campus/myspace/home/new/#message_type#",HttpMethod.GET);
	public static final UrlConstant myspacePage = new UrlConstant("/#user_id#/myspace/page",HttpMethod.POST);
	public static final UrlConstant hotpageNew = new UrlConstant("/#user_id#/campus/myspace/hotpage/new",HttpMethod.GET);
	public static final UrlConstant recommend = new UrlConstant("/#user_id#/campus/recommend", HttpMethod.GET);
	public static final UrlConstant recommendTask = new UrlConstant("/#user_id#/campus/recommend/task/#task_id#", HttpMethod.GET);
	public static final UrlConstant rushPair = new UrlConstant("/#user_id#/campus/pair/#other_user_id#", HttpMethod.POST);
	public static final UrlConstant campusJobs = new UrlConstant("/#user_id#/campus/jobs", HttpMethod.GET);
	public static final UrlConstant campusJobNews = new UrlConstant("/#user_id#/campus/jobs/#info_id#", HttpMethod.GET);
	public static final UrlConstant campusCourses = new UrlConstant("/#user_id#/campus/course/#owner_id#", HttpMethod.GET);
	public static final UrlConstant myVideos = new UrlConstant("/#user_id#/video/mine", HttpMethod.GET);
	public static final UrlConstant channelSchedule = new UrlConstant("/#user_id#/video/channel/#channel_id#/schedule", HttpMethod.GET);
	/**
	 * newCampusCourse posts to "/campus/course". updateCampusCourse and deleteCampusCourse below
	 * share "/campus/course/#course_id#" and are equal to each other. campusCourses uses
	 * #owner_id# in that position.
	 */
	public static final UrlConstant newCampusCourse = new UrlConstant("/#user_id#/campus/course", HttpMethod.POST);
	public static final UrlConstant updateCampusCourse = new UrlConstant("/#user_id#/campus/course/#course_id#", HttpMethod.PUT);
	public static final UrlConstant deleteCampusCourse = new UrlConstant("/#user_id#/campus/course/#course_id#", HttpMethod.DELETE);
	public static final UrlConstant cityWeather = new UrlConstant("/#user_id#/weather/#city_id#", HttpMethod.GET);
	/**
	 * Two tokens, #company# and #number#, both follow "/express/".
	 */
	public static final UrlConstant postLocations = new UrlConstant("/#user_id#/express/#company#/#number#", HttpMethod.GET);
	public static final UrlConstant phoneInfos = new UrlConstant("/#user_id#/campus/phone/#type#", HttpMethod.GET);
	public static final UrlConstant studentCardRecords = new UrlConstant("/#user_id#/campus/card/#type#", HttpMethod.GET);
	
	/** The college activities field: a page of the activities of a school, city, province or the country (index, order, type, obj_id). */
	public static final UrlConstant campusActivities = new UrlConstant("/#user_id#/campus/activities", HttpMethod.GET);
	/** A new college activity (the ActivityInfo of the body; credit, group_id). */
	public static final UrlConstant createActivity = new UrlConstant("/#user_id#/campus/activities", HttpMethod.POST);
	/** The users of the body's IdList join an activity as its contestants. */
	public static final UrlConstant activityPlayers = new UrlConstant("/#user_id#/campus/activity/#activity_id#/players", HttpMethod.POST);
	/**
	 * campusActivities and createActivity above share "/#user_id#/campus/activities" and are equal
	 * despite GET versus POST. This endpoint takes both a group and an activity token, while
	 * activityPlayers takes only the activity.
	 */
	public static final UrlConstant activity = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#", HttpMethod.POST);
	public static final UrlConstant quitActivity = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#/quit", HttpMethod.DELETE);
	public static final UrlConstant activityRealtime = new UrlConstant("/#user_id#/campus/activity/#group_id#/#activity_id#/realtime_info", HttpMethod.GET);
	public static final UrlConstant praiseActivity = new UrlConstant("/#user_id#/campus/activity/praise/#activity_id#",HttpMethod.POST);
	public static final UrlConstant grabActivity = new UrlConstant("/#user_id#/campus/activity/grab/#activity_id#",HttpMethod.POST);
	public static final UrlConstant  activityMessageType= new UrlConstant("/#user_id#/campus/myspace/#group_id#/#activity_id#/#message_type#",HttpMethod.GET);
	/**
	 * Uses #school_group_id# rather than #group_id#. voteInfo below does the same.
	 */
	public static final UrlConstant competeUsers = new UrlConstant("/#user_id#/campus/activity/#school_group_id#/#activity_id#/compete/users",HttpMethod.GET);
	public static final UrlConstant voteInfo = new UrlConstant("/#user_id#/campus/activity/#school_group_id#/#activity_id#/voteinfo",HttpMethod.GET);
	//海选投票
	public static final UrlConstant voteActivity = new UrlConstant("/#user_id#/campus/activity/#school_group_id#/#activity_id#/vote/#activity_record_id#",HttpMethod.POST);

	//第二轮投票
	public static final UrlConstant vote2Activity = new UrlConstant("/#user_id#/campus/activity/#activity_id#/vote2/#activity_record_id#/#function_id#",HttpMethod.POST);
	
	/**
	 * searchVisitor has no other-user token; searchOtherVisitor below adds one.
	 */
	public static final UrlConstant searchVisitor = new UrlConstant("/#user_id#/campus/search/visitor", HttpMethod.GET);
	/**
	 * Spells the token #otherUserId#, unlike the #other_user_id# used elsewhere. searchPraise
	 * below uses the same camel-case spelling.
	 */
	public static final UrlConstant searchOtherVisitor = new UrlConstant("/#user_id#/campus/search/#otherUserId#/visitor", HttpMethod.GET);
	public static final UrlConstant praiseUsers = new UrlConstant("/#user_id#/campus/myspace/praise/user",HttpMethod.GET);
	public static final UrlConstant searchPraise = new UrlConstant("/#user_id#/campus/search/#otherUserId#/praise",HttpMethod.GET);
	public static final UrlConstant activityPraiseUsers = new UrlConstant("/#user_id#/campus/activity/#activity_id#/praise/users",HttpMethod.GET);
	
	public static final UrlConstant rankMessage = new UrlConstant("/#user_id#/campus/rank/message",HttpMethod.GET);
	public static final UrlConstant rankUser = new UrlConstant("/#user_id#/campus/rank/user",HttpMethod.GET);
	public static final UrlConstant rankDouble = new UrlConstant("/#user_id#/campus/rank/double",HttpMethod.GET);
	public static final UrlConstant statisticsVisit = new UrlConstant("/#user_id#/statistics/visit/#other_user_id#",HttpMethod.POST);
	/**
	 * notices (GET) and updateNotice (PUT) share "/#user_id#/notice" and are equal. readNotice and
	 * readAllNotices each add a segment and are distinct.
	 */
	public static final UrlConstant notices = new UrlConstant("/#user_id#/notice", HttpMethod.GET);
	public static final UrlConstant updateNotice = new UrlConstant("/#user_id#/notice", HttpMethod.PUT);
	public static final UrlConstant readNotice = new UrlConstant("/#user_id#/notice/read", HttpMethod.PUT);
	public static final UrlConstant readAllNotices = new UrlConstant("/#user_id#/notice/all", HttpMethod.PUT);
	public static final UrlConstant friendFresh = new UrlConstant("/#user_id#/myspace/friendfresh",HttpMethod.GET);
	public static final UrlConstant friendFreshCount = new UrlConstant("/#user_id#/myspace/friendfresh/count",HttpMethod.GET);
	/**
	 * digMessage takes one token. digNews below takes #message_id# and #message_cid#.
	 */
	public static final UrlConstant digMessage = new UrlConstant("/#user_id#/myspace/message/#message_id#/dig",HttpMethod.POST);
	public static final UrlConstant digNews = new UrlConstant("/#user_id#/information/news/#message_id#/#message_cid#/dig",HttpMethod.POST);
	//友币
	public static final UrlConstant credit = new UrlConstant("/#user_id#/credit", HttpMethod.GET);
	//首页置顶设置
	public static final UrlConstant homepageTop = new UrlConstant("/#user_id#/myspace/top/homepage/#message_id#",HttpMethod.PUT);
	
	//更新等级
	public static final UrlConstant creditLevel = new UrlConstant("/#user_id#/credit/level", HttpMethod.PUT);
	//签到
	public static final UrlConstant creditEnter = new UrlConstant("/#user_id#/credit/enter", HttpMethod.GET);
	
	//发布消息友币倍数
	public static final UrlConstant userMessageCredit = new UrlConstant("/#user_id#/myspace/user/message/credit", HttpMethod.GET);
	
	//领取奖励
	public static final UrlConstant receiveCredit = new UrlConstant("/#user_id#/credit/receive/#message_id#", HttpMethod.GET);
	/**
	 * Shares the "/credit/receive/" prefix with receiveCredit, whose last segment is the
	 * #message_id# token. Here that segment is the literal word all.
	 */
	public static final UrlConstant receiveAllCredit = new UrlConstant("/#user_id#/credit/receive/all", HttpMethod.GET);

	//邀请
	public static final UrlConstant postInviteRecord = new UrlConstant("/#user_id#/invite/record", HttpMethod.POST);
	/**
	 * Same path as postInviteRecord with GET instead of POST, so the two are equal.
	 */
	public static final UrlConstant inviteRecord = new UrlConstant("/#user_id#/invite/record", HttpMethod.GET);
	
	//称号
	public static final UrlConstant honoraryNotHave = new UrlConstant("/#user_id#/commodity/honorary/nothave", HttpMethod.GET);
	public static final UrlConstant honoraryCanBuy = new UrlConstant("/#user_id#/commodity/honorary/canbuy", HttpMethod.GET);
	
	public static final UrlConstant giftAll = new UrlConstant("/#user_id#/commodity/gift/all", HttpMethod.GET);
	public static final UrlConstant propsAll = new UrlConstant("/#user_id#/commodity/props/all", HttpMethod.GET);
	/**
	 * The #type# token sits where giftAll and propsAll have literal words, so these constants
	 * differ only after substitution.
	 */
	public static final UrlConstant commodityType = new UrlConstant("/#user_id#/commodity/#type#", HttpMethod.GET);
	
	/**
	 * putHonorary uses #honorary_id#, while buyCommodity and the other commodity endpoints below
	 * use #title_id#.
	 */
	public static final UrlConstant putHonorary = new UrlConstant("/#user_id#/commodity/#honorary_id#/put", HttpMethod.PUT);
	public static final UrlConstant buyCommodity = new UrlConstant("/#user_id#/commodity/#title_id#/buy", HttpMethod.POST);
	
	public static final UrlConstant chest = new UrlConstant("/#user_id#/credit/#chest_id#/chest", HttpMethod.POST);
	
	public static final UrlConstant giftToFriend = new UrlConstant("/#user_id#/commodity/gift/#title_id#/to/#friend_id#", HttpMethod.POST);
	
	public static final UrlConstant giftType = new UrlConstant("/#user_id#/commodity/gift/type", HttpMethod.GET);
	
	//测试
	public static final UrlConstant tests = new UrlConstant("/#user_id#/test/tests", HttpMethod.GET);	
	/**
	 * testComment below reuses the #space_owner_id#/#message_id# pair seen in spaceComment, under
	 * a "/test/space/" prefix.
	 */
	public static final UrlConstant testConclusion = new UrlConstant("/#user_id#/test/#test_id#/conclusion", HttpMethod.GET);	
	public static final UrlConstant testComment = new UrlConstant("/#user_id#/test/space/#space_owner_id#/#message_id#/comment", HttpMethod.POST);	
	
	//pk
	public static final UrlConstant compete = new UrlConstant("/#user_id#/pk/#compete_id#", HttpMethod.GET);	
	public static final UrlConstant enterCompete = new UrlConstant("/#user_id#/pk/#compete_id#/enter", HttpMethod.POST);	
	
	/**
	 * voteCompete and betCompete take a second user token after #compete_id#, named #vote_user_id#
	 * and #bet_user_id#.
	 */
	public static final UrlConstant voteCompete = new UrlConstant("/#user_id#/pk/#compete_id#/#vote_user_id#/vote", HttpMethod.POST);	
	public static final UrlConstant betCompete = new UrlConstant("/#user_id#/pk/#compete_id#/#bet_user_id#/bet", HttpMethod.POST);	
	
	public static final UrlConstant competeArea = new UrlConstant("/#user_id#/pk/#compete_id#/area", HttpMethod.GET);	
	public static final UrlConstant breakMessage = new UrlConstant("/#user_id#/myspace/#message_id#/break", HttpMethod.POST);
	public static final UrlConstant telecomMusic = new UrlConstant("/#user_id#/telecom/#activity_id#/user/music", HttpMethod.POST);
	public static final UrlConstant deleteTelecom = new UrlConstant("/#user_id#/myspace/telecom/#message_id#", HttpMethod.DELETE);
	public static final UrlConstant smsRequest = new UrlConstant("/#user_id#/sms/request", HttpMethod.POST);
	/**
	 * updateSms (PUT) and deleteSms (DELETE) share this path and are equal.
	 */
	public static final UrlConstant updateSms = new UrlConstant("/#user_id#/sms/#friend_record_id#/#friend_id#", HttpMethod.PUT);
	public static final UrlConstant deleteSms = new UrlConstant("/#user_id#/sms/#friend_record_id#/#friend_id#", HttpMethod.DELETE);
	public static final UrlConstant aliasFriend = new UrlConstant("/#user_id#/friend/alias/#friend_record_id#/#friend_user_id#", HttpMethod.PUT);
	public static final UrlConstant searchNearFriends = new UrlConstant("/#user_id#/campus/friends/search_near_friends", HttpMethod.GET);

	public static final UrlConstant onlinePerson = new UrlConstant("/#user_id#/trac/person/online", HttpMethod.GET);
	public static final UrlConstant postPerson = new UrlConstant("/#user_id#/trac/person", HttpMethod.POST);
	public static final UrlConstant updateAudio = new UrlConstant("/#user_id#/campus/student/audio/#audio_id#", HttpMethod.PUT);
	public static final UrlConstant verifyStudent = new UrlConstant("/#user_id#/campus/student/verify2", HttpMethod.PUT);
	public static final UrlConstant personAccost = new UrlConstant("/#user_id#/trac/person/accost", HttpMethod.GET);

	public static final UrlConstant commoditySum = new UrlConstant("/#user_id#/commodity/#title_id#/sum", HttpMethod.GET);
	public static final UrlConstant openCommodity = new UrlConstant("/#user_id#/commodity/#title_id#/open", HttpMethod.POST);
	public static final UrlConstant advertJob = new UrlConstant("/#user_id#/telecom/advert/job", HttpMethod.POST);
	public static final UrlConstant commodityToFriend = new UrlConstant("/#user_id#/commodity/#title_id#/to/#friend_id#", HttpMethod.POST);
	public static final UrlConstant bindText = new UrlConstant("/#user_id#/campus/bind/text", HttpMethod.GET);
	public static final UrlConstant telecomPersonal = new UrlConstant("/#user_id#/telecom/#activity_id#/user/#space_owner_id#/personal", HttpMethod.POST);

	public static final UrlConstant role = new UrlConstant("/#user_id#/role", HttpMethod.GET);
	public static final UrlConstant campusLink = new UrlConstant("/#user_id#/campus/link/#message_id#", HttpMethod.GET);

	public static final UrlConstant groupLoc = new UrlConstant("/#user_id#/group/tag/#group_id#/loc", HttpMethod.POST);
	/**
	 * The extra "/delete" segment keeps this path distinct from deleteEnterpriseFriendPm, although
	 * both use DELETE.
	 */
	public static final UrlConstant deleteEnterpriseFriend = new UrlConstant("/#user_id#/pm/enterprise/#enterprise_id#/friend/#friend_id#/delete", HttpMethod.DELETE);

	public static final UrlConstant complainType = new UrlConstant("/#user_id#/campus/complain/type", HttpMethod.GET);
	public static final UrlConstant complain = new UrlConstant("/#user_id#/campus/complain/#other_user_id#", HttpMethod.POST);
	public static final UrlConstant complainChat = new UrlConstant("/#user_id#/campus/complain/chat/#other_user_id#", HttpMethod.POST);

	public static final UrlConstant updateTrac = new UrlConstant("/#user_id#/trac", HttpMethod.PUT);

	/**
	 * Built with needAuth false, so isNeedAuth returns false for it.
	 */
	public static final UrlConstant statFunc = new UrlConstant("/#user_id#/stat/func", HttpMethod.POST, false);

	public static final UrlConstant shareCount = new UrlConstant("/#user_id#/campus/sharecount",HttpMethod.POST);

	public static final UrlConstant mobile = new UrlConstant("/#user_id#/mobile",HttpMethod.POST);

	public static final UrlConstant wordGame = new UrlConstant("/#user_id#/campus/word/#game_id#",HttpMethod.POST);
	public static final UrlConstant gameRank = new UrlConstant("/#user_id#/campus/game/#type#/rank",HttpMethod.GET);

	public static final UrlConstant studentAvatar = new UrlConstant("/#user_id#/campus/student/avatar/#avatar_id#",HttpMethod.POST);

	public static final UrlConstant friendStatus = new UrlConstant("/#user_id#/friend/status", HttpMethod.GET);

	public static final UrlConstant gossipChat = new UrlConstant("/#user_id#/gossip/chat/#other_id#", HttpMethod.POST);
	public static final UrlConstant gossipChatList = new UrlConstant("/#user_id#/gossip/chat",HttpMethod.GET);
	/**
	 * deleteGossipChat uses #chatId# and updateGossipChat uses #otherId#, while gossipChat above
	 * spells its token #other_id#.
	 */
	public static final UrlConstant deleteGossipChat = new UrlConstant("/#user_id#/gossip/chat/#chatId#", HttpMethod.DELETE);
	public static final UrlConstant updateGossipChat = new UrlConstant("/#user_id#/gossip/chat/#otherId#", HttpMethod.PUT);
	/**
	 * Sent to UploadServer with authentication. It follows the "/sfile/" pattern of the other
	 * upload endpoints.
	 */
	public static final UrlConstant uploadSnapshot = new UrlConstant(ServerType.UploadServer , "/#user_id#/sfile/snapshot", HttpMethod.POST);

	public static final UrlConstant deleteTempSpace = new UrlConstant("/#user_id#/group/tempspace/#group_id#/#message_id#", HttpMethod.DELETE);
	public static final UrlConstant trickPm = new UrlConstant("/#user_id#/pm/#other_user_id#/trick", HttpMethod.POST);
	public static final UrlConstant trickAccost = new UrlConstant("/#user_id#/campus/accost/#message_type#/#other_user_id#/trick", HttpMethod.POST);
	public static final UrlConstant deleteEnterprisePm = new UrlConstant("/#user_id#/pm/enterprise/#enterprise_id#/#message_id#", HttpMethod.DELETE);
	public static final UrlConstant updateTrick = new UrlConstant("/#user_id#/pm/#other_user_id#/trick/#message_id#", HttpMethod.PUT);

	public static final UrlConstant emojis = new UrlConstant("/#user_id#/emojis", HttpMethod.GET);
	public static final UrlConstant allEmojis = new UrlConstant("/#user_id#/emojis/all", HttpMethod.GET);
	/**
	 * emoji (GET) and postEmoji (POST) share a path with the camel-case token #emojiId#, so they
	 * are equal.
	 */
	public static final UrlConstant emoji = new UrlConstant("/#user_id#/emojis/#emojiId#", HttpMethod.GET);
	public static final UrlConstant postEmoji= new UrlConstant("/#user_id#/emojis/#emojiId#", HttpMethod.POST);

	public static final UrlConstant bindAll = new UrlConstant("/#user_id#/campus/bind/all", HttpMethod.GET);
    public static final UrlConstant navigation = new UrlConstant("/#user_id#/campus/navigation/new",HttpMethod.GET);

	public static final UrlConstant settingActive = new UrlConstant("/#user_id#/setting/active", HttpMethod.GET);
	public static final UrlConstant shareCountShare = new UrlConstant("/#user_id#/campus/sharecount/share", HttpMethod.POST);

	/**
	 * Writes its first token as #userId#, not #user_id#, and ends with '/'.
	 */
	public static final UrlConstant sunflower = new UrlConstant("/#userId#/telecom/sunflower/", HttpMethod.GET);
	/**
	 * Goes to CircleServer, like shareCommunity further down.
	 */
	public static final UrlConstant communityBanner = new UrlConstant(ServerType.CircleServer, "/#user_id#/community/#community_id#/message/banner", HttpMethod.POST);

	/**
	 * Read once from ServerAddressPool's store main URL when class initialisation reaches this
	 * line. It is public, static and not final, and applyServerCookies does not update it, not
	 * even in case 3.
	 */
	public static String cachedHost = ServerAddressPool.getInstance().getStoreMainUrl();

	/**
	 * The only AdminServer endpoint here. Id 8 has no case in applyServerCookies, so its base
	 * stays at the value read when ServerType loaded unless setCookie is called.
	 */
	public static final UrlConstant reportComplain= new UrlConstant(ServerType.AdminServer, "/#user_id#/campus/complain/report/#other_user_id#", HttpMethod.POST);

	public static final UrlConstant themeView = new UrlConstant("/#user_id#/theme/view", HttpMethod.POST,false);
	public static final UrlConstant shareCommunity = new UrlConstant(ServerType.CircleServer, "/#user_id#/community/share/#messageId#/#groupId#", HttpMethod.POST);
	public static final UrlConstant videoCover = new UrlConstant(ServerType.LiveServer, "/#user_id#/videoanchor/cover/add", HttpMethod.POST);
	public static final UrlConstant verifyTelecom = new UrlConstant("/verifytelecom", HttpMethod.GET);
	/**
	 * The path carries a file suffix and a query string. getUrl keeps both after ShareServer's
	 * base, and equals compares them as part of the path. #key# is the only token, and needAuth is
	 * false.
	 */
	public static final UrlConstant shareRedirect = new UrlConstant(ServerType.ShareServer, "/link/redirect/#key#.html?platform=1", HttpMethod.GET,false);
	public static final UrlConstant qrcodeInfo = new UrlConstant("/#user_id#/campus/qrcode/info",HttpMethod.GET);
	/**
	 * pushGet and pushDelete share this path and both set needAuth to false. They differ only in
	 * method, so they are equal.
	 */
	public static final UrlConstant pushGet =  new UrlConstant(ServerType.ReportPushServer, "/#user_id#/push", HttpMethod.GET,false);
	public static final UrlConstant pushDelete =  new UrlConstant(ServerType.ReportPushServer, "/#user_id#/push", HttpMethod.DELETE,false);
	/**
	 * privilegeLevel and the privilege constants after it spell the first token #userId# and keep
	 * the default needAuth true. pushGet and pushDelete, on the same server, have needAuth false.
	 */
	public static final UrlConstant privilegeLevel =  new UrlConstant(ServerType.ReportPushServer, "/#userId#/privilege/level", HttpMethod.GET);
	public static final UrlConstant privilegeLevelOf =  new UrlConstant(ServerType.ReportPushServer, "/#userId#/privilege/level/#level#", HttpMethod.GET);
	/**
	 * Has no server argument, so unlike the privilege endpoints around it, it goes to WebServer.
	 * Its tokens are #userId# and #taskId#.
	 */
	public static final UrlConstant sunflowerTask =  new UrlConstant("/#userId#/telecom/sunflower/task/#taskId#", HttpMethod.POST);
	/**
	 * Same #taskId# token as sunflowerTask, but sent to ReportPushServer under "/privilege/".
	 */
	public static final UrlConstant privilegeTask =  new UrlConstant(ServerType.ReportPushServer,"/#userId#/privilege/#taskId#", HttpMethod.POST);
	public static final UrlConstant privilegeRecord =  new UrlConstant(ServerType.ReportPushServer, "/#userId#/privilege/record", HttpMethod.GET);
}
