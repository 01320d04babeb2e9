/*
 * Further content URI constants for contacts, activities, downloads, waterfalls, user settings,
 * chat rooms, spaces, groups, themes, students, commerce posts, speak and world news, memes, live
 * rooms, home menus and wifi features. The authority field comes through ProviderUris, and each
 * constant is parsed once when the class loads. Most paths end in q; the exceptions are
 * addressbook/contact, groups and wifi/env/change.
 */
package com.teltano.loochadroid.provider;

import android.net.Uri;

public class ContentUris2 extends ProviderUris {
	
	/**
	 * The address book path carries no q suffix.
	 */
	public static final Uri addressBookContactUri = Uri.parse("content://"+authority+ "/addressbook/contact");
	public static final Uri accostBlockUserQueryUri = Uri.parse("content://"+authority+ "/accostblockuser/q");
	public static final Uri activityInfoQueryUri = Uri.parse("content://"+authority+ "/activity/info/q");
	/**
	 * Paths are literal, so spellings such as file_downloads with its underscore, userSetting in
	 * camel case and accostblockuser run together must be matched exactly.
	 */
	public static final Uri fileDownloadsQueryUri = Uri.parse("content://"+authority+ "/file_downloads/q");
	public static final Uri buzzFriendQueryUri = Uri.parse("content://"+authority+ "/buzzfriend/q");
	public static final Uri adverInfoQueryUri = Uri.parse("content://"+authority+ "/adverinfo/q");
	public static final Uri waterfallQueryUri = Uri.parse("content://"+authority+ "/waterfall/q");
	public static final Uri userSettingQueryUri = Uri.parse("content://"+authority+ "/userSetting/q");
	public static final Uri chatroomMemberQueryUri = Uri.parse("content://"+authority+ "/chatroomMember/q");
	public static final Uri chatroomMessageQueryUri = Uri.parse("content://"+authority+ "/chatroomMessage/q");
	public static final Uri friendNewsQueryUri = Uri.parse("content://"+authority+ "/friend/news/q");
	public static final Uri spaceListQueryUri = Uri.parse("content://"+authority+ "/space/list/q");
	public static final Uri spaceAreaQueryUri = Uri.parse("content://"+authority+ "/space/area/q");
	public static final Uri signatureQueryUri = Uri.parse("content://"+authority+ "/signature/q");
	public static final Uri spacePhotoQueryUri = Uri.parse("content://"+authority+ "/space/photo/q");
	public static final Uri groupMessageQueryUri = Uri.parse("content://"+authority+ "/group/message/q");
	public static final Uri spaceGiftQueryUri = Uri.parse("content://"+authority+ "/space/gift/q");
	public static final Uri funnyTestQueryUri = Uri.parse("content://"+authority+ "/funny/test/q");
	public static final Uri newsContentsQueryUri = Uri.parse("content://"+authority+ "/news/contents/q");
	public static final Uri waterfallYoungQueryUri = Uri.parse("content://"+authority+ "/waterfall/young/q");
	public static final Uri themeQueryUri = Uri.parse("content://"+authority+ "/theme/q");
	public static final Uri themeDetailQueryUri = Uri.parse("content://"+authority+ "/theme/detail/q");
	public static final Uri themeCommentQueryUri = Uri.parse("content://"+authority+ "/theme/comment/q");
	public static final Uri studentQueryUri = Uri.parse("content://"+authority+ "/student/q");
	public static final Uri studentSelfQueryUri = Uri.parse("content://"+authority+ "/student/self/q");
	/**
	 * Its path, groups, is the parent of the groups/invited path declared in BaseUris, and it has
	 * no q suffix.
	 */
	public static final Uri groupsUri = Uri.parse("content://"+authority+ "/groups");
	public static final Uri visitorQueryUri = Uri.parse("content://"+authority+ "/visitor/q");
	
