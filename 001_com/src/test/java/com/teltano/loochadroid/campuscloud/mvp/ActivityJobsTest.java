package com.teltano.loochadroid.campuscloud.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.provider.processor.chat.FriendProcessor;
import com.teltano.loochadroid.campuscloud.appui.ActShareDialog;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActvitityPraised;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUpNext;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateHome;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungParticipants;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePopList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.appui.ActActivities;
import com.teltano.loochadroid.campuscloud.appui.ActActivitiesContentCluster;
import com.teltano.loochadroid.campuscloud.appui.ActCampusTemplateLeaveDetail;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLove;
import com.teltano.loochadroid.campuscloud.appui.view.SearchActivitiesListView;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityNewInfoPresenter;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateVote;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.ui.controls.TemplateEditorControl;
import com.teltano.loochadroid.ui.controls.TemplateActivitySignUpControl;
import com.teltano.loochadroid.ui.controls.TemplateParticipantControl;
import com.teltano.loochadroid.ui.controls.GiftSendView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.controls.a.RemoteTextLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The activities against the server started in the test: the activities screen counts the seed's
 * activities by level and lists a level's (so do the processors behind it), and one tapped opens its page; two new users join an activity (joining again gets
 * proposer_add_fail_exist) and praise it, its detail counts them, the members are listed with their votes, and one votes for the other
 * until the day's votes are used (str_young_vote_no_ticket); on the page of an activity of template 0 its panel
 * joins, praises (counted on the level's list that is open), takes a ticket and opens the members, where one is voted for; a template activity's message opens the page of its template, and
 * the pop list shows the activity's members; a contestant's gift vote offers the ways to vote with credit, a participant's gift the activity's gifts, and her page's vote button votes through it. First-sight love: a classmate's
 * photo card shows on the dating screen, a love without a photo of one's own gets
 * str_befor_love_without_photo, two loves make a match, and the personality tags picked show to others.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private static UserEntity me() {
        UserEntity user = new UserEntity();
        user.id = LoochaCookie.getLoginUser().getId();
        user.name = LoochaCookie.getLoginUser().name;
        user.enterprise_id = "1";
        return user;
    }

    private static String status(Call call) throws Exception {
        try {
            call.run();
            return "0";
        } catch (HttpRequestStatusException e) {
            return e.getStatusCode();
        }
    }

    interface Call {
        void run() throws Exception;
    }

    /** The rows that the app's database tasks wrote, once they are written. */
    private static int rows(Query query) throws Exception {
        int count = 0;
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && count == 0; ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            try (Cursor cursor = query.run()) {
                count = cursor.getCount();
            }
        }
        return count;
    }

    interface Query {
        Cursor run();
    }

    @Test
    public void newUsersJoinAnActivityAndVoteForEachOther() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000041", "Ann");
        // the activities screen: its levels with their counts, and a level's activities
        Activity screen = Robolectric.buildActivity(ActActivities.class).setup().get();
        List<String> shown = Screens.textsOnceShown(screen, "Basketball cup");
        assertTrue(shown.toString(), shown.contains("Basketball cup") && shown.contains("( 2 )"));
        // an activity tapped: the loading page asks for it, then opens its page
        View tapped = row(screen.getWindow().getDecorView(), "Basketball cup");
        String id = String.valueOf(((CacheActivityNewInfo) tapped.getTag(R.id.id_content)).id);
        tapped.performClick();
        Activity loading = Robolectric.buildActivity(ActCampusYoungPre.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        TestSteps.await("the activity's page", () -> shadowOf(loading).peekNextStartedActivity() != null);
        Intent page = shadowOf(loading).getNextStartedActivity();
        assertEquals(ActCampusTemplateHome.class.getName(), page.getComponent().getClassName());
        assertEquals(id, page.getStringExtra("activity_id"));
        // so does a row of the level's list of all activities
        Intent level = new Intent(LoochaApplication.getInstance(), ActActivitiesContentCluster.class).putExtra("level", "4");
        Activity all = Robolectric.buildActivity(ActActivitiesContentCluster.class, level).setup().get();
        ListView list = ((PullToRefreshListView) all.findViewById(R.id.id_list)).getRefreshableView();
        TestSteps.await("the level's activities", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        list.performItemClick(first, list.getHeaderViewsCount(), 0);
        Activity loadingRow = Robolectric.buildActivity(ActCampusYoungPre.class, shadowOf(all).getNextStartedActivity()).setup().get();
        TestSteps.await("the row's activity page", () -> shadowOf(loadingRow).peekNextStartedActivity() != null);
        assertEquals(String.valueOf(((CacheActivityNewInfo) first.getTag(R.id.id_content)).id),
                shadowOf(loadingRow).getNextStartedActivity().getStringExtra("activity_id"));
        ActivityNewInfoPresenter activities = ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class);
        Map<Integer, Integer> levels = activities.getNewInfoStatistics();
        assertEquals(Integer.valueOf(2), levels.get(4));
        assertEquals(2, activities.getNewInfoCountByType(4, null, "0"));
        assertEquals(2, rows(() -> activities.queryNewInfoByTypePage("4", "0", 0)));

        assertEquals("2", activities.submitNewInfo("1", "1", me()));
        assertEquals("3", status(() -> activities.submitNewInfo("1", "1", me())));
        TestSteps.signUp(server, "13800000042", "Ben");
        activities.submitNewInfo("1", "1", me());
        assertEquals("2", activities.fetchRealtimeInfo("1", "1").user_sum);
        assertEquals("1", activities.fetchRealtimeInfoById("1").praise_count);
        ActivityInfo detail = ActivityProcessor.getInstance().fetchActivityInfo("1", "1");
        assertEquals("Spring singing contest", detail.name);
        assertEquals("1", detail.praise_count);

        CompeteUserProcessor members = CompeteUserProcessor.getInstance();
        assertEquals(2, members.syncUsers("1", "0"));
        String[] ann = new String[1];
        rows(() -> {
            Cursor cursor = OldDatabaseHelper.getInstance().getReadableDatabase().query("_participants", null,
                    "_activity_id=? and _user_name=?", new String[]{"1", "Ann"}, null, null, null);
            if (cursor.moveToFirst()) {
                ann[0] = cursor.getString(cursor.getColumnIndex("_id"));
            }
            return cursor;
        });
        for (int vote = 1; vote <= 3; vote++) {
            assertEquals(String.valueOf(vote), members.fetchActivityRecord(LoochaApplication.getInstance(), "1", ann[0], "0", false));
        }
        assertEquals(0, members.fetchRestVoteCount("1"));
        assertEquals("67", status(() -> members.fetchActivityRecord(LoochaApplication.getInstance(), "1", ann[0], "0", false)));
    }

    private final List<String> toasts = new ArrayList<String>();

    /** The toasts that the app asks its screens to show (ToastHelper posts them). */
    @Subscribe
    public void onToast(ToastEvent event) {
        toasts.add(event.getMessage());
    }

    @After
    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Whether the server keeps a record of the kind by the user for activity 3. */
    private boolean stored(String kind, String user) {
        return !server.server().store.list(kind, r -> "3".equals(r.path("activity_id").asText())
                && user.equals(r.path("user_id").asText())).isEmpty();
    }

    private static final int[] LABELS = {R.id.id_operate_item_txt_1, R.id.id_operate_item_txt_2, R.id.id_operate_item_txt_3,
            R.id.id_operate_item_txt_4, R.id.id_operate_item_txt_5, R.id.id_operate_item_txt_6};
    private static final int[] ICONS = {R.id.id_operate_item_img_1, R.id.id_operate_item_img_2, R.id.id_operate_item_img_3,
            R.id.id_operate_item_img_4, R.id.id_operate_item_img_5, R.id.id_operate_item_img_6};

    /** The activity panel's operation slot that shows the text, or -1. */
    private static int slot(View page, int text) {
        for (int i = 0; i < LABELS.length; i++) {
            TextView label = (TextView) page.findViewById(LABELS[i]);
            if (label.getVisibility() == View.VISIBLE && label.getText().toString().equals(page.getContext().getString(text))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the icon of the panel's slot that shows the text, where a user sees it on the page. */
    private static void tap(View page, int text) {
        View icon = page.findViewById(ICONS[slot(page, text)]);
        assertTrue("the icon is on the page", icon.getGlobalVisibleRect(new Rect()));
        icon.performClick();
    }

    @Test
    public void aUserJoinsPraisesTakesATicketAndVotesFromTheActivityPanel() throws Exception {
        NewUsers.start();
        EventBus.getDefault().register(this);
        String ann = TestSteps.signUp(server, "13800000045", "Ann");
        // the level's list of all activities, open meanwhile
        Intent level = new Intent(LoochaApplication.getInstance(), ActActivitiesContentCluster.class).putExtra("level", "4");
        ListView list = ((PullToRefreshListView) Robolectric.buildActivity(ActActivitiesContentCluster.class, level).setup().get()
                .findViewById(R.id.id_list)).getRefreshableView();
        TestSteps.await("the level's activities", () -> care(list, "Basketball cup").equals("0"));
        // the loading page, as the activities screen's row opens it, opens the page with the activity's panel
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusYoungPre.class).putExtra("group_Id", "2").putExtra("activity_id", "3");
        Activity loading = Robolectric.buildActivity(ActCampusYoungPre.class, open).setup().get();
        TestSteps.await("the activity's page", () -> shadowOf(loading).peekNextStartedActivity() != null);
        Activity screen = Robolectric.buildActivity(ActCampusTemplateHome.class, shadowOf(loading).getNextStartedActivity()).setup().get();
        View page = screen.getWindow().getDecorView();
        TestSteps.await("the panel", () -> slot(page, R.string.str_campus_young_enroll) >= 0);

        tap(page, R.string.str_campus_young_enroll);
        TestSteps.await("the join", () -> stored("activity_member", ann)
                && slot(page, R.string.str_campus_young_enroll_already) >= 0);
        tap(page, R.string.str_campus_young_support);
        TestSteps.await("the praise", () -> stored("activity_praise", ann)
                && slot(page, R.string.str_campus_young_support) < 0);
        // its row on the level's list counts the praise, before the list asks the server again
        TestSteps.await("the praise counted on the list", () -> care(list, "Basketball cup").equals("1"));
        // a second tap on the praise opens its praisers, each with the time of the praise
        tap(page, R.string.young_has_favor_reward);
        Activity praisers = Robolectric.buildActivity(ActCampusActvitityPraised.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        String time = new java.text.SimpleDateFormat("MM月dd日 HH:mm").format(new java.util.Date(
                server.server().store.first("activity_praise", "user_id", ann).get("time").asLong()));
        assertTrue(Screens.textsOnceShown(praisers, time).containsAll(Arrays.asList("Ann", time)));
        tap(page, R.string.young_grab_ticket);
        TestSteps.await("the ticket", () -> stored("activity_ticket", ann)
                && toasts.contains("Ticket 1 of Basketball cup"));
        // the players' item opens the members of the activity, where they are voted for
        tap(page, R.string.str_campus_young_player);
        Intent players = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActCampusYoungParticipants.class.getName(), players.getComponent().getClassName());
        assertEquals(3, ((CacheActivityNewInfo) players.getSerializableExtra("_activities_info")).id);
        Activity members = Robolectric.buildActivity(ActCampusYoungParticipants.class, players).setup().get();
        TestSteps.await("the members", () -> members.findViewById(R.id.id_button_vote) != null);
        // a member's row offers the vote, and no gift button that nothing answers
        assertNull(members.findViewById(R.id.id_button_vote_gift));
        members.findViewById(R.id.id_button_vote).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.teltano.loochadroid.college.R.id.id_btn_vote).performClick();
        TestSteps.await("the vote", () -> server.server().store.list("activity_vote").size() == 1);
    }

    @Test
    public void twoActivitiesOfOneGroupEachOpenTheirOwnPage() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000147", "Ivy");
        // the seed's activities 1 and 2 are both of group 1: the second row opens its own, not the first one cached
        for (String[] row : new String[][]{{"1", "Spring singing contest"}, {"2", "Campus photo walk"}}) {
            Intent open = new Intent(LoochaApplication.getInstance(), ActCampusYoungPre.class).putExtra("group_Id", "1").putExtra("activity_id", row[0]);
            Activity loading = Robolectric.buildActivity(ActCampusYoungPre.class, open).setup().get();
            TestSteps.await("the activity's page", () -> shadowOf(loading).peekNextStartedActivity() != null);
            assertEquals(row[1], shadowOf(loading).getNextStartedActivity().getStringExtra("title"));
        }
    }

    @Test
    public void anActivityMessageOpensItsTemplatePage() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000043", "Cid");
        // as a template activity's message (types 206, 210-212) opens it
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplatePre.class).putExtra("_activities_info", "1")
                .putExtra("from_activity_home", false).putExtra("userId", LoochaCookie.getLoochaUserId()).putExtra("group_Id", "0");
        Activity pre = Robolectric.buildActivity(ActCampusTemplatePre.class, open).setup().get();
        TestSteps.await("the template page", () -> shadowOf(pre).peekNextStartedActivity() != null);
        Intent page = shadowOf(pre).getNextStartedActivity();
        assertEquals(ActCampusTemplateParticipant.class.getName(), page.getComponent().getClassName());
        // the activity's template (the seed's), not the -1 of a failed lookup
        assertEquals(0, page.getIntExtra("_template", -2));
    }

    @Test
    public void thePopListShowsTheActivitysMembers() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000044", "Dot");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        // as a top-ten zone's pop button opens it
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplatePopList.class).putExtra("activity_id", "1")
                .putExtra("type", "1").putExtra("_template", 2).putExtra("title", "Pop");
        Activity screen = Robolectric.buildActivity(ActCampusTemplatePopList.class, open).setup().get();
        List<String> shown = Screens.textsOnceShown(screen, "Dot");
        assertTrue(shown.toString(), shown.contains("Dot"));
    }

    @Test
    public void aContestantsGiftVoteOffersTheWaysToVoteWithCredit() throws Exception {
        NewUsers.start();
        String eve = TestSteps.signUp(server, "13800000045", "Eve");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        ChatFriend contestant = new ChatFriend();
        contestant.friendId = eve;
        contestant.friendName = "Eve";
        // as a vote page's gift button opens it, for the contestant's entry
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateGiftVote.class).putExtra("_activities_info", "1")
                .putExtra("chat_friend", contestant).putExtra("show_flower_and_kiss", true)
                .putExtra("record_id", server.server().store.first("activity_member", "user_id", eve).get("id").asText());
        Activity screen = Robolectric.buildActivity(ActCampusTemplateGiftVote.class, open).setup().get();
        // the seed's vote functions, in the gift dialog
        TestSteps.await("the gift dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aParticipantsGiftOffersTheActivitysGifts() throws Exception {
        NewUsers.start();
        String eve = TestSteps.signUp(server, "13800000046", "Eve");
        ActCampusGiftVote.resetCache();
        // as the participants' list's gift button opens it (AdapterSpecialParticipants)
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusGiftVote.class).putExtra("_activities_info", "1")
                .putExtra("cache_user", new CacheUser(eve, "Eve", ""));
        org.robolectric.android.controller.ActivityController<ActCampusGiftVote> opened = Robolectric.buildActivity(ActCampusGiftVote.class, open).setup();
        Activity screen = opened.get();
        // the newest of the seed's gifts, in the gift dialog
        TestSteps.await("the gift dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.findChild(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GiftSendView.class) != null);
        GiftSendView gift = Screens.findChild(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GiftSendView.class);
        assertEquals("Chocolate", ((TextView) ReflectionHelpers.getField(gift, "honoraryNameView")).getText().toString());
        assertEquals("Eve", ((TextView) gift.findViewById(R.id.id_gift_target)).getText().toString());
        assertTrue(!screen.isFinishing());
        opened.pause().stop().destroy();
        ActCampusGiftVote.resetCache();
    }

    @Test
    public void aSpecialParticipantsGiftButtonNamesTheParticipant() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000049", "Eve");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        TestSteps.signUp(server, "13800000050", "Fay");
        // an activity of special participants whose queue-up is complete: its rows offer gifts
        CacheActivityNewInfo activity = new CacheActivityNewInfo();
        activity.id = 1;
        activity.endTime = System.currentTimeMillis() + 86400000L;
        activity.attribute = 0x4000L | 0x400000L;
        Activity members = Robolectric.buildActivity(ActCampusYoungParticipants.class, new Intent(LoochaApplication.getInstance(),
                ActCampusYoungParticipants.class).putExtra("_activities_info", activity)).setup().get();
        TestSteps.await("the gift button", () -> members.findViewById(R.id.id_button_vote_gift) != null
                && members.findViewById(R.id.id_button_vote_gift).getVisibility() == View.VISIBLE);
        members.findViewById(R.id.id_button_vote_gift).performClick();
        assertEquals("Eve", ((CacheUser) shadowOf(members).getNextStartedActivity().getSerializableExtra("cache_user")).getDisplayName());
    }

    @Test
    public void aContestantsPageVotesForHerThroughTheGiftVote() throws Exception {
        NewUsers.start();
        String ann = TestSteps.signUp(server, "13800000047", "Ann");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        String record = server.server().store.first("activity_member", "user_id", ann).get("id").asText();
        TestSteps.signUp(server, "13800000048", "Ben");
        // as the template page opens a contestant (ActCampusTemplatePre's intent)
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateParticipant.class).putExtra("_activities_info", "1")
                .putExtra("userId", ann).putExtra("group_Id", "0").putExtra("record_id", record).putExtra("_template", 0);
        Activity page = Robolectric.buildActivity(ActCampusTemplateParticipant.class, open).setup().get();
        // the contestant's head loads, and its vote button opens the gift vote for her entry
        assertTrue(Screens.textsOnceShown(page, "Ann").contains("Ann"));
        page.findViewById(R.id.id_top_ten_vote).performClick();
        Intent vote = shadowOf(page).getNextStartedActivity();
        assertEquals(ActCampusTemplateGiftVote.class.getName(), vote.getComponent().getClassName());
        assertEquals(record, vote.getStringExtra("record_id"));
        Robolectric.buildActivity(ActCampusTemplateGiftVote.class, vote).setup();
        TestSteps.await("the vote", () -> server.server().store.count("activity_vote", "record_id", record) == 1);
    }

    @Test
    public void aContestantsFansAndTheMessagesLeftHerAreListedAndCounted() throws Exception {
        NewUsers.start();
        String ann = TestSteps.signUp(server, "13800000049", "Ann");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        TestSteps.signUp(server, "13800000050", "Ben");
        TelecomProcessor telecom = TelecomProcessor.getInstance();
        // Ben follows her (her head's follow button) and leaves her a message (the uploader's type 204)
        assertEquals("true", telecom.setActivityLike(ann, true, "1")[0]);
        Map<String, String> to = new HashMap<String, String>();
        to.put("user_id", LoochaCookie.getLoochaUserId());
        to.put("activity_id", "1");
        to.put("space_owner_id", ann);
        SpaceMessage left = new SpaceMessage();
        left.message_type = "204";
        left.space_type = "0";
        telecom.requestWithBody(to, UrlConstant.telecomPersonal, left);
        // the pop list's fans tab, her page's comment tab (1352's arguments) and her head's counts
        assertEquals("1", telecom.getTelecomUsersByFlag(true, "1", null, "1", "1").list.get(0).follow_count);
        assertEquals(1, telecom.querySpaceByType("0", null, "1", ann, "204", "1").messages.size());
        TelecomUser head = telecom.getTelecomUserDetail("1", ann);
        assertEquals("1", head.leave_count);
        assertEquals("1", head.follow_count);
        // her page's comment tab lists it
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateParticipant.class).putExtra("_activities_info", "1")
                .putExtra("userId", ann).putExtra("group_Id", "0").putExtra("_template", 0).putExtra("activity_type", "124");
        Activity page = Robolectric.buildActivity(ActCampusTemplateParticipant.class, open).setup().get();
        ListView list = Screens.findChild(page.getWindow().getDecorView(), TemplateParticipantControl.class).listView;
        TestSteps.await("the message listed", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1
                && list.getAdapter().getView(list.getHeaderViewsCount(), null, list) != null);
    }

    @Test
    public void aMessageLeftOnAnEntrantsPageIsLikedAndCommentedInItsDetail() throws Exception {
        NewUsers.start();
        String ann = TestSteps.signUp(server, "13800000150", "Ann");
        // her entry from the activity's panel (its group's space, message type 1707)
        CacheSpaceMessage entry = new CacheSpaceMessage(false);
        entry.setSpace_type(4);
        entry.setMessage_type(1707);
        entry.setOwner_id("1");
        assertEquals(0, TestSteps.send(entry, "My song"));
        assertEquals(1, server.server().store.list("post", p -> "1707".equals(p.path("message_type").asText())
                && ann.equals(p.path("user_id").asText())).size());
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        TestSteps.signUp(server, "13800000151", "Ben");
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateParticipant.class).putExtra("_activities_info", "1")
                .putExtra("userId", ann).putExtra("group_Id", "0").putExtra("_template", 0).putExtra("activity_type", "124");
        Activity page = Robolectric.buildActivity(ActCampusTemplateParticipant.class, open).setup().get();
        ListView list = Screens.findChild(page.getWindow().getDecorView(), TemplateParticipantControl.class).listView;
        TestSteps.settle();
        // Ben leaves her a message on her Comments tab (the editor's message, type 204): it comes on top
        for (String words : new String[]{"Good luck", "Sing well"}) {
            CacheSpaceMessage left = new CacheSpaceMessage(false);
            left.setMessage_type(204);
            left.setOwner_id(ann);
            left.uploadInfo.activityId = "1";
            assertEquals(0, TestSteps.send(left, words));
        }
        TestSteps.await("the messages listed", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.id_space_comment_item_group).performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        CacheSpaceMessage shown = (CacheSpaceMessage) detail.getSerializableExtra("cache_element");
        String id = server.server().store.list("post", p -> "204".equals(p.path("message_type").asText())).stream()
                .max(java.util.Comparator.comparingLong(p -> p.get("time").asLong())).get().get("id").asText();
        assertEquals(id, shown.getMessage_id());
        Activity screen = Robolectric.buildActivity(ActCampusTemplateLeaveDetail.class, detail).setup().get();
        TextView like = screen.findViewById(R.id.id_new_praise);
        like.performClick();
        TestSteps.await("the like", () -> server.server().store.count("praise", "message_id", id) == 1);
        // the bar counts the like and shows it as Ben's
        TestSteps.await("the like counted", () -> "1".contentEquals(like.getText()) && !like.isEnabled());
        // a comment typed straight into the bar, with no tap on Comment
        EditText bar = screen.findViewById(R.id.comment_view_editor_text_field);
        bar.setText("Thanks");
        screen.findViewById(R.id.comment_view_send).performClick();
        TestSteps.await("the comment", () -> server.server().store.count("comment", "message_id", id) == 1);
        // the bar empties and the detail lists the comment under All comments, not under Hot comments
        TestSteps.await("the comment listed", () -> bar.length() == 0 && Screens.textsShown(screen).stream().anyMatch(t -> t.contains("Thanks")));
        assertTrue(screen.findViewById(R.id.id_all_comment).isShown());
        assertEquals(0, ((android.view.ViewGroup) screen.findViewById(R.id.id_content_view)).getChildCount());
    }

    @Test
    public void aContestantChangesHerDeclarationAsksHerFriendsForVotesAndSharesHerPage() throws Exception {
        NewUsers.start();
        String cal = TestSteps.signUp(server, "13800000051", "Cal");
        String ann = TestSteps.signUp(server, "13800000052", "Ann");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        ObjectNode friends = new ObjectMapper().createObjectNode();
        friends.put("user", ann);
        friends.put("friend", cal);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        server.server().store.insert("friend", friends);
        // her own page, as the template page opens it for her: its head is the editor, bound to her entry (1361)
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateParticipant.class).putExtra("_activities_info", "1")
                .putExtra("userId", ann).putExtra("group_Id", "0").putExtra("_template", 0)
                .putExtra("record_id", server.server().store.first("activity_member", "user_id", ann).get("id").asText());
        org.robolectric.android.controller.ActivityController<ActCampusTemplateParticipant> opened = Robolectric.buildActivity(ActCampusTemplateParticipant.class, open).setup();
        Activity page = opened.get();
        TemplateEditorControl editor = Screens.findChild(page.getWindow().getDecorView(), TemplateEditorControl.class);
        TestSteps.await("her entry", () -> editor.getTelecomUser() != null);
        page.findViewById(R.id.id_top_ten_declaration_edit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_sign_up_input)).setText("Vote for Ann");
        ((CustomDialog) ShadowDialog.getLatestDialog()).findButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.await("the declaration", () -> "Vote for Ann".equals(server.server().store.first("activity_member", "user_id", ann)
                .path("declaration").asText()) && "Vote for Ann".equals(((TextView) page.findViewById(R.id.id_top_ten_declaration)).getText().toString()));
        // the ask-for-votes button sends to her friends
        page.findViewById(R.id.id_top_ten_edit_get_voted).performClick();
        TestSteps.await("the ask for votes", () -> server.server().store.count("pm", "to", cal) == 1);
        // the share button's two infos, her declaration and her page's link
        assertEquals("Vote for Ann", TelecomProcessor.getInstance().getShareInfo(ann, "1").desc);
        assertTrue(TelecomProcessor.getInstance().getShareInfoByUser(ann, "1").link.contains("/user/" + ann));
        // leaving her page lets go of the receivers it registered, and of no other
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(log, true));
        try {
            opened.pause().stop().destroy();
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString(), !log.toString().contains("Receiver not registered"));
    }

    @Test
    public void aContestantsPageSharedToFriendsOffersTheSharersFriendsToPick() throws Exception {
        NewUsers.start();
        String ann = TestSteps.signUp(server, "13800000060", "Ann");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        String record = server.server().store.first("activity_member", "user_id", ann).get("id").asText();
        String cal = TestSteps.signUp(server, "13800000061", "Cal");
        String ben = TestSteps.signUp(server, "13800000062", "Ben");
        ObjectNode friends = new ObjectMapper().createObjectNode();
        friends.put("user", ben);
        friends.put("friend", cal);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        friends.put("update", String.valueOf(System.currentTimeMillis()));
        server.server().store.insert("friend", friends);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        TestSteps.await("his friend", () -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(cal) != null);
        // Ben shares Ann's page from its invite button
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateParticipant.class).putExtra("_activities_info", "1")
                .putExtra("userId", ann).putExtra("group_Id", "0").putExtra("_template", 0).putExtra("record_id", record);
        Activity page = Robolectric.buildActivity(ActCampusTemplateParticipant.class, open).setup().get();
        assertTrue(Screens.textsOnceShown(page, "Ann").contains("Ann"));
        shadowOf(LoochaApplication.getInstance()).clearNextStartedActivities();
        page.findViewById(R.id.id_top_ten_edit_invite).performClick();
        TestSteps.await("the share dialog", () -> shadowOf(LoochaApplication.getInstance()).peekNextStartedActivity() != null);
        Intent toShare = shadowOf(LoochaApplication.getInstance()).getNextStartedActivity();
        assertEquals(ActShareDialog.class.getName(), toShare.getComponent().getClassName());
        Robolectric.buildActivity(ActShareDialog.class, toShare).setup();
        View shareDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(tap(shareDialog, page.getString(R.string.friends_head_title)));
        // the friend picker lists his friend Cal, who is picked
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ListView friendList = picker.findViewById(R.id.id_list);
        TestSteps.await("Cal listed", () -> friendList.getChildCount() > 0 && friendList.getChildAt(friendList.getChildCount() - 1).findViewById(R.id.id_list_item) != null);
        friendList.getChildAt(friendList.getChildCount() - 1).findViewById(R.id.id_list_item).performClick();
        assertEquals(cal, String.valueOf(((com.teltano.loochadroid.ui.dialog.FriendsSelectDialog) picker).getSelectedFriends().get(0).getFriend_id()));
        // OK sends her card to Cal's chat, and its tap opens her entry
        picker.findViewById(com.teltano.loochadroid.vr.R.id.id_ok).performClick();
        TestSteps.await("her card", () -> server.server().store.count("pm", "to", cal) == 1);
        TestSteps.logIn("13800000061");
        new com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver().onReceive(LoochaApplication.getInstance(), new Intent(BroadcastActions.dataSyncRepeatAction));
        Activity chat = Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.appui.ActPersonalChat.class, new Intent().putExtra("userId", ben).putExtra("name", "Ben")).setup().get();
        List<String> card = Screens.textsOnceShown(chat, "Spring singing contest");
        assertTrue(card.toString(), card.stream().anyMatch(t -> t.contains("Spring singing contest")));
        shadowOf(LoochaApplication.getInstance()).clearNextStartedActivities();
        chat.findViewById(R.id.id_share_group).performClick();
        Intent opened = shadowOf(LoochaApplication.getInstance()).getNextStartedActivity();
        assertEquals(ActCampusTemplatePre.class.getName(), opened.getComponent().getClassName());
        assertEquals(ann, opened.getStringExtra("userId"));
        assertEquals(record, opened.getStringExtra("record_id"));
    }

    @Test
    public void aShareOfAnEntryFromTheVoteListCountsOnItsRow() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000056", "Ann");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        TestSteps.signUp(server, "13800000057", "Ben");
        // Ben shares Ann's entry from the activity's vote list to WeChat
        TelecomUser ann = TelecomProcessor.getInstance().fetchActivityUsers("0", "1", "1").getList().get(0);
        AdapterTemplateVote votes = new AdapterTemplateVote(Robolectric.buildActivity(Activity.class).setup().get());
        votes.setActivityInfo("1", "0", 0);
        shadowOf(LoochaApplication.getInstance()).clearNextStartedActivities();
        votes.shareContestant(ann);
        TestSteps.await("the share dialog", () -> shadowOf(LoochaApplication.getInstance()).peekNextStartedActivity() != null);
        // WeChat's answer comes to the share dialog's host
        Robolectric.buildActivity(ActShareDialog.class, shadowOf(LoochaApplication.getInstance()).getNextStartedActivity()).setup().get().onShareResult("WeiChat", 0);
        TestSteps.await("the share", () -> server.server().store.list("share").size() == 1);
        assertEquals("1", TelecomProcessor.getInstance().fetchActivityUsers("0", "1", "1").getList().get(0).music_share_count);
    }

    @Test
    public void anEntrysCopyLinkCopiesItsLinkAndSaysSo() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000058", "Ann");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        TelecomUser ann = TelecomProcessor.getInstance().fetchActivityUsers("0", "1", "1").getList().get(0);
        AdapterTemplateVote votes = new AdapterTemplateVote(Robolectric.buildActivity(Activity.class).setup().get());
        votes.setActivityInfo("1", "0", 0);
        shadowOf(LoochaApplication.getInstance()).clearNextStartedActivities();
        votes.shareContestant(ann);
        TestSteps.await("the share dialog", () -> shadowOf(LoochaApplication.getInstance()).peekNextStartedActivity() != null);
        Activity host = Robolectric.buildActivity(ActShareDialog.class, shadowOf(LoochaApplication.getInstance()).getNextStartedActivity()).setup().get();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.copy_url)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((android.content.ClipboardManager) host.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString().contains("/activity/1"));
        // the toast shows over the host, as over any screen
        assertEquals(host.getString(R.string.copy_url_clipboard), ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.id_toast_popupwindow_content)).getText().toString());
    }

    @Test
    public void theSignUpPageShowsTheTextsAnOperatorWroteForItsActivityType() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000053", "Ann");
        // as an activity of type 1 opens its sign-up (SignUpHelper): the picture hint (flag 6)
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateActivitySignUp.class).putExtra("_activities_info", "1")
                .putExtra("type", "1").putExtra("_template", 0);
        Activity page = Robolectric.buildActivity(ActCampusTemplateActivitySignUp.class, open).setup().get();
        List<String> shown = Screens.textsOnceShown(page, "Add a photo or a short video of you singing");
        assertTrue(shown.toString(), shown.contains("Add a photo or a short video of you singing"));
        // the head's title takes its room, and the reminder names her school in words
        assertTrue(page.findViewById(R.id.text_image_title).getWidth() > 0);
        TextView remind = (TextView) page.findViewById(R.id.id_next_remind);
        TestSteps.await("the reminder", () -> remind.getText().toString().endsWith(" North Lake University activity area"));
        // the second page's share text (flag 5), with her name in it
        List<String> share = new ArrayList<String>();
        new RemoteTextLoader((flag, text, extra) -> share.add(text)).load("1", 5);
        TestSteps.await("the share text", () -> share.contains("Ann sings in the Spring singing contest: vote for me!"));
    }

    @Test
    public void aContestantWithoutAnAvatarPicksOneOnTheSignUpPageAndGoesOn() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000063", "Ann");
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateActivitySignUp.class).putExtra("_activities_info", "1")
                .putExtra("type", "1").putExtra("_template", 0);
        Activity page = Robolectric.buildActivity(ActCampusTemplateActivitySignUp.class, open).setup().get();
        TemplateActivitySignUpControl form = Screens.findChild(page.getWindow().getDecorView(), TemplateActivitySignUpControl.class);
        // her photo and her new avatar, as the pickers hand them back
        ArrayList<CacheFile> photo = new ArrayList<CacheFile>(Arrays.asList(CacheFile.createLocalCacheFile(TestSteps.picture("ann.png", 60, 60).getPath(), 3, null)));
        form.onActivityResult(53, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", photo));
        ArrayList<CacheFile> avatar = new ArrayList<CacheFile>(Arrays.asList(CacheFile.createLocalCacheFile(TestSteps.picture("face.png", 60, 60).getPath(), 3, null)));
        form.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", avatar));
        // her faculty, as its picker hands it back
        com.teltano.loochadroid.model.server.campus.CampusDepartment faculty = new com.teltano.loochadroid.model.server.campus.CampusDepartment();
        faculty.setId("7");
        faculty.name = "Music";
        form.onActivityResult(15, Activity.RESULT_OK, new Intent().putExtra("faculty", faculty));
        ((EditText) page.findViewById(R.id.id_tel)).setText("13800000063");
        ((android.widget.CheckBox) page.findViewById(R.id.id_agree)).setChecked(true);
        page.findViewById(R.id.id_next_step).performClick();
        TestSteps.await("the second page", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        assertEquals(ActCampusTemplateActivitySignUpNext.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void contestantsSignUpOnTheSecondPageWithAndWithoutAPhoto() throws Exception {
        NewUsers.start();
        String ann = TestSteps.signUp(server, "13800000054", "Ann");
        Activity signedUp = signUpNext(ann, null);
        // the home that her sign-up opens is her activity's (type 1, not the newest going on), with her on it
        Intent home = shadowOf(signedUp).getNextStartedActivity();
        assertEquals(ActCampusTemplateHome.class.getName(), home.getComponent().getClassName());
        Activity homePage = Robolectric.buildActivity(ActCampusTemplateHome.class, home).setup().get();
        assertTrue(Screens.textsOnceShown(homePage, "Ann").contains("Ann"));
        String ben = TestSteps.signUp(server, "13800000055", "Ben");
        signUpNext(ben, CacheFile.createLocalCacheFile(TestSteps.picture("ben.png", 60, 60).getPath(), 3, null));
        // his photo is his entry's post (type 210)
        assertEquals(1, server.server().store.list("post", p -> ben.equals(p.path("owner").asText())
                && "210".equals(p.path("message_type").asText())).size());
    }

    @Test
    public void anotherContestantsUploadsTabListsHerEntrysPhoto() throws Exception {
        NewUsers.start();
        String ann = TestSteps.signUp(server, "13800000058", "Ann");
        signUpNext(ann, CacheFile.createLocalCacheFile(TestSteps.picture("ann.png", 60, 60).getPath(), 3, null));
        TestSteps.signUp(server, "13800000059", "Ben");
        // Ben opens her page as the template page's row opens it: its first tab is her uploads
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateParticipant.class).putExtra("_activities_info", "1")
                .putExtra("userId", ann).putExtra("group_Id", "0").putExtra("_template", 0)
                .putExtra("record_id", server.server().store.first("activity_member", "user_id", ann).get("id").asText());
        Activity page = Robolectric.buildActivity(ActCampusTemplateParticipant.class, open).setup().get();
        ListView list = Screens.findChild(page.getWindow().getDecorView(), TemplateParticipantControl.class).listView;
        TestSteps.await("her photo listed", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }

    @Test
    public void theSearchBarStaysAboveTheFoundActivitiesScrolledUnderIt() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivitiesListView search = new SearchActivitiesListView(screen);
        screen.setContentView(search);
        search.setEmptyHeadHeight(200);
        List<ActivityNewInfo> found = new ArrayList<ActivityNewInfo>();
        for (int i = 0; i < 40; i++) {
            found.add(new ActivityNewInfo());
        }
        search.showCursor(found, false);
        ShadowLooper.idleMainLooper();
        ((PullToRefreshListView) search.findViewById(R.id.id_list)).getRefreshableView().setSelection(20);
        ShadowLooper.idleMainLooper();
        assertEquals(search, search.findViewById(R.id.id_search_group).getParent().getParent());
    }

    /** Taps the view that takes taps around the words shown in the window. */
    private static boolean tap(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View around = view; around != null; around = around.getParent() instanceof View ? (View) around.getParent() : null) {
                if (around.hasOnClickListeners()) {
                    return around.performClick();
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (tap(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The user's declaration sent from the sign-up's second page, as its first page opens it. */
    private Activity signUpNext(String user, CacheFile photo) throws Exception {
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateActivitySignUpNext.class).putExtra("_activities_info", "1")
                .putExtra("type", "1").putExtra("_template", 0).putExtra("mobile", "13800000054").putExtra("cacheContent", photo);
        Activity page = Robolectric.buildActivity(ActCampusTemplateActivitySignUpNext.class, open).setup().get();
        ((EditText) page.findViewById(R.id.id_sign_up_input)).setText("Vote for me");
        page.findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_custom_negative_btn).performClick();
        TestSteps.await("the entry", () -> page.isFinishing() && server.server().store.count("activity_member", "user_id", user) == 1);
        return page;
    }

    private static FirstSightLover photoCard(String src) {
        LoverPhoto photo = new LoverPhoto();
        photo.pos = 1;
        photo.src = src;
        FirstSightLover card = new FirstSightLover();
        card.photos = new ArrayList<LoverPhoto>();
        card.photos.add(photo);
        return card;
    }

    @Test
    public void classmatesLoveEachOtherAtFirstSight() throws Exception {
        NewUsers.start();
        FirstSightLoverProcessor love = ProcessorFactory.getProcessor(FirstSightLoverProcessor.class);
        String ann = TestSteps.signUp(server, "13800000043", "Ann");
        love.updateFirstSightLover(photoCard(server.url() + "/files/ann.png"));
        String ben = TestSteps.signUp(server, "13800000044", "Ben");
        // the dating screen's cards
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActFallInLove.class).setup().get(), "Ann");
        assertTrue(shown.toString(), shown.contains("Ann"));
        assertEquals("8001", status(() -> love.createFirstSightLover(1, ann, "0", "0")));
        love.updateFirstSightLover(photoCard(server.url() + "/files/ben.png"));
        assertEquals(1, (int) love.queryFirstSightLovers(null, null, 0, 12).state);
        assertEquals(1, (int) love.createFirstSightLover(1, ann, "0", "0").state);
        // Ben picks a tag of the students' list
        assertEquals(3, love.getPersonalityTags(false).list.size());
        IdList picked = new IdList();
        picked.ids.add(2L);
        love.deleteFirstSightLovers(picked);

        TestSteps.logIn("13800000043");
        FirstSightLover ben1 = love.getFirstSightLovers("").users.get(0);
        assertEquals("Ben", ben1.name);
        assertEquals(3, (int) love.createFirstSightLover(1, ben, "0", "0").state);
        assertEquals("Early riser", love.fetchPersonalityTags(ben).list.get(0).name);
    }

    /** The praise count that the list's row of the activity shows, or "" while it has none. */
    private static String care(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((CacheActivityNewInfo) row.getTag(R.id.id_content)).name)) {
                return ((TextView) row.findViewById(R.id.id_care)).getText().toString();
            }
        }
        return "";
    }

    /** The row of the list that holds the activity of the name, searched in the view and those inside it. */
    private static View row(View view, String name) {
        Object tag = view.getTag(R.id.id_content);
        if (view.getId() == R.id.id_list_item && tag instanceof CacheActivityNewInfo && name.equals(((CacheActivityNewInfo) tag).name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
