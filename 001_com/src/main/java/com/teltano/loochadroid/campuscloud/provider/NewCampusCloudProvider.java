/*
 * Serves the per-user chat, space, theme, group, community and pairing data. query() first checks
 * the argument count against the selection. It then maps most URI codes to a table or joined
 * subquery in the signed-in user's DatabaseHelper2 database and runs the caller's projection,
 * selection and sort there; some codes rewrite the selection, and others return a cursor from a
 * processor or a fixed query. update() maps its codes to processors and services, returning their
 * result, 1, -2, or -1 on an exception. Codes not matched here go to ChatDataProvider.
 */
package com.teltano.loochadroid.campuscloud.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.ThemeTop;
import com.teltano.loochadroid.provider.ChatDataProvider;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.CreditProcessor;
import com.teltano.loochadroid.provider.processor.GroupProcessor;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.RankDataProcessor;
import com.teltano.loochadroid.provider.processor.RecommendProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;

public class NewCampusCloudProvider extends ChatDataProvider {


    /**
     * Private messages of type 1, or with one of the listed extra content types, each joined to
     * the friend row of the other party so its friend and close-friend states come along; oldest
     * first.
     */
    private static final String FRIEND_RECOMMEND_QUERY = "(SELECT p.*, f._friend_state, f._user_state, f._close_user_state, f._close_friend_state "+
            "  FROM _personal_messages p LEFT JOIN _friends f ON f._friend_id=p._other_id  WHERE p._message_type=1 OR p._extra_mcontent_type in ('4', '36', '5', '37') "+
            " ORDER BY p._time ASC)";
    /**
     * Friend news ids resolved to full space message rows. The LEFT JOIN keeps ids that have no
     * message, giving rows whose message columns are null.
     */
    private static final String SPACE_NEWS_FRIENDS_QUERY = "(SELECT p.*"+
            " FROM _friend_news f LEFT JOIN _space_messages p ON f._id=p._id)";
    /**
     * Space list rows joined to their messages, with the list's owner and credit added. The 91007
     * case filters this on _owner and adds "_id IS NOT NULL" to drop ids that have no message.
     */
    private static final String SPACE_NEWS_CAMPUS_QUERY = "(SELECT p.*, l._owner, l._credit"+
            " FROM _space_list l LEFT JOIN _space_messages p ON l._id=p._id)";
    /**
     * Area rows with their message plus area, owner and order; the WHERE drops area ids that have
     * no stored message.
     */
    private static final String SPACE_NEWS_AREA_QUERY = "(SELECT p.*, a._area, a._owner, a._order"+
            " FROM _space_area a LEFT JOIN _space_messages p ON a._id=p._id where p._id is not null)";
    /**
     * Not wrapped in parentheses, so it serves directly as the FROM clause. Each message gets the
     * name, avatar and nick of its publisher, matched within the same room owner.
     */
    private static final String CHATROOM_MESSAGE_QUERY = "_chat_room_message_v2 msg LEFT JOIN (SELECT _uid, _owner, _name, _avatar, _nick FROM _chat_room_member) meb ON msg._publisher_id=meb._uid AND msg._owner_id=meb._owner ";
    /**
     * Recommended speak messages with flag 3, carrying position, index and min/max from the show
     * table; GROUP BY leaves one row per message id.
     */
    private static final String WIFI_SPEAK_MESSAGE_SHOW_QUERY = "(SELECT p.* , a._position, a._index, a._min, a._max FROM"+
            " _wifi_recommend_info_show a LEFT JOIN _speak_message p ON a._id = p._id WHERE p._id is not null and p._flag=3 GROUP BY p._id)";



