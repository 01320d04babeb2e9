package com.teltano.loochadroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The system admin's menus against the server started in the test: an account the
 * operator flags (admin_flag bit 1 in the store) gets the admin entries, runs one from the menu
 * through its dialog, and another account then finds the post, comment, account or room changed;
 * an account without the flag gets no entry, and the admin routes refuse it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private Activity screen;

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Signs up an admin the operator flags, who logs in again for the flag. */
    private String admin() throws Exception {
        String amy = TestSteps.signUp(server, "13800000650", "Amy");
        ObjectNode user = server.server().store.get("user", amy);
        user.put("admin_flag", "1");
        server.server().store.update(user);
        TestSteps.logIn("13800000650");
        return amy;
    }

    /** A post of the user on the home, as the admin's list holds it. */
    private CacheSpaceMessage post(String mobile, String name) throws Exception {
        String ben = TestSteps.signUp(server, mobile, name);
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(ben);
        assertEquals(0, TestSteps.send(post, "The lake"));
        String id = server.server().store.list("post").get(0).get("id").asText();
        admin();
        CacheSpaceMessage seen = new CacheSpaceMessage(false);
        seen.parserElement(ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class).fetchSpaceMessageDetail(ben, id, true));
        return seen;
    }

    /** Taps the menu's entry of the action, as the list's long press shows the menu. */
    private void run(AdminAction action, String key, Serializable element) throws Exception {
        AdminActionMenu.showMenu(screen, null, AdminActionMenu.fromActions(action), null, new Intent().putExtra(key, element));
        ListView entries = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_list);
        entries.performItemClick(null, 0, 0);
        TestSteps.pump(100);
    }

    /** Picks the reason dialog's first reason and confirms. */
    private void confirmReason() throws Exception {
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        // the reasons stand one under another, the last ("Other") as wide as the first
        LinearLayout reasons = dialog.findViewById(R.id.id_reason_list);
        TestSteps.await("the reasons laid out", () -> reasons.getChildAt(0).getWidth() > 0);
        View last = reasons.getChildAt(reasons.getChildCount() - 1);
        assertTrue(last.getTop() > reasons.getChildAt(0).getTop());
        assertEquals(reasons.getChildAt(0).getWidth(), last.getWidth());
        // each reason reads in a dark colour on its light row
        for (int i = 0; i < reasons.getChildCount(); i++) {
            assertTrue(android.graphics.Color.luminance(((CheckBox) reasons.getChildAt(i).getTag()).getCurrentTextColor()) < 0.5f);
        }
        ((CheckBox) reasons.getChildAt(0).getTag()).setChecked(true);
        dialog.findButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anAdminDeletesAPostAndSetsOneHot() throws Exception {
        CacheSpaceMessage post = post("13800000651", "Ben");
        String id = post.getMessage_id();
        run(AdminAction.SET_SPACE_TO_HOT, "cache_element", post);
        ((CustomDialog) ShadowDialog.getLatestDialog()).findButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.await("the hot post", () -> server.server().store.get("post", id).path("hot_page").asInt() == 1);
        run(AdminAction.SPACE_DELETE, "cache_element", post);
        confirmReason();
        TestSteps.await("the post gone", () -> server.server().store.get("post", id) == null);
    }

    @Test
    public void anAdminDeletesAComment() throws Exception {
        CacheSpaceMessage post = post("13800000652", "Ben");
        assertEquals(0, TestSteps.send(new CacheSpaceComment(post), "Nice"));
        ObjectNode stored = server.server().store.list("comment").get(0);
        CacheSpaceComment comment = new CacheSpaceComment(post);
        comment.comment_id = stored.get("id").asText();
        comment.publisher.publisher_id = stored.get("user_id").asText();
        run(AdminAction.COMMENT_DELETE, "cache_element", comment);
        confirmReason();
        TestSteps.await("the comment gone", () -> server.server().store.list("comment").isEmpty());
    }

    @Test
    public void anAdminSuspendsAnAccountWhichCannotLogIn() throws Exception {
        String ben = TestSteps.signUp(server, "13800000653", "Ben");
        admin();
        CacheUser user = new CacheUser();
        user.userId = ben;
        // the profile's menu item (the profile's dark theme is the reasons' context)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActSimpleProfile.class).putExtra("cache_user", new CacheUser(ben, "Ben", ""));
        Robolectric.buildActivity(ActSimpleProfile.class, intent).setup().get().onItemSelected(R.id.id_delete_user);
        confirmReason();
        TestSteps.await("the suspension", () -> server.server().store.get("user", ben).has("login_until"));
        try {
            TestSteps.logIn("13800000653");
            fail("a suspended account logs in");
        } catch (AccountException e) {
            assertEquals("1003", e.getErrorCode());
        }
        // the admin's view of the account answers the stored user
        run(AdminAction.USER_VIEW, "cache_user", user);
        TestSteps.await("the user's view", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_content_text)).getText().toString().startsWith("Ben (" + ben + ")"));
    }

    @Test
    public void anAdminClosesALiveRoom() throws Exception {
        String host = TestSteps.signUp(server, "13800000654", "Pia");
        LiveRoomApi live = ProcessorFactory.getProcessor(LiveRoomApi.class);
        File file = TestSteps.picture("cover.png", 40, 30);
        live.uploadImages(new ArrayList<>(Arrays.asList(new CacheFile(file.getPath(), 1))), new ArrayList<CacheFile>(), new CacheFile(file.getPath(), 1));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        String roomId = String.valueOf(live.createVideoRoom("Night jazz", System.currentTimeMillis(), new CacheFile(file.getPath(), 1), null, 1, false).id);
        admin();
        VideoRoomElement element = new VideoRoomElement();
        element.userId = host;
        element.roomId = Long.valueOf(roomId);
        run(AdminAction.DELETE_LIVE_ROOM, "cache_element", element);
        ((CustomDialog) ShadowDialog.getLatestDialog()).findButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.await("the room ended", () -> server.server().store.get("live_room", roomId).path("state").asInt() == 4);
    }

    @Test
    public void anAdminPutsALiveRoomOnTheHomePageWithItsPicture() throws Exception {
        String host = TestSteps.signUp(server, "13800000656", "Pia");
        LiveRoomApi live = ProcessorFactory.getProcessor(LiveRoomApi.class);
        File file = TestSteps.picture("cover.png", 40, 30);
        live.uploadImages(new ArrayList<>(Arrays.asList(new CacheFile(file.getPath(), 1))), new ArrayList<CacheFile>(), new CacheFile(file.getPath(), 1));
        ObjectNode anchor = server.server().store.first("anchor", "user_id", host);
        anchor.put("verified", true);
        server.server().store.update(anchor);
        String roomId = String.valueOf(live.createVideoRoom("Night jazz", System.currentTimeMillis(), new CacheFile(file.getPath(), 1), null, 1, false).id);
        admin();
        VideoRoomElement element = new VideoRoomElement();
        element.userId = host;
        element.roomId = Long.valueOf(roomId);
        // the live list's menu entry opens the room's picture, which its send button puts on the home page
        run(AdminAction.ADD_LIVE_ROOM_TO_HOMEPAGE, "cache_element", element);
        View send = ShadowDialog.getLatestDialog().findViewById(R.id.id_campus_send);
        TestSteps.await("the room's picture", send::isEnabled);
        send.performClick();
        String post = server.server().store.get("live_room", roomId).get("messageId").asText();
        TestSteps.await("the room on the home page", () -> server.server().store.get("post", post).path("home").asBoolean());
    }

    @Test
    public void anAccountWithoutTheFlagGetsNoEntryAndIsRefused() throws Exception {
        String ben = TestSteps.signUp(server, "13800000655", "Ben");
        assertNull(AdminActionMenu.fromActions(AdminAction.SPACE_DELETE));
        // the delete-account entry's request, sent anyway
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", ben);
        params.put("other_user_id", ben);
        try {
            NewBaseProcessor.postToCloud(params, ApiUrlConstants.adminDeleteUserAccount(), null, BaseServerResponse.class);
            fail("the route took it");
        } catch (HttpRequestStatusException e) {
            assertEquals("448", e.getStatusCode());
        }
        assertTrue(server.server().store.get("user", ben).path("deleted").isMissingNode());
    }
}
