package com.teltano.loochadroid.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheEditNote;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.appui.ActSendVideo;
import com.teltano.loochadroid.campuscloud.mvp.processor.SpeakMessageProcessor;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSignatureList;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceBrowseDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCollectionsNew;
import com.teltano.loochadroid.campuscloud.appui.ActCommentsDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActFriendsNews;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActPKEditor;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGetPairBoll;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageIdPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SmallClassifyService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.VRVideoService;
import com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.FilterMessage;
import com.teltano.loochadroid.model.server.campus.VRVideo;
import com.teltano.loochadroid.provider.processor.CommentSyncProcessor;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.ui.adapter.holder.MentionSpan;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.dialog.ShareDialogNew;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import campusserver.Store;

import org.codehaus.jackson.node.ObjectNode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The space posts against the server started in the test, as new users: a text post from the editor
 * (an empty one is stopped by the editor's own check) reaches the poster's space, and a voice note alone, which another plays; another user
 * likes and comments on a post, the poster sees both counts and the comment, deletes the post and
 * it lists nowhere; a post tapped in the school feed opens in its detail screen; a recorded
 * video's post shows others its uploaded preview.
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

    private List<ObjectNode> posts() {
        return server.server().store.list("post");
    }

    /** The posts of a user's space as its list (checkSpaceAccess, the space screen's load) leaves them. */
    private static String spaceRows(String owner) throws Exception {
        TestSteps.onDatabase("_space_list", null);
        ProcessorFactory.getProcessor(SpaceInfoService.class).checkSpaceAccess(owner, "0");
        return TestSteps.onDatabase(null, "SELECT count(*) FROM _space_list WHERE _owner='" + owner + "'");
    }

    /** The first column of the query's first row (TestSteps.onDatabase), for an await. */
    private static String query(String sql) {
        try {
            return TestSteps.onDatabase(null, sql);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
    public void twoMoodsAreListedInThePastMoods() throws Exception {
        String amy = TestSteps.signUp(server, "13800014101", "Amy");
        // the space's signature editor sends each mood
        SpaceMessageService moods = MvpMappingRegistry.getService(SpaceMessageService.class);
        assertEquals("0", moods.getMessageStatus("Rowing at dawn"));
        assertEquals("0", moods.getMessageStatus("Exams are over"));
        ActCampusSignatureList list = Robolectric.buildActivity(ActCampusSignatureList.class, new Intent().putExtra("userId", amy)).setup().get();
        List<String> shown = Screens.textsOnceShown(list, "Rowing at dawn");
        assertTrue(shown.toString(), shown.containsAll(List.of("Rowing at dawn", "Exams are over")));
    }

    @Test
    public void theEditorStopsAnEmptyPostAndSendsATextPostToThePostersSpace() throws Exception {
        String amy = TestSteps.signUp(server, "13800000011", "Amy");
        // the write button of the user's space (ProfilePresenter.loadMore) opens the text-only editor
        Activity space = Robolectric.buildActivity(Activity.class).setup().get();
        PublishDialog.openRichEditorOnlyText(space, amy, "0", "0", false, null, true, true);
        Intent intent = shadowOf(space).getNextStartedActivity();
        ActRichMediaEditor editor = Robolectric.buildActivity(ActRichMediaEditor.class, intent).setup().get();

        // the toasts of this step only (a screen of the test before may still tell of its requests)
        toasts.clear();
        editor.onItemSelected(R.id.id_send);
        assertEquals(Collections.singletonList(editor.getString(R.string.mood_cannot_empty)), toasts);

        RecyclerView list = (RecyclerView) editor.findViewById(R.id.id_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        firstEditText(list).setText("Hello campus");
        editor.onItemSelected(R.id.id_send);
        TestSteps.await("the post", () -> posts().size() == 1);
        assertEquals(0, server.server().store.count("post", "home", "true"));

        String ben = TestSteps.signUp(server, "13800000012", "Ben");
        assertNotNull(ben);
        assertEquals("1", spaceRows(amy));
    }

    @Test
    public void anEmojiAfterTheTouchedLastPictureIsDeletedGoesIntoTheTextAbove() throws Exception {
        String amy = TestSteps.signUp(server, "13800000015", "Amy");
        Activity space = Robolectric.buildActivity(Activity.class).setup().get();
        PublishDialog.openRichEditorOnlyText(space, amy, "0", "0", false, null, true, true);
        ActRichMediaEditor editor = Robolectric.buildActivity(ActRichMediaEditor.class, shadowOf(space).getNextStartedActivity()).setup().get();
        // a picture under the text, its words touched, then deleted from its menu
        editor.onShare(CacheFile.createLocalCacheFile(TestSteps.picture("cover.png", 40, 30).getPath(), 3, null));
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.id_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View picture = list.getChildAt(1);
        picture.findViewById(R.id.id_desc).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        picture.findViewById(R.id.id_delete).performClick();
        android.widget.ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        menu.performItemClick(null, 1, 1);
        // the emoji panel's face goes into the text that is left
        editor.addFace(new com.teltano.loochadroid.model.FaceObject("[smile]", new android.graphics.drawable.ColorDrawable(0xffff0000)));
        assertEquals(Collections.singletonList("[smile]"), ((com.teltano.loochadroid.ui.adapter.AdapterEditNote) list.getAdapter()).collectContents(""));
    }

    @Test
    public void theEditorShowsTheVoiceNoteThatItsButtonRecords() throws Exception {
        String amy = TestSteps.signUp(server, "13800000013", "Amy");
        // the write button of the user's space (ProfilePresenter.loadMore): a post that needs no picture
        Activity space = Robolectric.buildActivity(Activity.class).setup().get();
        PublishDialog.openRichEditorOnlyText(space, amy, "0", "0", false, null, true, true);
        ActRichMediaEditor editor = Robolectric.buildActivity(ActRichMediaEditor.class, shadowOf(space).getNextStartedActivity()).setup().get();
        // the voice panel's button held on a device with its storage, the recording two seconds long (as the player reads it)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        editor.findViewById(R.id.id_add_voice_cb).performClick();
        View record = editor.findViewById(R.id.btn_voice_record);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // what the microphone hears fills the recording (Robolectric's recorder writes nothing)
        Object recorder = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "recorder");
        Files.write(new File((String) ReflectionHelpers.callInstanceMethod(recorder, "getOutputPath")).toPath(), "#!AMR\n".getBytes());
        TestSteps.pump(500);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        TestSteps.pump(500);
        // the note's row shows the clip, as wide as its length
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.id_list);
        TestSteps.await("the note", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            View voice = Screens.findChild(list, com.teltano.loochadroid.ui.view.EditNoteVoiceView.class);
            return voice != null && voice.getWidth() > 0;
        });
        // the voice note alone is posted
        editor.onItemSelected(R.id.id_send);
        TestSteps.await("the post", () -> posts().size() == 1);
        // Ben opens it from the feed: its content's voice player plays the clip that the server stored
        TestSteps.signUp(server, "13800000014", "Ben");
        CacheSpaceMessage seen = new CacheSpaceMessage(false);
        seen.parserElement(ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
                .fetchSpaceMessageDetail(amy, posts().get(0).get("id").asText(), true));
        Activity detail = openedFromTheFeed(seen, ActCommonDetail.class);
        TestSteps.await("the voice player", () -> detail.findViewById(R.id.id_browse_voice) != null
                && detail.findViewById(R.id.id_browse_voice).isShown());
        detail.findViewById(R.id.id_browse_voice).findViewById(R.id.play_indicator).performClick();
        TestSteps.await("the clip playing", () -> {
            // the player starts 50 ms after the tap
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return com.teltano.loochadroid.service.MusicService.getInstance().getState() == com.teltano.loochadroid.service.MusicService.State.PLAY;
        });
    }

    @Test
    public void aFriendsPostIsAmongTheFriendsNews() throws Exception {
        String amy = TestSteps.signUp(server, "13800000097", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(amy);
        assertEquals(0, TestSteps.send(post, "Off to the lake"));
        String ben = TestSteps.signUp(server, "13800000098", "Ben");
        ObjectNode friends = campusserver.Store.record();
        friends.put("user", ben);
        friends.put("friend", amy);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        server.server().store.insert("friend", friends);
        // the home's friends circle (CampusHomePresenter) opens the friends' news
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActFriendsNews.class).setup().get(), "Off to the lake");
        assertTrue(shown.toString(), shown.contains("Off to the lake") && shown.contains("Amy"));
    }

    @Test
    public void anotherUserLikesAndCommentsThePosterSeesThemAndDeletesThePost() throws Exception {
        String amy = TestSteps.signUp(server, "13800000021", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(amy);
        assertEquals(0, TestSteps.send(post, "My first post"));
        String id = posts().get(0).get("id").asText();

        TestSteps.signUp(server, "13800000022", "Ben");
        SpaceMessageCachePresenter detail = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
        SpaceMessage seen = detail.fetchSpaceMessageDetail(amy, id, true);
        assertEquals("My first post", seen.content.content.get(0).getMessage());
        ProcessorFactory.getProcessor(SpaceMessageProcessor.class).fetchSpaceMessages(id, (Class) SpaceMessageCachePresenter.class);
        CacheSpaceMessage cached = new CacheSpaceMessage(false);
        cached.parserElement(seen);
        assertEquals(0, TestSteps.send(new CacheSpaceComment(cached), "Nice one"));

        TestSteps.logIn("13800000021");
        SpaceMessage mine = detail.fetchSpaceMessageDetail(amy, id, true);
        assertEquals("1", mine.realtimeInfo.commendation_count);
        assertEquals("1", mine.realtimeInfo.comment_count);
        assertEquals(1, ProcessorFactory.getProcessor(CommentSyncProcessor.class)
                .postComment("0", id, amy, 0, (Class<EntityProcessor>) (Class) SpaceMessageCachePresenter.class, null));

        CacheSpaceMessage own = new CacheSpaceMessage(false);
        own.parserElement(mine);
        UploadManager.getInstance().deleteContents(new ArrayList<Object>(Collections.singletonList(own)));
        TestSteps.await("the delete", () -> posts().isEmpty());
        assertEquals(0, server.server().store.list("comment").size());
        assertEquals("0", spaceRows(amy));
        try {
            detail.fetchSpaceMessageDetail(amy, id, true);
            fail("a deleted post is gone");
        } catch (HttpRequestStatusException e) {
            assertEquals("19", e.getStatusCode());
        }
        assertFalse(server.server().store.count("praise", "message_id", id) > 0);
    }

    @Test
    public void aForwardsBoxNamesThePosterOfWhatItForwards() throws Exception {
        CacheSpaceMessage seen = postReadByAnother("13800000107", "13800000108", false, "Off to the lake");
        String ben = LoochaCookie.getLoochaUserId();
        CacheSpaceMessage forward = forwardedToTheSpace(seen);
        // Ben's forward of Amy's post names Amy in the box of what it forwards, his forward of that forward names him;
        // the mention opens the poster's profile
        CacheSpaceMessage forwardOfForward = forwardedToTheSpace(forward);
        Object[][] named = {{forward, seen.getOwner_id()}, {forwardOfForward, ben}};
        for (Object[] each : named) {
            Activity detail = openedFromTheFeed((CacheSpaceMessage) each[0], ActCommonDetail.class);
            TestSteps.await("the forward's box", () -> detail.findViewById(R.id.id_original_message) != null);
            Spanned text = (Spanned) ((TextView) detail.findViewById(R.id.id_original_message)).getText();
            MentionSpan mention = text.getSpans(0, text.length(), MentionSpan.class)[0];
            assertEquals(each[1], mention.userId);
            mention.onClick(detail.findViewById(R.id.id_original_message));
            assertEquals(ActSimpleProfile.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The user forwards the post to his space: the detail's share button, its dialog's space target; the forward as a feed reads it. */
    private CacheSpaceMessage forwardedToTheSpace(CacheSpaceMessage post) throws Exception {
        int before = posts().size();
        Activity detail = openedFromTheFeed(post, ActCommonDetail.class);
        detail.findViewById(R.id.id_new_share).performClick();
        ShareDialogNew dialog = (ShareDialogNew) ShadowDialog.getLatestDialog();
        TestSteps.await("the post's link", dialog::isUrlReady);
        dialog.shareToSpace("Myspace");
        TestSteps.await("the forward", () -> posts().size() > before);
        CacheSpaceMessage forward = new CacheSpaceMessage(false);
        forward.parserElement(ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
                .fetchSpaceMessageDetail(LoochaCookie.getLoochaUserId(), posts().get(before).get("id").asText(), true));
        return forward;
    }

    @Test
    public void anotherUserOpensAPkPostInTheChallengeScreen() throws Exception {
        String amy = TestSteps.signUp(server, "13800000025", "Amy");
        // Amy has the credit for the editor's first bet (10)
        ObjectNode profile = server.server().store.first("student", "user_id", amy);
        profile.put("credit_sum", "100");
        server.server().store.update(profile);
        TestSteps.logIn("13800000025");
        // the PK editor: a picture, the question, send
        Intent editing = new Intent(RuntimeEnvironment.getApplication(), ActPKEditor.class)
                .putExtra("space_type", "0").putExtra("message_type", "4000").putExtra("owner_id", amy);
        ActPKEditor editor = Robolectric.buildActivity(ActPKEditor.class, editing).setup().get();
        editor.addPhotoNote(CacheFile.createLocalCacheFile(TestSteps.picture("track.png", 40, 30).getPath(), 3, null));
        TestSteps.await("the question's field", () -> firstEditText(editor.getWindow().getDecorView()) != null);
        firstEditText(editor.getWindow().getDecorView()).setText("Who runs faster?");
        editor.onItemSelected(R.id.id_send);
        TestSteps.await("the PK post", () -> !posts().isEmpty());
        ObjectNode stored = posts().get(0);
        assertEquals("4000", stored.get("message_type").asText());
        // the editor's first bet (10) is kept with the PK
        assertEquals(10, stored.get("bet").asLong());
        assertTrue(stored.get("content").toString(), stored.get("content").toString().contains("\"type\":\"7\""));
        String id = stored.get("id").asText();

        String ben = TestSteps.signUp(server, "13800000026", "Ben");
        // ActCampusSpaceChallenge's detail load (SpaceMessageBetPresenter.MessageDetailLoader)
        TestSteps.onDatabase("_space_messages", null);
        ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).refreshSpaceMessages(id);
        assertEquals("1", TestSteps.onDatabase(null, "SELECT count(*) FROM _space_messages WHERE _id='" + id + "'"));
        // the challenge screen shows Amy's question and the PK's time left
        CacheSpaceMessage seen = new CacheSpaceMessage();
        seen.setMessage_id(id);
        seen.setOwner_id(amy);
        Activity challenge = Robolectric.buildActivity(ActCampusSpaceChallenge.class,
                new Intent(RuntimeEnvironment.getApplication(), ActCampusSpaceChallenge.class).putExtra("cache_element", seen)).setup().get();
        assertTrue(Screens.textsOnceShown(challenge, "Who runs faster?").toString().contains("Who runs faster?"));
        String left = challenge.getString(R.string.announce_result_remain_time, "");
        assertTrue(Screens.textsOnceShown(challenge, left).toString().contains(left));
        // Ben takes it up with his entry (the editor that the challenge opens, SpaceMessageBetPresenter)
        CacheSpaceMessage entry = new CacheSpaceMessage(false);
        entry.setOwner_id(amy);
        entry.setMessage_type(4000);
        entry.uploadInfo.msgId = id;
        entry.uploadInfo.otherInfo = "10";
        assertEquals(0, TestSteps.send(entry, "Me, any day"));
        assertEquals(ben, server.server().store.get("post", id).get("challenger").asText());
    }

    /** The PK editor that the college publish dialog's PK row opens for the kind, once its first picker is open. */
    private ActPKEditor pkEditorOf(int kind, String phone) throws Exception {
        String amy = TestSteps.signUp(server, phone, "Amy");
        ObjectNode profile = server.server().store.first("student", "user_id", amy);
        profile.put("credit_sum", "100");
        server.server().store.update(profile);
        TestSteps.logIn(phone);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        com.teltano.loochadroid.college.appui.dialog.PublishDialog.launchPkEditor(home, kind, true);
        Intent editing = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ActPKEditor.class, editing).setup().get();
    }

    /** The picker's answer: the picked file, as the pickers return it. */
    private static void pick(ActPKEditor editor, String picker, CacheFile file) {
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        String name = opened.intent.getComponent().getClassName();
        assertEquals(picker, name.substring(name.lastIndexOf('.') + 1) + "/" + opened.intent.getIntExtra("select_gallery_type", 0));
        ArrayList<CacheFile> picked = new ArrayList<CacheFile>(Collections.singletonList(file));
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", picked));
    }

    @Test
    public void aPhotosChangeInThePkEditorTakesThePicturePicked() throws Exception {
        // the device's storage is the one the app read first: each test's Robolectric makes another
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileUtils.SD_CARD_PATH));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActPKEditor editor = Robolectric.buildActivity(ActPKEditor.class, new Intent()).setup().get();
        CacheEditNote note = new CacheEditNote(CacheFile.createLocalCacheFile(TestSteps.picture("old.png", 40, 30).getPath(), 3, null), 1);
        editor.onChangePhoto(note);
        CacheFile picked = CacheFile.createLocalCacheFile(TestSteps.picture("new.png", 40, 30).getPath(), 3, null);
        // the photo editor's answer to the picker's request (89)
        shadowOf(editor).callOnActivityResult(89, Activity.RESULT_OK,
                new Intent().putExtra("_result_file_list", new ArrayList<CacheFile>(Collections.singletonList(picked))));
        assertEquals(picked.localPath, note.cacheFile.localPath);
    }

    @Test
    public void aMusicPkOpensTheMusicPickerFirstAndSendsTheMusicPicked() throws Exception {
        ActPKEditor editor = pkEditorOf(5, "13800000027");
        File song = new File(TestSteps.picture("cover.png", 40, 30).getParentFile(), "song.mp3");
        Files.write(song.toPath(), new byte[2048]);
        pick(editor, "ActMusicSelect/0", CacheFile.createLocalCacheFile(song.getPath(), 4, null));
        editor.addPhotoNote(CacheFile.createLocalCacheFile(TestSteps.picture("cover.png", 40, 30).getPath(), 3, null));
        editor.onItemSelected(R.id.id_send);
        TestSteps.await("the music PK", () -> !posts().isEmpty() && posts().get(0).get("content").toString().contains("song.mp3"));
    }

    @Test
    public void aVideoPkOpensTheVideoPickerFirstAndSendsTheVideoPicked() throws Exception {
        ActPKEditor editor = pkEditorOf(7, "13800000028");
        assertTrue(editor.findViewById(R.id.id_add_video).isShown());
        File clip = new File(TestSteps.picture("frame.png", 40, 30).getParentFile(), "race.mp4");
        Files.write(clip.toPath(), new byte[4096]);
        pick(editor, "ActImageSelect/1", CacheFile.createLocalCacheFile(clip.getPath(), 5, null));
        // on the phone's network the editor asks first, for the traffic
        TestSteps.await("the traffic question", () -> ShadowDialog.getLatestDialog() != null);
        ((com.teltano.loochadroid.ui.dialog.CustomDialog) ShadowDialog.getLatestDialog()).findButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        editor.onItemSelected(R.id.id_send);
        TestSteps.await("the video PK", () -> !posts().isEmpty() && posts().get(0).get("content").toString().contains("race.mp4"));
    }

    @Test
    public void anotherUserLikesACommentAndTheCommentListCountsTheLike() throws Exception {
        String amy = TestSteps.signUp(server, "13800000023", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(amy);
        assertEquals(0, TestSteps.send(post, "Who has my umbrella?"));
        String id = posts().get(0).get("id").asText();
        SpaceMessageCachePresenter detail = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
        CacheSpaceMessage cached = new CacheSpaceMessage(false);
        cached.parserElement(detail.fetchSpaceMessageDetail(amy, id, true));
        assertEquals(0, TestSteps.send(new CacheSpaceComment(cached), "A blue one"));
        String comment = server.server().store.list("comment").get(0).get("id").asText();

        TestSteps.signUp(server, "13800000024", "Ben");
        // the comment's like button (MessageDetailPresenter2's praise loader), twice: one like
        CommentSyncProcessor comments = ProcessorFactory.getProcessor(CommentSyncProcessor.class);
        comments.deleteComment(id, comment);
        comments.deleteComment(id, comment);
        TestSteps.onDatabase("_space_comments", null);
        assertEquals(1, comments.postComment("0", id, amy, 0, (Class<EntityProcessor>) (Class) SpaceMessageCachePresenter.class, null));
        assertEquals("1", TestSteps.onDatabase(null, "SELECT _praisecount FROM _space_comments WHERE _id='" + comment + "'"));
        assertEquals("true", TestSteps.onDatabase(null, "SELECT _praised FROM _space_comments WHERE _id='" + comment + "'"));
    }

    @Test
    public void picturesAndAVideoGoUpWithTheirFilesToTheHomePageTheVideoListAndTheSpace() throws Exception {
        String amy = TestSteps.signUp(server, "13800000031", "Amy");
        // what the picture editor (PublishDialog's picture button) and the video editor send
        File photo = TestSteps.picture("photo.png", 40, 30);
        CacheSpaceMessage pictures = new CacheSpaceMessage(true);
        pictures.setOwner_id(amy);
        assertEquals(0, TestSteps.send(pictures, CacheFile.createLocalCacheFile(photo.getPath(), 3, null), "Look at this"));
        File movie = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie.mp4");
        Files.write(movie.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        CacheSpaceMessage video = new CacheSpaceMessage(true);
        video.setOwner_id(amy);
        assertEquals(0, TestSteps.send(video, CacheFile.createLocalCacheFile(movie.getPath(), 5, null)));

        // the files are kept and served back, with the preview the server made of the video
        List<ObjectNode> files = server.server().store.list("file");
        assertEquals(3, files.size());
        try (InputStream in = new URL(files.get(0).get("url").asText()).openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }

        TestSteps.signUp(server, "13800000032", "Ben");
        // the school tab's feed (HomePresenter's speak messages) stores both posts
        TestSteps.onDatabase("_speak_message", null);
        ProcessorFactory.getProcessor(SpeakMessageService.class).postSpeakMessage("0", 40, "0.0", "0.0");
        assertEquals("2", TestSteps.onDatabase(null, "SELECT count(*) FROM _speak_message WHERE _flag=100"));
        // the picture's preview that Ben's device loads is the server's, not Amy's file path
        CacheSpaceMessage seen = new CacheSpaceMessage(false);
        seen.parserElement(ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
                .fetchSpaceMessageDetail(amy, posts().get(0).get("id").asText(), true));
        assertTrue(seen.getMessage_content().thumb_1_url, seen.getMessage_content().thumb_1_url.startsWith("http://"));
        // the school tab's waterfall (HomePresenter3), its video list (HotAdvertPresenter), the poster's space
        SpaceMessageWaterfallPresenter waterfall = ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class);
        assertEquals(2, waterfall.fetchNewPage("0"));
        assertEquals(1, waterfall.fetchSpaceMessages(1, "0"));
        assertEquals("2", spaceRows(amy));
    }

    @Test
    public void theVrListShowsTheVideosAnOperatorEntered() throws Exception {
        TestSteps.signUp(server, "13800000041", "Amy");
        // VrListView's load (VRVideoPresenter): the seed's two videos, then no further page
        VRVideoService vr = ProcessorFactory.getProcessor(VRVideoService.class);
        List<VRVideo> videos = vr.listVRVideos("0");
        assertEquals(2, videos.size());
        assertEquals("Campus lake at dawn", videos.get(0).title);
        assertTrue(videos.get(0).url, videos.get(0).url.startsWith(server.url()));
        assertNull(vr.listVRVideos("1"));
    }

    @Test
    public void aPostToTheSchoolHallListsForTheSchool() throws Exception {
        TestSteps.signUp(server, "13800000071", "Amy");
        // the school hall's write button (ActCampusSchoolInfo) edits a post of the school's space
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(TestSteps.SCHOOL);
        post.setSpace_type(4);
        assertEquals(0, TestSteps.send(post, "Library opens late today"));
        TestSteps.signUp(server, "13800000072", "Ben");
        // the hall's list (AreaListPresenterImpl)
        assertEquals(1, ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchCollegeArea("0", TestSteps.SCHOOL));
    }

    @Test
    public void theSchoolsMemeBarAndAnswersListTheSchoolsPosts() throws Exception {
        TestSteps.signUp(server, "13800000073", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(TestSteps.SCHOOL);
        post.setSpace_type(4);
        assertEquals(0, TestSteps.send(post, "Who is at the gym?"));
        CacheSpaceMessage answer = new CacheSpaceMessage(false);
        answer.setOwner_id(TestSteps.SCHOOL);
        answer.setSpace_type(4);
        answer.setMessage_type(1609);
        assertEquals(0, TestSteps.send(answer, "Me"));
        TestSteps.signUp(server, "13800000074", "Ben");
        // ActMemeGroup's list (CampusSchoolGroupPresenter) and ActMemeAnswer's
        TestSteps.onDatabase("_meme_secondary", null);
        SpeakMessageProcessor speaks = ProcessorFactory.getProcessor(SpeakMessageProcessor.class);
        speaks.syncSchoolSpeaks("0", TestSteps.SCHOOL);
        speaks.syncAnswerSpeaks("0", TestSteps.SCHOOL);
        assertEquals("1", TestSteps.onDatabase(null, "SELECT count(*) FROM _meme_secondary WHERE _mtype=40000000"));
        assertEquals("1", TestSteps.onDatabase(null, "SELECT count(*) FROM _meme_secondary WHERE _mtype=40001609"));
    }

    @Test
    public void aUserKeepsAPostInTheCollectionAndTakesItOut() throws Exception {
        String amy = TestSteps.signUp(server, "13800000081", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(amy);
        assertEquals(0, TestSteps.send(post, "Worth keeping"));
        String id = posts().get(0).get("id").asText();
        TestSteps.signUp(server, "13800000082", "Ben");
        // the detail's collect action, and the collection screen (ActCollectionsNew)
        SpaceMessageIdPresenter collection = ProcessorFactory.getProcessor(SpaceMessageIdPresenter.class);
        collection.resetIdList(id);
        assertEquals(id, collection.listCacheSpaceMessages("0").get(0).getMessage_id());
        Activity kept = Robolectric.buildActivity(ActCollectionsNew.class).setup().get();
        assertTrue(Screens.textsOnceShown(kept, "Amy").contains("Amy"));
        // under its own title bar alone
        assertEquals(View.GONE, kept.findViewById(R.id.head).getVisibility());
        IdList out = new IdList();
        out.ids.add(Long.valueOf(id));
        collection.deleteByIds(out);
        assertTrue(collection.listCacheSpaceMessages("0").isEmpty());
    }

    /** A post of Amy's as Ben reads it after the school feed's sync: what the feed's cells hold. */
    private CacheSpaceMessage postReadByAnother(String poster, String reader, boolean pair, String text) throws Exception {
        String amy = TestSteps.signUp(server, poster, "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(amy);
        if (pair) {
            post.setMessage_type(14);
        }
        assertEquals(0, TestSteps.send(post, text));
        TestSteps.signUp(server, reader, "Ben");
        TestSteps.onDatabase("_space_messages", null);
        CacheSpaceMessage seen = new CacheSpaceMessage(false);
        seen.parserElement(ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
                .fetchSpaceMessageDetail(amy, posts().get(0).get("id").asText(), true));
        return seen;
    }

    /** The detail screen that a tap on a feed cell (WaterFallCell, CampusActivityManager.openMessageDetail) opens. */
    private static Activity openedFromTheFeed(CacheSpaceMessage seen, Class<?> expected) {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openMessageDetail(feed, seen.getMessage_type(), seen.getSpace_type(), seen.getMessage_id(),
                seen.getOwner_id(), seen.getMessage_id(), null, 0, 0, null, -1, seen.getOwner_id(), false, false);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) expected, intent).setup().get();
    }

    @Test
    public void aPostTappedInTheSchoolFeedOpensInTheCommonDetail() throws Exception {
        CacheSpaceMessage seen = postReadByAnother("13800000091", "13800000092", false, "Lost keys at the gym");
        // Ben's own post in the school feed, which the detail recommends beside Amy's
        CacheSpaceMessage bens = new CacheSpaceMessage(true);
        bens.setOwner_id(LoochaCookie.getLoochaUserId());
        assertEquals(0, TestSteps.send(bens, "Found a blue umbrella"));
        assertEquals(0, TestSteps.send(new CacheSpaceComment(seen), "Which gym?"));
        Activity detail = openedFromTheFeed(seen, ActCommonDetail.class);
        // the loaded post's menu: Ben may keep it in his collection
        String collect = detail.getString(R.string.str_collection);
        assertTrue(Screens.textsOnceShown(detail, collect).contains(collect));
        // and the post's text in the list's head
        assertTrue(Screens.textsOnceShown(detail, "Lost keys").contains("Lost keys at the gym"));
        // a post with no tags shows no tags' label; its comment's row spans the list
        assertEquals(View.GONE, detail.findViewById(R.id.id_class_label_area).getVisibility());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id._recyclerview);
        TestSteps.await("the comment", () -> Screens.textsShown(detail).contains("Which gym?"));
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.id_space_comment_item_group) != null) {
                row = list.getChildAt(i);
            }
        }
        assertEquals(list.getWidth(), row.getWidth());
        // its comment button opens the comment bar, and no other screen (the device has storage: no picker either)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.id_new_comment).performClick();
        TestSteps.pump(200);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        // below it, once the list is scrolled down, the school feed's other posts that it recommends
        // (the recommended posts come after the post: scroll again once they are in)
        TestSteps.await("the recommended post", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.textsShown(detail).contains("Found a blue umbrella");
        });
    }

    @Test
    public void aPostsTwoPicturesFillItsDetailsWidthAtTheirRatio() throws Exception {
        String amy = TestSteps.signUp(server, "13800000101", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(amy);
        // the pictures as the picture editor sends them, their size in the file's meta_data
        assertEquals(0, TestSteps.send(post, CacheFile.createLocalCacheFile(TestSteps.picture("a.png", 64, 48).getPath(), 3, null),
                CacheFile.createLocalCacheFile(TestSteps.picture("b.png", 64, 48).getPath(), 3, null), "Two fields"));
        TestSteps.signUp(server, "13800000102", "Ben");
        CacheSpaceMessage seen = new CacheSpaceMessage(false);
        seen.parserElement(ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
                .fetchSpaceMessageDetail(amy, posts().get(0).get("id").asText(), true));
        Activity detail = openedFromTheFeed(seen, ActCommonDetail.class);
        RecyclerView content = (RecyclerView) detail.findViewById(R.id.id_content);
        List<View> pictures = new ArrayList<View>();
        TestSteps.await("the two pictures", () -> {
            pictures.clear();
            for (int i = 0; i < content.getChildCount(); i++) {
                View picture = content.getChildAt(i).findViewById(R.id.id_browse_image);
                if (picture != null && picture.getWidth() > 0) {
                    pictures.add(picture);
                }
            }
            return pictures.size() == 2;
        });
        for (View picture : pictures) {
            assertEquals(content.getWidth(), picture.getWidth());
            assertEquals(content.getWidth() * 48 / 64, picture.getHeight());
        }
    }

    @Test
    public void aPostsCommentsScreenListsItsComments() throws Exception {
        CacheSpaceMessage seen = postReadByAnother("13800000097", "13800000098", false, "Bike for sale");
        for (String each : new String[] {"Still free?", "Which size?", "Any lights?", "How old?"}) {
            assertEquals(0, TestSteps.send(new CacheSpaceComment(seen), each));
        }
        // the post's detail lists three and "More comments", whose tap opens all of them
        Activity comments = allCommentsTapped(seen);
        List<String> shown = Screens.textsOnceShown(comments, "How old?");
        // under "All comments" (it is no hot comment)
        assertTrue(shown.toString(), shown.indexOf(comments.getString(R.string.all_comment_title)) < shown.indexOf("How old?"));
        // the poster sees the commenter's school beside the comment
        TestSteps.logIn("13800000097");
        comments = allCommentsTapped(seen);
        shown = Screens.textsOnceShown(comments, "How old?");
        assertTrue(shown.toString(), shown.contains("North Lake University"));
        // she writes into the page's comment bar as it opens, and sends: the post keeps it, the list shows it
        EditText bar = (EditText) comments.findViewById(R.id.comment_view_editor_text_field);
        assertTrue(bar.isShown());
        bar.setText("Ask at the desk");
        comments.findViewById(R.id.comment_view_send).performClick();
        TestSteps.await("her first answer", () -> server.server().store.list("comment").toString().contains("Ask at the desk"));
        assertTrue(Screens.textsOnceShown(comments, "Ask at the desk").contains("Ask at the desk"));
        // she answers on the page (its comment button, her words, send): the post keeps it, the list shows it
        comments.findViewById(R.id.id_new_comment).performClick();
        ((EditText) comments.findViewById(R.id.comment_view_editor_text_field)).setText("Yes, come by");
        comments.findViewById(R.id.comment_view_send).performClick();
        TestSteps.await("her answer", () -> server.server().store.list("comment").toString().contains("Yes, come by"));
        assertTrue(Screens.textsOnceShown(comments, "Yes, come by").contains("Yes, come by"));
    }

    /** The comments page that a tap on "More comments" in the post's detail opens. */
    private static Activity allCommentsTapped(CacheSpaceMessage seen) throws Exception {
        Activity detail = openedFromTheFeed(seen, ActCommonDetail.class);
        String more = detail.getString(R.string.str_more_comment);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id._recyclerview);
        View[] row = new View[1];
        // the user scrolls down the list to it
        TestSteps.await("the more comments row", () -> {
            ShadowLooper.idleMainLooper();
            row[0] = Screens.named(list, more);
            list.scrollBy(0, row[0] == null ? 100 : 0);
            return row[0] != null;
        });
        row[0].performClick();
        return Screens.openStarted(ActCommentsDetail.class);
    }


    @Test
    public void aPairPostTappedInTheSchoolFeedOpensInTheSpaceDetail() throws Exception {
        CacheSpaceMessage seen = postReadByAnother("13800000093", "13800000094", true, "Who plays doubles?");
        Activity detail = openedFromTheFeed(seen, ActCampusSpaceDetail.class);
        assertTrue(Screens.textsOnceShown(detail, "doubles").contains("Who plays doubles?"));
        // Ben rushes the ball from the detail: its comment button, his words, send; the pair ball's popup opens
        ReflectionHelpers.setStaticField(AsyncTasks.class, "mainHandler", null);
        detail.findViewById(R.id.id_new_comment).performClick();
        ((EditText) detail.findViewById(R.id.comment_view_editor_text_field)).setText("Me, on Sunday");
        detail.findViewById(R.id.comment_view_send).performClick();
        Intent[] popup = new Intent[1];
        TestSteps.await("the pair ball's popup", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && ActCampusGetPairBoll.class.getName().equals(next.getComponent().getClassName())) {
                popup[0] = next;
            }
            return popup[0] != null;
        });
        assertEquals(seen.getMessage_id(), ((CacheSpaceMessage) popup[0].getSerializableExtra("cache_element")).getMessage_id());
    }

    @Test
    public void aLikeOnAPairBallsDetailCountsAtOnceAndItsPictureSpansTheRow() throws Exception {
        String amy = TestSteps.signUp(server, "13800000103", "Amy");
        CacheSpaceMessage ball = new CacheSpaceMessage(false);
        ball.setOwner_id(amy);
        ball.setMessage_type(14);
        assertEquals(0, TestSteps.send(ball, CacheFile.createLocalCacheFile(TestSteps.picture("ball.png", 96, 96).getPath(), 3, null), "Catch me"));
        TestSteps.signUp(server, "13800000104", "Ben");
        CacheSpaceMessage seen = new CacheSpaceMessage(false);
        seen.parserElement(ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class)
                .fetchSpaceMessageDetail(amy, posts().get(0).get("id").asText(), true));
        Activity detail = openedFromTheFeed(seen, ActCampusSpaceDetail.class);
        View picture = detail.findViewById(R.id.id_head_image);
        TestSteps.await("the picture", () -> picture.getWidth() > 0);
        assertEquals(((View) picture.getParent()).getWidth(), picture.getWidth());
        assertEquals(picture.getWidth(), picture.getHeight());
        // the detail's own loads (the post, its comments) are kept before Ben taps, as on a shown page
        TestSteps.settle();
        // Ben taps Like: the server keeps it, the detail counts it
        TextView likes = (TextView) detail.findViewById(R.id.id_button_prefer);
        detail.findViewById(R.id.id_new_praise).performClick();
        TestSteps.await("the stored like", () -> server.server().store.count("praise", "message_id", seen.getMessage_id()) == 1);
        TestSteps.await("the count", () -> likes.getText().toString().endsWith(" 1"));
    }

    @Test
    public void aSchoolGuidePostOpensInTheBrowseDetail() throws Exception {
        CacheSpaceMessage seen = postReadByAnother("13800000095", "13800000096", false, "Where to eat near campus");
        // what the school's meme list (MemeSchoolPresenter, template 7) puts in
        CacheSpaceMessage tapped = new CacheSpaceMessage();
        tapped.setMessage_id(seen.getMessage_id());
        tapped.setOwner_id(seen.getOwner_id());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCampusSpaceBrowseDetail.class);
        intent.putExtra("cache_element", tapped);
        intent.putExtra("publisher_id", seen.getOwner_id());
        intent.putExtra("title", RuntimeEnvironment.getApplication().getString(R.string.str_school_strategy));
        intent.putExtra("_hide_reward_view", true);
        intent.putExtra("_show_flag", false);
        Activity detail = Robolectric.buildActivity(ActCampusSpaceBrowseDetail.class, intent).setup().get();
        assertTrue(Screens.textsOnceShown(detail, "Amy").contains("Amy"));
    }

    @Test
    public void theSchoolFeedSyncsItsPostsCountsAndOpensAllItsPhotos() throws Exception {
        String amy = TestSteps.signUp(server, "13800000101", "Amy");
        CacheSpaceMessage pictures = new CacheSpaceMessage(true);
        pictures.setOwner_id(amy);
        assertEquals(0, TestSteps.send(pictures, CacheFile.createLocalCacheFile(TestSteps.picture("lake.png", 40, 30).getPath(), 3, null), "The lake"));
        ObjectNode post = posts().get(0);
        String id = post.get("id").asText();
        TestSteps.signUp(server, "13800000102", "Ben");
        // the school feed's first page (CampusCloudPresenter) keeps the post
        TestSteps.onDatabase("_speak_message", null);
        ProcessorFactory.getProcessor(SpeakMessagePresenter.class).sendSpeakMessage("0", 0L, 0L, null, "0", 0L);
        String row = "FROM _speak_message WHERE _id=" + id + " AND _flag=3";
        TestSteps.await("the feed's row", () -> "1".equals(query("SELECT count(*) " + row)));
        // the page shown again (RecommendProcessor.resolveBoundary) asks for its posts' counts (an
        // unanswered sync throws)
        ProcessorFactory.getProcessor(SpeakMessageService.class).loadSpeakMessages(post.get("time").asText());
        // a tap on the post's pictures (NineGridView) fetches all of them
        assertEquals(1, ProcessorFactory.getProcessor(SpeakMessageService.class).getSayMedia(id, amy).photos.size());
    }

    @Test
    public void aUserSubscribesToATagAndItsFeedReadsItBack() throws Exception {
        TestSteps.signUp(server, "13800000103", "Amy");
        SmallClassifyService classifies = ProcessorFactory.getProcessor(SmallClassifyService.class);
        String subscribed = "SELECT _subscribe FROM _small_classify WHERE _id='1'";
        // the tag page's subscribe button (GroupSelectLoader, select_type 1), then the tag's feed (ClassifyHotPresenter)
        classifies.updateSmallClassifyState(1L, 1);
        TestSteps.onDatabase("_small_classify", null);
        ProcessorFactory.getProcessor(SpeakMessageService.class).getSpeakReplyCount("0", "1");
        TestSteps.await("the subscribed tag", () -> "1".equals(query(subscribed)));
        // the funny tests' unsubscribe (state 0)
        classifies.updateSmallClassifyState(1L, 0);
        TestSteps.onDatabase("_small_classify", null);
        ProcessorFactory.getProcessor(SpeakMessageService.class).getSpeakReplyCount("0", "1");
        TestSteps.await("the tag left", () -> "0".equals(query(subscribed)));
        // a tag that no operator made and no post is under is no record
        try {
            ProcessorFactory.getProcessor(SpeakMessageService.class).getSpeakReplyCount("0", "999");
            fail("no such tag");
        } catch (HttpRequestStatusException e) {
            assertEquals("19", e.getStatusCode());
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = com.teltano.loochadroid.StartApp.DeviceDisplay.class)
    public void aRecordedVideosPostShowsOthersItsUploadedPreview() throws Exception {
        String amy = TestSteps.signUp(server, "13800000105", "Amy");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // as the recorder's thumbnail step (VideoThumbnailPresenter) opens the send screen
        Intent open = new Intent().putExtra("file_path", video.getPath()).putExtra("owner_id", amy)
                .putExtra("thumb", TestSteps.picture("walk.png", 32, 24).getPath()).putExtra("space_type", "0").putExtra("message_type", "0");
        ActSendVideo screen = Robolectric.buildActivity(ActSendVideo.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.id_comment)).setText("Morning walk");
        screen.onItemSelected(R.id.id_send);
        TestSteps.await("the video's post", () -> !posts().isEmpty());

        TestSteps.signUp(server, "13800000106", "Ben");
        SpaceMessage seen = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).fetchSpaceMessageDetail(amy, posts().get(0).get("id").asText(), true);
        String preview = null;
        for (MContent content : seen.content.content) {
            preview = "7".equals(content.getType()) ? ((SyncFile) content.getBase()).sub_uri : preview;
        }
        assertTrue(preview, preview.startsWith(server.url()));
        assertNotNull(ImageIO.read(new URL(preview)));
        // Amy's page shows Ben the post's row with its preview, whose tap plays the video
        Activity page = Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.appui.ActUserSpace.class,
                new Intent().putExtra("userId", amy)).setup().get();
        Screens.textsOnceShown(page, "Morning walk");
        View content = page.findViewById(R.id.id_message_content);
        TestSteps.await("the preview", () -> previewIn(content) != null && previewIn(content).isShown());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        previewIn(content).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.teltano.loochadroid.ui.ActPlayerStandard.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getDataString(), play.getDataString().startsWith(server.url() + "/files/"));
        // the full player asks for the file and plays it (Ben allows the phone's traffic); the user pauses, then seeks to its middle
        ShadowMediaPlayer.setMediaInfoProvider(com.teltano.loochadroid.StartApp::medium);
        Activity player = Robolectric.buildActivity(com.teltano.loochadroid.ui.ActPlayerStandard.class, play).setup().get();
        com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer shown = player.findViewById(R.id.id_jv_player_standard);
        // on the phone's network the screen asks first, for the traffic, and then its player
        for (int ask = 0; ask < 2; ask++) {
            TestSteps.await("the traffic question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((com.teltano.loochadroid.ui.dialog.CustomDialog) ShadowDialog.getLatestDialog()).findButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestSteps.await("the video playing", () -> {
            // the player's clock goes on
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return shown.isPlaying();
        });
        View controller = Screens.findChild(shown, com.teltano.loochadroid.nicevideoplayer.TxVideoPlayerController.class);
        controller.performClick();
        android.widget.SeekBar seek = Screens.findChild(controller, android.widget.SeekBar.class);
        ((ViewGroup) seek.getParent()).getChildAt(0).performClick();
        assertTrue(shown.isPaused());
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            seek.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, seek.getWidth() / 2f, seek.getHeight() / 2f, 0));
        }
        TestSteps.await("at the middle, playing", () -> shown.isPlaying() && Math.abs(shown.getCurrentPosition() - shown.getDuration() / 2) < 2000);
    }

    /** The video preview of a row's content (its image view). */
    private static View previewIn(View content) {
        return Screens.findChild(content, com.teltano.loochadroid.ui.controls.download.LoadableImageView.class);
    }

    @Test
    public void aPostFilteredFromTheSchoolFeedIsReported() throws Exception {
        String amy = TestSteps.signUp(server, "13800000104", "Amy");
        // the feed's filter dialog (HomePresenter.submitFilter) with a reason picked
        FilterMessage filter = new FilterMessage();
        filter.mid = 7L;
        filter.mUserId = Long.valueOf(amy);
        filter.filterUserId = Long.valueOf(amy);
        filter.reason = "1";
        ProcessorFactory.getProcessor(SpeakMessageService.class).filterSpeakMessage(filter);
        ObjectNode kept = server.server().store.list("filter").get(0);
        assertEquals(amy, kept.get("filterUserId").asText());
        assertEquals(amy, kept.get("user_id").asText());
    }

    @Test
    public void aPostSharedIntoAChatOpensFromThere() throws Exception {
        String amy = TestSteps.signUp(server, "13800000105", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(amy);
        assertEquals(0, TestSteps.send(post, "Lakeside"));
        String id = server.server().store.list("post").get(0).get("id").asText();
        String bob = TestSteps.signUp(server, "13800000106", "Bob");
        // the post's share button (DetailHeadBase) opens its dialog, which fetches the post's link before it shares
        CacheSpaceMessage shown = new CacheSpaceMessage();
        shown.setMessage_id(id);
        shown.setOwner_id(amy);
        ShareDialogNew dialog = ShareDialogFactory.createShareCacheSpaceBaseDialog(Robolectric.buildActivity(Activity.class).setup().get(), shown, 4095, null);
        dialog.show();
        TestSteps.await("the post's link", dialog::isUrlReady);
        assertFalse(dialog.interceptShare());
        // the link it copies and sends out opens the post's page in a web view
        String page = new String(new URL(dialog.shareUrl).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("Lakeside") && page.contains("Amy"));
        // Amy picked in its friend picker
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(amy));
        dialog.onFriendsSelected(Collections.singletonList(friend));
        TestSteps.await("the post's card", () -> !server.server().store.list("pm").isEmpty());

        TestSteps.logIn("13800000105");
        new DataSyncReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(BroadcastActions.dataSyncRepeatAction));
        ActPersonalChat chat = Robolectric.buildActivity(ActPersonalChat.class, new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        List<String> card = Screens.textsOnceShown(chat, "Lakeside");
        assertTrue(card.toString(), card.contains("Lakeside"));
        chat.findViewById(R.id.id_share_group).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActCommonDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("message_id"));
    }

    @Test
    public void theMainPublishDialogShowsOnlyTheRowsItActsOn() throws Exception {
        PublishDialog dialog = new PublishDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        TestSteps.pump(100);
        assertTrue(dialog.findViewById(R.id.id_publish_video_micro).isShown());
        // the college dialog's take-a-photo and music rows, which this one binds to nothing
        assertFalse(dialog.findViewById(R.id.id_publish_take_photo).isShown());
        assertFalse(dialog.findViewById(R.id.id_publish_music).isShown());
    }

    @Test
    public void aCommentTypedStraightIntoAPostsDetailBarIsStoredAndListed() throws Exception {
        CacheSpaceMessage seen = postReadByAnother("13800000097", "13800000098", true, "Picnic at noon");
        Activity detail = openedFromTheFeed(seen, ActCampusSpaceDetail.class);
        Screens.textsOnceShown(detail, "Picnic");
        // the bar shows from the start: Ben types into it with no tap on Comment
        EditText bar = (EditText) detail.findViewById(R.id.comment_view_editor_text_field);
        assertTrue(bar.isShown());
        bar.setText("Count me in");
        detail.findViewById(R.id.comment_view_send).performClick();
        TestSteps.await("the stored comment", () -> server.server().store.count("comment", "message_id", seen.getMessage_id()) == 1);
        assertTrue(Screens.textsOnceShown(detail, "Count me in").contains("Count me in"));
    }

    @Test
    public void aPostsDetailComesBackFromItsGalleryWithItsComments() throws Exception {
        CacheSpaceMessage seen = postReadByAnother("13800000099", "13800000100", true, "Kites on the hill");
        assertEquals(0, TestSteps.send(new CacheSpaceComment(seen), "Bring two"));
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openMessageDetail(feed, seen.getMessage_type(), seen.getSpace_type(), seen.getMessage_id(),
                seen.getOwner_id(), seen.getMessage_id(), null, 0, 0, null, -1, seen.getOwner_id(), false, false);
        Intent opened = shadowOf(feed).getNextStartedActivity();
        assertEquals(ActCampusSpaceDetail.class.getName(), opened.getComponent().getClassName());
        ActivityController<ActCampusSpaceDetail> detail = Robolectric.buildActivity(ActCampusSpaceDetail.class, opened).setup();
        Screens.textsOnceShown(detail.get(), "Bring two");
        // the poster's avatar opens the photo gallery over the detail, and Back uncovers the detail
        detail.pause().stop();
        detail.restart().resume();
        assertTrue(Screens.textsOnceShown(detail.get(), "Bring two").contains("Bring two"));
    }
}
