package com.teltano.loochadroid.campuscloud.appui;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.ActChatRoomNameEdit;
import com.teltano.loochadroid.campuscloud.ui.control.FriendsSelectListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Chat rooms against the server started in the test: friends picked in the room's friend picker
 * make a room when its head's count button is tapped; the creator's room settings (from the room's
 * menu) hold the room, which the creator renames in the name editor; my chat rooms list it. The
 * room that the picker opens takes a tap on its head menu to its settings, whose QR code page shows
 * the room's code and whose query record row opens the room's records, also for a room the device
 * holds nothing of yet. A member who logs in on a
 * device that holds nothing of hers finds the room, with its message, in my chat rooms. Pictures
 * picked in a room, one after the other, each go out at once as a message of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private static FriendsSelectListView friendsView(View view) {
        if (view instanceof FriendsSelectListView) {
            return (FriendsSelectListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            FriendsSelectListView found = friendsView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view, or the first view in it that takes taps (as a finger on it would). */
    private static boolean tap(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent;
    }

    @Test
    public void pickedFriendsMakeARoomThatItsCreatorRenamesAndLists() throws Exception {
        String fay = TestSteps.signUp(server, "13800000352", "Fay");
        String eli = TestSteps.signUp(server, "13800000351", "Eli");
        ObjectNode friends = campusserver.Store.record();
        friends.put("user", eli);
        friends.put("friend", fay);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        server.server().store.insert("friend", friends);

        // the picker: the head's count button follows the friends picked, and its tap makes the room
        ActCampusChatRoomFriendsSelect picker = Robolectric.buildActivity(ActCampusChatRoomFriendsSelect.class).setup().get();
        TextView count = picker.findViewById(R.id.id_count);
        assertNotNull(count);
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(fay));
        friend.name = "Fay";
        // a tap on the friend's row
        friendsView(picker.getWindow().getDecorView()).getPresenter().showFriend(friend);
        assertEquals(picker.getString(R.string.commit_count, 1), count.getText().toString());
        count.performClick();
        await("the new room", () -> server.server().store.list("room", r -> true).size() == 1);
        String room = server.server().store.list("room", r -> true).get(0).get("id").asText();

        // the room's menu opens its settings with the room
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActChatRoom.class).putExtra("group_Id", room);
        ActChatRoom chat = Robolectric.buildActivity(ActChatRoom.class, open).setup().get();
        TestSteps.settle();
        chat.onItemSelected(R.id.id_jump);
        Intent settingsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (settingsIntent != null && !ActGroupChatRoomSettings.class.getName().equals(settingsIntent.getComponent().getClassName())) {
            settingsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(settingsIntent.getSerializableExtra("group"));
        ActGroupChatRoomSettings settings = Robolectric.buildActivity(ActGroupChatRoomSettings.class, settingsIntent).setup().get();
        // the name row opens the name editor, whose saved name comes back, is stored and shown
        settings.findViewById(R.id.id_group_chat_name).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        ActChatRoomNameEdit editor = Robolectric.buildActivity(ActChatRoomNameEdit.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.id_campus_edit_content)).setText("Lunch club");
        editor.findViewById(R.id.id_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        await("the room's new name", () -> "Lunch club".equals(server.server().store.get("room", room).path("name").asText()));
        await("the new name in the settings", () -> "Lunch club".equals(((TextView) settings.findViewById(R.id.id_name)).getText().toString()));

        // my chat rooms list it
        ActMyChatRoomList mine = Robolectric.buildActivity(ActMyChatRoomList.class).setup().get();
        assertTrue(Screens.textsOnceShown(mine, "Lunch club").contains("Lunch club"));
        await("the loading hint to go", () -> !shows(mine.getWindow().getDecorView(), mine.getString(R.string.data_loading)));
    }

    @Test
    public void aMemberOnANewDeviceFindsTheRoomWithItsMessageInMyChatRooms() throws Exception {
        String kim = TestSteps.signUp(server, "13800000356", "Kim");
        String lou = TestSteps.signUp(server, "13800000355", "Lou");
        ObjectNode friends = campusserver.Store.record();
        friends.put("user", lou);
        friends.put("friend", kim);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        server.server().store.insert("friend", friends);

        // Lou makes a room with Kim and writes in it
        ActCampusChatRoomFriendsSelect picker = Robolectric.buildActivity(ActCampusChatRoomFriendsSelect.class).setup().get();
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(kim));
        friend.name = "Kim";
        friendsView(picker.getWindow().getDecorView()).getPresenter().showFriend(friend);
        picker.findViewById(R.id.id_count).performClick();
        Intent[] open = new Intent[1];
        await("the room's screen", () -> open[0] != null || (open[0] = started(ActChatRoom.class)) != null);
        ActChatRoom chat = Robolectric.buildActivity(ActChatRoom.class, open[0]).setup().get();
        TestSteps.settle();
        ((EditText) chat.findViewById(R.id.comment_view_editor_text_field)).setText("See you at noon");
        chat.findViewById(R.id.comment_view_send).performClick();
        await("the room's message", () -> server.server().store.list("room_message").size() == 1);

        // Kim logs in on a device that holds nothing of hers: her chat rooms list the room and its message
        TestSteps.logIn("13800000356");
        ActMyChatRoomList mine = Robolectric.buildActivity(ActMyChatRoomList.class).setup().get();
        java.util.List<String> shown = Screens.textsOnceShown(mine, "See you at noon");
        assertTrue(shown.toString(), shown.contains("Lou,Kim"));
    }

    @Test
    public void theCreatorsRoomMenuOpensItsSettingsWithTheRoomItsQrCodeAndItsRecords() throws Exception {
        String gus = TestSteps.signUp(server, "13800000354", "Gus");
        String hal = TestSteps.signUp(server, "13800000353", "Hal");
        ObjectNode friends = campusserver.Store.record();
        friends.put("user", hal);
        friends.put("friend", gus);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        server.server().store.insert("friend", friends);

        // the creator picks a friend and makes the room, which opens
        ActCampusChatRoomFriendsSelect picker = Robolectric.buildActivity(ActCampusChatRoomFriendsSelect.class).setup().get();
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(gus));
        friend.name = "Gus";
        friendsView(picker.getWindow().getDecorView()).getPresenter().showFriend(friend);
        picker.findViewById(R.id.id_count).performClick();
        await("the new room", () -> server.server().store.list("room", r -> true).size() == 1);
        String room = server.server().store.list("room", r -> true).get(0).get("id").asText();
        Intent[] open = new Intent[1];
        await("the room's screen", () -> open[0] != null || (open[0] = started(ActChatRoom.class)) != null);
        ActChatRoom chat = Robolectric.buildActivity(ActChatRoom.class, open[0]).setup().get();

        // a tap on the room's head menu opens its settings with the room
        TestSteps.settle();
        assertTrue(tap(chat.findViewById(R.id.popup_menu)));
        ActGroupChatRoomSettings settings = Robolectric.buildActivity(ActGroupChatRoomSettings.class, started(ActGroupChatRoomSettings.class)).setup().get();
        await("the room's name", () -> "Hal,Gus".equals(((TextView) settings.findViewById(R.id.id_name)).getText().toString()));

        // its QR code page shows the room, and the query record page opens on it
        settings.findViewById(R.id.id_group_chat_qrcode).performClick();
        ActGroupChatRoomQrCode qrCode = Robolectric.buildActivity(ActGroupChatRoomQrCode.class, started(ActGroupChatRoomQrCode.class)).setup().get();
        assertEquals("Hal,Gus", ((TextView) qrCode.findViewById(R.id.id_name)).getText().toString());
        await("the room's QR code", () -> ((ImageView) qrCode.findViewById(R.id.id_my_qr_code)).getDrawable() != null);
        settings.findViewById(R.id.id_group_chat_query_record).performClick();
        Intent records = started(ActChatRoomForSearch.class);
        assertEquals(room, records.getStringExtra("group_Id"));
        Robolectric.buildActivity(ActChatRoomForSearch.class, records).setup();
    }

    /** A room's no-disturb switch, turned on and off in its settings, puts the no-disturb icon on the settings' title and takes it off. */
    @Test
    public void theNoDisturbSwitchOfARoomsSettingsShowsOnItsTitle() throws Exception {
        String may = TestSteps.signUp(server, "13800000361", "May");
        String ned = TestSteps.signUp(server, "13800000360", "Ned");
        ObjectNode friends = campusserver.Store.record();
        friends.put("user", ned);
        friends.put("friend", may);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        server.server().store.insert("friend", friends);
        ActCampusChatRoomFriendsSelect picker = Robolectric.buildActivity(ActCampusChatRoomFriendsSelect.class).setup().get();
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(may));
        friend.name = "May";
        friendsView(picker.getWindow().getDecorView()).getPresenter().showFriend(friend);
        picker.findViewById(R.id.id_count).performClick();
        Intent[] open = new Intent[1];
        await("the room's screen", () -> open[0] != null || (open[0] = started(ActChatRoom.class)) != null);
        ActChatRoom chat = Robolectric.buildActivity(ActChatRoom.class, open[0]).setup().get();
        TestSteps.settle();
        assertTrue(tap(chat.findViewById(R.id.popup_menu)));
        ActGroupChatRoomSettings settings = Robolectric.buildActivity(ActGroupChatRoomSettings.class, started(ActGroupChatRoomSettings.class)).setup().get();
        TestSteps.settle();
        CheckBox noDisturb = settings.findViewById(R.id.id_no_disturb);
        // turned one way, then back
        for (int i = 0; i < 2; i++) {
            boolean was = noDisturb.isChecked();
            settings.findViewById(R.id.id_group_chat_no_disturb).performClick();
            assertEquals(!was, noDisturb.isChecked());
            assertEquals(noDisturb.isChecked() ? R.drawable.no_disturbing : 0, (int) ReflectionHelpers.getField(settings.getTitleMenu(), "titleDrawableRight"));
        }
    }

    @Test
    public void theSettingsOfARoomTheDeviceHoldsNothingOfOpenItsQueryRecord() throws Exception {
        TestSteps.signUp(server, "13800000359", "Kay");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActGroupChatRoomSettings.class).putExtra("group_Id", "9001");
        ActGroupChatRoomSettings settings = Robolectric.buildActivity(ActGroupChatRoomSettings.class, open).setup().get();
        TestSteps.settle();
        settings.findViewById(R.id.id_group_chat_query_record).performClick();
        assertEquals("9001", started(ActChatRoomForSearch.class).getStringExtra("group_Id"));
    }

    @Test
    public void picturesPickedInARoomOneAfterTheOtherEachGoOut() throws Exception {
        String ivy = TestSteps.signUp(server, "13800000358", "Ivy");
        String jon = TestSteps.signUp(server, "13800000357", "Jon");
        ObjectNode friends = campusserver.Store.record();
        friends.put("user", jon);
        friends.put("friend", ivy);
        friends.put("ustate", "2");
        friends.put("fstate", "2");
        server.server().store.insert("friend", friends);
        ActCampusChatRoomFriendsSelect picker = Robolectric.buildActivity(ActCampusChatRoomFriendsSelect.class).setup().get();
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(ivy));
        friend.name = "Ivy";
        friendsView(picker.getWindow().getDecorView()).getPresenter().showFriend(friend);
        picker.findViewById(R.id.id_count).performClick();
        Intent[] open = new Intent[1];
        await("the room's screen", () -> open[0] != null || (open[0] = started(ActChatRoom.class)) != null);
        ActChatRoom chat = Robolectric.buildActivity(ActChatRoom.class, open[0]).setup().get();
        TestSteps.settle();

        // each picture as the panel's image item's picker (MediaPicker, request 32) hands it back goes out at once
        for (String name : new String[]{"first.png", "second.png"}) {
            int sent = server.server().store.list("room_message").size();
            CacheFile picked = CacheFile.createLocalCacheFile(TestSteps.picture(name, 64, 48).getPath(), 3, null);
            ReflectionHelpers.callInstanceMethod(Activity.class, chat, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 32),
                    ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class,
                            new Intent().putExtra("_result_file_list", new ArrayList<>(Arrays.asList(picked)))));
            await(name + " in the room", () -> server.server().store.list("room_message").size() == sent + 1);
            assertTrue(server.server().store.list("room_message").get(sent).path("mContents").get(0).path("object_data").asText().contains(name));
        }
    }
}
