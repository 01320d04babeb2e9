package com.teltano.loochadroid.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestUsers;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.node.ObjectNode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 2.7 against the server started in the test, as new users: a text post from the editor
 * (an empty one is stopped by the editor's own check) reaches the poster's space; another user
 * likes and comments on a post, the poster sees both counts and the comment, deletes the post and
 * it lists nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class SpaceJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final List<String> toasts = new ArrayList<String>();

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /** The toasts that the app asks its screens to show (ToastHelper posts them). */
    @Subscribe
    public void onToast(ToastEvent event) {
        toasts.add(event.getMessage());
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            fail("timed out waiting for " + what);
        }
    }

    private List<ObjectNode> posts() {
        return server.server().store.list("post");
    }

    /** Sends through the upload queue, as the editors and comment bars do; returns the result. */
    static int send(Object message, Object content) throws InterruptedException {
        CountDownLatch sent = new CountDownLatch(1);
        int[] result = {-99};
        UploadManager.getInstance().sendMessage(message, new ArrayList<Object>(Collections.singletonList(content)), new UploadListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int errCode) {
                result[0] = errCode;
                sent.countDown();
            }
        });
        assertTrue("sent", sent.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    /** The rows of a user's space that its list (checkSpaceAccess, the space screen's load) leaves. */
    private int spaceRows(String owner) throws Exception {
        ProcessorFactory.getProcessor(SpaceInfoService.class).checkSpaceAccess(owner, "0");
        int[] rows = {-1};
        CountDownLatch read = new CountDownLatch(1);
        DatabaseHelper2.execute(() -> {
            Cursor cursor = DatabaseHelper2.getInstance().getReadableDatabase().query("_space_list", null, "_owner=?", new String[]{owner}, null, null, null);
            rows[0] = cursor.getCount();
            cursor.close();
            read.countDown();
        });
        assertTrue(read.await(10, TimeUnit.SECONDS));
        return rows[0];
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theEditorStopsAnEmptyPostAndSendsATextPostToThePostersSpace() throws Exception {
        String amy = TestUsers.signUp(server, "13800000011", "Amy");
        // the write button of the user's space (ProfilePresenter.loadMore) opens the text-only editor
        Activity space = Robolectric.buildActivity(Activity.class).setup().get();
        PublishDialog.openRichEditorOnlyText(space, amy, "0", "0", false, null, true, true);
        Intent intent = shadowOf(space).getNextStartedActivity();
        ActRichMediaEditor editor = Robolectric.buildActivity(ActRichMediaEditor.class, intent).setup().get();

        editor.onItemSelected(R.id.id_send);
        assertEquals(Collections.singletonList(editor.getString(R.string.mood_cannot_empty)), toasts);

        RecyclerView list = (RecyclerView) editor.findViewById(R.id.id_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        firstEditText(list).setText("Hello campus");
        editor.onItemSelected(R.id.id_send);
        await("the post", () -> posts().size() == 1);
        assertEquals(0, server.server().store.count("post", "home", "true"));

        String ben = TestUsers.signUp(server, "13800000012", "Ben");
        assertNotNull(ben);
        assertEquals(1, spaceRows(amy));
    }

    @Test
    public void anotherUserLikesAndCommentsThePosterSeesThemAndDeletesThePost() throws Exception {
        String amy = TestUsers.signUp(server, "13800000021", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(amy);
        assertEquals(0, send(post, "My first post"));
        String id = posts().get(0).get("id").asText();

        TestUsers.signUp(server, "13800000022", "Ben");
        SpaceMessageCachePresenter detail = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
        SpaceMessage seen = detail.fetchSpaceMessageDetail(amy, id, true);
        assertEquals("My first post", seen.content.content.get(0).getMessage());
        ProcessorFactory.getProcessor(SpaceMessageProcessor.class).fetchSpaceMessages(id, (Class) SpaceMessageCachePresenter.class);
        CacheSpaceMessage cached = new CacheSpaceMessage(false);
        cached.parserElement(seen);
        assertEquals(0, send(new CacheSpaceComment(cached), "Nice one"));

        TestUsers.logIn("13800000021");
        SpaceMessage mine = detail.fetchSpaceMessageDetail(amy, id, true);
        assertEquals("1", mine.realtimeInfo.commendation_count);
        assertEquals("1", mine.realtimeInfo.comment_count);
        assertEquals(1, ProcessorFactory.getProcessor(CommentSyncProcessor.class)
                .postComment("0", id, amy, 0, (Class<EntityProcessor>) (Class) SpaceMessageCachePresenter.class, null));

        CacheSpaceMessage own = new CacheSpaceMessage(false);
        own.parserElement(mine);
        UploadManager.getInstance().deleteContents(new ArrayList<Object>(Collections.singletonList(own)));
        await("the delete", () -> posts().isEmpty());
        assertEquals(0, server.server().store.list("comment").size());
        assertEquals(0, spaceRows(amy));
        try {
            detail.fetchSpaceMessageDetail(amy, id, true);
            fail("a deleted post is gone");
        } catch (HttpRequestStatusException e) {
            assertEquals("19", e.getStatusCode());
        }
        assertFalse(server.server().store.count("praise", "message_id", id) > 0);
    }
}
