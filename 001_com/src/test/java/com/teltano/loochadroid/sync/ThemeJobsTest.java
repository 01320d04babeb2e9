package com.teltano.loochadroid.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheEditNote;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.appui.ActBigWorld;
import com.teltano.loochadroid.campuscloud.appui.ActCommentsDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTopicDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTopicEditor;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedTopicView;
import com.teltano.loochadroid.campuscloud.ui.ActSchoolmateTopicsList;
import com.teltano.loochadroid.campuscloud.ui.ActThemeMessageList;
import com.teltano.loochadroid.campuscloud.ui.ActThemeTopics;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.ui.actions.HotMessageHandler;
import com.teltano.loochadroid.ui.actions.TopMessageHandler;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.FileUtils;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The topics against the server started in the test: a topic with its title, picture and
 * text, posted as the topic editor posts it, lists under its tag (the topic tab and the topic
 * list) and its detail shows it, with another user's comment; a user votes for an option of a topic,
 * whose detail page shows its options under its title and its tag; a manager whom the operator named tops a topic from its list;
 * a tag's big-world page lists the tag's posts after its tag page, and its next page the older ones.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aTopicListsUnderItsTagAndItsDetailShowsItWithAComment() throws Exception {
        TestSteps.signUp(server, "13800000041", "Amy");
        // what TopicPublishPresenter sends for the topic tag (1): the title, a picture, the text
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        MContent title = new MContent();
        title.setType(String.valueOf(12));
        title.setMessage("Spring fair");
        CacheFile picture = CacheFile.createLocalCacheFile(TestSteps.picture("fair.png", 30, 20).getPath(), 3, null);
        assertEquals(0, TestSteps.send(topic, title, picture, "Who comes along?"));
        String id = server.server().store.list("post").get(0).get("id").asText();

        TestSteps.signUp(server, "13800000042", "Ben");
        TestSteps.onDatabase("_theme", null);
        // the topic tab (ThemeSortedTopicView) and the topic list of the tag
        ProcessorFactory.getProcessor(SpeakMessageService.class).countSpeakByOwner("0", "1");
        assertEquals(1, (int) ProcessorFactory.getProcessor(ThemeService.class).getThemeStatus("0", 1L, 0).first);
        assertEquals("Spring fair", TestSteps.onDatabase(null, "SELECT _title FROM _theme WHERE _message_id='" + id + "'"));
        // the detail, and a comment on it
        TopicCommentService comments = ProcessorFactory.getProcessor(TopicCommentService.class);
        comments.getTopicSmallClassify(id, "0", 3, null);
        CacheThemeComment comment = new CacheThemeComment();
        comment.setUploadInfo(id, 0, 15, server.server().store.list("post").get(0).get("owner").asText(), 1L);
        TestSteps.send(comment, "Me!");

        TestSteps.logIn("13800000041");
        TestSteps.onDatabase("_theme_comment", null);
        comments.getTopicSmallClassify(id, "0", 3, null);
        assertEquals("1", TestSteps.onDatabase(null, "SELECT count(*) FROM _theme_comment WHERE _replied_msg_id='" + id + "'"));
    }

    @Test
    public void aUserVotesOnceForAnOptionOfATopicAndTheDetailCountsIt() throws Exception {
        TestSteps.signUp(server, "13800000043", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        assertEquals(0, TestSteps.send(topic, "Which day for the fair?"));
        ObjectNode post = server.server().store.list("post").get(0);
        String id = post.get("id").asText();
        // the options an operator gives the topic
        ArrayNode options = post.putArray("vote_options");
        for (String day : new String[]{"Saturday", "Sunday"}) {
            ObjectNode option = options.addObject();
            option.put("voteId", options.size());
            option.put("voteName", day);
        }
        server.server().store.update(post);

        TestSteps.signUp(server, "13800000044", "Ben");
        // the detail's vote view (TopicDetailPresenter.vote): one vote a user
        TopicCommentService comments = ProcessorFactory.getProcessor(TopicCommentService.class);
        assertEquals(0, comments.countTopicComments(id, "2"));
        try {
            comments.countTopicComments(id, "1");
            fail("a user votes once");
        } catch (HttpRequestStatusException e) {
            assertEquals("1", e.getStatusCode());
        }
        TestSteps.onDatabase("_theme_detail", null);
        comments.getTopicSmallClassify(id, "0", 3, null);
        // the reopened detail knows which option Ben voted for, as its vote view (VoteBinder) marks it
        String votes = TestSteps.onDatabase(null, "SELECT CAST(_extra_info_buf AS TEXT) FROM _theme_detail WHERE _id='" + id + "'");
        assertTrue(votes, votes.contains("\"voteNum\":1") && votes.contains("\"hasVote\":\"2\"") && votes.contains("Sunday"));
    }

    @Test
    public void aTopicsDetailPageShowsTheOptionsOfItsVote() throws Exception {
        TestSteps.signUp(server, "13800000045", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        MContent title = new MContent();
        title.setType(String.valueOf(12));
        title.setMessage("Fair day");
        assertEquals(0, TestSteps.send(topic, title, "Which day for the fair?"));
        ObjectNode post = server.server().store.list("post").get(0);
        ArrayNode options = post.putArray("vote_options");
        for (String day : new String[]{"Friday", "Saturday", "Sunday"}) {
            ObjectNode option = options.addObject();
            option.put("voteId", options.size());
            option.put("voteName", day);
        }
        server.server().store.update(post);
        // as a topic of the topic tag opens
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openCommonDetailWithFlag(list, post.get("id").asText(), true, "1", false, null);
        Intent opened = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(ActCommonDetail.class, opened).setup().get();
        List<String> shown = Screens.textsOnceShown(detail, "Sunday");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Friday", "Saturday", "Sunday")));
        // the topic's title heads it, and its tag (the detail answer's smallClassify) stands in the tag row
        TestSteps.settle();
        assertEquals("Fair day", ((TextView) detail.findViewById(R.id.id_title)).getText().toString());
        assertEquals("Topics", ((TextView) detail.findViewById(R.id.id_tag)).getText().toString());
        // the tag row (the answer's tag) names the tag, not its id
        ViewGroup tags = (ViewGroup) detail.findViewById(R.id.id_label);
        TestSteps.await("the tag row", () -> tags.isShown() && tags.getChildCount() > 0
                && "Topics".contentEquals(((TextView) tags.getChildAt(0)).getText()));
    }

    @Test
    public void aManagerSetsATopicTopAndBestAndTheTopicListShowsIt() throws Exception {
        TestSteps.signUp(server, "13800000047", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        assertEquals(0, TestSteps.send(topic, "Bring a lantern"));
        String id = server.server().store.list("post").get(0).get("id").asText();
        // the topic's long-press menu (ThemeListAdapter, CommandManager): set top, set best
        Intent intent = new Intent();
        intent.putExtra("message_id", id);
        intent.putExtra("classify_id", "1");
        new TopMessageHandler(1).handle(intent, RuntimeEnvironment.getApplication(), null);
        new HotMessageHandler(1).handle(intent, RuntimeEnvironment.getApplication(), null);
        TestSteps.await("both marks", () -> server.server().store.get("post", id).path("top").asInt()
                + server.server().store.get("post", id).path("hot").asInt() == 2);
        TestSteps.onDatabase("_theme", null);
        ProcessorFactory.getProcessor(ThemeService.class).getThemeStatus("0", 1L, 0);
        assertEquals("1|1", TestSteps.onDatabase(null, "SELECT _up || '|' || _best FROM _theme WHERE _message_id='" + id + "'"));
    }

    @Test
    public void aManagerTheOperatorNamedTopsATopicFromTheTopicList() throws Exception {
        String amy = TestSteps.signUp(server, "13800000048", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        assertEquals(0, TestSteps.send(topic, "Bring a lantern"));
        String id = server.server().store.list("post").get(0).get("id").asText();
        // the operator makes Amy a manager of the topic tag
        ObjectNode user = server.server().store.get("user", amy);
        user.putArray("masters").add(1);
        server.server().store.update(user);
        // the tag's topic list, pulled down; a long press on the topic's row, and the menu's top
        Activity screen = Robolectric.buildActivity(ActThemeTopics.class, new Intent().putExtra("infoId", "1")).setup().get();
        ThemeSortedTopicView list = Screens.findChild(screen.getWindow().getDecorView(), ThemeSortedTopicView.class);
        list.startRefresh();
        RecyclerView rows = Screens.findChild(list, RecyclerView.class);
        View[] row = {null};
        TestSteps.await("the topic's row", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                row[0] = rows.getChildAt(i).getTag(R.id.cache_element) != null ? rows.getChildAt(i) : row[0];
            }
            // and the tag's answer named her its manager
            return row[0] != null && (int) ReflectionHelpers.getField(ReflectionHelpers.getField(list, "adapter"), "role") == 1;
        });
        row[0].performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list)).performItemClick(null, 0, 0);
        TestSteps.await("the top", () -> server.server().store.get("post", id).path("top").asInt() == 1);
    }

    @Test
    public void aCommentTypedIntoATopicsCommentBarIsStoredAndListed() throws Exception {
        TestSteps.signUp(server, "13800000049", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        MContent title = new MContent();
        title.setType(String.valueOf(12));
        title.setMessage("Lantern walk");
        assertEquals(0, TestSteps.send(topic, title, "Who brings a lantern?"));
        String id = server.server().store.list("post").get(0).get("id").asText();
        TestSteps.signUp(server, "13800000050", "Ben");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openCommonDetailWithFlag(list, id, true, "1", false, null);
        Activity detail = Robolectric.buildActivity(ActCommonDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Screens.textsOnceShown(detail, "Who brings");
        // the comment bar under the topic, typed into and sent with no tap on Comment first
        EditText editor = (EditText) detail.findViewById(R.id.comment_view_editor_text_field);
        assertTrue(editor.isShown());
        editor.setText("I do");
        detail.findViewById(R.id.comment_view_send).performClick();
        TestSteps.await("the stored comment", () -> server.server().store.list("comment").toString().contains("I do"));
        assertTrue(Screens.textsOnceShown(detail, "I do").contains("I do"));
        // the sent comment offers no resend, in its row nor in its content's floor row
        assertFalse(shown(detail.getWindow().getDecorView(), R.id.resend));
        // and the bar of the topic's comments page, as it opens
        Intent more = new Intent(RuntimeEnvironment.getApplication(), ActCommentsDetail.class);
        more.putExtra("type_detail", 1);
        more.putExtra("message_id", id);
        Activity comments = Robolectric.buildActivity(ActCommentsDetail.class, more).setup().get();
        Screens.textsOnceShown(comments, "I do");
        editor = (EditText) comments.findViewById(R.id.comment_view_editor_text_field);
        assertTrue(editor.isShown());
        editor.setText("Me too");
        comments.findViewById(R.id.comment_view_send).performClick();
        TestSteps.await("the second comment", () -> server.server().store.list("comment").toString().contains("Me too"));
    }

    @Test
    public void theTopicListShowsATopicAndAFingersTapOnItOpensIt() throws Exception {
        TestSteps.signUp(server, "13800000051", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        MContent title = new MContent();
        title.setType(String.valueOf(12));
        title.setMessage("Night market");
        assertEquals(0, TestSteps.send(topic, title, "Stalls from eight"));
        String id = server.server().store.list("post").get(0).get("id").asText();
        TestSteps.signUp(server, "13800000052", "Ben");
        // the topic tag's list, as the topics head opens it
        Activity screen = Robolectric.buildActivity(ActSchoolmateTopicsList.class, new Intent().putExtra("infoId", "1")).setup().get();
        TestSteps.await("the topic's row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View row = screen.findViewById(R.id.id_topic_top_area);
            return row != null && row.isShown() && Screens.textsShown(screen).contains("Stalls from eight");
        });
        // a finger's tap on the topic's words
        View words = screen.findViewById(R.id.id_content);
        View row = words;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        int[] in = new int[2];
        row.getLocationInWindow(at);
        words.getLocationInWindow(in);
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, in[0] - at[0] + 5, in[1] - at[1] + 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, in[0] - at[0] + 5, in[1] - at[1] + 5, 0));
        Intent[] opened = new Intent[1];
        TestSteps.await("the topic's detail", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            opened[0] = next != null && ActCommonDetail.class.getName().equals(next.getComponent().getClassName()) ? next : opened[0];
            return opened[0] != null;
        });
        assertEquals(id, opened[0].getStringExtra("message_id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void aTopicsDetailShowsEachCommentsWordsUnderItsPoster() throws Exception {
        TestSteps.signUp(server, "13800000053", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        MContent title = new MContent();
        title.setType(String.valueOf(12));
        title.setMessage("Boat race");
        assertEquals(0, TestSteps.send(topic, title, "Who rows?"));
        ObjectNode post = server.server().store.list("post").get(0);
        TestSteps.signUp(server, "13800000054", "Ben");
        for (int i = 1; i <= 3; i++) {
            CacheThemeComment comment = new CacheThemeComment();
            comment.setUploadInfo(post.get("id").asText(), 0, 15, post.get("owner").asText(), 1L);
            assertEquals(0, TestSteps.send(comment, "Comment number " + i));
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActTopicDetail.class).putExtra("message_id", post.get("id").asText());
        Activity detail = Robolectric.buildActivity(ActTopicDetail.class, open).setup().get();
        // the newest comment's words on the first screen, under the topic; the oldest once the list is scrolled to its end
        assertTrue(Screens.textsOnceShown(detail, "Comment number 3").contains("Comment number 3"));
        ExpandableListView list = Screens.findChild(detail.getWindow().getDecorView(), ExpandableListView.class);
        list.setSelectedGroup(list.getExpandableListAdapter().getGroupCount() - 1);
        assertTrue(Screens.textsOnceShown(detail, "Comment number 1").contains("Comment number 1"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void aTapOnACommentsPraiseInATopicsDetailPraisesItAndKeepsIt() throws Exception {
        TestSteps.signUp(server, "13800000055", "Amy");
        CacheThemeDetail topic = new CacheThemeDetail();
        topic.tagId = 1;
        topic.template = 1;
        MContent title = new MContent();
        title.setType(String.valueOf(12));
        title.setMessage("Kite day");
        assertEquals(0, TestSteps.send(topic, title, "Who flies?"));
        ObjectNode post = server.server().store.list("post").get(0);
        TestSteps.signUp(server, "13800000056", "Ben");
        CacheThemeComment comment = new CacheThemeComment();
        comment.setUploadInfo(post.get("id").asText(), 0, 15, post.get("owner").asText(), 1L);
        assertEquals(0, TestSteps.send(comment, "My red kite"));
        String id = server.server().store.list("comment").get(0).get("id").asText();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActTopicDetail.class).putExtra("message_id", post.get("id").asText());
        Activity detail = Robolectric.buildActivity(ActTopicDetail.class, open).setup().get();
        assertTrue(Screens.textsOnceShown(detail, "My red kite").contains("My red kite"));
        detail.findViewById(R.id.id_comment_add_parise).performClick();
        TestSteps.await("the stored praise", () -> server.server().store.list("comment_praise").size() == 1);
        // the comment stays in the topic's comments, marked praised once
        TestSteps.await("the praised comment", () -> {
            try {
                return "true".equals(TestSteps.onDatabase(null, "SELECT _praised FROM _theme_comment WHERE _id=?", id));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals("1", TestSteps.onDatabase(null, "SELECT _praisecount FROM _theme_comment WHERE _id=?", id));
        assertTrue(Screens.textsOnceShown(detail, "My red kite").contains("My red kite"));
    }

    private static boolean shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theTopicEditorLabelsItsTitleRowAndItsDescriptionRow() {
        Activity editor = Robolectric.buildActivity(ActTopicEditor.class, new Intent().putExtra("edit_type", 2)).setup().get();
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.id_list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Topic title", ((TextView) rows.getChildAt(0).findViewById(R.id.id_desc_hint)).getText().toString());
        assertEquals("Topic description", ((TextView) rows.getChildAt(1).findViewById(R.id.id_desc_hint)).getText().toString());
    }

    @Test
    public void aPhotosChangeInTheTopicEditorTakesThePicturePicked() throws Exception {
        // the device's storage is the one the app read first: each test's Robolectric makes another
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtils.SD_CARD_PATH));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActTopicEditor editor = Robolectric.buildActivity(ActTopicEditor.class, new Intent().putExtra("edit_type", 2)).setup().get();
        editor.onFileAdded(CacheFile.createLocalCacheFile(TestSteps.picture("old.png", 40, 30).getPath(), 3, null));
        RecyclerView rows = (RecyclerView) editor.findViewById(R.id.id_list);
        shadowOf(Looper.getMainLooper()).idle();
        View delete = null;
        for (int i = 0; delete == null; i++) {
            delete = rows.getChildAt(i).findViewById(R.id.id_delete);
        }
        // the photo's cross offers change and delete: change, then a picture in the picker
        delete.performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        choices.performItemClick(null, 0, 0);
        // the photo editor's answer to the picker's request (89)
        CacheFile picked = CacheFile.createLocalCacheFile(TestSteps.picture("new.png", 40, 30).getPath(), 3, null);
        shadowOf(editor).callOnActivityResult(89, Activity.RESULT_OK,
                new Intent().putExtra("_result_file_list", new ArrayList<CacheFile>(Collections.singletonList(picked))));
        assertEquals(picked.localPath, ((CacheEditNote) delete.getTag(R.id.id_cache)).cacheFile.localPath);
    }

    @Test
    public void aTapOnATaggedPostsTagOpensTheTagsPage() throws Exception {
        TestSteps.signUp(server, "13800000053", "Amy");
        // a post of the rich editor under the operator's tag 3 (Campus)
        CacheThemeDetail post = new CacheThemeDetail();
        post.tagId = 3;
        post.template = 2;
        post.setMessage_type(17);
        assertEquals(0, TestSteps.send(post, "Library open late"));
        String id = server.server().store.list("post").get(0).get("id").asText();
        TestSteps.signUp(server, "13800000054", "Ben");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openCommonDetailWithFlag(list, id, false, "3", false, null);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(3, opened.getIntExtra("type_detail", 0));
        Activity detail = Robolectric.buildActivity(ActCommonDetail.class, opened).setup().get();
        TextView tag = detail.findViewById(R.id.id_tag);
        TestSteps.await("the tag", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return tag.isShown() && "Campus".contentEquals(tag.getText());
        });
        tag.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActThemeMessageList.class.getName(), page.getComponent().getClassName());
        assertEquals("3", page.getStringExtra("infoId"));
    }

    @Test
    public void aTagsPageListsOnlyTheTagsPostsUnderAllAndItsMarkedPostUnderBest() throws Exception {
        String amy = TestSteps.signUp(server, "13800000055", "Amy");
        // a post of hers with no tag, which the operator puts on the school feed
        CacheSpaceMessage untagged = new CacheSpaceMessage(false);
        untagged.setOwner_id(amy);
        assertEquals(0, TestSteps.send(untagged, "Lost my keys"));
        ObjectNode feed = server.server().store.list("post").get(0);
        feed.put("home", true);
        server.server().store.update(feed);
        // two posts of the rich editor under the operator's tag 3 (Campus)
        for (String words : new String[]{"Library open late", "Chess club at six"}) {
            CacheThemeDetail post = new CacheThemeDetail();
            post.tagId = 3;
            post.template = 2;
            post.setMessage_type(17);
            assertEquals(0, TestSteps.send(post, words));
        }
        String library = server.server().store.list("post").get(1).get("id").asText();
        String chess = server.server().store.list("post").get(2).get("id").asText();
        // Ben, whom the operator makes the tag's manager, opens the first tagged post's detail
        // (what it recommends beside it is filed under its tag) and taps its tag
        String ben = TestSteps.signUp(server, "13800000056", "Ben");
        ObjectNode user = server.server().store.get("user", ben);
        user.putArray("masters").add(3);
        server.server().store.update(user);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openCommonDetailWithFlag(list, library, false, "3", false, null);
        Activity detail = Robolectric.buildActivity(ActCommonDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TextView tag = detail.findViewById(R.id.id_tag);
        TestSteps.await("the tag", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return tag.isShown() && "Campus".contentEquals(tag.getText());
        });
        TestSteps.await("the recommended post", () -> {
            try {
                return TestSteps.onDatabase(null, "SELECT _id FROM _speak_message WHERE _msg_id=? AND _flag=?", chess, library) != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        tag.performClick();
        ActThemeMessageList page = Screens.openStarted(ActThemeMessageList.class);
        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.id_pull_list_view)).getRefreshableView();
        TestSteps.await("the tag's posts under All", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.isShown() && Arrays.asList(library, chess).equals(listed(rows));
        });
        TestSteps.settle();
        assertEquals(Arrays.asList(library, chess), listed(rows));
        // his long press on the chess post's row, and the menu's Mark as best
        View[] row = {null};
        TestSteps.await("the chess post's row", () -> {
            row[0] = Screens.named(rows, "Chess club at six");
            while (row[0] != null && row[0].getParent() != rows) {
                row[0] = (View) row[0].getParent();
            }
            return row[0] != null;
        });
        row[0].performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        TestSteps.await("the menu's Mark as best", () -> Screens.named(menu, "Mark as best") != null);
        View best = Screens.named(menu, "Mark as best");
        menu.performItemClick(best, menu.getPositionForView(best), 0);
        TestSteps.await("the mark", () -> server.server().store.get("post", chess).path("hot").asInt() == 1);
        Screens.named(page.getWindow().getDecorView(), "Best").performClick();
        TestSteps.await("the best post under Best", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.isShown() && Arrays.asList(chess).equals(listed(rows)) && Screens.named(rows, "Chess club at six") != null;
        });
    }

    @Test
    public void aTagsBigWorldPageListsTheTagsPostsAfterItsTagPage() throws Exception {
        TestSteps.signUp(server, "13800000057", "Amy");
        for (String words : new String[]{"Library open late", "Chess club at six"}) {
            CacheThemeDetail post = new CacheThemeDetail();
            post.tagId = 3;
            post.template = 2;
            post.setMessage_type(17);
            assertEquals(0, TestSteps.send(post, words));
        }
        List<String> both = Arrays.asList(server.server().store.list("post").get(0).get("id").asText(),
                server.server().store.list("post").get(1).get("id").asText());
        TestSteps.signUp(server, "13800000058", "Ben");
        // Ben reads the tag's page (rows of the speak table), then its big-world page (rows of the
        // world news table)
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openInfoTarget(list, 1, 3, 0, false);
        ActThemeMessageList tagPage = Screens.openStarted(ActThemeMessageList.class);
        ListView tagRows = ((PullToRefreshListView) tagPage.findViewById(R.id.id_pull_list_view)).getRefreshableView();
        TestSteps.await("the tag's posts", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return tagRows.isShown() && both.equals(listed(tagRows)) && Screens.named(tagRows, "Chess club at six") != null;
        });
        CampusActivityManager.openInfoTarget(list, 2, 3, 0, false);
        ActBigWorld page = Screens.openStarted(ActBigWorld.class);
        ListView rows = ((PullToRefreshListView) page.findViewById(R.id.id_pull_list_view)).getRefreshableView();
        TestSteps.await("the tag's posts on its big-world page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows.isShown() && both.equals(listed(rows)) && Screens.named(rows, "Chess club at six") != null;
        });
    }

    @Test
    public void aTagsBigWorldPageLoadsItsOlderPostsOnTheNextPage() throws Exception {
        TestSteps.signUp(server, "13800000059", "Amy");
        // one post more than the server's page of 20
        for (int i = 0; i < 21; i++) {
            CacheThemeDetail post = new CacheThemeDetail();
            post.tagId = 3;
            post.template = 2;
            post.setMessage_type(17);
            assertEquals(0, TestSteps.send(post, "Post " + i));
        }
        TestSteps.signUp(server, "13800000060", "Ben");
        String count = "SELECT count(*) FROM _world_news WHERE _small_classify_id = 3";
        // what the big-world page's presenter asks for: its first page ("0"), then the next ("1")
        ProcessorFactory.getProcessor(SpeakService.class).sendSpeak("0", "3", false);
        assertEquals("20", TestSteps.onDatabase(null, count));
        ProcessorFactory.getProcessor(SpeakService.class).sendSpeak("1", "3", false);
        assertEquals("21", TestSteps.onDatabase(null, count));
    }

    /** The ids of the posts the tag page's list holds, sorted. */
    private static List<String> listed(ListView rows) {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Cursor) {
                ids.add(((Cursor) item).getString(((Cursor) item).getColumnIndex("_msg_id")));
            }
        }
        Collections.sort(ids);
        return ids;
    }
}