	/**
	 * Group member lists and the commodity and goods item listings.
	 */
	public static final Uri groupMembersQueryUri = Uri.parse("content://"+authority+ "/group/members/q");
	public static final Uri commodityQueryUri = Uri.parse("content://"+authority+ "/commodity/q");
	public static final Uri goodsItemQueryUri = Uri.parse("content://"+authority+ "/goodsitem/q");
	/**
	 * 代付帖子列表
	 */
	public static final Uri repayForAnotherQueryUri = Uri.parse("content://"+authority+ "/repay_for_another/q");
	/**
	 * 小分类帖子列表
	 */
	public static final Uri smallClassifyQueryUri = Uri.parse("content://"+authority+ "/smallclassify/q");

	/**
	 * Speak messages also have a hot variant at speak/message/hot/q and a wifi variant at
	 * wifi/speak/message/q below.
	 */
	public static final Uri speakMessageQueryUri = Uri.parse("content://"+authority+ "/speak/message/q");
	
	/**
	 * These two paths differ only by the query_ prefix on the second one.
	 */
	public static final Uri myClassifyInfoQueryUri = Uri.parse("content://"+authority+ "/my_classifyinfo/q");
	public static final Uri queryMyClassifyInfoQueryUri = Uri.parse("content://"+authority+ "/query_my_classifyinfo/q");
	/**
	 * World news has a hot variant below; the live room path has a separate newroom sibling.
	 */
	public static final Uri worldNewsQueryUri = Uri.parse("content://"+authority+ "/world/news/q");
	public static final Uri memeSecondaryQueryUri = Uri.parse("content://"+authority+ "/meme/secondary/q");
	public static final Uri liveRoomQueryUri = Uri.parse("content://"+authority+ "/live/room/q");

	/**
	 * The new-room, gift and fans queries share the live/ prefix with liveRoomQueryUri.
	 */
	public static final Uri liveNewRoomQueryUri = Uri.parse("content://"+authority+ "/live/newroom/q");
	public static final Uri liveGiftQueryUri = Uri.parse("content://"+authority+"/live/gift/q");
	public static final Uri liveFansQueryUri = Uri.parse("content://"+authority+"/live/fans/q");

	/**
	 * The home menu also has a video sub-path at home/menu/video/q below.
	 */
	public static final Uri homeMenuQueryUri = Uri.parse("content://"+authority+ "/home/menu/q");
	/**
	 * Hot variants place hot just before the final q: speak/message/hot/q, world/news/hot/q and
	 * theme/hot/q.
	 */
	public static final Uri speakMessageHotQueryUri = Uri.parse("content://"+authority+ "/speak/message/hot/q");
	public static final Uri worldNewsHotQueryUri = Uri.parse("content://"+authority+ "/world/news/hot/q");
	public static final Uri themeHotQueryUri = Uri.parse("content://"+authority+ "/theme/hot/q");

	/**
	 * wifiEnvChangeUri ends in change rather than q, unlike the other entries in this block.
	 */
	public static final Uri wifiSpeakMessageQueryUri = Uri.parse("content://"+authority+ "/wifi/speak/message/q");
	public static final Uri wifiEnvChangeUri = Uri.parse("content://"+authority+ "/wifi/env/change");
	public static final Uri vrListQueryUri = Uri.parse("content://"+authority+ "/vr/list/q");
	public static final Uri homeMenuVideoQueryUri = Uri.parse("content://"+authority+ "/home/menu/video/q");
	/**
	 * Hot comment paths put hot/comment between the section and q; hotadvert is a single
	 * run-together segment.
	 */
	public static final Uri themeHotCommentQueryUri = Uri.parse("content://"+authority+ "/theme/hot/comment/q");
	public static final Uri spaceHotCommentQueryUri = Uri.parse("content://"+authority+ "/space/hot/comment/q");
	public static final Uri hotAdvertQueryUri = Uri.parse("content://"+authority+ "/hotadvert/q");

}
