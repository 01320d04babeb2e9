package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.TestSteps.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.ActTextSend;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupsList;
import com.teltano.loochadroid.college.appui.ActCampusGiftList;
import com.teltano.loochadroid.college.appui.ActPraiseList;
import com.teltano.loochadroid.college.ui.ActCampusMessage;
import com.teltano.loochadroid.college.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.college.ui.ActCampusRecord;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.media.GalleryBrowser;
import com.teltano.loochadroid.ui.dialog.SpaceVoiceDialog;
import com.teltano.loochadroid.ui.view.DrawProgressView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import campusserver.Store;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The college record screen: a user's space head over the user's records, and what it offers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeRecordTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    private ActCampusRecord open(String owner, String name) throws InterruptedException {
        Intent intent = new Intent(app, ActCampusRecord.class).putExtra("space_owner_id", owner).putExtra("name", name);
        ActCampusRecord record = Robolectric.buildActivity(ActCampusRecord.class, intent).setup().get();
        settle();
        return record;
    }

    /** Waits for the post in the record's list, scrolled a little as a finger would: the space head fills the small screen. */
    private static void awaitPost(Activity record, String text) throws InterruptedException {
        ListView list = Screens.findChild(record.getWindow().getDecorView(), ListView.class);
        TestSteps.await("the post " + text, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            list.scrollListBy(1);
            return Screens.textsShown(record).contains(text);
        });
    }

    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static CacheSpaceMessage post(String owner, int messageType) {
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setOwner_id(owner);
        post.setMessage_type(messageType);
        return post;
    }

    @Test
    public void myRecordListsMyPostsAndItsHeadOpensMyPages() throws Exception {
        String ben = TestSteps.signUp(server, "13800000611", "Ben");
        assertEquals(0, TestSteps.send(post(ben, 0), "First day at North Lake"));

        ActCampusRecord record = open(ben, "Ben");
        awaitPost(record, "First day at North Lake");
        assertEquals(app.getString(R.string.my_record), ((TextView) record.findViewById(R.id.id_campus_head_title)).getText().toString());
        TestSteps.await("the log count", () -> app.getString(R.string.number_logs, 1).equals(((TextView) record.findViewById(R.id.id_campus_space_logs_num)).getText().toString()));

        Intent write = tap(record, R.id.id_campus_daily_record_write);
        assertEquals(ActRichMediaEditor.class.getName(), write.getComponent().getClassName());
        assertEquals(ben, ((CacheSpaceMessage) write.getSerializableExtra("cache_element")).getOwner_id());
        Intent gifts = tap(record, R.id.id_space_control_gift);
        assertEquals(ActCampusGiftList.class.getName(), gifts.getComponent().getClassName());
        assertEquals(ben, ((CacheUser) gifts.getSerializableExtra("cache_user")).getUserId());
        assertEquals(ActCampusMessage.class.getName(), tap(record, R.id.id_space_control_leve_message).getComponent().getClassName());
        assertEquals(ActPraiseList.class.getName(), tap(record, R.id.id_space_control_praise).getComponent().getClassName());
        assertEquals(ActCampusPhotoWallEdit.class.getName(), tap(record, R.id.id_loocha_space_cover).getComponent().getClassName());
        assertEquals(ActCampusPkRuleLink.class.getName(), tap(record, R.id.id_space_control_collection).getComponent().getClassName());
        // my voice introduction: the recording dialog
        record.findViewById(R.id.id_message_item_voice_icon).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpaceVoiceDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myVoiceIntroductionRecordedInTheDialogPlaysBack() throws Exception {
        String ben = TestSteps.signUp(server, "13800000618", "Ben");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActCampusRecord record = open(ben, "Ben");
        record.findViewById(R.id.id_message_item_voice_icon).performClick();
        SpaceVoiceDialog voice = (SpaceVoiceDialog) ShadowDialog.getLatestDialog();
        // the record button held two seconds (Robolectric's recorder writes nothing, so the clip is written here)
        View hold = voice.findViewById(R.id.add_voice);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Object recorder = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "recorder");
        Files.write(new File((String) ReflectionHelpers.callInstanceMethod(recorder, "getOutputPath")).toPath(), "#!AMR\n".getBytes());
        TestSteps.pump(2000);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        // a tap plays the clip, its bar following the player from the start
        voice.findViewById(R.id.id_message_item_voice_icon).performClick();
        TestSteps.await("the clip playing", () -> AudioPlayer.getInstance().getState() == 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        DrawProgressView bar = (DrawProgressView) voice.findViewById(R.id.id_message_item_voice_seek);
        assertTrue(bar.getProgress() <= bar.getMax());
    }

    @Test
    public void theSignatureWrittenFromMyRecordReachesTheServer() throws Exception {
        String ben = TestSteps.signUp(server, "13800000612", "Ben");
        ActCampusRecord record = open(ben, "Ben");

        Intent editor = tap(record, R.id.id_space_signature);
        assertEquals(ActTextSend.class.getName(), editor.getComponent().getClassName());
        shadowOf(record).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("input_text", "Rowing at dawn"));
        TestSteps.await("the signature", () -> "Rowing at dawn".equals(((TextView) record.findViewById(R.id.id_space_control_signature)).getText().toString())
                && "Rowing at dawn".equals(server.server().store.first("student", "user_id", ben).path("signature").asText()));
    }

    @Test
    public void aSignatureTooLongKeepsTheCharactersThatFit() throws Exception {
        String ben = TestSteps.signUp(server, "13800000617", "Ben");
        Intent editor = tap(open(ben, "Ben"), R.id.id_space_signature);
        ActTextSend send = Robolectric.buildActivity(ActTextSend.class, editor).setup().get();
        // a wide character counts two of the 30: the second one does not fit, the last letter does
        StringBuilder typed = new StringBuilder("\u6c49");
        for (int i = 0; i < 27; i++) {
            typed.append('a');
        }
        String fits = typed.toString() + "b";
        ((TextView) send.findViewById(R.id.id_loocha_widget_message_edit_controls_content)).setText(typed + "\u6c49b");
        assertEquals(fits, ((TextView) send.findViewById(R.id.id_loocha_widget_message_edit_controls_content)).getText().toString());
        assertEquals("0/30", ((TextView) send.findViewById(R.id.id_edit_content_limit)).getText().toString());
    }

    private static void confirmReceiveAll(Activity record, BooleanSupplier done) throws InterruptedException {
        record.findViewById(R.id.id_campus_daily_record_credit).performClick();
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            settle();
        }
    }

    @Test
    public void creditReceivedFromMyRecordGoesToMyCredit() throws Exception {
        String ann = TestSteps.signUp(server, "13800000615", "Ann");
        String ben = TestSteps.signUp(server, "13800000616", "Ben");
        // Ann gave Ben a gift of 20 credit
        ObjectNode gift = Store.record();
        gift.put("user_id", ann);
        gift.put("friend_id", ben);
        gift.put("credit", 20);
        gift.put("time", System.currentTimeMillis());
        server.server().store.insert("gift", gift);
        ObjectNode profile = server.server().store.first("student", "user_id", ben);
        int before = Integer.parseInt(Store.text(profile, "credit_sum", "0"));
        ActCampusRecord record = open(ben, "Ben");

        // the price of receiving all is not synced yet: the app syncs the credit rules
        String wait = app.getString(R.string.wait_sync_credit);
        confirmReceiveAll(record, () -> ShadowToast.showedToast(wait));
        assertTrue(ShadowToast.showedToast(wait));
        // then all of it comes in, less the price of the "1500" rule (5)
        confirmReceiveAll(record, () -> Store.text(profile, "credit_sum", "0").equals(String.valueOf(before + 15)));
        assertEquals(before + 15, Integer.parseInt(Store.text(profile, "credit_sum", "0")));
    }

    @Test
    public void anotherUsersRecordCountsTheVisitAndShowsTheLeaveMessages() throws Exception {
        String ben = TestSteps.signUp(server, "13800000613", "Ben");
        assertEquals(0, TestSteps.send(post(ben, 0), "Ben's rowing club"));
        // Ben's space is open to everyone; he has a picture and is in a group
        ObjectNode profile = server.server().store.first("student", "user_id", ben);
        profile.put("visible", "1");
        profile.put("avatar", "http://127.0.0.1/files/ben.png");
        profile.put("savatar", "http://127.0.0.1/files/ben_s.png");
        ObjectNode club = Store.record();
        club.put("owner_id", ben);
        club.put("name", "Rowing club");
        ObjectNode member = Store.record();
        member.put("group_id", server.server().store.insert("group", club).get("id").asText());
        member.put("user_id", ben);
        server.server().store.insert("group_member", member);
        String ann = TestSteps.signUp(server, "13800000614", "Ann");
        assertEquals(0, TestSteps.send(post(ben, 12), "Nice club, Ben"));
        // Ann gives Ben a rose (free), which his space counts
        assertTrue(ProcessorFactory.getProcessor(CommodityProcessor.class).publishCommodity("101", ben, "Hi", "0", null, null));

        ActCampusRecord record = open(ben, "Ben");
        awaitPost(record, "Ben's rowing club");
        assertEquals(app.getString(R.string.other_record_name, "Ben"), ((TextView) record.findViewById(R.id.id_campus_head_title)).getText().toString());
        TestSteps.await("Ann's visit", () -> server.server().store.first("visit", "owner", ben) != null);
        assertEquals(ann, server.server().store.first("visit", "owner", ben).get("user_id").asText());

        // the group button opens the list once Ben's group count is in
        View group = record.findViewById(R.id.id_space_control_group);
        TestSteps.await("Ben's group count", () -> "1".equals(group.getTag(R.id.group_count)));
        assertTrue(((TextView) record.findViewById(R.id.id_space_control_gift)).getText().toString().contains("1"));
        Intent groups = tap(record, R.id.id_space_control_group);
        assertEquals(ActCampusGroupsList.class.getName(), groups.getComponent().getClassName());
        assertEquals(ben, groups.getStringExtra("userId"));
        assertEquals(GalleryBrowser.class.getName(), tap(record, R.id.id_loocha_item_avatar).getComponent().getClassName());
        Intent board = tap(record, R.id.id_space_control_leve_message);
        assertEquals(ben, board.getStringExtra("userId"));
        ActCampusMessage messages = Robolectric.buildActivity(ActCampusMessage.class, board).setup().get();
        settle();
        assertTrue(Screens.textsOnceShown(messages, "Nice club, Ben").contains("Ann: Nice club, Ben"));
        Intent leave = tap(messages, R.id.id_post_msg);
        assertEquals(ActRichMediaEditor.class.getName(), leave.getComponent().getClassName());
        assertEquals(12, ((CacheSpaceMessage) leave.getSerializableExtra("cache_element")).getMessage_type());
    }
}
