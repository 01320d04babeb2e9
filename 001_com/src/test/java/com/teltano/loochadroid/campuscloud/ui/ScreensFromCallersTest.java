package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAvatarEditor;
import com.teltano.loochadroid.campuscloud.appui.ActGroupList;
import com.teltano.loochadroid.campuscloud.appui.ActPKEditor;
import com.teltano.loochadroid.campuscloud.appui.ActRecordVideo;
import com.teltano.loochadroid.campuscloud.appui.ActStoreOrderComplete;
import com.teltano.loochadroid.campuscloud.appui.ActWebViewComment;
import com.teltano.loochadroid.campuscloud.appui.view.AtFriendsView;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.GroupView;
import com.teltano.loochadroid.college.TestCampusApplication;
import com.teltano.loochadroid.college.appui.ActNewMain;
import com.teltano.loochadroid.college.appui.ActProductGuide;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.campus.PreOrderInfo;
import com.teltano.loochadroid.model.server.campus.StoreProduct;
import com.teltano.loochadroid.ui.adapter.AdapterSpecialParticipants;
import com.teltano.loochadroid.ui.adapter.AdapterYoungParticipants;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.loochadroid.ui.view.ScrollLayout;
import com.teltano.mvp.presenter.content.SpaceCommentPresenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screens opened with what their callers put in: each does its job from there, where the screen
 * once failed on its own code.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensFromCallersTest {

    @Before
    public void signedIn() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        // A device's network has a type name; Robolectric's default has none.
        ReflectionHelpers.setField(((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "MOBILE");
        LoochaCookie.setLoochaUserId("7");
        RuntimeEnvironment.getApplication().getSharedPreferences("storexml", Context.MODE_PRIVATE).edit().putBoolean("userLoginPass", true).commit();
        ReflectionHelpers.setStaticField(LoochaCookie.class, "userLoginPass", null);
    }

    @After
    public void signedOut() {
        ReflectionHelpers.setStaticField(LoochaCookie.class, "userLoginPass", null);
        ReflectionHelpers.setStaticField(CampusSettings.class, "schoolGroupId", null);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void aGiftWonInAnActivityOpensItsSendDialog() {
        // as the activity's reward dialog sends a won gift on
        Commodity item = new Commodity();
        item.id = "31";
        item.name = "Rose";
        CacheCommodity gift = new CacheCommodity();
        gift.parserElement(item);
        Activity screen = open(ActCampusCommdityGiftReturn.class, new Intent().putExtra("cache_element", gift));

        assertFalse(screen.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void theWebPageCommentPanelCountsThePhotosLeft() {
        // as the web page's comment button opens it, with the page's post
        CacheSpaceMessage post = new CacheSpaceMessage();
        post.setMessage_id("12");
        post.setOwner_id("8");
        ActWebViewComment screen = open(ActWebViewComment.class, new Intent().putExtra("cache_element", post));
        CommentView<?> panel = (CommentView<?>) screen.findViewById(R.id.id_comment_view);
        TextView hint = (TextView) panel.findViewById(R.id.comment_view_photos_hint);
        assertEquals(screen.getString(R.string.comment_view_photos_hint, "0", "10"), hint.getText().toString());

        ((SpaceCommentPresenter<?, ?>) panel.getPresenter()).notifyMultiPicked(
                Arrays.asList(new CacheFile("/sdcard/a.jpg", 3), new CacheFile("/sdcard/b.jpg", 3)), false);
        assertEquals(screen.getString(R.string.comment_view_photos_hint, "2", "8"), hint.getText().toString());
    }

    @Test
    public void theRecorderWithNoStorageSaysSoAndItsOnlyButtonClosesIt() {
        // as the publish menu opens the recorder, on a device without storage
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity recorder = open(ActRecordVideo.class, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(recorder.getString(R.string.no_sdcard_cannot_take_micro_video),
                ((TextView) dialog.findViewById(R.id.id_dialog_content_text)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.id_dialog_content_input).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.id_dialog_custom_negative_btn).getVisibility());
        View ok = dialog.findViewById(R.id.id_dialog_custom_positive_btn);
        assertTrue(ok.getParent() == dialog.findViewById(R.id.id_dialog_custom_button_layout) && ok.isShown());

        ok.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aPostTagsTheFriendsPickedAndACancelTakesOneOut() {
        // a student of a school picks friends to tag
        ReflectionHelpers.setStaticField(CampusSettings.class, "schoolGroupId", "5");
        ActPKEditor editor = open(ActPKEditor.class, new Intent());
        AtFriendsView strip = (AtFriendsView) editor.findViewById(R.id.id_at_friend_editor);
        strip.findViewById(R.id.id_at_new_friend).performClick();
        Intent selector = shadowOf(editor).getNextStartedActivity();
        ArrayList<CacheFriend> picked = new ArrayList<>(Arrays.asList(friend(21, "Lin"), friend(22, "Wu")));
        shadowOf(editor).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("chat_friend_list", picked));
        assertEquals("@Lin(21) @Wu(22) ", strip.getAtInfo());

        HorizontalListView row = (HorizontalListView) strip.findViewById(R.id.id_at_friends_list);
        row.getAdapter().getView(0, null, row).findViewById(R.id.id_cancel).performClick();
        assertEquals("@Wu(22) ", strip.getAtInfo());
    }

    @Test
    public void aCommentShowsItsPicturesTheirCountAndItsAudioPlayer() {
        // a comment row's media, as the post's comment list binds a comment with five pictures and a recording
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommentContentView media = new CommentContentView(host, null);
        media.setPicturePath("/sdcard/a.jpg");
        media.setPictureNumber(5);
        media.setAudioVisibility(View.VISIBLE);
        assertTrue(media.findViewById(R.id.id_comment_content_picture) instanceof LoadableImageView);
        assertEquals(host.getString(R.string.multi_photo_count_total, "5"),
                ((TextView) media.findViewById(R.id.id_comment_content_picture_number)).getText().toString());
        assertTrue(media.findViewById(R.id.id_comment_content_audio) instanceof AudioPlayerView);
    }

    @Test
    public void theGroupListShowsTheUsersOwnGroups() {
        ActGroupList screen = open(ActGroupList.class, new Intent());
        GroupView groups = find((ViewGroup) screen.getWindow().getDecorView(), GroupView.class);
        CacheGroup chess = new CacheGroup();
        chess.id = "3";
        chess.name = "Chess club";
        chess.member_count = "12";
        // as the group presenter hands on the user's own groups once they are loaded
        groups.setMyGroups(Arrays.asList(chess));
        ExpandableListView list = find(groups, ExpandableListView.class);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        View row = rows.getChildView(0, 0, true, null, list);
        assertEquals("Chess club", ((TextView) row.findViewById(R.id.id_group_name)).getText().toString());
        assertEquals(screen.getString(R.string.str_students_counts, 12), ((TextView) row.findViewById(R.id.id_member_count)).getText().toString());
    }

    @Test
    public void anActivitysParticipantsShowTheirNamesAndVotesInBothLists() {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView parent = new ListView(host);
        // a participant as the activity's participants are stored
        MatrixCursor participants = new MatrixCursor(new String[]{"_id", "_activity_id", "_user_id", "_user_name", "_user_avatar",
                "_departname", "_pinyin", "_vote_count", "_enter_day", "_enter_time", "_is_announced", "_is_promotion"});
        participants.addRow(new Object[]{1, 9, "21", "Lin", "", "Music", "lin", 4, 20240501, 1714521600000L, 0, 0});
        for (CursorSelectAdapter list : new CursorSelectAdapter[]{new AdapterYoungParticipants(host), new AdapterSpecialParticipants(host)}) {
            list.changeCursor(participants);
            View row = list.getView(0, null, parent);
            assertEquals("Lin", ((TextView) row.findViewById(R.id.id_loocha_friends_item_name)).getText().toString());
            assertTrue(((TextView) row.findViewById(R.id.id_loocha_friends_item_vote)).getText().toString().contains("4"));
        }
    }

    private static <T> T find(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            T found = cls.isInstance(child) ? cls.cast(child) : child instanceof ViewGroup ? find((ViewGroup) child, cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static CacheFriend friend(int id, String name) {
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(id);
        friend.name = name;
        return friend;
    }

    @Test
    public void anOrderCompletionShowsItsProductAndClosesWithoutOne() {
        PreOrderInfo order = new PreOrderInfo();
        order.id = "40";
        order.type = 1;
        order.product = new StoreProduct();
        order.product.name = "Campus mug";
        order.product.type = 1;
        ActStoreOrderComplete shown = open(ActStoreOrderComplete.class, new Intent().putExtra("preOrder", order));
        assertEquals("Campus mug", ((TextView) shown.findViewById(R.id.id_order_gift_name)).getText().toString());

        order.product = null;
        ActStoreOrderComplete closed = open(ActStoreOrderComplete.class, new Intent().putExtra("preOrder", order));
        assertTrue(closed.isFinishing());
    }

    @Test
    @Config(application = TestCampusApplication.class)
    public void theCollegeGuidePagesOnAndItsEnterButtonOpensTheMainScreen() {
        // The display's frames follow the clock, as a device's do: Robolectric's own frames move
        // the clock on by themselves, so the guide's endless button wave would never let it idle.
        ShadowChoreographer.setPaused(true);
        try {
            // as the college nav page opens it after a login
            ActProductGuide guide = open(ActProductGuide.class, new Intent());
            ScrollLayout pages = (ScrollLayout) guide.findViewById(R.id.id_scroll_view);
            for (int page = 1; page < 4; page++) {
                tap(guide, R.id.id_button_next);
                assertEquals(page, pages.getCurrentPage());
            }
            tap(guide, R.id.id_button_main);
            assertEquals(ActNewMain.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(guide.isFinishing());
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    @Test
    public void anOwnAvatarOpensInTheGalleryWithItsCount() throws Exception {
        // as the user's own space opens its avatar (SpacePresenter.openAvatarEditor)
        ArrayList<CacheFile> photos = new ArrayList<CacheFile>();
        photos.add(CacheFile.createLocalCacheFile(TestSteps.picture("avatar.png", 60, 60).getPath(), 3, null));
        Activity screen = open(ActAvatarEditor.class, new Intent().putExtra("cacheFileList", photos)
                .putExtra("need_water_mark", false).putExtra("gallery_function", 2));

        // the gallery's own title bar counts the photos
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.id_count)).getText().toString());
    }

    /** A finger lifted from the button, then a second of the screen's frames drawn as a device draws them. */
    private static void tap(Activity screen, int button) {
        screen.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        View decor = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(new Canvas(frame));
        }
    }
}