    /**
     * Holds only the codes added in addUris below; URIs it does not know give NO_MATCH and reach
     * the default case.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);



    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // When checkArgCount returns false, the switch is skipped entirely and null is returned.
        boolean isMatch = checkArgCount(selection, selectionArgs);
        if (isMatch) {
            // table stays null unless a case sets it, and clearing bNeedTable sends the call to
            // ChatDataProvider instead.
            String table = null;
            boolean bNeedTable = true;
            int uriType = this.uriMatcher.match(uri);
            // The signed-in user's id picks which per-user database the cases below open.
            String userId = LoochaCookie.getLoochaUserId();
            switch (uriType) {
                case 3017:
                    table = "_chat_room";
                    break;
                case 4018:
                    table = "_chat_room_member";
                    break;
                case 4019:
                    table = CHATROOM_MESSAGE_QUERY;
                    break;
                case 3004:
                    table = FRIEND_RECOMMEND_QUERY;
                    break;
                case 1204:
                    // the close friends: both sides said yes to the other's SMS request
                    table = "(SELECT * FROM _friends WHERE _close_user_state=2 AND _close_friend_state=2)";
                    // The selection returned by friendSelection replaces the caller's for the
                    // query on the close-friends subquery.
                    selection = friendSelection(selection, selectionArgs);
                    break;
                case 4020:
                    table = SPACE_NEWS_FRIENDS_QUERY;
                    break;
                case 4021:
                    table = SPACE_NEWS_CAMPUS_QUERY;
                    break;
                case 4022:
                    table = SPACE_NEWS_AREA_QUERY;
                    break;
                case 4023:
                    table = "_signature";
                    break;
                case 4024:
                    table = "_space_photo";
                    break;
                case 4026:
                    table = "_group_msg";
                    break;
                case 4027:
                    table = "_space_gift";
                    break;
                case 4028:
                    table = "_funny_test";
                    break;
                case 4029:
                    table = "_news_contents";
                    break;
                case 4031:
                    table = "_theme";
                    break;
                case 4032:
                    table = "_theme_detail";
                    break;
                case 4033:
                    table = "_theme_comment";
                    // Applies only when the caller gives no selection and at least two args; the
                    // positional args are then replaced by a single-arg selection on the first
                    // one.
                    if (TextUtils.isEmpty(selection) && selectionArgs != null && selectionArgs.length > 1) {
                        // a topic's comment list (TopicCommentControl): the message id, owner, page
                        // flag and space type come as the arguments
                        selection = "_replied_msg_id=?";
                        selectionArgs = new String[]{selectionArgs[0]};
                    }
                    break;
                case 4034:
                    table = "_student";
                    break;
                case 4003:
                    table = "_contract";
                    break;
                case 4036:
                    table = "_groups";
                    break;
                case 2311:
                    // the groups the user made (SelfGroupControl: the user id is the last argument)
                    table = "_groups";
                    selection = "_owner_id=?";
                    // Takes the last arg, so args {"0", "u1"} give the query _owner_id=? with
                    // "u1".
                    selectionArgs = new String[]{selectionArgs[selectionArgs.length - 1]};
                    break;
                case 4037:
                    table = "_visitor_v2";
                    break;
                case 4004:
                    table = "_accost_block_user";
                    break;
                case 4011:
                    table = "_file_download_task";
                    break;
                case 4012:
                    table = "_visitor_v2";
                    break;
                case 4007:
                    table = "_activity_info";
                    break;
                case 4014:
                    table = "_advert_info";
                    break;
                case 4015:
                    table = "_waterfall";
                    break;
                case 4038:
                    table = "_group_members";
                    break;
                case 4039:
                    table = "_commodity";
                    break;
                case 4040:
                    table = "_goods_item";
                    break;
                case 4041:
                    table = "_small_classify";
                    break;
                case 4043:
                    table = "_speak_message";
                    break;
                case 4062:
                case 4063:
                    // the meme school's home lists the posts of its bar
                    table = "_meme_secondary";
                    break;
                case 3400:
                    // every notice of the old notice store, newest first
                    bNeedTable = false;
                    cursor = NoticeProcessor.getInstance().queryNotices(0);
                    if (cursor != null) {
                        cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    }
                    return cursor;
                case 4066:
                    // the rush pair's candidates
                    cursor = RecommendProcessor.getInstance().queryRushPairs();
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                case 4068:
                case 4069:
                case 4070:
                    // the user's pairs of the status that the list asks for (its third argument)
                    cursor = RecommendProcessor.getInstance().queryPairs(selectionArgs[2]);
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                case 9110:
                    // the weekly popularity rank of the college lists (UserRanksControl)
                    cursor = RankDataProcessor.getInstance().queryRanks("0");
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                    return cursor;
                case 91009:
                    // the topics, the themes of the topic tag, pinned first then newest
                    cursor = DatabaseHelper2.getInstanceForUser(userId).getReadableDatabase().query("_theme", projection,
                            "_tag_id=? AND _type=0", new String[]{String.valueOf(ThemeTop.TAG_TOPIC)}, null, null, "_top DESC, _time DESC");
                    // the theme store tells of its changes under the theme list's uri
                    cursor.setNotificationUri(getContext().getContentResolver(), ContentUris2.themeQueryUri);
                    return cursor;
                case 91007:
                    // a space's records (the college record list): the rows of the owner's space
                    // list, newest first; the owner comes as the first argument, then the page flag
                    cursor = DatabaseHelper2.getInstanceForUser(userId).getReadableDatabase().query(SPACE_NEWS_CAMPUS_QUERY, projection,
                            "_owner=? AND _id IS NOT NULL", new String[]{selectionArgs[0]}, null, null, "_create_time DESC");
                    // the space list's store tells of its changes under the space list's uri
                    cursor.setNotificationUri(getContext().getContentResolver(), ContentUris2.spaceListQueryUri);
                    return cursor;
                case 4064:
                    // a space's cached messages (the class page's preview): the owner's area-8 rows,
                    // newest first; the page flag, owner, year and visibility come as the arguments
                    cursor = DatabaseHelper2.getInstanceForUser(userId).getReadableDatabase().query(SPACE_NEWS_AREA_QUERY, projection,
                            "_area=8 AND _owner=?", new String[]{selectionArgs[1]}, null, null, "_create_time DESC");
                    // the area store tells of its changes, once they are stored, under the area list's uri
                    cursor.setNotificationUri(getContext().getContentResolver(), ContentUris2.spaceAreaQueryUri);
                    return cursor;
                // the circles' tables (CommunityUris); the task lists read the tasks their index rows name
                case 4090:
                    table = "_community";
                    break;
                case 4091:
                    table = "_community_msg";
                    break;
                case 4092:
                    table = "_school_community";
                    break;
                case 4093:
                    table = "_community_member";
                    break;
                case 4094:
                    // Task list rows are matched to tasks by both id and community id, so a task
                    // id listed under another community is not returned.
                    table = "(SELECT t.* FROM _task_list l JOIN _community_task t ON l._id=t._id AND l._community_id=t._community_id)";
                    break;
                case 4095:
                    // Adds _type from _self_task to each task; both self/task/q and self/task/q/2
                    // map to this code.
                    table = "(SELECT t.*, s._type FROM _self_task s JOIN _community_task t ON s._id=t._id)";
                    break;
                case 4096:
                    table = "_community_task";
                    break;
                case 4097:
                    table = "_circle_notice";
                    break;
                case 4046:
                case 4055:
                    table = "_world_news";
                    break;
                case 4054:
                    table = "_hot_speak_message";
                    break;
                case 4056:
                    table = "_hot_theme";
                    break;
                case 4049:
                    table = "_live_room";
                    break;
                case 4050:
                    table = "_live_new_room";
                    break;
                case 4051:
                    table = "_live_gift";
                    break;
                case 4052:
                    table = "_live_fans";
                    break;
                case 4053:
                    table = "_home_page_func";
                    break;
                case 4057:
                    table = WIFI_SPEAK_MESSAGE_SHOW_QUERY;
                    break;
                case 4058:
                    table = "_sub_classify";
                    break;
                case 4059:
                    table = "_theme_hot_comment";
                    break;
                case 4060:
                    table = "_space_hot_comments";
                    break;
                case 4061:
                    table = "_hot_advert";
                    break;
                default:
                    // Unlisted codes, including NO_MATCH, go to ChatDataProvider with the caller's
                    // selection unchanged.
                    bNeedTable = false;
                    break;
            }
            if (bNeedTable) {
                if (table != null) {
                    // The database is looked up for the current user on each call, so after the
                    // signed-in user changes, the next query reads that user's database.
                    SQLiteDatabase db = DatabaseHelper2.getInstanceForUser(userId).getReadableDatabase();
                    if (db != null) {
                        // Query errors are logged and the caller receives null.
                        try {
                            cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Only table-backed cursors get the requested URI here; the processor and
                // fixed-query cases above set their own URI before returning.
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            } else {
                cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        }
        return cursor;
    }

    /**
     * The lists' updates: each fetches a page from the server into its table (the first selection
     * argument is the page flag, "0" for the first page) and returns how many items came, -1 on a
     * failure.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Any exception from the cases below, including a rethrown HttpRequestStatusException, is
        // caught at the bottom and turned into -1.
        try {
            switch (this.uriMatcher.match(uri)) {
                case 4065:
                    // the owner's space from the server into its area (8): the flag "0" fetches the newer ones
                    return ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchActivityCommentArea(selectionArgs[0], selectionArgs[1]);
                case 91002:
                    // a topic's comments from the server into _theme_comment: the message id, owner,
                    // page flag ("0" the first page, "1" the next) and space type; -2 when the topic
                    // is gone
                    try {
                        // Index 0 is the message id and index 2 the page flag; 12 and null are
                        // passed as given, and the args at indexes 1 and 3 are not read.
                        ProcessorFactory.getProcessor(TopicCommentService.class).getTopicSmallClassify(selectionArgs[0], selectionArgs[2], 12, null);
                    } catch (HttpRequestStatusException e) {
                        // Status "19" or "2" gives -2; any other status is rethrown and ends as -1
                        // through the outer catch.
                        if ("19".equals(e.getStatusCode()) || "2".equals(e.getStatusCode())) {
                            return -2;
                        }
                        throw e;
                    }
                    // Returns 1 whatever the service loaded, not an item count.
                    return 1;
                case 91006:
                case 91008:
                    // a space's records from the server into the space list (the flag "0" asks the
                    // first page); the owner's first load is marked running until it has ended
                    String owner = selectionArgs[0];
                    // The running mark is set only when no state is stored yet, so a later refresh
                    // of an owner already marked done does not set the flag back to false.
                    if (CreditProcessor.getInstance().getFinishedInit(owner) == null) {
                        CreditProcessor.getInstance().setFinishedInit(owner, false);
                    }
                    try {
                        ProcessorFactory.getProcessor(SpaceInfoService.class).checkSpaceAccess(owner, selectionArgs[1]);
                    } finally {
                        CreditProcessor.getInstance().setFinishedInit(owner, true);
                    }
                    return 1;
                case 4067:
                    // the rush candidates: the last argument "1" asks for new ones at once
                    return RecommendProcessor.getInstance().updateRushPairs(selectionArgs[selectionArgs.length - 1]);
                case 4071:
                case 4072:
                    // the pairs of a task (second argument) and status (third)
                    return RecommendProcessor.getInstance().updatePairs(selectionArgs[1], selectionArgs[2]);
                case 9111:
                    // the college lists' updates: the popularity rank after the rows shown, a
                    // group's members (the page flag, "1", the group), the groups a search found
                    return RankDataProcessor.getInstance().loadRanks(getContext(), ConvertUtil.stringToInt(selectionArgs[1]), 0);
                case 2308:
                    // Uses indexes 0 and 2; index 1 is not read.
                    return ProcessorFactory.getProcessor(GroupMemberProcessor.class).countMembers(selectionArgs[0], selectionArgs[2]);
                case 2306:
                    // Index 1 is passed twice, as both the third and the fourth argument.
                    return GroupProcessor.getInstance().updateGroups(getContext(), selectionArgs[0], selectionArgs[1], selectionArgs[1]);
                case 91010:
                    ThemeService<?> themes = ProcessorFactory.getProcessor(ThemeService.class);
                    // Returns the first element of the pair that getThemeStatus gives for the
                    // topic tag.
                    return themes.getThemeStatus(selectionArgs[0], ThemeTop.TAG_TOPIC, 0).first;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Reached only by codes that hit the default case, because every matched case returns
        // inside the try.
        return super.update(uri, values, selection, selectionArgs);
    }

    @Override
    protected void addUris() {
        // These codes drive both switch statements above, so each path's number must match its
        // case; 4095 is bound to two paths.
        super.addUris();
        uriMatcher.addURI(authority, "addressbook/contact", 4003);
        uriMatcher.addURI(authority, "accostblockuser/q", 4004);
        uriMatcher.addURI(authority, "file_downloads/q", 4011);
        uriMatcher.addURI(authority, "buzzfriend/q", 4012);
        uriMatcher.addURI(authority, "activity/info/q", 4007);
        uriMatcher.addURI(authority, "adverinfo/q", 4014);
        uriMatcher.addURI(authority, "waterfall/q", 4015);
        uriMatcher.addURI(authority, "chatroom/q", 3017);
        uriMatcher.addURI(authority, "chatroomMember/q", 4018);
        uriMatcher.addURI(authority, "chatroomMessage/q", 4019);
        uriMatcher.addURI(authority, "friend/recommend/q", 3004);
        uriMatcher.addURI(authority, "close/friends/q", 1204);
        uriMatcher.addURI(authority, "friend/news/q", 4020);
        uriMatcher.addURI(authority, "space/list/q", 4021);
        uriMatcher.addURI(authority, "space/area/q", 4022);
        uriMatcher.addURI(authority, "space/photo/q", 4024);
        uriMatcher.addURI(authority, "signature/q", 4023);
        uriMatcher.addURI(authority, "group/message/q", 4026);
        uriMatcher.addURI(authority, "space/gift/q", 4027);
        uriMatcher.addURI(authority, "funny/test/q", 4028);
        uriMatcher.addURI(authority, "news/contents/q", 4029);
        uriMatcher.addURI(authority, "theme/q", 4031);
        uriMatcher.addURI(authority, "theme/detail/q", 4032);
        uriMatcher.addURI(authority, "theme/comment/q", 4033);
        uriMatcher.addURI(authority, "student/q", 4034);
        uriMatcher.addURI(authority, "groups", 4036);
        uriMatcher.addURI(authority, "self/groups/q", 2311);
        uriMatcher.addURI(authority, "visitor/q", 4037);
        uriMatcher.addURI(authority, "group/members/q", 4038);
        uriMatcher.addURI(authority, "goodsitem/q", 4040);
        uriMatcher.addURI(authority, "commodity/q", 4039);
        uriMatcher.addURI(authority, "smallclassify/q", 4041);
        uriMatcher.addURI(authority, "speak/message/q", 4043);
        uriMatcher.addURI(authority, "world/news/q", 4046);
        uriMatcher.addURI(authority, "live/room/q", 4049);
        uriMatcher.addURI(authority, "live/newroom/q", 4050);
        uriMatcher.addURI(authority, "live/fans/q", 4052);
        uriMatcher.addURI(authority, "home/menu/q", 4053);
        uriMatcher.addURI(authority, "speak/message/hot/q", 4054);
        uriMatcher.addURI(authority, "theme/hot/q", 4056);
        uriMatcher.addURI(authority, "world/news/hot/q", 4055);
        uriMatcher.addURI(authority, "live/gift/q", 4051);
        uriMatcher.addURI(authority, "wifi/speak/message/q", 4057);
        uriMatcher.addURI(authority, "home/menu/video/q", 4058);
        uriMatcher.addURI(authority, "theme/hot/comment/q", 4059);
        uriMatcher.addURI(authority, "space/hot/comment/q", 4060);
        uriMatcher.addURI(authority, "hotadvert/q", 4061);
        uriMatcher.addURI(authority, "user/ranks/q", 9110);
        uriMatcher.addURI(authority, "user/ranks/u", 9111);
        uriMatcher.addURI(authority, "group/members/u", 2308);
        uriMatcher.addURI(authority, "groups/search/u", 2306);
        uriMatcher.addURI(authority, "community/detail/q", 4090);
        uriMatcher.addURI(authority, "community/message/q", 4091);
        uriMatcher.addURI(authority, "school/community/q", 4092);
        uriMatcher.addURI(authority, "community/member/q", 4093);
        uriMatcher.addURI(authority, "task/list/q", 4094);
        uriMatcher.addURI(authority, "self/task/q", 4095);
        uriMatcher.addURI(authority, "self/task/q/2", 4095);
        uriMatcher.addURI(authority, "community/task/q", 4096);
        uriMatcher.addURI(authority, "community/notice/q", 4097);
        uriMatcher.addURI(authority, "meme/secondary/q", 4062);
        uriMatcher.addURI(authority, "meme/q", 4063);
        uriMatcher.addURI(authority, "cache/common/q", 4064);
        uriMatcher.addURI(authority, "cache/common/u", 4065);
        uriMatcher.addURI(authority, "notices/q", 3400);
        uriMatcher.addURI(authority, "rush/pair/q", 4066);
        uriMatcher.addURI(authority, "rush/pair/u", 4067);
        uriMatcher.addURI(authority, "pair/conversations/q", 4068);
        uriMatcher.addURI(authority, "pair/complete/q", 4069);
        uriMatcher.addURI(authority, "invite/q", 4070);
        uriMatcher.addURI(authority, "pair/u", 4071);
        uriMatcher.addURI(authority, "invite/u", 4072);
        uriMatcher.addURI(authority, "topics/q", 91009);
        uriMatcher.addURI(authority, "space/messages/u", 91006);
        uriMatcher.addURI(authority, "space/messages/q", 91007);
        uriMatcher.addURI(authority, "my/space/message/u", 91008);
        uriMatcher.addURI(authority, "topics/u", 91010);
        uriMatcher.addURI(authority, "theme/comment/u", 91002);
    }
}
