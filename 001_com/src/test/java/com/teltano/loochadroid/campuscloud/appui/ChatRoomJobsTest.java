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
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.campuscloud.ui.control.FriendsSelectListView;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat rooms against the server started in the test: friends picked in the room's friend picker
 * make a room when its head's count button is tapped; the creator's room settings (from the room's
 * menu) hold the room, which the creator renames; my chat rooms list it.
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
        chat.onItemAction(R.id.id_jump);
        Intent settingsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (settingsIntent != null && !ActGroupChatRoomSettings.class.getName().equals(settingsIntent.getComponent().getClassName())) {
            settingsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(settingsIntent.getSerializableExtra("group"));
        ActGroupChatRoomSettings settings = Robolectric.buildActivity(ActGroupChatRoomSettings.class, settingsIntent).setup().get();
        // the name row opens the name editor, whose new name comes back
        settings.findViewById(R.id.id_group_chat_name).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("name", "Lunch club"));
        await("the room's new name", () -> "Lunch club".equals(server.server().store.get("room", room).path("name").asText()));

        // my chat rooms list it
        ActMyChatRoomList mine = Robolectric.buildActivity(ActMyChatRoomList.class).setup().get();
        assertTrue(Screens.textsOnceShown(mine, "Lunch club").contains("Lunch club"));
        await("the loading hint to go", () -> !shows(mine.getWindow().getDecorView(), mine.getString(R.string.data_loading)));
    }
}
