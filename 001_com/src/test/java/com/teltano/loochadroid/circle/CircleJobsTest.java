package com.teltano.loochadroid.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.appui.ActCircleAnnounceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.api.CommunityMemberApi;
import com.teltano.loochadroid.circle.api.CommunityMessageApi;
import com.teltano.loochadroid.circle.api.CommunityNoticeApi;
import com.teltano.loochadroid.circle.api.CommunityTaskApi;
import com.teltano.loochadroid.circle.cache.CircleCommunity;
import com.teltano.loochadroid.circle.cache.CircleMessage;
import com.teltano.loochadroid.circle.cache.CircleMessageAttach;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.server.CMember;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.model.server.CommunityTask;
import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.loochadroid.model.server.RecommendSchool;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import campusserver.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The circles against the server started in the test: a user makes a circle of the school, another
 * finds it in the school's circle list, joins it, posts to it, and the maker reads the post in the
 * circle's messages; a member takes on a task posted to the circle,
 * finds it among his tasks, and its poster marks it done; a circle's owner lets in, from the
 * notices, a user who asked to join; a circle's announcement opens in its detail; a user who sent the
 * real-name form may make a circle.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
    }

    /** What the circle chat's send button (CircleChatMembersPresenter.sendContent) sends. */
    private static int post(String circle, String text) throws Exception {
        CircleMessage message = new CircleMessage();
        message.communityId = circle;
        return TestSteps.send(message, text);
    }

    /** What the task editor (TaskPublishPresenter.publishTask) sends: helpers wanted, the price each. */
    private static int postTask(String circle, int helpers, int price, String words) throws Exception {
        CircleMessage message = new CircleMessage();
        message.communityId = circle;
        message.task = new CommunityTask();
        message.task.count = helpers;
        message.task.everyPrice = price;
        message.task.communityId = circle;
        message.attach = new CircleMessageAttach();
        message.attach.type = 131072L;
        message.attach.m = words;
        return TestSteps.send(message);
    }

    @Test
    public void aUserJoinsACircleOfTheSchoolPostsAndItsMakerReadsThePost() throws Exception {
        nameManager(TestSteps.signUp(server, "13800000051", "Amy"));
        Community made = new Community();
        made.name = "Chess club";
        made.description = "Every Friday";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;

        String ben = TestSteps.signUp(server, "13800000052", "Ben");
        // the school's circle list (CircleListPresenter)
        List<CircleCommunity> listed = ProcessorFactory.getProcessor(CommunityMemberApi.class).getUserPage("0", TestSteps.SCHOOL, 2).first;
        assertEquals(1, listed.size());
        assertEquals(circle, listed.get(0).communityId);
        // the detail's join button (CircleDetailPresenter2.submitAnswer)
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        assertEquals(0, post(circle, "Hi all"));

        TestSteps.logIn("13800000051");
        TestSteps.onDatabase("_community_msg", null);
        // the circle chat's message list
        ProcessorFactory.getProcessor(CommunityMessageApi.class).fetchMessagePage("0", circle);
        assertEquals(ben, TestSteps.onDatabase(null, "SELECT _user_id FROM _community_msg WHERE _community_id='" + circle + "'"));
        assertEquals("1", TestSteps.onDatabase(null, "SELECT count(*) FROM _community_msg"));
    }

    @Test
    public void aCircleMadeInTheCreateScreenKeepsItsUploadedLogo() throws Exception {
        TestSteps.signUp(server, "13800000077", "Amy");
        // the circle screen stays open under the create screen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleMain.class).putExtra("school_server_id", TestSteps.SCHOOL);
        ActivityController<ActCircleMain> main = Robolectric.buildActivity(ActCircleMain.class, intent).setup();
        ActCreateCircle create = Robolectric.buildActivity(ActCreateCircle.class).setup().get();
        // the logo's picker (the photo-edit plug-in, request 5) gives back the picture
        ArrayList<CacheFile> picked = new ArrayList<CacheFile>();
        picked.add(CacheFile.createLocalCacheFile(TestSteps.picture("logo.png", 40, 40).getPath(), 3, null));
        create.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", picked));
        ((TextView) create.findViewById(R.id.id_name_edit)).setText("Film club");
        ((TextView) create.findViewById(R.id.id_desc_edit)).setText("Films on Sundays");
        create.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the circle", () -> server.server().store.first("community", "name", "Film club") != null);
        String logo = server.server().store.first("community", "name", "Film club").get("logo").asText();
        assertTrue(logo, logo.startsWith(server.url() + "/files/"));
        // and My circles lists it at once
        View shown = main.get().getWindow().getDecorView();
        TestSteps.await("my circles", () -> ids(shown, "Film club").contains(R.id.id_self_name));
        main.pause().stop().destroy();
    }

    @Test
    public void aMemberTakesOnATaskPostedToTheCircleAndItsPosterMarksItDone() throws Exception {
        TestSteps.signUp(server, "13800000053", "Amy");
        Community made = new Community();
        made.name = "Hiking";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        // two helpers, 5 each
        assertEquals(0, postTask(circle, 2, 5, "Carry the tents"));

        TestSteps.signUp(server, "13800000054", "Ben");
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        // the circle's task list (CommunityTaskListPresenterImpl) and a task's apply button (BaseTaskPresenter)
        CommunityTaskApi<CommunityTask> tasks = ProcessorFactory.getProcessor(CommunityTaskApi.class);
        TestSteps.onDatabase("_community_task", null);
        assertEquals(1, tasks.fetchTaskPage("0", circle));
        String task = TestSteps.onDatabase(null, "SELECT _id FROM _community_task WHERE _community_id='" + circle + "'");
        assertEquals("-1", TestSteps.onDatabase(null, "SELECT _personal_state FROM _community_task"));
        tasks.applyTask(circle, task);
        assertEquals(1, tasks.fetchTaskPage("0", circle));
        assertEquals("1", TestSteps.onDatabase(null, "SELECT _apply_num FROM _community_task WHERE _id='" + task + "'"));
        assertEquals("1", TestSteps.onDatabase(null, "SELECT _personal_state FROM _community_task WHERE _id='" + task + "'"));
        // the tasks he took on (ActMyTask's MessageListPresenter)
        assertEquals(1, tasks.fetchTaskPageOfType("0", TestSteps.SCHOOL, 2));
        // on My tasks' tab of the accepted ones
        ActivityController<ActMyTask> taken = Robolectric.buildActivity(ActMyTask.class,
                new Intent(RuntimeEnvironment.getApplication(), ActMyTask.class).putExtra("school_server_id", TestSteps.SCHOOL)).setup();
        taken.get().findViewById(R.id.id_accept_mission).performClick();
        assertTrue(Screens.textsOnceShown(taken.get(), "Carry the tents").contains("Carry the tents"));
        taken.pause().stop().destroy();

        TestSteps.logIn("13800000053");
        // the task's poster marks it done (BaseTaskPresenter.changeTaskState) and finds it among the sent ones
        tasks.setTaskStatus(circle, task, CommunityTask.STATE_TASK_COMPLETE);
        TestSteps.onDatabase("_community_task", null);
        assertEquals(1, tasks.fetchTaskPageOfType("0", TestSteps.SCHOOL, 3));
        assertEquals("0", TestSteps.onDatabase(null, "SELECT _state FROM _community_task WHERE _id='" + task + "'"));
        assertEquals(0, tasks.fetchTaskPageOfType("0", TestSteps.SCHOOL, 2));
        // My tasks (ActMyTask) opens on the tab of the sent ones
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActMyTask.class).putExtra("school_server_id", TestSteps.SCHOOL);
        ActivityController<ActMyTask> mine = Robolectric.buildActivity(ActMyTask.class, intent).setup();
        assertTrue(((android.widget.RadioButton) mine.get().findViewById(R.id.id_send_mission)).isChecked());
        assertTrue(Screens.textsOnceShown(mine.get(), "Carry the tents").contains("Carry the tents"));
        mine.pause().stop().destroy();
    }

    @Test
    public void aTakerGivesUpThenFinishesAndThePosterRepostsThenDeletesTheTask() throws Exception {
        TestSteps.signUp(server, "13800000057", "Amy");
        Community made = new Community();
        made.name = "Garden";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        assertEquals(0, postTask(circle, 1, 0, "Water the roses"));

        TestSteps.signUp(server, "13800000058", "Ben");
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        CommunityTaskApi<CommunityTask> tasks = ProcessorFactory.getProcessor(CommunityTaskApi.class);
        TestSteps.onDatabase("_community_task", null);
        tasks.fetchTaskPage("0", circle);
        String task = TestSteps.onDatabase(null, "SELECT _id FROM _community_task");
        // ActTaskList's give-up and done buttons (BaseTaskPresenter.cancelTask, completeTask)
        tasks.applyTask(circle, task);
        tasks.cancelTask(circle, task, -1);
        TestSteps.onDatabase("_community_task", null);
        tasks.fetchTaskPage("0", circle);
        assertEquals("0", TestSteps.onDatabase(null, "SELECT _apply_num FROM _community_task"));
        tasks.applyTask(circle, task);
        tasks.completeTask(circle, task);
        TestSteps.onDatabase("_community_task", null);
        tasks.fetchTaskPage("0", circle);
        assertEquals("0", TestSteps.onDatabase(null, "SELECT _personal_state FROM _community_task"));

        TestSteps.logIn("13800000057");
        // the poster's repost button (resendTask) and a long click's delete (deleteTask)
        tasks.setTaskStatus(circle, task, CommunityTask.STATE_TASK_COMPLETE);
        tasks.resendTask(circle, task);
        TestSteps.onDatabase("_community_task", null);
        tasks.fetchTaskPage("0", circle);
        assertEquals("-1", TestSteps.onDatabase(null, "SELECT _state FROM _community_task"));
        tasks.deleteTask(circle, task, task);
        TestSteps.onDatabase("_community_task", null);
        assertEquals(0, tasks.fetchTaskPage("0", circle));
    }

    @Test
    public void twoMembersComplainAndTheCircleOwnersReportPageListsBoth() throws Exception {
        TestSteps.signUp(server, "13800000059", "Amy");
        Community made = new Community();
        made.name = "Band";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        for (String[] user : new String[][] {{"13800000060", "Ben", "Spam in the chat"}, {"13800000177", "Cara", "Rude replies"}}) {
            TestSteps.signUp(server, user[0], user[1]);
            ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
            // the report screen's send (ReportMembersPresenter)
            ComplaintInfo complaint = new ComplaintInfo();
            complaint.communityId = circle;
            complaint.desc = user[2];
            ProcessorFactory.getProcessor(CircleServerApi.class).submitComplaint(complaint, null);
        }

        // the owner's Report row on the circle's detail opens the page with the circle
        TestSteps.logIn("13800000059");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActReportList.class).putExtra("enterprise_id", circle);
        ActivityController<ActReportList> page = Robolectric.buildActivity(ActReportList.class, intent).setup();
        List<String> shown = Screens.textsOnceShown(page.get(), "Spam in the chat");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Ben", "Spam in the chat", "Cara", "Rude replies")));
        assertFalse(page.get().findViewById(R.id.id_show_no_banner).isShown());
        page.pause().stop().destroy();
    }

    @Test
    public void theReportPageListsTheComplaintsPastItsFirstPageOnAPullFromTheEndAndNoneTwice() throws Exception {
        TestSteps.signUp(server, "13800000184", "Amy");
        Community made = new Community();
        made.name = "Rowing";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        TestSteps.signUp(server, "13800000185", "Ben");
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        // more complaints than a page holds (24), the first one the oldest
        for (int i = 1; i <= 26; i++) {
            ComplaintInfo complaint = new ComplaintInfo();
            complaint.communityId = circle;
            complaint.desc = i == 1 ? "The oldest complaint" : "Complaint " + i;
            ProcessorFactory.getProcessor(CircleServerApi.class).submitComplaint(complaint, null);
        }

        TestSteps.logIn("13800000184");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActReportList.class).putExtra("enterprise_id", circle);
        ActivityController<ActReportList> page = Robolectric.buildActivity(ActReportList.class, intent).setup();
        assertTrue(Screens.textsOnceShown(page.get(), "Complaint 26").contains("Complaint 26"));
        com.handmark.pulltorefresh.library.PullToRefreshListView pull = Screens.findChild(page.get().getWindow().getDecorView(),
                com.handmark.pulltorefresh.library.PullToRefreshListView.class);
        android.widget.ListView list = pull.getRefreshableView();
        TestSteps.await("the first page", () -> !pull.isRefreshing() && list.getAdapter().getCount() >= 24);
        // the user scrolls to the end and pulls from there, twice: the second pull finds nothing new
        for (int pulls = 0; pulls < 2; pulls++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            pull.startLoadMore();
            TestSteps.await("the next page", () -> !pull.isRefreshing());
            list.setSelection(list.getAdapter().getCount() - 1);
            assertTrue(Screens.textsOnceShown(page.get(), "The oldest complaint").contains("The oldest complaint"));
        }
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(26, rows);
        page.pause().stop().destroy();
    }

    @Test
    public void theCircleScreenListsTheOperatorsBannersAndOtherSchoolsWithCircles() throws Exception {
        TestSteps.signUp(server, "13800000061", "Amy");
        Community made = new Community();
        made.name = "Rowing";
        ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, "2");
        // a banner only an operator enters
        ObjectNode banner = Store.record();
        banner.put("schoolGroupId", TestSteps.SCHOOL);
        banner.put("imgUrl", server.url() + "/files/banner.png");
        server.server().store.insert("community_banner", banner);

        TestSteps.signUp(server, "13800000062", "Ben");
        // ActCircleMain's banner (BannerListPresenterImpl) and recommended schools (CircleListPresenter)
        CircleServerApi circles = ProcessorFactory.getProcessor(CircleServerApi.class);
        assertEquals(server.url() + "/files/banner.png", circles.getBannerList(TestSteps.SCHOOL, "0").getList().get(0).imgUrl);
        List<RecommendSchool> schools = circles.getRecommendSchools("0", TestSteps.SCHOOL);
        assertEquals("East River Institute of Technology", schools.get(0).name);
        assertEquals("1", schools.get(0).count);
    }

    @Test
    public void aCircleOwnerLetsInAUserWhoAskedToJoin() throws Exception {
        TestSteps.signUp(server, "13800000055", "Amy");
        Community made = new Community();
        made.name = "Choir";
        made.verify = "1";
        made.verifyQuestion = "Can you sing?";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;

        String ben = TestSteps.signUp(server, "13800000056", "Ben");
        CMember answer = new CMember();
        answer.verifyReply = "Tenor";
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, answer, TestSteps.SCHOOL);

        TestSteps.logIn("13800000055");
        // the circle notices (ActCircleNotices) and a join request's agree button (CircleNoticePresenter.applyToNotice)
        TestSteps.onDatabase("_circle_notice", null);
        assertEquals(1, ProcessorFactory.getProcessor(CommunityNoticeApi.class).countNotices("0"));
        assertEquals("Tenor", TestSteps.onDatabase(null, "SELECT _message FROM _circle_notice WHERE _type=1 AND _v_id='" + ben + "'"));
        String notice = TestSteps.onDatabase(null, "SELECT _id FROM _circle_notice");
        // the circle screen's bell counts the notice waiting
        ActivityController<ActCircleMain> main = Robolectric.buildActivity(ActCircleMain.class,
                new Intent(RuntimeEnvironment.getApplication(), ActCircleMain.class).putExtra("school_server_id", TestSteps.SCHOOL)).setup();
        TestSteps.await("the bell's count", () -> "1".equals(((TextView) main.get().findViewById(R.id.id_count)).getText().toString()));
        main.pause().stop().destroy();
        ProcessorFactory.getProcessor(CircleServerApi.class).updateGroup(circle, ben, "0", notice);

        TestSteps.logIn("13800000056");
        assertEquals(0, post(circle, "Hello all"));
    }

    @Test
    public void aCircleAnnouncementTappedOpensInTheAnnounceDetail() throws Exception {
        String amy = TestSteps.signUp(server, "13800000057", "Amy");
        // what the banner editor (the announce detail's edit item) sends
        CacheSpaceMessage announcement = new CacheSpaceMessage(false);
        announcement.setOwner_id(amy);
        announcement.setSpace_type(11);
        announcement.setMessage_type(6301);
        assertEquals(0, TestSteps.send(announcement, "Meeting moved to Monday"));
        String id = server.server().store.list("post").get(0).get("id").asText();
        TestSteps.signUp(server, "13800000058", "Ben");
        TestSteps.onDatabase("_space_messages", null);
        // the announcement line of a classify (ClassifyDetailPresenter's id_text)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleAnnounceDetail.class);
        intent.putExtra("message_id", id);
        intent.putExtra("owner_id", "0");
        Activity detail = Robolectric.buildActivity(ActCircleAnnounceDetail.class, intent).setup().get();
        assertTrue(Screens.textsOnceShown(detail, "Monday").contains("Meeting moved to Monday"));
    }

    @Test
    public void aCirclesOwnerIsSentToItsChatAndAnotherUserJoinsFromItsPage() throws Exception {
        TestSteps.signUp(server, "13800000063", "Amy");
        Community made = new Community();
        made.name = "Poetry";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        // a circle notice opens the pre page, which sends the owner on to the circle's chat
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleDetailPre.class);
        intent.putExtra("community_id", circle);
        Activity pre = Robolectric.buildActivity(ActCircleDetailPre.class, intent).setup().get();
        TestSteps.await("the chat", () -> shadowOf(pre).peekNextStartedActivity() != null);
        assertEquals(ActCircleChat.class.getName(), shadowOf(pre).getNextStartedActivity().getComponent().getClassName());

        String ben = TestSteps.signUp(server, "13800000064", "Ben");
        // the circle's page from the list: its join button
        intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleDetail.class);
        intent.putExtra("community_id", circle);
        intent.putExtra("is_from_notice", false);
        Activity detail = Robolectric.buildActivity(ActCircleDetail.class, intent).setup().get();
        TextView join = detail.findViewById(R.id.id_confirm_ok);
        String words = detail.getString(R.string.str_join_circle);
        TestSteps.await("the circle", () -> words.equals(join.getText().toString()));
        // its QR code row opens the page that draws the circle's code
        detail.findViewById(R.id.id_qr_code_l).performClick();
        ActCircleDetailQrCode code = Robolectric.buildActivity(ActCircleDetailQrCode.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TestSteps.await("the QR code", () -> ((ImageView) code.findViewById(R.id.id_qr_code_l)).getDrawable() instanceof BitmapDrawable);
        join.performClick();
        TestSteps.await("the member", () -> server.server().store.list("member", m -> m.get("user_id").asText().equals(ben)).size() == 1);
        // the page shows him a member at once: its button quits, and the circle counts two
        String quit = detail.getString(R.string.str_quit_circle);
        TextView members = detail.findViewById(R.id.id_circle_member_count);
        TestSteps.await("the member's page", () -> quit.equals(join.getText().toString()) && "2".equals(members.getText().toString()));
    }

    @Test
    public void theCirclesTaskListShowsATaskPostedToIt() throws Exception {
        TestSteps.signUp(server, "13800000065", "Amy");
        Community made = new Community();
        made.name = "Robotics";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        assertEquals(0, postTask(circle, 1, 0, "Solder the boards"));
        // the chat's tasks button (CircleDetailPresenter.onViewClick) opens the circle's task list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActTaskList.class).putExtra("community_id", circle);
        ActivityController<ActTaskList> tasks = Robolectric.buildActivity(ActTaskList.class, intent).setup();
        assertTrue(Screens.textsOnceShown(tasks.get(), "Solder the boards").contains("Solder the boards"));
        // its poster gets the repost, not the accept that others get
        assertEquals(View.VISIBLE, tasks.get().findViewById(R.id.id_content_repost).getVisibility());
        assertEquals(View.GONE, tasks.get().findViewById(R.id.id_content_accept).getVisibility());
        tasks.pause().stop().destroy();
        TestSteps.signUp(server, "13800000070", "Ben");
        tasks = Robolectric.buildActivity(ActTaskList.class, intent).setup();
        assertTrue(Screens.textsOnceShown(tasks.get(), "Solder the boards").contains("Solder the boards"));
        assertEquals(View.VISIBLE, tasks.get().findViewById(R.id.id_content_accept).getVisibility());
        tasks.pause().stop().destroy();
    }

    @Test
    public void thePosterPicksATakerOnTheTasksPageWhoReportsAndFinishesAndThePosterPays() throws Exception {
        TestSteps.signUp(server, "13800000091", "Amy");
        Community made = new Community();
        made.name = "Garden";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        assertEquals(0, postTask(circle, 2, 5, "Plant the trees"));
        String task = server.server().store.first("cmessage", "community_id", circle).get("id").asText();
        // two members take it on (the task list's accept button)
        for (String[] user : new String[][] {{"13800000092", "Ben"}, {"13800000093", "Cara"}}) {
            TestSteps.signUp(server, user[0], user[1]);
            ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
            ProcessorFactory.getProcessor(CommunityTaskApi.class).applyTask(circle, task);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActTaskList.class).putExtra("community_id", circle);

        // the poster taps the task in the circle's task list; its page lists both, she picks Ben
        TestSteps.logIn("13800000091");
        ActTaskReport page = taskPage(intent, R.id.id_confirm);
        assertTrue(Screens.textsOnceShown(page, "Cara").contains("Ben"));
        ((View) Screens.named(page.getWindow().getDecorView(), "Ben").getParent().getParent()).findViewById(R.id.id_select_check).performClick();
        page.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the pick", page::isFinishing);

        // Ben reports the poster from the task's page, then finishes
        TestSteps.logIn("13800000092");
        page = taskPage(intent, R.id.id_content_done);
        page.findViewById(R.id.id_report).performClick();
        ActSelectReport select = Screens.openStarted(ActSelectReport.class);
        assertTrue(Screens.textsOnceShown(select, "Amy").contains("Ben"));
        ((View) Screens.named(select.getWindow().getDecorView(), "Amy").getParent().getParent()).findViewById(R.id.id_select_check).performClick();
        select.findViewById(R.id.id_confirm).performClick();
        ActReport report = Screens.openStarted(ActReport.class);
        ((TextView) report.findViewById(R.id.id_report_content)).setText("Late with the seeds");
        report.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the report", () -> server.server().store.first("complaint", "desc", "Late with the seeds") != null);
        page.findViewById(R.id.id_content_done).performClick();
        TestSteps.await("the finish", page::isFinishing);
        ActTaskList list = Robolectric.buildActivity(ActTaskList.class, intent).setup().get();
        TestSteps.await("waiting for pay", () -> shown(list, R.id.id_content_wait));

        // the poster's row offers Pay; once confirmed, both rows show the task complete
        TestSteps.logIn("13800000091");
        ActTaskList mine = Robolectric.buildActivity(ActTaskList.class, intent).setup().get();
        TestSteps.await("the pay button", () -> shown(mine, R.id.id_content_pay));
        mine.findViewById(R.id.id_content_pay).performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).findButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.await("the payment", () -> server.server().store.get("cmessage", task).path("task_state").asInt() == 0);
        ActTaskList paid = Robolectric.buildActivity(ActTaskList.class, intent).setup().get();
        TestSteps.await("the poster's row", () -> shown(paid, R.id.id_task_state));
        TestSteps.logIn("13800000092");
        ActTaskList taken = Robolectric.buildActivity(ActTaskList.class, intent).setup().get();
        TestSteps.await("the taker's row", () -> shown(taken, R.id.id_task_state));
    }

    @Test
    public void aUserTakenOffTheReportPageIsLeftOutOfTheReport() throws Exception {
        String amy = TestSteps.signUp(server, "13800000094", "Amy");
        Community made = new Community();
        made.name = "Garden";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        String cara = TestSteps.signUp(server, "13800000095", "Cara");
        TestSteps.signUp(server, "13800000096", "Ben");
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        // Ben's report page for Amy and Cara, as his pick on the task's report list opens it
        ArrayList<UserEntity> picked = new ArrayList<UserEntity>(Arrays.asList(new UserEntity(amy, "Amy"), new UserEntity(cara, "Cara")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActReport.class)
                .putExtra("user_list", picked).putExtra("community_id", circle).putExtra("task_id", "1");
        ActReport report = Robolectric.buildActivity(ActReport.class, intent).setup().get();
        // he takes Cara off with her avatar's delete mark, then sends
        View[] mark = {null};
        TestSteps.await("Cara's delete mark", () -> (mark[0] = deleteMark(report.getWindow().getDecorView(), cara)) != null);
        mark[0].performClick();
        ((TextView) report.findViewById(R.id.id_report_content)).setText("Late with the seeds");
        report.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the report", () -> server.server().store.first("complaint", "desc", "Late with the seeds") != null);
        ObjectNode sent = server.server().store.first("complaint", "desc", "Late with the seeds");
        assertEquals(1, sent.path("idList").size());
        assertEquals(amy, sent.path("idList").get(0).path("id").asText());
    }

    /** The delete mark on the report page's avatar of this user. */
    private static View deleteMark(View view, String user) {
        Object shown = view.getTag(R.id.cache_element);
        if (view.getId() == R.id.id_avatar_item_delete && shown instanceof UserEntity && user.equals(((UserEntity) shown).id)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = deleteMark(((ViewGroup) view).getChildAt(i), user);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the screen shows a view of this id (a list's row is there once its page is loaded). */
    private static boolean shown(Activity screen, int id) {
        View view = screen.findViewById(id);
        return view != null && view.isShown();
    }

    /** The task's page as a tap on its row in the circle's task list opens it, once it shows the button. */
    private static ActTaskReport taskPage(Intent list, int button) throws Exception {
        TestSteps.onDatabase("_community_task", null);
        ActTaskList tasks = Robolectric.buildActivity(ActTaskList.class, list).setup().get();
        TestSteps.await("the task", () -> tasks.findViewById(R.id.id_item_group) != null);
        tasks.findViewById(R.id.id_item_group).performClick();
        ActTaskReport page = Screens.openStarted(ActTaskReport.class);
        TestSteps.await("its page", () -> page.findViewById(button).isShown());
        // and both of its loads (the task, its takers) are in before a tap, as on a shown page
        TestSteps.settle();
        return page;
    }

    /** The operator names the user the manager of the test school: its station opens. */
    private void nameManager(String user) {
        ObjectNode school = server.server().store.first("school", "schoolId", TestSteps.SCHOOL);
        school.put("manager", user);
        server.server().store.update(school);
    }

    @Test
    public void aTasksPayTypedInTheEditorListsAsTyped() throws Exception {
        TestSteps.signUp(server, "13800000078", "Amy");
        Community made = new Community();
        made.name = "Robotics";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        // the task editor (ActEditTask): the words and the pay of each helper, in yuan
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActEditTask.class).putExtra("community_id", circle);
        ActEditTask editor = Robolectric.buildActivity(ActEditTask.class, intent).setup().get();
        ((TextView) editor.findViewById(R.id.id_edit_content)).setText("Solder the boards");
        ((TextView) editor.findViewById(R.id.id_input_pay)).setText("5");
        editor.findViewById(R.id.id_confirm_mission).performClick();
        TestSteps.await("the task", () -> server.server().store.first("cmessage", "community_id", circle) != null);
        ActivityController<ActTaskList> tasks = Robolectric.buildActivity(ActTaskList.class, intent).setup();
        String pay = tasks.get().getString(R.string.str_pay_price, "5.00");
        assertTrue(Screens.textsOnceShown(tasks.get(), pay).contains(pay));
        tasks.pause().stop().destroy();
    }

    @Test
    public void theCircleScreenListsTheUsersCirclesAsHisAndTheSchoolsAsLocalUnderItsTitle() throws Exception {
        nameManager(TestSteps.signUp(server, "13800000075", "Amy"));
        Community made = new Community();
        made.name = "Chess club";
        ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL);
        TestSteps.signUp(server, "13800000076", "Ben");
        made.name = "Go club";
        ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL);
        // the school page's circle entry (MemeSchoolPresenter) opens the circle screen of the user's school
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleMain.class)
                .putExtra("school_server_id", TestSteps.SCHOOL).putExtra("page_name", "North");
        ActivityController<ActCircleMain> main = Robolectric.buildActivity(ActCircleMain.class, intent).setup();
        View shown = main.get().getWindow().getDecorView();
        TestSteps.await("both lists", () -> ids(shown, "Go club").size() == 2 && !ids(shown, "Chess club").isEmpty());
        assertEquals(Arrays.asList(R.id.id_school_name), ids(shown, "Chess club"));
        assertTrue(ids(shown, "Go club").contains(R.id.id_self_name));
        // the title shows beside the notice bell
        ArrayList<View> title = new ArrayList<View>();
        shown.findViewsWithText(title, main.get().getString(R.string.str_station_suffix, "North"), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title.get(0).getWidth() > 0);
        main.pause().stop().destroy();
    }

    /** The ids of the views that show the words. */
    private static List<Integer> ids(View shown, String words) {
        ArrayList<View> views = new ArrayList<View>();
        ShadowLooper.idleMainLooper();
        shown.findViewsWithText(views, words, View.FIND_VIEWS_WITH_TEXT);
        List<Integer> ids = new ArrayList<Integer>();
        for (View view : views) {
            ids.add(view.getId());
        }
        return ids;
    }

    @Test
    public void aCirclesChatShowsAMembersMessage() throws Exception {
        TestSteps.signUp(server, "13800000066", "Amy");
        Community made = new Community();
        made.name = "Drama";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        TestSteps.signUp(server, "13800000067", "Ben");
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        assertEquals(0, post(circle, "Rehearsal at six"));

        TestSteps.logIn("13800000066");
        // and a task of two helpers, which the chat shows as a task row
        assertEquals(0, postTask(circle, 2, 500, "Paint the set"));
        // a row of "my circles" (CircleListPresenter.onClick) opens the circle's chat
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleChat.class)
                .putExtra("community_id", circle).putExtra("community_name", "Drama");
        ActivityController<ActCircleChat> chat = Robolectric.buildActivity(ActCircleChat.class, intent).setup();
        assertTrue(Screens.textsOnceShown(chat.get(), "Rehearsal at six").contains("Rehearsal at six"));
        String helpers = chat.get().getString(R.string.str_task_per_num, "2");
        assertTrue(Screens.textsOnceShown(chat.get(), helpers).contains(helpers));
        chat.pause().stop().destroy();
    }

    @Test
    public void aCirclesMembersPageListsItsMembers() throws Exception {
        String amy = TestSteps.signUp(server, "13800000068", "Amy");
        Community made = new Community();
        made.name = "Photo";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        TestSteps.signUp(server, "13800000069", "Ben");
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        // the detail's member row (CircleDetailPresenter2.handleClick) opens the members page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleMembers.class)
                .putExtra("enterprise_id", circle).putExtra("owner_id", amy);
        ActivityController<ActCircleMembers> members = Robolectric.buildActivity(ActCircleMembers.class, intent).setup();
        assertTrue(Screens.textsOnceShown(members.get(), "Amy").contains("Amy"));
        assertTrue(Screens.textsShown(members.get()).contains("Ben"));
        members.pause().stop().destroy();
    }

    /** The words of the toast the screen showed last (ToastCompat's view), or null. */
    private static String toastShown() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        TextView text = toast == null ? null : Screens.findChild(toast.getView(), TextView.class);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void aManagerApplicationWarnsOfAnEmptyFieldThenIsStoredAndAnswered() throws Exception {
        String amy = TestSteps.signUp(server, "13800000092", "Amy");
        // the circle list's apply button (CircleListPresenter.onClick) opens the form
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActApplyMaster.class).putExtra("school_server_id", TestSteps.SCHOOL);
        ActivityController<ActApplyMaster> form = Robolectric.buildActivity(ActApplyMaster.class, intent).setup();
        ActApplyMaster apply = form.get();
        apply.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the empty name's warning", () -> "Please enter a name".equals(toastShown()));

        ((TextView) apply.findViewById(R.id.id_edit_name)).setText("Amy Lee");
        ((TextView) apply.findViewById(R.id.id_edit_mobile)).setText("13800000092");
        ((TextView) apply.findViewById(R.id.id_job_exp_edit)).setText("Ran the chess club");
        ((TextView) apply.findViewById(R.id.id_school_job_edit)).setText("Class monitor");
        ((TextView) apply.findViewById(R.id.id_self_profile_edit)).setText("Likes board games");
        ((android.widget.CheckBox) apply.findViewById(R.id.id_read_protocol)).setChecked(true);
        apply.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the answer", () -> "Application sent".equals(toastShown()));
        ObjectNode stored = server.server().store.first("manager_apply", "userId", amy);
        assertEquals("Class monitor", stored.get("duties").asText());
        assertEquals(TestSteps.SCHOOL, stored.get("schoolGroupId").asText());
        assertTrue(apply.isFinishing());
        form.pause().stop().destroy();
    }

    @Test
    public void aUserWhoSentTheRealNameFormMakesACircle() throws Exception {
        String amy = TestSteps.signUp(server, "13800000094", "Amy");
        // the real-name form (ActCampusRealName): her name, school and the two pictures of her card
        ActivityController<ActCampusRealName> form = Robolectric.buildActivity(ActCampusRealName.class).setup();
        for (int picture = 0; picture < 2; picture++) {
            ArrayList<CacheFile> picked = new ArrayList<CacheFile>();
            picked.add(CacheFile.createLocalCacheFile(TestSteps.picture("card" + picture + ".png", 40, 30).getPath(), 3, null));
            form.get().onActivityResult(picture, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", picked));
        }
        form.get().onActivityResult(61, Activity.RESULT_OK, new Intent().putExtra("data", "AmyLi"));
        form.get().onActivityResult(51, Activity.RESULT_OK, new Intent().putExtra("school", "North Lake University"));
        form.get().findViewById(R.id.id_real_name_upload_confirm).performClick();
        // sent, it waits for the operator's review, and the circle page's create button opens the create screen
        TestSteps.await("the form sent", () -> form.get().isFinishing());
        // her school has no manager yet: its circle page offers the manager's application, which opens its form
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleMain.class).putExtra("school_server_id", TestSteps.SCHOOL);
        ActivityController<ActCircleMain> page = Robolectric.buildActivity(ActCircleMain.class, intent).setup();
        TestSteps.await("the apply row", () -> page.get().findViewById(R.id.id_apply_manager).isShown());
        assertFalse(page.get().findViewById(R.id.id_circle_create).isShown());
        page.get().findViewById(R.id.id_apply_manager).performClick();
        assertEquals(ActApplyMaster.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        page.pause().stop().destroy();
        // once an operator names one, the page's create button opens the create screen
        nameManager(amy);
        ActivityController<ActCircleMain> station = Robolectric.buildActivity(ActCircleMain.class, intent).setup();
        TestSteps.await("the create button", () -> station.get().findViewById(R.id.id_circle_create).isShown());
        station.get().findViewById(R.id.id_circle_create).performClick();
        assertEquals(ActCreateCircle.class.getName(), shadowOf(station.get()).getNextStartedActivity().getComponent().getClassName());
        station.pause().stop().destroy();
        form.pause().stop().destroy();
    }

    @Test
    public void aSchoolManagersNewBannerGoesFromTheEditorToTheBannerList() throws Exception {
        String amy = TestSteps.signUp(server, "13800000093", "Amy");
        // the operator makes Amy the manager of her school
        ObjectNode school = server.server().store.first("school", "schoolId", TestSteps.SCHOOL);
        school.put("manager", amy);
        server.server().store.update(school);
        // the school's circle page names her its manager: its manager button opens the school's management
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleMain.class).putExtra("school_server_id", TestSteps.SCHOOL);
        org.robolectric.android.controller.ActivityController<ActCircleMain> page = Robolectric.buildActivity(ActCircleMain.class, intent).setup();
        TestSteps.await("the school's manager", () -> {
            page.get().findViewById(R.id.id_connect_mgr).performClick();
            return org.robolectric.Shadows.shadowOf(page.get()).peekNextStartedActivity() != null;
        });
        page.pause().stop().destroy();
        Screens.openStarted(ActSchoolManage.class).findViewById(R.id.id_add_banner).performClick();
        ActBannerListMgr banners = Screens.openStarted(ActBannerListMgr.class);
        banners.onItemSelected(R.id.id_add_banner);
        ActAddBanner add = Screens.openStarted(ActAddBanner.class);
        // its add button shows, for a finger to open the picker
        assertTrue(add.findViewById(R.id.id_add_img).getWidth() > 0);
        ArrayList<CacheFile> picked = new ArrayList<CacheFile>();
        picked.add(CacheFile.createLocalCacheFile(TestSteps.picture("banner.png", 64, 20).getPath(), 3, null));
        add.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", picked));
        add.findViewById(R.id.id_confirm).performClick();
        // the banner editor, titled "Add banner", sends the picture
        ActBannerEditor editor = Screens.openStarted(ActBannerEditor.class);
        assertTrue(Screens.textsShown(editor).contains("Add banner"));
        // its head shows both the title and the Send button beside it
        assertTrue(editor.findViewById(R.id.text_image_title).getWidth() > 0);
        assertTrue(editor.findViewById(R.id.id_send).getWidth() > 0);
        editor.findViewById(R.id.id_send).performClick();
        TestSteps.await("the banner in the list", () -> banners.getBannerCount() == 1);
        String shown = server.server().store.first("community_banner", "schoolGroupId", TestSteps.SCHOOL).get("imgUrl").asText();
        assertTrue(shown, shown.startsWith(server.url() + "/files/"));
        assertTrue(editor.isFinishing());
        // its row draws the banner across the list, with a delete button
        TestSteps.await("the banner's row", () -> banners.findViewById(R.id.id_banner) != null);
        View picture = banners.findViewById(R.id.id_banner);
        assertEquals(((View) picture.getParent()).getWidth(), picture.getWidth());
        assertTrue(banners.findViewById(R.id.id_delete).getWidth() > 0);
    }

    @Test
    public void aMemberSendsTwoMessagesInARowAndHisAvatarOpensHisProfile() throws Exception {
        TestSteps.signUp(server, "13800000171", "Amy");
        Community made = new Community();
        made.name = "Choir";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleChat.class)
                .putExtra("community_id", circle).putExtra("community_name", "Choir");
        ActivityController<ActCircleChat> chat = Robolectric.buildActivity(ActCircleChat.class, intent).setup();
        // the editor stays for the next message, with no reopen
        View editor = chat.get().findViewById(R.id.send_editor);
        for (String words : new String[]{"Warm up at five", "Bring the scores"}) {
            TestSteps.await("the editor", editor::isShown);
            TextView field = editor.findViewById(R.id.comment_view_editor_text_field);
            field.setText(words);
            editor.findViewById(R.id.comment_view_send).performClick();
            // the sent words leave the field and show in the chat, as a user sees before typing again
            TestSteps.await("the field emptied", () -> field.getText().length() == 0);
            Screens.textsOnceShown(chat.get(), words);
        }
        TestSteps.await("the first message stored", () -> server.server().store.list("cmessage", m -> "Warm up at five".equals(m.path("attach").path("m").asText())).size() == 1);
        // his own row's avatar opens his profile
        Screens.textsOnceShown(chat.get(), "Bring the scores");
        View row = Screens.named(chat.get().getWindow().getDecorView(), "Bring the scores");
        while (row.findViewById(R.id.id_avatar) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.id_avatar).performClick();
        opensOwnProfile();
        chat.pause().stop().destroy();
    }

    @Test
    public void twoMembersPickedAfterAnAtSignAreBothMentionedInTheSentMessage() throws Exception {
        TestSteps.signUp(server, "13800000181", "Amy");
        Community made = new Community();
        made.name = "Hiking";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        List<Long> picked = new ArrayList<Long>();
        for (String[] user : new String[][] {{"13800000182", "Ben"}, {"13800000183", "Cara"}}) {
            picked.add(Long.valueOf(TestSteps.signUp(server, user[0], user[1])));
            ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        }
        TestSteps.logIn("13800000181");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleChat.class)
                .putExtra("community_id", circle).putExtra("community_name", "Hiking");
        ActivityController<ActCircleChat> chat = Robolectric.buildActivity(ActCircleChat.class, intent).setup();
        View editor = chat.get().findViewById(R.id.send_editor);
        TestSteps.await("the editor", editor::isShown);
        TextView field = editor.findViewById(R.id.comment_view_editor_text_field);
        // the typed "@" opens the members to pick from
        field.setText("@");
        org.robolectric.shadows.ShadowActivity.IntentForResult toPick = shadowOf(chat.get()).getNextStartedActivityForResult();
        ActivityController<ActCircleMembers> members = Robolectric.buildActivity(ActCircleMembers.class, toPick.intent).setup();
        android.widget.ListView list = Screens.findChild(members.get().getWindow().getDecorView(), android.widget.ListView.class);
        for (String name : new String[] {"Ben", "Cara"}) {
            assertTrue(Screens.textsOnceShown(members.get(), name).contains(name));
            View row = Screens.named(list, name);
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        }
        // the title's confirm item hands both back to the chat
        members.get().onItemSelected(R.id.id_confirm);
        shadowOf(chat.get()).receiveResult(toPick.intent, shadowOf(members.get()).getResultCode(), shadowOf(members.get()).getResultIntent());
        members.pause().stop().destroy();
        // each name once, after one "@", and ended by the marker that a delete removes it by
        assertEquals("@Ben\u00a0@Cara\u00a0", field.getText().toString());
        field.append("meet at nine");
        editor.findViewById(R.id.comment_view_send).performClick();
        TestSteps.await("the message stored with both mentioned", () -> server.server().store.list("cmessage", m -> {
            List<Long> ids = new ArrayList<Long>();
            for (org.codehaus.jackson.JsonNode id : m.path("attach").path("ids")) {
                ids.add(id.asLong());
            }
            return m.path("attach").path("m").asText().endsWith("meet at nine") && ids.containsAll(picked);
        }).size() == 1);
        chat.pause().stop().destroy();
    }

    /** The profile page started, given one's own user, sends him on to his own page (function page 5). */
    private static void opensOwnProfile() {
        Screens.openStarted(ActSimpleProfile.class);
        assertEquals(ActUserSpace.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOwnersRowOpensHisProfileTheReportRowTheReportsAndTheMessagesSwitchIsKept() throws Exception {
        String amy = TestSteps.signUp(server, "13800000172", "Amy");
        Community made = new Community();
        made.name = "Debate";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleDetail.class)
                .putExtra("community_id", circle).putExtra("is_from_notice", false);
        ActivityController<ActCircleDetail> page = Robolectric.buildActivity(ActCircleDetail.class, intent).setup();
        TextView owner = page.get().findViewById(R.id.id_circle_owner_name);
        TestSteps.await("the circle", () -> "Amy".equals(owner.getText().toString()));
        page.get().findViewById(R.id.id_circle_owner_l).performClick();
        opensOwnProfile();
        page.get().findViewById(R.id.id_circle_report_l).performClick();
        assertEquals(circle, Screens.openStarted(ActReportList.class).getIntent().getStringExtra("enterprise_id"));
        // the Messages row's dialog: no messages
        page.get().findViewById(R.id.id_circle_notice_l).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        String off = page.get().getString(R.string.str_no_accept_msg);
        // its items read across the screen, its Cancel below them
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(page.get().getWindow().getDecorView().getWidth(), Screens.named(dialog, off).getWidth());
        assertNotNull(Screens.named(dialog, page.get().getString(R.string.cancel)));
        Screens.findChild(dialog, android.widget.ListView.class).performItemClick(Screens.named(dialog, off), 1, 1);
        TestSteps.await("the switch", () -> server.server().store.list("member", m -> amy.equals(m.path("user_id").asText())).get(0).path("receive_msg").asInt(1) == 0);
        page.pause().stop().destroy();
        ActivityController<ActCircleDetail> again = Robolectric.buildActivity(ActCircleDetail.class, intent).setup();
        TextView messages = again.get().findViewById(R.id.id_circle_notice);
        TestSteps.await("the kept switch", () -> off.equals(messages.getText().toString()));
        again.pause().stop().destroy();
    }

    @Test
    public void theOwnerRemovesAMemberByALongPressOnTheMembersPage() throws Exception {
        String amy = TestSteps.signUp(server, "13800000173", "Amy");
        Community made = new Community();
        made.name = "Stamps";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        String ben = TestSteps.signUp(server, "13800000174", "Ben");
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, new CMember(), TestSteps.SCHOOL);
        TestSteps.logIn("13800000173");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleMembers.class)
                .putExtra("enterprise_id", circle).putExtra("owner_id", amy);
        ActivityController<ActCircleMembers> members = Robolectric.buildActivity(ActCircleMembers.class, intent).setup();
        assertTrue(Screens.textsOnceShown(members.get(), "Ben").contains("Ben"));
        android.widget.ListView list = Screens.findChild(members.get().getWindow().getDecorView(), android.widget.ListView.class);
        View row = Screens.named(list, "Ben");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        Screens.named(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Confirm").performClick();
        TestSteps.await("Ben gone", () -> server.server().store.list("member", m -> ben.equals(m.path("user_id").asText())).isEmpty());
        TestSteps.await("Ben's row gone", () -> !Screens.textsShown(members.get()).contains("Ben"));
        members.pause().stop().destroy();
    }

    @Test
    public void theOwnersBellCountsAJoinRequestOnceTheAppSyncs() throws Exception {
        nameManager(TestSteps.signUp(server, "13800000175", "Amy"));
        Community made = new Community();
        made.name = "Opera";
        made.verify = "1";
        made.verifyQuestion = "Can you sing?";
        String circle = ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(made, TestSteps.SCHOOL).id;
        TestSteps.signUp(server, "13800000176", "Ben");
        CMember answer = new CMember();
        answer.verifyReply = "Bass";
        ProcessorFactory.getProcessor(CircleServerApi.class).addMember(circle, answer, TestSteps.SCHOOL);
        TestSteps.logIn("13800000175");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCircleMain.class)
                .putExtra("school_server_id", TestSteps.SCHOOL).putExtra("page_name", "North");
        ActivityController<ActCircleMain> main = Robolectric.buildActivity(ActCircleMain.class, intent).setup();
        // the app's background sync (DataSyncReceiver) asks what waits for the user
        new com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(com.teltano.loochadroid.BroadcastActions.dataSyncRepeatAction));
        TestSteps.await("the bell's count", () -> "1".equals(((TextView) main.get().findViewById(R.id.id_count)).getText().toString()));
        main.pause().stop().destroy();
    }
}
