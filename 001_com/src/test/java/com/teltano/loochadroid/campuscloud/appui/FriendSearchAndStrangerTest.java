package com.teltano.loochadroid.campuscloud.appui;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.StudentUploader;

import java.time.Duration;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Finding people against the server started in the test: my friends searched by name
 * (ActMyFriendsSearch), and a stranger matched from the anonymous chat's start button
 * (ActAnonymousMain), and the anonymous chat's head menu matching anew; a complaint about another user from the chat, with a
 * reason of the operator's (ActComplain); a user buzzed from the profile among the buzzing friends (ActBuzzingFriends);
 * the friends of a bound account asking to bind one (ActCampusBindAccountsRelation).
 */
@RunWith(RobolectricTestRunner.class)
public class FriendSearchAndStrangerTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's clock on while waiting, for the screens' delayed steps. */
    private static void awaitTimed(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    @Test
    public void myFriendsAreFoundByAPartOfTheName() throws Exception {
        String ali = TestSteps.signUp(server, "13800003101", "Ali W");
        String ann = TestSteps.signUp(server, "13800003102", "Ann");
        ObjectNode relation = campusserver.Store.record();
        relation.put("user", ann);
        relation.put("friend", ali);
        relation.put("ustate", "2");
        relation.put("fstate", "2");
        relation.put("update", String.valueOf(System.currentTimeMillis()));
        server.server().store.insert("friend", relation);
        TestSteps.onDatabase("_friends", null);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        await("the friends", () -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(ali) != null);

        ActMyFriendsSearch screen = Robolectric.buildActivity(ActMyFriendsSearch.class).setup().get();
        ((EditText) screen.findViewById(R.id.search_box_name)).setText("Ali");
        screen.findViewById(R.id.search_box_button).performClick();
        ListView list = screen.findViewById(R.id.id_list);
        awaitTimed("the friend found", () -> list.getAdapter().getCount() == 1);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.id_name);
        assertEquals("Ali W", name.getText().toString());
    }

    @Test
    public void theStartButtonMatchesAStrangerWhoComesLaterAndOpensTheChat() throws Exception {
        String ali = TestSteps.signUp(server, "13800003103", "Ali");
        String ann = TestSteps.signUp(server, "13800003104", "Ann");
        // Ann's profile says her gender, which the account then carries
        CacheStudent profile = new CacheStudent();
        profile.user_id = ann;
        profile.name = "Ann";
        profile.gender = 2;
        profile.school_group_id = TestSteps.SCHOOL;
        profile.school_server_id = TestSteps.SCHOOL;
        profile.school = "North Lake University";
        profile.schoolPr = CacheStudent.PRIVACY_FRIEND;
        new StudentUploader().upload(profile, null, null);
        TestSteps.logIn("13800003104");

        ActAnonymousMain screen = Robolectric.buildActivity(ActAnonymousMain.class).setup().get();
        screen.findViewById(R.id.id_start_anonymouse).performClick();
        awaitTimed("Ann waits", () -> server.server().store.first("gossip_wait", "userId", ann) != null);
        // Ali starts on his phone and waits too; Ann's next ask pairs them
        ObjectNode waits = campusserver.Store.record();
        waits.put("userId", ali);
        server.server().store.insert("gossip_wait", waits);
        Intent[] chat = new Intent[1];
        awaitTimed("the chat opened", () -> {
            for (Intent next; chat[0] == null && (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                chat[0] = ActAnonymousChat.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return chat[0] != null;
        });
        // the stranger goes by the anonymous id of Ali's anonymous self, which the chat's title reads: it names no real user
        String stranger = ((com.teltano.loochadroid.cachebean.ChatFriend) chat[0].getSerializableExtra("chat_friend")).friendId;
        assertEquals(ali, server.server().store.get("gossip_member", stranger.substring(1)).get("userId").asText());
        ActAnonymousChat opened = Robolectric.buildActivity(ActAnonymousChat.class, chat[0]).setup().get();
        assertEquals(stranger, opened.getTitleMenu().getTitleText().toString());
        assertNull(server.server().store.get("user", stranger));
    }

    @Test
    public void theAnonymousChatsHeadMenuMatchesAnew() throws Exception {
        String ali = TestSteps.signUp(server, "13800003105", "Ali");
        String ann = TestSteps.signUp(server, "13800003106", "Ann");
        TestSteps.logIn("13800003106");
        ActAnonymousChat chat = Robolectric.buildActivity(ActAnonymousChat.class,
                new Intent().putExtra("userId", ali).putExtra("my_user_id", ann)).setup().get();
        // the head menu's re-match item, as the popup hands a chosen item on (PopupMenu.onItemClick)
        chat.onItemSelected(R.id.id_match);
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ActAnonymousMain.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("rematch", false));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aComplaintFromTheChatGoesWithItsReason() throws Exception {
        String ali = TestSteps.signUp(server, "13800003105", "Ali");
        TestSteps.signUp(server, "13800003106", "Ann");
        // the chat's menu opens the complaint about the other user (ChatPresenter)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActComplain.class).putExtra("userId", ali).putExtra("symbol", 2);
        ActComplain screen = Robolectric.buildActivity(ActComplain.class, open).setup().get();
        LinearLayout reasons = screen.findViewById(R.id.id_reason_list);
        await("the reasons", () -> reasons.getChildCount() == 3);
        ((CheckBox) reasons.getChildAt(1).getTag()).setChecked(true);
        screen.onItemSelected(R.id.id_campus_send);
        await("the complaint", () -> server.server().store.first("complaint", "other_user_id", ali) != null);
        ObjectNode complaint = server.server().store.first("complaint", "other_user_id", ali);
        assertEquals("Spam or ads", complaint.get("type_id").asText());
        assertTrue(complaint.get("chat").asBoolean());
    }

    @Test
    public void aBuzzedUserIsAmongTheBuzzingFriends() throws Exception {
        String ali = TestSteps.signUp(server, "13800003107", "Ali");
        TestSteps.signUp(server, "13800003108", "Ann");
        // the buzz of Ali's profile (UserProfilePresenter.BuzzLoader)
        ProcessorFactory.getProcessor(VisitorPresenter.class).deleteVisitor(ali);
        // the friends tab opens the buzzing friends (FriendsTabPresenter)
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActBuzzingFriends.class).setup().get(), "Ali");
        assertTrue(shown.toString(), shown.contains("Ali"));
        // the buzz's switch, kept in the row's stored data, marks the online buzzing open
        assertTrue(shown.toString(), shown.contains(RuntimeEnvironment.getApplication().getString(R.string.friends_online_buzzing,
                RuntimeEnvironment.getApplication().getString(R.string.open_buzz))));
    }

    @Test
    public void theStudentSearchListsTheStudentsOfTheChosenSchool() throws Exception {
        TestSteps.signUp(server, "13800003111", "Ali");
        TestSteps.signUp(server, "13800003112", "Ann");
        // the search page's filters (CampusSearchPresenter.reload): Ann's school, no name
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.teltano.loochadroid.campuscloud.ui.ActCampusStudentSearchResult.class)
                .putExtra("group_Id", TestSteps.SCHOOL).putExtra("school_type", "0");
        android.app.Activity result = Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.ui.ActCampusStudentSearchResult.class, intent).setup().get();
        List<String> shown = Screens.textsOnceShown(result, "1 results");
        assertTrue(shown.toString(), shown.contains("Ali") && shown.contains("1 results"));
    }

    @Test
    public void theFriendsOfBoundAccountsAskToBindAnAccountNotBound() throws Exception {
        TestSteps.signUp(server, "13800003108", "Ali");
        com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation screen =
                Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccountsRelation.class).setup().get();
        // the QQ tab's friends: no QQ account bound, the page shows QQ's bind prompt
        android.widget.ImageView icon = screen.findViewById(R.id.id_campus_bind_no_exist_icon);
        awaitTimed("the bind prompt", () -> icon.getDrawable() != null);
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.id_campus_bind_no_exist).getVisibility());
    }
}
