package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.TestSteps.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import campusserver.Store;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.college.model.CampusActivityItem;
import com.teltano.loochadroid.college.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.college.ui.ActCampusNewsSend;
import com.teltano.loochadroid.college.ui.ActCampusTopTenHome;
import com.teltano.loochadroid.college.ui.ActCampusTopTenParticipant;
import com.teltano.loochadroid.college.ui.ActCampusTopTenSignUp;
import com.teltano.loochadroid.college.ui.ActCampusTopTenSignUpNext;
import com.teltano.loochadroid.college.ui.ActLoochaSContentSend;
import com.teltano.loochadroid.college.ui.ActCampusTopTenSearch;
import com.teltano.loochadroid.college.ui.ActCampusTopTenVote;
import com.teltano.loochadroid.college.ui.control.CampusTopTenControl;
import com.teltano.loochadroid.college.ui.control.CampusTopTenSearchPlayers;
import com.teltano.loochadroid.college.ui.control.CampusTopTenVoteControl;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.ui.controls.TopTenSignUpSecondControl;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The top-ten contest from the old college main page's poster of a template "2" activity: its home
 * lists the contestants, finds them by name and opens the sign-up, and its vote page votes for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeTopTenTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    private static TelecomUser row(ListView list, int index) {
        ListAdapter adapter = list.getAdapter();
        return (TelecomUser) adapter.getItem(list.getHeaderViewsCount() + index);
    }

    @Test
    public void theTemplateTwoPosterOpensTheTopTenHomeWhichOpensTheSignUpAndWhoseVotePageVotesForAContestant() throws Exception {
        String ben = TestSteps.signUp(server, "13800000441", "Ben");
        TestSteps.signUp(server, "13800000442", "Amy");
        ObjectNode activity = Store.record();
        activity.put("name", "Campus singer");
        activity.put("template", "2");
        activity.put("level", "2");
        activity.put("groupId", TestSteps.SCHOOL);
        activity.put("startTime", System.currentTimeMillis());
        activity.put("endTime", System.currentTimeMillis() + 86400000L);
        String activityId = server.server().store.insert("activity", activity).get("id").asText();
        // Ben has signed up
        ObjectNode member = Store.record();
        member.put("activity_id", activityId);
        member.put("user_id", ben);
        member.put("enter_time", System.currentTimeMillis());
        member.put("music_name", "Moonlight");
        String recordId = server.server().store.insert("activity_member", member).get("id").asText();
        // a message left to his entry, a gift given him in it and a share of it
        ObjectNode left = Store.record();
        left.put("activity_id", activityId);
        left.put("owner", ben);
        left.put("message_type", "204");
        server.server().store.insert("post", left);
        ObjectNode gift = Store.record();
        gift.put("activity_id", activityId);
        gift.put("friend_id", ben);
        server.server().store.insert("gift", gift);
        ObjectNode share = Store.record();
        share.put("obj_id", activityId);
        share.put("entry", recordId);
        server.server().store.insert("share", share);

        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        ViewPager posters = (ViewPager) main.findViewById(R.id.id_campus_main_activities_home_logo);
        TestSteps.await("the posters", () -> posters.getAdapter() != null && posters.getAdapter().getCount() > 0);
        PagerAdapter pages = posters.getAdapter();
        View poster = null;
        for (int i = 1; i < pages.getCount() - 1 && poster == null; i++) {
            View page = (View) pages.instantiateItem(posters, i);
            View logo = page.getTag() != null ? page : ((android.view.ViewGroup) page).getChildAt(0);
            if (logo.getTag() instanceof CampusActivityItem && "2".equals(((CampusActivityItem) logo.getTag()).getTemplate())) {
                poster = logo;
            }
        }
        assertNotNull(poster);
        shadowOf(app).clearNextStartedActivities();
        poster.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenHome.class.getName(), opened.getComponent().getClassName());

        ActCampusTopTenHome home = Robolectric.buildActivity(ActCampusTopTenHome.class, opened).setup().get();
        CampusTopTenControl homeControl = findControl(home.getWindow().getDecorView(), CampusTopTenControl.class);
        TestSteps.await("the home's contestants", () -> homeControl.getCurrentTelecomUsers() != null);
        assertEquals("Ben", row(homeControl.listView, 0).entity.name);
        // the home's row counts Ben's messages, gifts and shares, each under its own word, and names his music
        View benHome = homeControl.listView.getAdapter().getView(homeControl.listView.getHeaderViewsCount(), null, homeControl.listView);
        assertEquals(home.getString(R.string.comment) + " 1", ((android.widget.TextView) benHome.findViewById(R.id.id_campus_top_ten_comment_count)).getText().toString());
        assertEquals(home.getString(R.string.gift) + " 1", ((android.widget.TextView) benHome.findViewById(R.id.id_campus_top_ten_gift_count)).getText().toString());
        assertEquals(home.getString(R.string.share) + " 1", ((android.widget.TextView) benHome.findViewById(R.id.id_campus_top_ten_share_count)).getText().toString());
        assertEquals("Moonlight", ((android.widget.TextView) benHome.findViewById(R.id.id_campus_top_ten_music_name)).getText().toString());
        assertEquals("Campus singer", ((android.widget.TextView) home.findViewById(R.id.id_top_ten_zone_name)).getText().toString());
        // the zone picker lists the top-ten zones; picking the zone shown only closes it
        home.findViewById(R.id.id_top_ten_zone_switch).performClick();
        ListView zones = (ListView) home.findViewById(R.id.id_top_zone_list);
        TestSteps.await("the zones", () -> zones.getAdapter() != null && zones.getAdapter().getCount() == 1);
        zones.getAdapter().getView(0, null, zones).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.id_top_ten_zone_control).getVisibility());
        assertNotNull(homeControl.getCurrentTelecomUsers());
        // the head's button searches the players by name
        home.findViewById(R.id.id_campus_head_button).performClick();
        Intent toSearch = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenSearch.class.getName(), toSearch.getComponent().getClassName());
        ActCampusTopTenSearch search = Robolectric.buildActivity(ActCampusTopTenSearch.class, toSearch).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.id_top_ten_zone_search)).setText("be");
        search.findViewById(R.id.id_top_ten_zone_action).performClick();
        ListView players = findControl(search.getWindow().getDecorView(), CampusTopTenSearchPlayers.class).listView;
        TestSteps.await("the players found", () -> players.getAdapter().getCount() == 1);
        assertEquals("Ben", ((TelecomUser) players.getAdapter().getItem(0)).entity.name);
        // Amy has not signed up: the sign-up button opens the top-ten sign-up for this activity
        home.findViewById(R.id.id_top_ten_header_btn_apply).performClick();
        Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenSignUp.class.getName(), signUp.getComponent().getClassName());
        assertEquals(activityId, signUp.getStringExtra("_activities_info"));
        View voteButton = home.findViewById(R.id.id_top_ten_header_btn_vote);
        assertEquals(View.VISIBLE, voteButton.getVisibility());
        voteButton.performClick();
        Intent toVote = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenVote.class.getName(), toVote.getComponent().getClassName());

        ActCampusTopTenVote vote = Robolectric.buildActivity(ActCampusTopTenVote.class, toVote).setup().get();
        CampusTopTenVoteControl voteControl = findControl(vote.getWindow().getDecorView(), CampusTopTenVoteControl.class);
        TestSteps.await("the vote list", () -> voteControl.getCurrentTelecomUsers() != null);
        // the contest's level, which the home hands on as text
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.getField(voteControl, "activityLevel"));
        ListView list = voteControl.listView;
        int position = list.getHeaderViewsCount();
        View benRow = list.getAdapter().getView(position, null, list);
        benRow.findViewById(R.id.id_campus_top_ten_vote).performClick();
        TestSteps.await("Ben's vote", () -> server.server().store.count("activity_vote", "record_id", recordId) == 1);
        TestSteps.await("Ben's count shown", () -> "1".equals(row(list, 0).vote_count));
    }

    /** A top-ten contest (template "2") going on for a day. */
    private String contest() {
        ObjectNode activity = Store.record();
        activity.put("name", "Campus singer");
        activity.put("template", "2");
        activity.put("groupId", TestSteps.SCHOOL);
        activity.put("startTime", System.currentTimeMillis());
        activity.put("endTime", System.currentTimeMillis() + 86400000L);
        return server.server().store.insert("activity", activity).get("id").asText();
    }

    @Test
    public void theSignUpPagesEnterTheUserWithThePhotoTheFacultyTheMusicAndTheDeclaration() throws Exception {
        String amy = TestSteps.signUp(server, "13800000443", "Amy");
        // the school that the profile step keeps (its faculties are picked from it), once the
        // sign-up's own profile is stored
        TestSteps.settle();
        com.teltano.loochadroid.cachebean.CacheStudent self = com.teltano.loochadroid.campuscloud.CampusSettings.getSelfProfile();
        self.school_server_id = TestSteps.SCHOOL;
        com.teltano.loochadroid.cachebean.CacheStudent.updatePreferences(self);
        String activityId = contest();
        ActCampusTopTenHome home = Robolectric.buildActivity(ActCampusTopTenHome.class).setup().get();
        View apply = home.findViewById(R.id.id_top_ten_header_btn_apply);
        TestSteps.await("the sign-up button", () -> apply.getVisibility() == View.VISIBLE);
        apply.performClick();
        ActCampusTopTenSignUp first = Robolectric.buildActivity(ActCampusTopTenSignUp.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        // the entry's photo from the gallery
        first.findViewById(R.id.id_image_group_add).performClick();
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1);
        ShadowActivity.IntentForResult gallery = shadowOf(first).getNextStartedActivityForResult();
        shadowOf(first).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("path", TestSteps.picture("entry.png", 600, 500).getPath()));
        // the faculty from the school's faculties
        first.findViewById(R.id.id_faculty).performClick();
        ShadowActivity.IntentForResult toFaculty = shadowOf(first).getNextStartedActivityForResult();
        ActCampusFacultySelect faculties = Robolectric.buildActivity(ActCampusFacultySelect.class, toFaculty.intent).setup().get();
        android.widget.AbsListView facultyList = findControl(faculties.getWindow().getDecorView(), android.widget.AbsListView.class);
        TestSteps.await("the faculties", () -> facultyList.getAdapter() != null && facultyList.getAdapter().getCount() > 0);
        facultyList.performItemClick(null, 0, 0);
        shadowOf(first).receiveResult(toFaculty.intent, shadowOf(faculties).getResultCode(), shadowOf(faculties).getResultIntent());
        ((android.widget.CheckBox) first.findViewById(R.id.id_agree)).setChecked(true);
        first.findViewById(R.id.id_next_step).performClick();
        TestSteps.await("the second page", () -> shadowOf(first).peekNextStartedActivityForResult() != null);
        Intent toNext = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(ActCampusTopTenSignUpNext.class.getName(), toNext.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<ActCampusTopTenSignUpNext> nextScreen =
                Robolectric.buildActivity(ActCampusTopTenSignUpNext.class, toNext).setup();
        ActCampusTopTenSignUpNext next = nextScreen.get();
        // the music row asks the way (upload or record), then opens the music picker
        next.findViewById(R.id.id_music).performClick();
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.teltano.loochadroid.ui.dialog.SelectMusicDialog);
        java.io.File song = new java.io.File(app.getCacheDir(), "song.mp3");
        java.nio.file.Files.write(song.toPath(), new byte[]{1, 2, 3});
        findControl(next.getWindow().getDecorView(), TopTenSignUpSecondControl.class)
                .setmCacheMusic(CacheFile.createLocalCacheFile(song.getPath(), -1L, 4));
        ((android.widget.EditText) next.findViewById(R.id.id_sign_up_input)).setText("Sing with me");
        next.findViewById(R.id.id_dialog_custom_negative_btn).performClick();
        TestSteps.await("Amy's entry", () -> server.server().store.count("activity_member", "activity_id", activityId) == 1);
        ObjectNode entry = server.server().store.find("activity_member", "activity_id", activityId).get(0);
        assertEquals(amy, entry.get("user_id").asText());
        assertEquals("Sing with me", entry.get("declaration").asText());
        assertEquals(1, server.server().store.list("post", p -> amy.equals(p.path("owner").asText())
                && "200".equals(p.path("message_type").asText())).size());
        assertEquals(1, server.server().store.list("post", p -> amy.equals(p.path("owner").asText())
                && "201".equals(p.path("message_type").asText())).size());
        TestSteps.await("the second page closed", next::isFinishing);
        // the closed page lets go of the music service's listener
        nextScreen.pause().stop().destroy();
    }

    @Test
    public void aSignUpThatReturnsLeavesTheHomesVoteButtonAndShowsItsEntryButton() throws Exception {
        TestSteps.signUp(server, "13800000452", "Amy");
        contest();
        ActCampusTopTenHome home = Robolectric.buildActivity(ActCampusTopTenHome.class).setup().get();
        View apply = home.findViewById(R.id.id_top_ten_header_btn_apply);
        TestSteps.await("the sign-up button", () -> apply.getVisibility() == View.VISIBLE);
        apply.performClick();
        // the sign-up pages end with Amy entered
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, apply.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_top_ten_header_btn_vote).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.id_top_ten_header_btn_player).getVisibility());
    }

    @Test
    public void anEmptyTopTenHomeShowsNoLoadingLineOnceItsPageIsIn() throws Exception {
        TestSteps.signUp(server, "13800000449", "Amy");
        ActCampusTopTenHome home = Robolectric.buildActivity(ActCampusTopTenHome.class).setup().get();
        CampusTopTenControl homeControl = findControl(home.getWindow().getDecorView(), CampusTopTenControl.class);
        TestSteps.await("the home's page", () -> homeControl.getCurrentTelecomUsers() != null);
        assertEquals(0, homeControl.listView.getAdapter().getCount() - homeControl.listView.getHeaderViewsCount() - homeControl.listView.getFooterViewsCount());
        View loading = homeControl.getHeadView().findViewById(R.id.id_campus_loading_area);
        assertTrue(loading == null || !loading.isShown());
    }

    @Test
    public void theHomesEntryButtonOpensTheUsersEntryWhoseMessageTabListsTheMessageLeftThere() throws Exception {
        String ben = TestSteps.signUp(server, "13800000444", "Ben");
        String activityId = contest();
        ObjectNode member = Store.record();
        member.put("activity_id", activityId);
        member.put("user_id", ben);
        member.put("enter_time", System.currentTimeMillis());
        member.put("declaration", "Hear my song");
        server.server().store.insert("activity_member", member);
        ActCampusTopTenHome home = Robolectric.buildActivity(ActCampusTopTenHome.class).setup().get();
        View entryButton = home.findViewById(R.id.id_top_ten_header_btn_player);
        TestSteps.await("the entry button", () -> entryButton.getVisibility() == View.VISIBLE);
        entryButton.performClick();
        Intent toEntry = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenParticipant.class.getName(), toEntry.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ActCampusTopTenParticipant> entryScreen =
                Robolectric.buildActivity(ActCampusTopTenParticipant.class, toEntry).setup();
        ActCampusTopTenParticipant entry = entryScreen.get();
        android.widget.TextView declaration = (android.widget.TextView) entry.findViewById(R.id.id_top_ten_declaration);
        TestSteps.await("Ben's entry", () -> "Hear my song".equals(declaration.getText().toString()));
        // a message left on the entry
        entry.findViewById(R.id.id_top_ten_comment).performClick();
        Intent toLeave = shadowOf(app).getNextStartedActivity();
        assertEquals(ActLoochaSContentSend.class.getName(), toLeave.getComponent().getClassName());
        ActLoochaSContentSend leave = Robolectric.buildActivity(ActLoochaSContentSend.class, toLeave).setup().get();
        ShadowActivity.IntentForResult toWrite = shadowOf(leave).getNextStartedActivityForResult();
        ActCampusNewsSend write = Robolectric.buildActivity(ActCampusNewsSend.class, toWrite.intent).setup().get();
        ((android.widget.EditText) write.findViewById(R.id.id_campus_text_send_content)).setText("Lovely voice");
        write.findViewById(R.id.id_campus_text_send_submit).performClick();
        shadowOf(leave).receiveResult(toWrite.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        TestSteps.await("the message left", () -> !server.server().store.list("post", p -> ben.equals(p.path("owner").asText())
                && "202".equals(p.path("message_type").asText())).isEmpty());
        // the messages' tab lists it
        ((android.widget.RadioButton) entry.findViewById(R.id.id_top_ten_tab_List_comment)).setChecked(true);
        ListView list = findControl(entry.getWindow().getDecorView(), com.teltano.loochadroid.ui.controls.TopTenParticipantControl.class).listView;
        TestSteps.await("the message listed", () -> rows(list) == 1);
        entryScreen.pause().stop().destroy();
    }

    @Test
    public void aGiftGivenAndAFollowShowInTheEntrysGiftAndFansTabs() throws Exception {
        String ben = TestSteps.signUp(server, "13800000445", "Ben");
        String amy = TestSteps.signUp(server, "13800000446", "Amy");
        String activityId = contest();
        ObjectNode member = Store.record();
        member.put("activity_id", activityId);
        member.put("user_id", ben);
        member.put("enter_time", System.currentTimeMillis());
        server.server().store.insert("activity_member", member);
        // Amy gives Ben a rose in the contest, as the activity's gift page sends it
        com.teltano.loochadroid.provider.processor.ProcessorFactory.getProcessor(
                com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor.class).publishCommodity("101", ben, "", "0", activityId, "1");
        org.robolectric.android.controller.ActivityController<ActCampusTopTenParticipant> entryScreen = Robolectric.buildActivity(ActCampusTopTenParticipant.class,
                new Intent(app, ActCampusTopTenParticipant.class).putExtra("_activities_info", activityId).putExtra("userId", ben)).setup();
        ActCampusTopTenParticipant entry = entryScreen.get();
        android.widget.TextView care = (android.widget.TextView) entry.findViewById(R.id.id_top_ten_care);
        android.widget.TextView name = (android.widget.TextView) entry.findViewById(R.id.id_top_ten_contestant_name);
        TestSteps.await("Ben's entry", () -> "Ben".equals(name.getText().toString()));
        ListView list = findControl(entry.getWindow().getDecorView(), com.teltano.loochadroid.ui.controls.TopTenParticipantControl.class).listView;
        ((android.widget.RadioButton) entry.findViewById(R.id.id_top_ten_tab_list_gift)).setChecked(true);
        TestSteps.await("the rose listed", () -> rows(list) == 1 && amy.equals(((com.teltano.loochadroid.model.server.SpaceMessage)
                list.getAdapter().getItem(list.getHeaderViewsCount())).content.publisher));
        // Amy follows Ben: the fans tab lists her
        care.performClick();
        TestSteps.await("the follow", () -> server.server().store.count("activity_follow", "other_user_id", ben) == 1);
        ((android.widget.RadioButton) entry.findViewById(R.id.id_top_ten_tab_list_fans)).setChecked(true);
        TestSteps.await("Amy listed", () -> rows(list) == 1 && amy.equals(((com.teltano.loochadroid.model.server.campus.FollowUser)
                list.getAdapter().getItem(list.getHeaderViewsCount())).entity.id));
        entryScreen.pause().stop().destroy();
    }

    @Test
    public void theEntrysSendFlowersGivesTheContestantAFlower() throws Exception {
        String ben = TestSteps.signUp(server, "13800000447", "Ben");
        String amy = TestSteps.signUp(server, "13800000448", "Amy");
        ObjectNode profile = server.server().store.first("student", "user_id", amy);
        profile.put("credit_sum", "100");
        server.server().store.update(profile);
        String activityId = contest();
        ObjectNode member = Store.record();
        member.put("activity_id", activityId);
        member.put("user_id", ben);
        member.put("enter_time", System.currentTimeMillis());
        server.server().store.insert("activity_member", member);
        org.robolectric.android.controller.ActivityController<ActCampusTopTenParticipant> entryScreen = Robolectric.buildActivity(ActCampusTopTenParticipant.class,
                new Intent(app, ActCampusTopTenParticipant.class).putExtra("_activities_info", activityId).putExtra("userId", ben)).setup();
        ActCampusTopTenParticipant entry = entryScreen.get();
        android.widget.TextView name = (android.widget.TextView) entry.findViewById(R.id.id_top_ten_contestant_name);
        TestSteps.await("Ben's entry", () -> "Ben".equals(name.getText().toString()));
        entry.findViewById(R.id.id_top_ten_vote).performClick();
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 1);
        com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote gifts = Robolectric.buildActivity(
                com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateGiftVote.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestSteps.await("the gifts", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_top_ten_vote_flower) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_top_ten_vote_flower).performClick();
        TestSteps.await("the flower given", () -> server.server().store.count("gift", "friend_id", ben) == 1);
        entryScreen.pause().stop().destroy();
        // his card, shared to a friend's chat, opens his entry, whose Gifts tab lists the flower
        org.codehaus.jackson.JsonNode card = new org.codehaus.jackson.map.ObjectMapper().readTree(
                com.teltano.loochadroid.provider.processor.notice.TelecomProcessor.getInstance().getShareInfo(ben, activityId).andRedirect);
        Intent open = new Intent().setClassName(app, card.get("open_class").asText());
        for (java.util.Iterator<String> names = card.get("param").getFieldNames(); names.hasNext(); ) {
            String param = names.next();
            open.putExtra(param, card.get("param").get(param).asText());
        }
        assertEquals(ActCampusTopTenParticipant.class.getName(), open.getComponent().getClassName());
        ActCampusTopTenParticipant shared = Robolectric.buildActivity(ActCampusTopTenParticipant.class, open).setup().get();
        android.widget.TextView sharedName = (android.widget.TextView) shared.findViewById(R.id.id_top_ten_contestant_name);
        TestSteps.await("Ben's entry", () -> "Ben".equals(sharedName.getText().toString()));
        shared.findViewById(R.id.id_top_ten_tab_list_gift).performClick();
        ListView list = findControl(shared.getWindow().getDecorView(), com.teltano.loochadroid.ui.controls.TopTenParticipantControl.class).listView;
        TestSteps.await("the flower listed", () -> rows(list) == 1 && amy.equals(((com.teltano.loochadroid.model.server.SpaceMessage)
                list.getAdapter().getItem(list.getHeaderViewsCount())).content.publisher));
    }

    @Test
    public void aVotePagesRowOpensTheContestantsEntryAndTheListShowsHerNewVotesOnReturn() throws Exception {
        String ben = TestSteps.signUp(server, "13800000450", "Ben");
        TestSteps.signUp(server, "13800000451", "Amy");
        String activityId = contest();
        ObjectNode member = Store.record();
        member.put("activity_id", activityId);
        member.put("user_id", ben);
        member.put("enter_time", System.currentTimeMillis());
        String recordId = server.server().store.insert("activity_member", member).get("id").asText();
        org.robolectric.android.controller.ActivityController<ActCampusTopTenVote> voteScreen = Robolectric.buildActivity(ActCampusTopTenVote.class,
                new Intent(app, ActCampusTopTenVote.class).putExtra("_activities_info", activityId).putExtra("group_Id", TestSteps.SCHOOL)).setup();
        CampusTopTenVoteControl voteControl = findControl(voteScreen.get().getWindow().getDecorView(), CampusTopTenVoteControl.class);
        TestSteps.await("the vote list", () -> voteControl.getCurrentTelecomUsers() != null);
        ListView list = voteControl.listView;
        shadowOf(app).clearNextStartedActivities();
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent toEntry = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenParticipant.class.getName(), toEntry.getComponent().getClassName());
        voteScreen.pause().stop();
        org.robolectric.android.controller.ActivityController<ActCampusTopTenParticipant> entryScreen =
                Robolectric.buildActivity(ActCampusTopTenParticipant.class, toEntry).setup();
        android.widget.TextView name = (android.widget.TextView) entryScreen.get().findViewById(R.id.id_top_ten_contestant_name);
        TestSteps.await("Ben's entry", () -> "Ben".equals(name.getText().toString()));
        // a vote given him meanwhile shows once the list is back
        ObjectNode given = Store.record();
        given.put("record_id", recordId);
        server.server().store.insert("activity_vote", given);
        entryScreen.pause().stop().destroy();
        // the list's refresh asks its first page again, the page its answer named
        java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(log, true));
        try {
            voteScreen.restart().start().resume();
            TestSteps.await("Ben's new count", () -> "1".equals(row(list, 0).vote_count));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString(), !log.toString().contains("NullPointerException"));
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the row of a dialog's list. */
    private static void clickRow(View dialog, int row) {
        ListView list = findControl(dialog, ListView.class);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static <T extends View> T findControl(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findControl(((android.view.ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
