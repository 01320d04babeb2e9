package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.TestSteps.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import campusserver.Store;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.college.ui.ActActivityResult;
import com.teltano.loochadroid.college.ui.ActCampusCloseFriendInvite;
import com.teltano.loochadroid.campuscloud.appui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.college.model.CampusActivityItem;
import com.teltano.loochadroid.college.ui.ActCampusDoubleRank;
import com.teltano.loochadroid.college.ui.ActCampusLoveArea;
import com.teltano.loochadroid.college.ui.ActCampusYoungLoveArea;
import com.teltano.loochadroid.college.ui.ActCampusFriendsList;
import com.teltano.loochadroid.college.ui.ActCampusMyVideoList;
import com.teltano.loochadroid.college.ui.ActCampusShareToFriends;
import com.teltano.loochadroid.college.ui.ActCampusTextSend;
import com.teltano.loochadroid.college.ui.ActCampusTopicComment;
import com.teltano.loochadroid.college.ui.ActCampusTextSendSettingDialog;
import com.teltano.loochadroid.college.ui.ActFreeBandWidth;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.Stationery;
import com.teltano.loochadroid.model.server.TelecomInfo;
import com.teltano.loochadroid.provider.processor.CampusActivityProcessor;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The college.ui screens against the server started in the test, on the college application.
 * Screens whose caller is out of the build open as that caller would open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeUiScreensTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A post of the user as the server keeps a two-person post (message type 13), which the pair editor sends. */
    private void twoPersonPost(String owner, String text) throws Exception {
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(owner);
        assertEquals(0, TestSteps.send(post, text));
        server.server().store.first("post", "owner", owner).put("message_type", "13");
    }

    @Test
    public void theHandInHandRankListsTheTwoPersonPostsMostLikedFirst() throws Exception {
        String ben = TestSteps.signUp(server, "13800000401", "Ben");
        twoPersonPost(ben, "Ben and Lin at the lake");
        String amy = TestSteps.signUp(server, "13800000402", "Amy");
        twoPersonPost(amy, "Amy and Jo on the hill");
        // Ben likes Ben's post
        ObjectNode liked = server.server().store.first("post", "owner", ben);
        ObjectNode praise = Store.record();
        praise.put("message_id", liked.get("id").asText());
        praise.put("user_id", ben);
        server.server().store.insert("praise", praise);

        ActCampusDoubleRank rank = Robolectric.buildActivity(ActCampusDoubleRank.class).setup().get();
        settle();
        ListView list = ((PullToRefreshListView) rank.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        TestSteps.await("the two posts", () -> rows(list) == 2);
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Ben and Lin at the lake", text(first, R.id.id_schoolmate_msg));
        assertEquals("1", text(first, R.id.id_schoolmate_love_count));
        View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("Amy and Jo on the hill", text(second, R.id.id_schoolmate_msg));
    }

    @Test
    public void theYoungLoveAreaReadsItsGroupAndItsJumpOpensTheLoveAreaWithTheTwoPersonPosts() throws Exception {
        String ben = TestSteps.signUp(server, "13800000403", "Ben");
        // the posts that the other tests' users left on this device under the same ids
        TestSteps.onDatabase("_space_messages", null);
        // a two-person post of Ben's phone, as the server keeps it
        ObjectNode post = Store.record();
        post.put("user_id", ben);
        post.put("owner", ben);
        post.put("space_type", "0");
        post.put("message_type", "13");
        post.put("time", System.currentTimeMillis());
        ObjectNode words = post.putArray("content").addObject();
        words.put("type", "0");
        words.put("message", "Ben and Lin at the lake");
        server.server().store.insert("post", post);
        ObjectNode group = Store.record();
        group.put("owner_id", ben);
        group.put("name", "Love area talk");
        String groupId = server.server().store.insert("group", group).get("id").asText();
        // the love area's activity, the newest of the home page's posters
        ObjectNode activity = Store.record();
        activity.put("name", "Love area");
        activity.put("groupId", groupId);
        activity.put("startTime", System.currentTimeMillis());
        server.server().store.insert("activity", activity);
        Cursor posters = CampusActivityProcessor.getInstance().queryHomeActivities(app, TestSteps.SCHOOL);
        posters.moveToFirst();
        CampusActivityItem item = CampusActivityProcessor.fromCursor(posters);
        posters.close();

        Intent open = new Intent(app, ActCampusYoungLoveArea.class);
        open.putExtra("_activities_info", item);
        ActCampusYoungLoveArea area = Robolectric.buildActivity(ActCampusYoungLoveArea.class, open).setup().get();
        settle();
        TestSteps.await("the love area's group", () -> ReflectionHelpers.getField(area, "classGroup") != null);
        // its say item opens the space of the group that the server gave
        area.findViewById(R.id.id_campus_young_item_label_3).performClick();
        Intent say = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusClassGroupSpace.class.getName(), say.getComponent().getClassName());
        assertEquals(groupId, say.getStringExtra("group_Id"));
        assertEquals("Love area talk", say.getStringExtra("title"));

        area.findViewById(R.id.id_campus_young_item_label_2).performClick();
        Intent jump = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusLoveArea.class.getName(), jump.getComponent().getClassName());
        ActCampusLoveArea loveArea = Robolectric.buildActivity(ActCampusLoveArea.class, jump).setup().get();
        settle();
        RecyclerView posts = ((PullToRefreshRecyclerView) loveArea.findViewById(R.id.id_water_fall_listview)).getRefreshableView();
        TestSteps.await("the two-person post", () -> posts.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = posts.getAdapter().createViewHolder(posts, posts.getAdapter().getItemViewType(0));
        posts.getAdapter().bindViewHolder(row, 0);
        assertEquals("Ben and Lin at the lake", text(row.itemView, R.id.id_schoolmate_msg));
    }

    @Test
    public void aPostSharedToAPickedFriendReachesThemAsAMessage() throws Exception {
        String ben = TestSteps.signUp(server, "13800000411", "Ben");
        TestSteps.signUp(server, "13800000412", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(TestSteps.logIn("13800000412"));
        assertEquals(0, TestSteps.send(post, "Sunset at the lake"));
        String postId = server.server().store.list("post").get(0).get("id").asText();

        Intent open = new Intent(app, ActCampusShareToFriends.class);
        open.putExtra("space_id", postId);
        open.putExtra("type", 0);
        ActCampusShareToFriends share = Robolectric.buildActivity(ActCampusShareToFriends.class, open).setup().get();
        Intent picker = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(ActCampusFriendsSelect.class.getName(), picker.getComponent().getClassName());
        // the picker returns the friend picked
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(ben));
        ArrayList<CacheFriend> picked = new ArrayList<CacheFriend>();
        picked.add(friend);
        shadowOf(share).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("chat_friend_list", picked));
        TestSteps.await("the message", () -> share.isFinishing() && server.server().store.first("pm", "to", ben) != null);
        ObjectNode message = server.server().store.first("pm", "to", ben);
        assertEquals("Sunset at the lake", message.get("content").get(0).get("message").asText());
    }

    /** Two users as friends (both said yes), close friends too when close. */
    private void friends(String one, String other, boolean close) {
        ObjectNode relation = Store.record();
        relation.put("user", one);
        relation.put("friend", other);
        relation.put("ustate", "2");
        relation.put("fstate", "2");
        relation.put("usms", close ? "2" : "0");
        relation.put("fsms", close ? "2" : "0");
        relation.put("update", String.valueOf(System.currentTimeMillis()));
        server.server().store.insert("friend", relation);
    }

    private static String firstName(ListView list) {
        return text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.id_name);
    }

    @Test
    public void theFriendListShowsFriendsAndCloseFriendsAndSendsAnAlias() throws Exception {
        String ben = TestSteps.signUp(server, "13800000421", "Ben");
        String cai = TestSteps.signUp(server, "13800000422", "Cai");
        String amy = TestSteps.signUp(server, "13800000423", "Amy");
        friends(amy, ben, false);
        friends(cai, amy, true);
        TestSteps.onDatabase("_friends", null);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        TestSteps.await("the friends", () -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(cai) != null);

        ActCampusFriendsList screen = Robolectric.buildActivity(ActCampusFriendsList.class).setup().get();
        settle();
        ListView all = (ListView) screen.findViewById(R.id.id_loocha_base_list);
        TestSteps.await("the two friends", () -> all.getAdapter().getCount() - all.getHeaderViewsCount() == 2);
        screen.findViewById(R.id.id_campus_friends_head_close_friend).performClick();
        settle();
        ListView close = (ListView) screen.findViewById(R.id.id_loocha_close_friend_list);
        TestSteps.await("the close friend", () -> close.getAdapter().getCount() - close.getHeaderViewsCount() == 1);
        assertEquals("Cai", firstName(close));

        // the alias editor's result (request 50) is sent to the server
        Friend friend = new Friend(ben, "Ben", "", "Benny");
        friend.setId(server.server().store.first("friend", "friend", ben).get("id").asText());
        shadowOf(screen).callOnActivityResult(50, Activity.RESULT_OK, new Intent().putExtra("friend", friend));
        TestSteps.await("the alias", () -> "Benny".equals(server.server().store.first("friend", "friend", ben).path("ualias").asText()));
    }

    @Test
    public void theCloseFriendInviteListsTheCampusFriends() throws Exception {
        String ben = TestSteps.signUp(server, "13800000424", "Ben");
        String amy = TestSteps.signUp(server, "13800000425", "Amy");
        friends(amy, ben, false);
        TestSteps.onDatabase("_friends", null);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        TestSteps.await("the friends", () -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(ben) != null);

        // as the participants' search (AutoSearchParticipants) opens it with its add button
        ActivityController<ActCampusCloseFriendInvite> invite = Robolectric.buildActivity(ActCampusCloseFriendInvite.class, new Intent(app, ActCampusCloseFriendInvite.class)).setup();
        ActCampusCloseFriendInvite screen = invite.get();
        settle();
        ListView campus = (ListView) screen.findViewById(R.id.id_loocha_base_list);
        TestSteps.await("the campus friend", () -> campus.getAdapter().getCount() - campus.getHeaderViewsCount() == 1);
        assertEquals("Ben", text(campus.getAdapter().getView(campus.getHeaderViewsCount(), null, campus), R.id.id_loocha_friends_item_name));

        // leaving the screen releases its lists: the shown friends' cursor is closed
        Cursor shown = ((CursorAdapter) ((HeaderViewListAdapter) campus.getAdapter()).getWrappedAdapter()).getCursor();
        invite.pause().stop().destroy();
        assertTrue(shown.isClosed());
    }

    @Test
    public void theFreeBandwidthDialogShowsItsEndDateAndItsButtonApplies() throws Exception {
        String amy = TestSteps.signUp(server, "13800000431", "Amy");
        TelecomInfo telecom = new TelecomInfo();
        telecom.mobile = "13800000431";
        telecom.random_code = "4821";
        telecom.time = String.valueOf(new GregorianCalendar(2027, 0, 31, 12, 0).getTimeInMillis());
        Intent open = new Intent(app, ActFreeBandWidth.class).putExtra("telecom", telecom);
        Robolectric.buildActivity(ActFreeBandWidth.class, open).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.free_bandwidth_tips_3, "2027-01-31"),
                ((TextView) dialog.findViewById(R.id.id_campus_free_band_end_time)).getText().toString());

        dialog.findViewById(R.id.id_campus_get).performClick();
        assertTrue(!dialog.isShowing());
        TestSteps.await("the application", () -> server.server().store.first("free_bandwidth", "user", amy) != null
                && ApplicationUtil.getLoochaBoolean(app, "key_freeband_already_applied"));
    }

    @Test
    public void theTextEditorWritesOnThePickedStationeryAndReturnsThePost() throws Exception {
        TestSteps.signUp(server, "13800000441", "Amy");
        Intent open = new Intent(app, ActCampusTextSend.class);
        open.putExtra("user_name", "Amy");
        open.putExtra("space_owner_id", "7");
        open.putExtra("space_message_type", "0");
        ActCampusTextSend editor = Robolectric.buildActivity(ActCampusTextSend.class, open).setup().get();
        assertEquals("Amy", text(editor.getWindow().getDecorView(), R.id.id_campus_text_send_name));
        EditText content = (EditText) editor.findViewById(R.id.id_campus_text_send_content);
        content.setText("Spring comes to the lake");

        // the paper button opens the stationery setting dialog, whose pick is broadcast
        editor.findViewById(R.id.id_campus_text_send_setting).performClick();
        assertEquals(ActCampusTextSendSettingDialog.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Stationery picked = new Stationery("lined");
        picked.setFontSize("24");
        picked.setTextColor("#e53935");
        app.sendBroadcast(new Intent("com.teltano.Stationery").putExtra("stationery", picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, app.getResources().getDisplayMetrics()), content.getTextSize(), 0.01);
        assertEquals(0xffe53935, content.getCurrentTextColor());

        editor.findViewById(R.id.id_campus_text_send_submit).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent post = shadowOf(editor).getResultIntent();
        assertEquals("Spring comes to the lake", post.getStringExtra("content"));
        assertEquals("lined", ((Stationery) post.getSerializableExtra("stationery")).getName());
        assertEquals("7", post.getStringExtra("space_owner_id"));
    }

    /** A topic of Amy's (tag 1, as the topic editor posts it); its id. */
    private String topic(String text) throws Exception {
        TestSteps.signUp(server, "13800000451", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        assertEquals(0, TestSteps.send(topic, text));
        return server.server().store.list("post").get(0).get("id").asText();
    }

    /** The topic comment page as a topic's caller opens it: the topic's id and owner. */
    private ActCampusTopicComment openTopic(String id) throws Exception {
        TestSteps.onDatabase("_theme_comment", null);
        Intent open = new Intent(app, ActCampusTopicComment.class);
        open.putExtra("space_id", id);
        open.putExtra("space_owner_id", server.server().store.get("post", id).get("owner").asText());
        ActCampusTopicComment screen = Robolectric.buildActivity(ActCampusTopicComment.class, open).setup().get();
        settle();
        return screen;
    }

    /** The rows between the list's head and foot. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static ListView comments(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
    }

    /** The comment row with the text; null when none shows it. */
    private static View commentRow(ListView list, String comment) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (comment.equals(text(row, android.R.id.text2))) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void aTopicsPageShowsTheTopicOverItsComments() throws Exception {
        String id = topic("Who comes to the fair?");
        CacheThemeComment comment = new CacheThemeComment();
        comment.setUploadInfo(id, 0, 15, server.server().store.get("post", id).get("owner").asText(), 1L);
        TestSteps.send(comment, "Me!");
        TestSteps.await("the comment", () -> server.server().store.first("comment", "message_id", id) != null);

        TestSteps.signUp(server, "13800000452", "Ben");
        ActCampusTopicComment screen = openTopic(id);
        ListView list = comments(screen);
        TestSteps.await("the topic and its comment", () -> rows(list) == 1
                && "Who comes to the fair?".equals(text(screen.getWindow().getDecorView(), R.id.id_content)));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Amy", text(row, android.R.id.text1));
        assertEquals("Me!", text(row, android.R.id.text2));
    }

    @Test
    public void aCommentSentOnATopicAppearsAndItsWriterRepliesToItAndDeletesIt() throws Exception {
        String id = topic("Who comes to the fair?");
        String ben = TestSteps.signUp(server, "13800000452", "Ben");
        ActCampusTopicComment screen = openTopic(id);
        ((EditText) screen.findViewById(R.id.id_space_message_head_reply)).setText("Me!");
        screen.findViewById(R.id.id_space_message_head_send).performClick();
        TestSteps.await("the comment", () -> server.server().store.first("comment", "user_id", ben) != null);
        settle();
        ListView list = comments(screen);
        TestSteps.await("the comment shown", () -> rows(list) == 1);

        // a tap on the comment: reply
        commentRow(list, "Me!").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog reply = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reply).getView()).setText("Me too");
        reply.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String first = server.server().store.first("comment", "user_id", ben).get("id").asText();
        TestSteps.await("the reply", () -> server.server().store.first("comment", "rep_comm_id", first) != null);
        settle();
        TestSteps.await("the reply shown", () -> rows(list) == 2);

        // its writer deletes it
        commentRow(list, "Me!").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSteps.await("the deletion", () -> server.server().store.get("comment", first) == null);
        settle();
        TestSteps.await("the comment gone", () -> commentRow(list, "Me!") == null);
    }

    @Test
    public void anActivitysResultsListTheirMembersAndAMemberOpensTheirSpace() throws Exception {
        String amy = TestSteps.signUp(server, "13800000431", "Amy");
        TestSteps.signUp(server, "13800000432", "Ben");
        // the seed's activity 1 of school group 1, as the activity screens hand it on
        CacheActivityNewInfo activity = new CacheActivityNewInfo();
        activity.id = 1;
        activity.groupId = 1;
        Intent open = new Intent(app, ActActivityResult.class);
        open.putExtra("_activities_info", activity);
        ActActivityResult screen = Robolectric.buildActivity(ActActivityResult.class, open).setup().get();
        settle();
        // Ben names a result (the edit screen's answer): it is posted to the group and listed
        ((ActActivityResult.InnerFragment) screen.getSupportFragmentManager().findFragmentById(R.id.id_container))
                .onActivityResult(61, Activity.RESULT_OK, new Intent().putExtra("data", "First prize"));
        settle();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.id_loocha_expandable_listView);
        ExpandableListAdapter results = list.getExpandableListAdapter();
        TestSteps.await("the result", () -> results.getGroupCount() == 1);
        View group = results.getGroupView(0, false, null, list);
        assertEquals("First prize", text(group, R.id.id_activity_result_group_textview));

        // the organizer names Amy under it; opening the result loads its members
        ObjectNode member = Store.record();
        member.put("activity_id", "1");
        member.put("message_id", server.server().store.first("post", "message_type", "1710").get("id").asText());
        member.put("user_id", amy);
        server.server().store.insert("activity_result_member", member);
        group.performClick();
        settle();
        TestSteps.await("the result's member", () -> results.getChildrenCount(0) == 1);
        View row = results.getChildView(0, 0, true, null, list);
        assertEquals("Amy", text(row, R.id.id_loocha_friends_item_name));

        row.performClick();
        Intent space = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActUserSpace.class.getName(), space.getComponent().getClassName());
        assertEquals(amy, space.getStringExtra("userId"));
    }

    @Test
    public void myVideosListTheUsersVideosAndATappedOneShowsWhenItsChannelPlaysIt() throws Exception {
        String ben = TestSteps.signUp(server, "13800000421", "Ben");
        ObjectNode video = Store.record();
        video.put("owner", ben);
        video.put("name", "Lake at dawn");
        server.server().store.insert("video", video);
        ObjectNode other = Store.record();
        other.put("owner", "99");
        other.put("name", "Not Ben's");
        server.server().store.insert("video", other);
        long start = new GregorianCalendar(2026, 4, 1, 20, 0).getTimeInMillis();
        ObjectNode slot = Store.record();
        slot.put("channel_id", "c1");
        slot.put("video_id", video.get("id").asText());
        slot.put("start_time", start);
        slot.put("end_time", start + 90 * 60 * 1000);
        server.server().store.insert("schedule", slot);

        Intent open = new Intent(app, ActCampusMyVideoList.class);
        open.putExtra("intent_channel_id", "c1");
        ActCampusMyVideoList screen = Robolectric.buildActivity(ActCampusMyVideoList.class, open).setup().get();
        settle();
        PullToRefreshExpandableListView pull = (PullToRefreshExpandableListView) screen.findViewById(R.id.id_loocha_base_expand_list);
        ExpandableListView list = pull.getRefreshableView();
        ExpandableListAdapter videos = list.getExpandableListAdapter();
        TestSteps.await("the video", () -> videos.getGroupCount() == 1);
        assertFalse(pull.isRefreshing());
        View row = videos.getGroupView(0, false, null, list);
        assertEquals("Lake at dawn", text(row, R.id.id_campus_video_name));

        // a tap loads the channel's schedule and opens the video to its times; a second tap closes it
        row.performClick();
        settle();
        TestSteps.await("the video's times", () -> list.isGroupExpanded(0) && videos.getChildrenCount(0) == 1);
        assertEquals("2026-05-01 20:00 - 21:30", text(videos.getChildView(0, 0, true, null, list), R.id.id_campus_video_name_time));
        videos.getGroupView(0, true, null, list).performClick();
        assertFalse(list.isGroupExpanded(0));
    }
}
