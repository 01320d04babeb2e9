/*
 * Extends CoreUris with URIs for further features, each built the same way from the inherited
 * authority plus a path. Because a superclass is initialised before its subclass,
 * CoreUris.authority is already set when these fields are evaluated. None of the paths built here
 * is registered in MainProvider's registerUris; memeAdverts alone reuses a CoreUris URI, so it
 * reaches MainProvider's token 3002 and the _universe_data table.
 */
package com.teltano.loochadroid.provider;

import android.net.Uri;

public class FeatureUris extends CoreUris {

    /**
     * addressBookContact, like groupsUri and wifiEnvChange below, has no trailing "q" segment;
     * UriMatcher compares path segments one by one, so a pattern must have exactly the same
     * segments to match it.
     */
    public static final Uri addressBookContact = Uri.parse("content://" +
            authority + "/addressbook/contact");
    public static final Uri accostBlockUserQuery = Uri.parse("content://" +
            authority + "/accostblockuser/q");
    public static final Uri activityInfoQuery = Uri.parse("content://" +
            authority + "/activity/info/q");
    /**
     * The underscore in file_downloads, as in repay_for_another and my_classifyinfo, is part of
     * the segment text and must appear identically in any matching pattern.
     */
    public static final Uri fileDownloadsQuery = Uri.parse("content://" +
            authority + "/file_downloads/q");
    public static final Uri buzzFriendQuery = Uri.parse("content://" +
            authority + "/buzzfriend/q");
    public static final Uri gameRankQuery = Uri.parse("content://" +
            authority + "/gamerank/q");
    public static final Uri adverInfoQuery = Uri.parse("content://" +
            authority + "/adverinfo/q");
    public static final Uri waterfallQuery = Uri.parse("content://" +
            authority + "/waterfall/q");
    /**
     * userSettingQuery and the two chatroom URIs after it use mixed-case segments; UriMatcher
     * compares text segments with exact string equality, so a lower-case registration would not
     * match them.
     */
    public static final Uri userSettingQuery = Uri.parse("content://" +
            authority + "/userSetting/q");
    public static final Uri chatroomMemberQuery = Uri.parse("content://" +
            authority + "/chatroomMember/q");
    public static final Uri chatroomMessageQuery = Uri.parse("content://" +
            authority + "/chatroomMessage/q");
    public static final Uri friendNewsQuery = Uri.parse("content://" +
            authority + "/friend/news/q");
    public static final Uri spaceListQuery = Uri.parse("content://" +
            authority + "/space/list/q");
    public static final Uri spaceAreaQuery = Uri.parse("content://" +
            authority + "/space/area/q");
    public static final Uri signatureQuery = Uri.parse("content://" +
            authority + "/signature/q");
    public static final Uri spacePhotoQuery = Uri.parse("content://" +
            authority + "/space/photo/q");
    public static final Uri groupMessageQuery = Uri.parse("content://" +
            authority + "/group/message/q");
    public static final Uri spaceGiftQuery = Uri.parse("content://" +
            authority + "/space/gift/q");
    public static final Uri funnyTestQuery = Uri.parse("content://" +
            authority + "/funny/test/q");
    public static final Uri newsContentsQuery = Uri.parse("content://" +
            authority + "/news/contents/q");
    public static final Uri waterfallYoungQuery = Uri.parse("content://" +
            authority + "/waterfall/young/q");
    public static final Uri themeQuery = Uri.parse("content://" +
            authority + "/theme/q");
    public static final Uri themeDetailQuery = Uri.parse("content://" +
            authority + "/theme/detail/q");
    public static final Uri themeCommentQuery = Uri.parse("content://" +
            authority + "/theme/comment/q");
    public static final Uri studentQuery = Uri.parse("content://" +
            authority + "/student/q");
    public static final Uri studentSelfQuery = Uri.parse("content://" +
            authority + "/student/self/q");
    public static final Uri groupsUri = Uri.parse("content://" +
            authority + "/groups");
    public static final Uri visitorQuery = Uri.parse("content://" +
            authority + "/visitor/q");
    public static final Uri groupMembersQuery = Uri.parse("content://" +
            authority + "/group/members/q");
    public static final Uri commodityQuery = Uri.parse("content://" +
            authority + "/commodity/q");
    public static final Uri goodsItemQuery = Uri.parse("content://" +
            authority + "/goodsitem/q");
    public static final Uri repayForAnotherQuery = Uri.parse("content://" +
            authority + "/repay_for_another/q");
    public static final Uri smallClassifyQuery = Uri.parse("content://" +
            authority + "/smallclassify/q");
    public static final Uri largeClassifyQuery = Uri.parse("content://" +
            authority + "/largeclassify/q");
    public static final Uri speakMessageQuery = Uri.parse("content://" +
            authority + "/speak/message/q");
    public static final Uri recommendInfoQuery = Uri.parse("content://" +
            authority + "/recommendinfo/q");
    public static final Uri myClassifyInfoQuery = Uri.parse("content://" +
            authority + "/my_classifyinfo/q");
    /**
     * myClassifyInfoQuery and queryMyClassifyInfoQuery differ only by the query_ prefix of the
     * first segment, so they are separate routes.
     */
    public static final Uri queryMyClassifyInfoQuery = Uri.parse("content://" +
            authority + "/query_my_classifyinfo/q");
    public static final Uri worldNewsQuery = Uri.parse("content://" +
            authority + "/world/news/q");
    public static final Uri memeQuery = Uri.parse("content://" +
            authority + "/meme/q");
    public static final Uri memeSecondaryQuery = Uri.parse("content://" +
            authority + "/meme/secondary/q");
    /** The meme school's adverts, kept as universe data. */
    public static final Uri memeAdverts = universeDataQuery;
    /**
     * The live URIs share the live first segment; newroom is one segment, so liveNewRoomQuery has
     * three segments like liveRoomQuery.
     */
    public static final Uri liveRoomQuery = Uri.parse("content://" +
            authority + "/live/room/q");
    public static final Uri liveNewRoomQuery = Uri.parse("content://" +
            authority + "/live/newroom/q");
    public static final Uri liveGiftQuery = Uri.parse("content://" +
            authority + "/live/gift/q");
    public static final Uri liveFansQuery = Uri.parse("content://" +
            authority + "/live/fans/q");
    public static final Uri homeMenuQuery = Uri.parse("content://" +
            authority + "/home/menu/q");
    /**
     * The hot variants insert a "hot" segment before "q": speak/message/hot/q has four segments
     * against three in speak/message/q, so a pattern for the plain path never matches the hot one.
     */
    public static final Uri speakMessageHotQuery = Uri.parse("content://" +
            authority + "/speak/message/hot/q");
    public static final Uri worldNewsHotQuery = Uri.parse("content://" +
            authority + "/world/news/hot/q");
    public static final Uri themeHotQuery = Uri.parse("content://" +
            authority + "/theme/hot/q");
    /**
     * wifiSpeakMessageQuery puts a wifi segment in front of the speak message path, making it a
     * separate route from speakMessageQuery.
     */
    public static final Uri wifiSpeakMessageQuery = Uri.parse("content://" +
            authority + "/wifi/speak/message/q");
    public static final Uri wifiEnvChange = Uri.parse("content://" +
            authority + "/wifi/env/change");
    public static final Uri vrListQuery = Uri.parse("content://" +
            authority + "/vr/list/q");
}
