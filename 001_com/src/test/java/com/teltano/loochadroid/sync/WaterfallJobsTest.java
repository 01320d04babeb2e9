package com.teltano.loochadroid.sync;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import java.util.List;
import java.util.function.Function;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActDoublePeopleEditor;
import com.teltano.loochadroid.campuscloud.appui.ActPairBallEditor;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGetPairBoll;
import com.teltano.loochadroid.campuscloud.ui.view.SpaceMessageDetailHeadViewForDouble;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.ui.controls.campusactivity.ActivitiesDialogUtil;
import com.teltano.loochadroid.utils.AsyncTasks;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Waterfalls against the server started in the test: a post of the rich editor tagged with a home
 * menu (EditorPublishPresenter sends it as a theme detail of message type 17) is on the waterfall
 * of its message type, the type CacheWaterfall.getNewsType gives it; a pair ball thrown from the publish dialog (its limits the
 * operator's word, asked without touching the thrower's signature) is caught by the first reply of another user, and the pair ball's popup
 * (ActCampusGetPairBoll) opens for the replier.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterfallJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Test
    public void aTaggedPostOfTheRichEditorIsOnItsMessageTypesWaterfall() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        TestSteps.signUp(server, "13800000381", "Eli");
        CacheThemeDetail post = new CacheThemeDetail();
        // a home menu that is not a topic tag (1, 23)
        post.tagId = server.server().store.list("home_menu").get(1).get("id").asLong();
        post.template = 2;
        post.setMessage_type(17);
        assertEquals(0, TestSteps.send(post, CacheFile.createLocalCacheFile(TestSteps.picture("cat.png", 40, 30).getPath(), 3, null), "Our cat"));
        // the page of the post's waterfall type (HomePresenter3)
        assertEquals(1, ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class)
                .fetchNewsPage(null, CacheWaterfall.getNewsType(17), "0"));
    }

    @Test
    public void aReplyCatchesThePairBall() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        // the app's tasks post their results through a handler made once, on an earlier test's main looper
        ReflectionHelpers.setStaticField(AsyncTasks.class, "mainHandler", null);
        String fay = TestSteps.signUp(server, "13800000382", "Fay");
        assertEquals("0", MvpMappingRegistry.getService(SpaceMessageService.class).getMessageStatus("Out on the courts"));
        // Fay's pair ball button asks for the ball's limits (the operator's word of type 2), which opens its editor
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        PublishDialog publish = new PublishDialog(home);
        publish.show();
        publish.findViewById(R.id.id_publish_boll).performClick();
        Intent[] editorIntent = new Intent[1];
        await("the pair ball's editor", () -> editorIntent[0] != null || (editorIntent[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(ActPairBallEditor.class.getName(), editorIntent[0].getComponent().getClassName());
        // the limits' request keeps her signature
        assertEquals("Out on the courts", server.server().store.first("student", "user_id", fay).path("signature").asText());
        // she throws it: a cover, her words, a drawn number
        Intent throwing = editorIntent[0];
        ActPairBallEditor thrower = Robolectric.buildActivity(ActPairBallEditor.class, throwing).setup().get();
        thrower.onFileAdded(CacheFile.createLocalCacheFile(TestSteps.picture("ball.png", 40, 30).getPath(), 3, null));
        ((EditText) thrower.findViewById(R.id.id_text_content)).setText("Catch me if you can");
        thrower.onItemSelected(R.id.id_send);
        ((android.view.View) ReflectionHelpers.getField(thrower, "numberView")).performClick();
        TestSteps.pump(200);
        // the number's dialog is as wide as its words, not as its picture
        ActivitiesDialogUtil.ActivityDialog number = (ActivitiesDialogUtil.ActivityDialog) ShadowDialog.getLatestDialog();
        assertTrue(number.getWindow().getDecorView().getWidth() > thrower.getWindow().getDecorView().getWidth() / 2);
        number.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("the ball", () -> !server.server().store.list("post", p -> "14".equals(p.path("message_type").asText())).isEmpty());
        String id = server.server().store.list("post", p -> "14".equals(p.path("message_type").asText())).get(0).get("id").asText();
        await("the ball's picture", () -> server.server().store.get("post", id).get("content").toString().contains("\"type\":\"7\""));

        TestSteps.signUp(server, "13800000383", "Eli");
        // Eli's pair tab (the operator's menu 3008) lists the ball on its hands page, as its toggle loads it
        assertEquals("3008", server.server().store.get("home_menu", "3008").get("id").asText());
        assertEquals(1, ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchPairPage("0"));
        await("the ball listed", () -> {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(com.teltano.loochadroid.provider.ContentUris2.waterfallQueryUri, null, "_type=? AND _info_id=?", new String[] {"8", id}, null)) {
                return row != null && row.moveToFirst();
            }
        });
        SpaceMessage seen = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).fetchSpaceMessageDetail(fay, id, true);
        ProcessorFactory.getProcessor(SpaceMessageProcessor.class).fetchSpaceMessages(id, (Class) SpaceMessageCachePresenter.class);
        CacheSpaceMessage cached = new CacheSpaceMessage(false);
        cached.parserElement(seen);
        // the popup opens the post as the database keeps it: the fetched post is stored first
        await("the post stored", () -> {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver()
                    .query(ProviderUris.CONTENT_URI_SPACE_MESSAGE, null, "_id=?", new String[] {id}, null)) {
                return row != null && row.moveToFirst();
            }
        });
        assertEquals(0, TestSteps.send(new CacheSpaceComment(cached), "Caught"));
        Intent[] popup = new Intent[1];
        await("the pair ball's popup", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && ActCampusGetPairBoll.class.getName().equals(next.getComponent().getClassName())) {
                popup[0] = next;
            }
            return popup[0] != null;
        });
        assertEquals(id, ((CacheSpaceMessage) popup[0].getSerializableExtra("cache_element")).getMessage_id());

        // the popup's button opens the double post's editor: Eli's cover and words go to Fay's space with her ball
        Robolectric.buildActivity(ActCampusGetPairBoll.class, popup[0]).setup().get().findViewById(R.id.id_task_complete_btn).performClick();
        ActDoublePeopleEditor editor = Screens.openStarted(ActDoublePeopleEditor.class);
        editor.onFileAdded(CacheFile.createLocalCacheFile(TestSteps.picture("us.png", 40, 30).getPath(), 3, null));
        ((EditText) editor.findViewById(R.id.id_text_content)).setText("Sunday at the courts");
        editor.onItemSelected(R.id.id_send);
        TestSteps.await("the double post", () -> !server.server().store.list("post", p -> "13".equals(p.path("message_type").asText())).isEmpty());
        ObjectNode both = server.server().store.list("post", p -> "13".equals(p.path("message_type").asText())).get(0);
        assertEquals(fay, both.get("owner").asText());
        String content = both.get("content").toString();
        assertTrue(content, content.contains("Sunday at the courts") && content.contains("Catch me") && content.contains("\"type\":\"7\""));

        // the double post's detail (as a space list opens it) shows both of them with their words
        CacheSpaceMessage opened = new CacheSpaceMessage();
        opened.setMessage_id(both.get("id").asText());
        opened.setOwner_id(fay);
        opened.setMessage_type(13);
        ActCampusSpaceDouble detail = Robolectric.buildActivity(ActCampusSpaceDouble.class, new Intent().putExtra("cache_element", opened)).setup().get();
        List<String> shown = Screens.textsOnceShown(detail, "Catch me if you can");
        assertTrue(shown.toString(), shown.containsAll(List.of("Eli", "Fay", "Sunday at the courts", "Catch me if you can")));
        SpaceContent pictures = Screens.findChild(detail.getWindow().getDecorView(), SpaceMessageDetailHeadViewForDouble.class).getCacheSpace().getMessage_content();
        // each picture as the server serves it (the kept file of that name), not a device path
        Function<String, String> url = name -> server.server().store.list("file", f -> name.equals(f.path("name").asText())).get(0).get("url").asText();
        assertEquals(url.apply("us.png"), pictures.thumb_1_url);
        assertEquals(url.apply("ball.png"), pictures.pkContent.thumb_1_url);
    }
}
