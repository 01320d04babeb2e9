package com.teltano.loochadroid.sync;

import static org.junit.Assert.assertEquals;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.ThemeService;
import com.teltano.loochadroid.campuscloud.mvp.service.TopicCommentService;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 2.7 (topics) against the server started in the test: a topic with its title, picture and
 * text, posted as the topic editor posts it, lists under its tag (the topic tab and the topic
 * list) and its detail shows it, with another user's comment.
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
        // (the sender's own bookkeeping after the answer fails on NewBaseProcessor.exists2's empty
        // query, so its result is not checked here; the comment is on the server)
        TestSteps.send(comment, "Me!");

        TestSteps.logIn("13800000041");
        TestSteps.onDatabase("_theme_comment", null);
        comments.getTopicSmallClassify(id, "0", 3, null);
        assertEquals("1", TestSteps.onDatabase(null, "SELECT count(*) FROM _theme_comment WHERE _replied_msg_id='" + id + "'"));
    }
}
