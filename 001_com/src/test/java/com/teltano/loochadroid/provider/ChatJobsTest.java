package com.teltano.loochadroid.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheGroupMsg;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.appui.ActHeartbeat;
import com.teltano.loochadroid.campuscloud.appui.ActLocationPosition;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.ActStoreConfirmGift;
import com.teltano.loochadroid.campuscloud.appui.ActWeLocation;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FriendSharePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PrivateChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecommendStudentPresenter;
import com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.NearbyUserService;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.GossipFile;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.LocationReporter;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.provider.processor.chat.UserProcessor;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.ConversationsControl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.CommentBase;
import com.teltano.loochadroid.ui.widget.ClusterItem;
import com.teltano.loochadroid.ui.dialog.AddFriendWithVoiceDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.view.CommentPanelView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Friends, chats, groups and the data sync against the server started in the test, with two
 * users on one device in
 * turn, each as the app's sync brings them what the other did: a friend request found, made and
 * accepted (a friend's new post counted for the friend news dot); messages with their unread
 * count, and one to a user who does not exist; a voice note recorded in the chat and played by the other; a picture sent in the chat opened by the other; a picked video and song sent at once and played by the other; a gift order and a person's card in bubbles that
 * open the order and the profile; a group made,
 * found, asked to join and the request let in, and a member's message to it; the people nearby
 * and the newest users (a placed one's tip opening the map), and a followed user's place on the heartbeat map; another
 * user's message notice taken by the open chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private String amy;
    private String bob;

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        // the device id that the start's settings request leaves; requests wait for it
        TestSteps.deviceId("d1");
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        // the notices go to this test's device, not the one an earlier test made the notifier on
        org.robolectric.util.ReflectionHelpers.setStaticField(com.teltano.loochadroid.service.NotifyManager.class, "instance", null);
        amy = account("13800000001", "Amy");
        bob = account("13800000002", "Bob");
    }

    /** An account as registering leaves it on the server. */
    private String account(String mobile, String name) {
        ObjectNode user = server.server().store.insert("user", record("mobile", mobile, "password", "secret1", "name", name,
                "time", String.valueOf(System.nanoTime())));
        return user.get("id").asText();
    }

    private static ObjectNode record(String... namesAndValues) {
        ObjectNode record = campusserver.Store.record();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return record;
    }

    /** The user before logged out (the app's logout), and this one signed in, as a finished login leaves it. */
    private void signIn(String id) throws Exception {
        ApplicationUtil.clearLoginState();
        ObjectNode stored = server.server().store.get("user", id);
        User user = new User();
        user.setId(id);
        user.mobile = stored.get("mobile").asText();
        user.password = stored.get("password").asText();
        user.name = stored.get("name").asText();
        ServerSetting.getServerSetting().loginAccount(user.mobile);
        UserProcessor.saveUser(user, false);
    }

    /** The app's data sync receiver (registered by InitService) told to sync. */
    private static void sync(String action) {
        new DataSyncReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !done.call(); ) {
            Thread.sleep(20);
        }
        assertTrue("in time", done.call());
    }

    /** Whether the view or one inside it shows the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static int count(String user, String sql, String... args) {
        Cursor c = DatabaseHelper2.getInstanceForUser(user).getReadableDatabase().rawQuery(sql, args);
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    @Test
    public void theNewFriendsListShowsTheRequestThatCame() throws Exception {
        signIn(amy);
        new RecommendStudentPresenter().addUserList(new CacheUser(bob, "Bob", ""), "hello", new ArrayList<Object>(), false);
        await(() -> server.server().store.list("friend").size() == 1);

        signIn(bob);
        sync(BroadcastActions.dataSyncLoginAction);
        await(() -> count(bob, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=? AND _extra_mcontent_type=4", amy) == 1);
        // the chat tab's friends page counts it under New friends (FriendsTabPresenter)
        org.robolectric.android.controller.ActivityController<ActNewMain> main = Robolectric.buildActivity(ActNewMain.class,
                new Intent().putExtra("tab_index", 0)).setup();
        View newFriends = Screens.findChild(main.get().getWindow().getDecorView(),
                com.teltano.loochadroid.campuscloud.appui.view.FriendListView.class).findViewById(R.id.id_new_friends);
        TestSteps.await("New friends' count", () -> newFriends.getVisibility() == View.VISIBLE
                && "1".equals(((TextView) newFriends.findViewById(R.id.id_unread)).getText().toString()));
        // the new friends list (RecentChatPresenter's query)
        org.robolectric.android.controller.ActivityController<com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList> list =
                Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList.class).setup();
        ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.id_list)).getRefreshableView();
        TestSteps.await("the request's row", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertTrue(shows(row, "Amy"));
        // he accepts on the row (no player made yet, as in a new process): the request is gone, and
        // the chat screens (PrivateChatPresenter) are told
        TestSteps.settle();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.teltano.loochadroid.service.MusicService.class, "instance", null);
        boolean[] told = {false};
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(ProviderUris.PERSONAL_MESSAGES, true,
                new android.database.ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        told[0] = true;
                    }
                });
        row.findViewById(R.id.id_loocha_friends_item_arrow).performClick();
        TestSteps.await("the request gone", () -> told[0]
                && count(bob, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=? AND _extra_mcontent_type=4", amy) == 0);
        // the open list drops the row
        TestSteps.await("the row gone", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 0);
        list.pause().stop().destroy();
        // answered, it is no longer counted on the friends page
        TestSteps.await("New friends' count gone", () -> newFriends.getVisibility() == View.GONE);
        main.pause().stop().destroy();
    }

    @Test
    public void aRequestWithNoWordsReadsAsOneAndTheSecretarysNewsStay() throws Exception {
        // the secretary's news, kept on Bob's device as the home's refresh keeps them
        signIn(bob);
        ((com.teltano.loochadroid.campuscloud.mvp.cache.BonusMessageProcessorImpl) ProcessorFactory.getProcessor(
                com.teltano.loochadroid.provider.processor.BonusMessageProcessor.class)).fetchOfficialNews();
        String secretary = LoochaCookie.getCampusAdminId();
        await(() -> count(bob, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=?", secretary) == 2);
        signIn(amy);
        new RecommendStudentPresenter().addUserList(new CacheUser(bob, "Bob", ""), "", new ArrayList<Object>(), false);
        await(() -> server.server().store.list("friend").size() == 1);

        signIn(bob);
        sync(BroadcastActions.dataSyncLoginAction);
        await(() -> count(bob, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=? AND _extra_mcontent_type=4", amy) == 1);
        org.robolectric.android.controller.ActivityController<com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList> list =
                Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.ui.ActNewFriendsList.class).setup();
        ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.id_list)).getRefreshableView();
        TestSteps.await("the request's row", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertTrue(shows(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows), list.get().getString(R.string.receiver_friend_request, "Amy")));
        assertEquals(2, count(bob, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=?", secretary));
        list.pause().stop().destroy();
    }

    @Test
    public void aUserFindsAnotherAsksToBeFriendsAndTheOtherAccepts() throws Exception {
        signIn(amy);
        ArrayList<RecommendStudent> found = new ArrayList<RecommendStudent>();
        // as the search screen's presenter asks (ActSearchFriend)
        ProcessorFactory.getProcessor(StudentService.class).submitRecommendStudents(found, "0", 1, "0", null, null, null,
                null, "bo", null, null, null, null, null, null, 0);
        assertEquals(1, found.size());
        assertEquals(bob, found.get(0).id);
        new RecommendStudentPresenter().addUserList(new CacheUser(bob, "Bob", ""), "hello", new ArrayList<Object>(), false);
        await(() -> server.server().store.list("friend").size() == 1);

        signIn(bob);
        sync(BroadcastActions.dataSyncLoginAction);
        await(() -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(amy) != null
                && count(bob, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=? AND _extra_mcontent_type=4", amy) == 1);
        // his chat with her, open while he accepts: the stranger bar (Add friends / Ignore message)
        org.robolectric.android.controller.ActivityController<ActPersonalChat> hisChat = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup();
        ActPersonalChat hers = hisChat.get();
        View addButton = hers.findViewById(R.id.id_add);
        TestSteps.await("the stranger bar", addButton::isShown);
        // the new friends list's accept button (AdapterNewFreinds)
        FriendResponse accept = new FriendResponse();
        accept.friendId = amy;
        accept.state = 2;
        int[] result = {-9};
        UploadManager.getInstance().updateMessage(accept, null, new EmptyStatusListener() {
            @Override
            public void onResult(int code) {
                result[0] = code;
            }
        });
        await(() -> result[0] == 0);
        // kept at once: his friend list reads her as a friend before any sync
        await(() -> count(bob, "SELECT COUNT(*) FROM _friends WHERE _friend_id=? AND _user_state=2 AND _friend_state=2", amy) == 1);
        TestSteps.await("the bar hidden", () -> !addButton.isShown());
        // and his friend search, opened from the search bar atop his friends list, finds her (ActMyFriendsSearch)
        org.robolectric.android.controller.ActivityController<ActNewMain> main = Robolectric.buildActivity(ActNewMain.class,
                new Intent().putExtra("tab_index", 0)).setup();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.findChild(main.get().getWindow().getDecorView(), com.teltano.loochadroid.campuscloud.appui.view.FriendListView.class)
                .findViewById(R.id.id_search).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.teltano.loochadroid.campuscloud.appui.ActMyFriendsSearch.class.getName(), opened.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<com.teltano.loochadroid.campuscloud.appui.ActMyFriendsSearch> searching = Robolectric.buildActivity(
                com.teltano.loochadroid.campuscloud.appui.ActMyFriendsSearch.class, opened).setup();
        com.teltano.loochadroid.campuscloud.appui.ActMyFriendsSearch search = searching.get();
        ((EditText) search.findViewById(R.id.search_box_name)).setText("Am");
        search.findViewById(R.id.search_box_button).performClick();
        ListView friends = search.findViewById(R.id.id_list);
        TestSteps.await("the friend found", () -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return friends.getAdapter() != null && friends.getAdapter().getCount() == 1;
        });
        // Bob's friends synced again (a table syncs at most once a second): the next user's sync
        // starts from their own cursor, not from his
        Thread.sleep(1000);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        String update = server.server().store.list("friend").get(0).get("update").asText();
        await(() -> count(bob, "SELECT COUNT(*) FROM _friends WHERE _update_time=?", update) == 1);
        // his screens close before she signs in on the device
        searching.pause().stop().destroy();
        hisChat.pause().stop().destroy();

        signIn(amy);
        // her chat with him, open while the sync tells her: the stranger bar, until then
        View herAdd = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get().findViewById(R.id.id_add);
        TestSteps.await("her stranger bar", herAdd::isShown);
        Thread.sleep(1000);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        await(() -> {
            CacheFriend friend = ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(bob);
            return friend != null && friend.getFstate() == 2 && friend.getUstate() == 2;
        });
        TestSteps.await("her bar hidden", () -> !herAdd.isShown());
        // his answer, in her chat with him once her messages synced, reads as one
        sync(BroadcastActions.dataSyncRepeatAction);
        ActPersonalChat herChat = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        ListView answer = ((PullToRefreshListView) herChat.findViewById(R.id.list)).getRefreshableView();
        TestSteps.await("his answer", () -> answer.getCount() - answer.getHeaderViewsCount() - answer.getFooterViewsCount() == 1
                && shows(answer.getAdapter().getView(answer.getHeaderViewsCount(), null, answer), herChat.getString(R.string.receiver_friend_response)));
        // her first chat's bar stays hidden through the message refresh
        TestSteps.settle();
        assertFalse("her bar stays hidden", herAdd.isShown());
        // a friend's new post lights the main screen's friend news dot (HomePresenter2)
        server.server().store.insert("post", record("user_id", bob, "time", String.valueOf(System.currentTimeMillis())));
        assertEquals(1, ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageProcessor.class).countUnread());
    }

    @Test
    public void aMessageThatArrivesShowsInTheOpenChatTab() throws Exception {
        arrivesInTheOpenChatTab(record("type", "0", "message", "hi Amy"), "hi Amy");
    }

    @Test
    public void aPictureThatArrivesGivesTheChatTabRowItsWords() throws Exception {
        // a picture with no words of its own (a file item, its file's type 3) reads as what it is
        arrivesInTheOpenChatTab(record("type", "7", "object_data", "{\"type\":\"3\",\"name\":\"sunset.png\"}"), "[Received Photo]");
    }

    /** Bob's message of the one item arrives, and Amy's open Chat tab shows its row reading the words. */
    private void arrivesInTheOpenChatTab(ObjectNode item, String words) throws Exception {
        signIn(amy);
        org.robolectric.android.controller.ActivityController<ActNewMain> main = Robolectric.buildActivity(ActNewMain.class,
                new Intent().putExtra("tab_index", 0)).setup();
        ListView rows = ((PullToRefreshListView) Screens.findChild(main.get().getWindow().getDecorView(), ConversationsControl.class)
                .findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        TestSteps.settle();
        // Bob's message as the server keeps it (ChatHandler), then the sync its push starts
        ObjectNode pm = record("from", bob, "to", amy, "message_type", "0", "time", String.valueOf(System.currentTimeMillis()));
        pm.putArray("content").add(item);
        pm.put("read", false);
        pm.putArray("deleted");
        server.server().store.insert("pm", pm);
        sync(BroadcastActions.dataSyncRepeatAction);
        // the open tab shows it with its unread count
        TestSteps.await("the row", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1 && shows(rows.getChildAt(rows.getHeaderViewsCount()), words)
                    && shows(rows.getChildAt(rows.getHeaderViewsCount()), "1");
        });
        main.pause().stop().destroy();
    }

    /**
     * As the chat screen's send editor sends (FriendSharePresenter), and waits until the server
     * has answered it.
     */
    private void send(String to, Object content) throws Exception {
        int sent = server.server().store.list("pm").size();
        MessageSent message = new MessageSent();
        message.type = 0;
        message.enterpriseId = "1";
        message.addReceiver(to);
        ArrayList<Object> contents = new ArrayList<Object>();
        contents.add(content);
        UploadManager.getInstance().sendMessage(message, contents);
        await(() -> server.server().store.list("pm").size() > sent);
    }

    @Test
    public void aUserAsksAnotherToBeFriendsFromTheProfilesDialog() throws Exception {
        // two new users with their profiles: Dan, signed in last, opens Cara's profile
        String cara = TestSteps.signUp(server, "13800000071", "Cara");
        TestSteps.signUp(server, "13800000072", "Dan");
        ActSimpleProfile profile = Robolectric.buildActivity(ActSimpleProfile.class,
                new Intent().putExtra("userId", cara)).setup().get();
        // its send button reads "say hi" once the profile has loaded Cara as a stranger to Dan (the
        // layout gives the add button its word from the start); the add button opens the
        // friend-add dialog
        TextView add = (TextView) profile.findViewById(R.id.id_add);
        TextView send = (TextView) profile.findViewById(R.id.id_send);
        TestSteps.await("the add button", () -> profile.getString(R.string.pickup_ta).equals(send.getText().toString()));
        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSteps.await("the dialog", () -> dialog instanceof AddFriendWithVoiceDialog && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.id_campus_message)).setText("hello Cara");
        dialog.findViewById(R.id.id_campus_send).performClick();
        // the request, sent once the dialog has closed
        TestSteps.await("the friend request", () -> server.server().store.list("friend").size() == 1);
        // the friend search's row reads the school of her profile
        ArrayList<RecommendStudent> found = new ArrayList<RecommendStudent>();
        ProcessorFactory.getProcessor(StudentService.class).submitRecommendStudents(found, "0", 1, "0", null, null, null,
                null, "cara", null, null, null, null, null, null, 0);
        assertEquals("North Lake University", found.get(0).school_name);
    }

    @Test
    public void messagesReachTheOtherWithTheirUnreadCountAndOneToNobodyFails() throws Exception {
        signIn(amy);
        send(bob, "hi Bob");
        // the local copy takes the server's answer: sent
        await(() -> count(amy, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=? AND _status=0", bob) == 1);
        // her conversation shows it as a sent row (its status view stops spinning once sent)
        ActPersonalChat mine = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        ListView sentRows = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        TestSteps.await("the sent row", () -> sentRows.getCount() - sentRows.getHeaderViewsCount() - sentRows.getFooterViewsCount() == 1);
        assertTrue(shows(sentRows.getAdapter().getView(sentRows.getHeaderViewsCount(), null, sentRows), "hi Bob"));
        // a picture from the chat screen's photo button, as the picker hands it back (FriendSharePresenter)
        FriendSharePresenter chat = new FriendSharePresenter() {
            {
                // a friend's chat (the screen's showErrorCode(0), which also lays out its panel)
                type = 0;
            }
        };
        chat.showUser(new CacheUser(bob, "Bob", ""));
        ArrayList<CacheFile> picked = new ArrayList<CacheFile>();
        File png = new File("src/main/res/drawable/icon_boast.png");
        picked.add(CacheFile.createLocalCacheFile(png.getAbsolutePath(), 3, null));
        int sent = server.server().store.list("pm").size();
        chat.onActivityResult(80, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", picked));
        await(() -> server.server().store.list("pm").size() > sent);
        MessageSent toNobody = new MessageSent();
        toNobody.type = 0;
        toNobody.addReceiver("999");
        ArrayList<Object> hello = new ArrayList<Object>();
        hello.add("hello?");
        UploadManager.getInstance().sendMessage(toNobody, hello);
        // the server refuses it for that receiver: the local copy is marked failed
        await(() -> count(amy, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id='999' AND _status=1") == 1);

        signIn(bob);
        // the sync that asks the server what waits
        sync(BroadcastActions.dataSyncRepeatAction);
        await(() -> count(bob, "SELECT _unread FROM _conversations WHERE _id=? AND _category=0", amy) == 2);
        // and notified (NotifyManager)
        android.app.NotificationManager notices = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        TestSteps.await("the notification", () -> !org.robolectric.Shadows.shadowOf(notices).getAllNotifications().isEmpty());
        // the conversation, opened from the conversation list (AdapterConversations): both
        // messages, the text first
        ActPersonalChat screen = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup().get();
        ListView shown = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        TestSteps.await("the conversation", () -> shown.getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() == 2);
        assertTrue(shows(shown.getAdapter().getView(shown.getHeaderViewsCount(), null, shown), "hi Bob"));
        // the picture's row is the once-seen photo's, which a tap loads
        assertTrue(shows(shown.getAdapter().getView(shown.getHeaderViewsCount() + 1, null, shown), screen.getString(R.string.click_to_load_photo)));
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderUris.PERSONAL_MESSAGES, null,
                "_other_id=? AND _message_type=0", new String[]{amy}, "_time ASC");
        assertEquals(2, rows.getCount());
        CachePersonalMessage message = new CachePersonalMessage();
        rows.moveToFirst();
        message.fromCursor(rows);
        assertEquals("hi Bob", message.message_content.text_message);
        rows.moveToLast();
        message.fromCursor(rows);
        rows.close();
        // the picture as the conversation shows it (ChatMessageHolder.bindGossipImageMessage): its
        // blurred preview, then the picture itself as the once-seen photo screen asks for it
        // (SnapchatImagePresenter)
        GossipFile picture = (GossipFile) message.message_content.getMContentByType(67).getBase();
        assertEquals(24, ImageIO.read(new URL(picture.fuzzyUrl)).getWidth());
        String real = ProcessorFactory.getProcessor(GpChatPresenter.class).sendGpMessage(false, message.messageId, false, amy);
        try (InputStream in = new URL(real).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aPictureMarkedSeenIsStillCountedOnceUnread() throws Exception {
        signIn(amy);
        // a picture from the chat screen's photo button, as the picker hands it back (FriendSharePresenter)
        FriendSharePresenter chat = new FriendSharePresenter() {
            {
                type = 0;
            }
        };
        chat.showUser(new CacheUser(bob, "Bob", ""));
        ArrayList<CacheFile> picked = new ArrayList<CacheFile>();
        picked.add(CacheFile.createLocalCacheFile(new File("src/main/res/drawable/icon_boast.png").getAbsolutePath(), 3, null));
        chat.onActivityResult(80, Activity.RESULT_OK, new Intent().putExtra("_result_file_list", picked));
        await(() -> server.server().store.list("pm").size() == 1);

        signIn(bob);
        sync(BroadcastActions.dataSyncRepeatAction);
        await(() -> count(bob, "SELECT _unread FROM _conversations WHERE _id=? AND _category=0", amy) == 1);
        // the once-seen photo screen, closed after it showed the picture, marks it seen
        // (SnapchatImagePresenter.onDestroy): the message's row is written again
        String id = TestSteps.onDatabase(null, "SELECT _id FROM _personal_messages WHERE _other_id=? AND _message_type=0", amy);
        ProcessorFactory.getProcessor(PersonalMessageProcessor.class).markMessageRead(id, bob);
        TestSteps.onDatabase(null, null);
        assertEquals(1, count(bob, "SELECT _unread FROM _conversations WHERE _id=? AND _category=0", amy));
    }

    @Test
    public void anOrderAndAPersonsCardReadInBubblesThatOpenTheirScreens() throws Exception {
        signIn(amy);
        // a gift order and a person's card, as contents the receiver's chat draws in their own bubbles
        MContent order = new MContent();
        order.setType("68");
        order.setObject_data("{\"type\":1,\"orderId\":\"77\",\"icon\":\"\",\"desc\":\"Two roses\"}");
        send(bob, order);
        MContent card = new MContent();
        card.setType("75");
        card.setObject_data("{\"id\":\"" + amy + "\",\"name\":\"Cara\",\"schoolName\":\"North Lake University\"}");
        send(bob, card);

        signIn(bob);
        sync(BroadcastActions.dataSyncRepeatAction);
        await(() -> count(bob, "SELECT _unread FROM _conversations WHERE _id=? AND _category=0", amy) == 2);
        ActPersonalChat screen = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup().get();
        List<String> shown = Screens.textsOnceShown(screen, "North Lake University");
        assertTrue(shown.toString(), shown.contains("Two roses") && shown.contains(screen.getString(R.string.goto_get_gift)));
        // each a bubble of a few lines (ChatMessageHolder), which a tap opens
        float dp = screen.getResources().getDisplayMetrics().density;
        View orderBubble = screen.findViewById(R.id.id_order_group);
        View cardBubble = screen.findViewById(R.id.id_share_group);
        for (View bubble : new View[]{orderBubble, cardBubble}) {
            assertTrue(bubble.getHeight() + "px", bubble.getHeight() > 40 * dp && bubble.getHeight() < 120 * dp);
        }
        orderBubble.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActStoreConfirmGift.class.getName(), opened.getComponent().getClassName());
        assertEquals("77", opened.getStringExtra("order_id"));
        cardBubble.performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActSimpleProfile.class.getName(), opened.getComponent().getClassName());
        assertEquals(amy, ((CacheUser) opened.getSerializableExtra("cache_user")).userId);
    }

    @Test
    public void aPlaceAndALiveShowShowAsTheirRowsAndThePlaceOpensItsMap() throws Exception {
        signIn(bob);
        // a place as MapLocationPresenter sends it: the address, the location and the map's snapshot
        int sent = server.server().store.list("pm").size();
        MessageSent place = new MessageSent();
        place.type = 0;
        place.enterpriseId = "1";
        place.addReceiver(amy);
        List<Object> contents = new ArrayList<Object>();
        contents.add("12 Lake Road");
        MContent located = new MContent();
        located.setType("46");
        located.setObject_data("{\"lat\":30.5,\"lng\":114.25}");
        contents.add(located);
        contents.add(CacheFile.createLocalCacheFile(new File("src/main/res/drawable/icon_boast.png").getAbsolutePath(), 3, null));
        UploadManager.getInstance().sendMessage(place, contents);
        await(() -> server.server().store.list("pm").size() > sent);
        MContent live = new MContent();
        live.setType("73");
        live.setObject_data("{\"title\":\"Night concert\",\"desc\":\"Live now\"}");
        send(amy, live);

        signIn(amy);
        sync(BroadcastActions.dataSyncRepeatAction);
        await(() -> count(amy, "SELECT _unread FROM _conversations WHERE _id=? AND _category=0", bob) == 2);
        ActPersonalChat screen = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        List<String> shown = Screens.textsOnceShown(screen, "Night concert");
        assertTrue(shown.toString(), shown.contains("12 Lake Road") && !shown.contains(screen.getString(R.string.share_live_room)));
        screen.findViewById(R.id.id_location_thumb).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActWeLocation.class.getName(), opened.getComponent().getClassName());
        assertEquals(30.5, opened.getDoubleExtra("latitude", 0), 0);
        assertEquals("12 Lake Road", opened.getStringExtra("address"));
    }

    @Test
    public void aMessageNoticeOfAnotherUserReachesTheOpenChat() throws Exception {
        signIn(amy);
        org.robolectric.android.controller.ActivityController<ActPersonalChat> chat = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup();
        // what the notification of Cid's message opens, with NEW_TASK and CLEAR_TOP
        Intent notice = new CachePersonalMessage().getIntent(
                new ArrayList<Object>(java.util.Collections.singletonList(new CacheUser("9", "Cid", ""))));
        // singleTop: the open chat takes it in onNewIntent, where a standard one would close and open anew
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(notice.getComponent(), 0);
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
        chat.pause().newIntent(notice).resume();
        assertTrue(Screens.textsOnceShown(chat.get(), "Cid").contains("Cid"));
    }

    @Test
    public void theChatsPositionButtonOpensThePlacePickerForTheFriend() throws Exception {
        // friends (a friends' chat has the position button)
        server.server().store.insert("friend", record("user", amy, "friend", bob, "ustate", "2", "fstate", "2",
                "time", String.valueOf(System.currentTimeMillis()), "update", String.valueOf(System.currentTimeMillis())));
        signIn(amy);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        await(() -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(bob) != null);
        ActPersonalChat screen = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        screen.findViewById(R.id.comment_view_tab_function).performClick();
        View panel = screen.findViewById(R.id.comment_view_function_panel_viewpager);
        TestSteps.await("the panel's position button", () -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return button(panel, CommentPanelView.PanelButton.POSITION) != null;
        });
        button(panel, CommentPanelView.PanelButton.POSITION).performClick();
        // the place picker (MapLocationPresenter), which sends the place picked to those it is given
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActLocationPosition.class.getName(), opened.getComponent().getClassName());
        assertEquals(bob, ((List<CacheUser>) opened.getSerializableExtra("cacheFriendList")).get(0).userId);
    }

    /** The function panel's item of the button. */
    private static View button(View view, CommentPanelView.PanelButton button) {
        if (view.getTag(R.id.id_content) == button) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = button(((ViewGroup) view).getChildAt(i), button);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aShareCardForwardedToAFriendShowsAsItsCardInBothChats() throws Exception {
        signIn(amy);
        // a share card with its shareable flag, as a chat holds it, forwarded to Bob as the forward's friend pick hands it on (PrivateChatPresenter)
        MContent card = new MContent();
        card.setType("70");
        card.setObject_data("{\"title\":\"Spring fair\",\"icon\":\"\",\"desc\":\"Stalls by the lake\",\"button\":\"Have a look\"}");
        MContent shareable = new MContent();
        shareable.setType("71");
        shareable.setMessage("0");
        PMContent held = new PMContent();
        held.parserElement(new ArrayList<MContent>(Arrays.asList(card, shareable)));
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(bob));
        PrivateChatPresenter.forwardMessages(new ArrayList<CacheFriend>(Arrays.asList(friend)), held.getContentList());
        await(() -> server.server().store.list("pm").size() == 1);
        ActPersonalChat mine = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        assertTrue(Screens.textsOnceShown(mine, "Stalls by the lake").contains("Have a look"));

        signIn(bob);
        sync(BroadcastActions.dataSyncRepeatAction);
        ActPersonalChat his = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup().get();
        assertTrue(Screens.textsOnceShown(his, "Stalls by the lake").contains("Have a look"));
    }

    @Test
    public void aGiftSentFromTheChatShowsInBothChats() throws Exception {
        signIn(amy);
        // the gift store that the chat's gift button opens sends it so (GiftCommodityPresenter)
        assertTrue(ProcessorFactory.getProcessor(CommodityProcessor.class).publishCommodity("101", bob, "A rose for you", "0", null, null));
        sync(BroadcastActions.dataSyncRepeatAction);
        ActPersonalChat mine = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        List<String> sent = Screens.textsOnceShown(mine, "A rose for you");
        assertTrue(sent.toString(), sent.contains(mine.getString(R.string.enter_see_gift)));

        signIn(bob);
        sync(BroadcastActions.dataSyncRepeatAction);
        ActPersonalChat his = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup().get();
        List<String> shown = Screens.textsOnceShown(his, "A rose for you");
        assertTrue(shown.toString(), shown.contains(his.getString(R.string.str_chat_get_gift)));
    }

    @Test
    public void anEmojiPickedInTheChatsPanelShowsAsItsPictureInBothChats() throws Exception {
        signIn(amy);
        ActPersonalChat mine = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        // a pack's emoji tapped on the panel's pack page, which hands it to the editor (EmotionViewPagerPanel)
        Emoji coffee = JsonUtil.getObject(server.server().store.get("emoji_pack", "2").path("emojis").get(0).toString(), Emoji.class);
        ((CommentBase) mine.findViewById(R.id.send_editor)).onEmojiClick(coffee);
        await(() -> server.server().store.list("pm").size() == 1);
        ListView sent = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        TestSteps.await("my emoji row", () -> sent.getCount() - sent.getHeaderViewsCount() - sent.getFooterViewsCount() == 1
                && showsPicture(sent.getAdapter().getView(sent.getHeaderViewsCount(), null, sent), "emoji/2/coffee.gif"));

        signIn(bob);
        sync(BroadcastActions.dataSyncRepeatAction);
        ActPersonalChat his = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup().get();
        ListView shown = ((PullToRefreshListView) his.findViewById(R.id.list)).getRefreshableView();
        TestSteps.await("his emoji row", () -> shown.getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() == 1
                && showsPicture(shown.getAdapter().getView(shown.getHeaderViewsCount(), null, shown), "emoji/2/coffee.gif"));
    }

    /** Whether a picture shown in the view or one inside it is loaded from the address. */
    private static boolean showsPicture(View view, String url) {
        if (view instanceof LoadableImageView && view.getVisibility() == View.VISIBLE && url.equals(((LoadableImageView) view).getUrl())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsPicture(((ViewGroup) view).getChildAt(i), url)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theChatScreensEditorStaysForTheNextMessage() throws Exception {
        signIn(amy);
        ActPersonalChat screen = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        EditText words = (EditText) screen.findViewById(R.id.comment_view_editor_text_field);
        words.setText("hi Bob");
        screen.findViewById(R.id.comment_view_send).performClick();
        await(() -> server.server().store.list("pm").size() == 1);
        assertTrue(screen.findViewById(R.id.send_editor).isShown());
        words.setText("are you there?");
        screen.findViewById(R.id.comment_view_send).performClick();
        await(() -> server.server().store.list("pm").size() == 2);
        // its function panel (the tab beside the editor): a page's items all in view at once
        screen.findViewById(R.id.comment_view_tab_function).performClick();
        ViewGroup pages = (ViewGroup) screen.findViewById(R.id.comment_view_function_panel_viewpager);
        TestSteps.await("the panel's first page", () -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return pages.isShown() && pages.getChildCount() > 0 && ((GridView) pages.getChildAt(0)).getChildCount() > 0;
        });
        GridView page = (GridView) pages.getChildAt(0);
        assertEquals(page.getAdapter().getCount(), page.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aVoiceNoteHeldInTheChatGoesOutAndPlaysForTheOther() throws Exception {
        signIn(amy);
        ActPersonalChat mine = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        // the function panel's voice item, then its record button held two seconds on a device with storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        mine.findViewById(R.id.comment_view_tab_function).performClick();
        ViewGroup pages = (ViewGroup) mine.findViewById(R.id.comment_view_function_panel_viewpager);
        TestSteps.await("the panel's voice item", () -> {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return pages.getChildCount() > 0 && ((ViewGroup) pages.getChildAt(0)).getChildCount() > 0;
        });
        ViewGroup page = (ViewGroup) pages.getChildAt(0);
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).getTag(R.id.id_content) == CommentPanelView.PanelButton.VOICE) {
                page.getChildAt(i).performClick();
            }
        }
        View record = mine.findViewById(R.id.btn_voice_record);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // what the microphone hears fills the recording (Robolectric's recorder writes nothing)
        Object recorder = ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "recorder");
        Files.write(new File((String) ReflectionHelpers.callInstanceMethod(recorder, "getOutputPath")).toPath(), "#!AMR\n".getBytes());
        TestSteps.pump(2000);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        await(() -> server.server().store.list("pm").size() == 1);

        signIn(bob);
        sync(BroadcastActions.dataSyncRepeatAction);
        ActPersonalChat his = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup().get();
        ListView shown = ((PullToRefreshListView) his.findViewById(R.id.list)).getRefreshableView();
        TestSteps.await("his voice row", () -> shown.getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount() == 1);
        // his row shows its length, and a tap plays the clip that the server stored
        View row = shown.getAdapter().getView(shown.getHeaderViewsCount(), null, shown);
        assertTrue(shows(row, his.getString(R.string.message_voice_desc, "2")));
        // the bubble's cover over it is open inside, so the length reads through it
        Bitmap cover = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        Drawable frame = ((View) row.findViewById(R.id.id_temp).getParent()).findViewById(R.id.id_cover).getBackground();
        frame.setBounds(0, 0, 100, 60);
        frame.draw(new Canvas(cover));
        assertEquals(0, Color.alpha(cover.getPixel(50, 30)));
        assertTrue(Color.alpha(cover.getPixel(0, 30)) > 0);
        row.findViewById(R.id.id_temp).performClick();
        TestSteps.await("the clip playing", () -> com.teltano.loochadroid.http.download.AudioPlayer.getInstance().getState() == 4);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureSentInTheChatOpensForTheOtherFromTheServer() throws Exception {
        signIn(amy);
        ActPersonalChat mine = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        // the picture that the panel's image item's picker (FriendSharePresenter.pickImage, request 80) hands back
        File picture = TestSteps.picture("sunset.png", 64, 48);
        ReflectionHelpers.callInstanceMethod(Activity.class, mine, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 80),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK), ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra("_result_file_list", new ArrayList<>(Arrays.asList(CacheFile.createLocalCacheFile(picture.getPath(), 3, null))))));
        await(() -> server.server().store.list("pm").size() == 1);

        signIn(bob);
        sync(BroadcastActions.dataSyncRepeatAction);
        ActPersonalChat his = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup().get();
        TestSteps.await("his picture row", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return his.findViewById(R.id.id_message_snapchat_info_area) != null && his.findViewById(R.id.id_message_snapchat_info_area).isShown();
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        his.findViewById(R.id.id_message_snapchat_info_area).performClick();
        com.teltano.loochadroid.campuscloud.appui.ActOncePhotoDetail photo = Screens.openStarted(com.teltano.loochadroid.campuscloud.appui.ActOncePhotoDetail.class);
        // the device draws its frames: the preview grows from the row, then the picture is asked for
        View decor = photo.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        android.widget.ImageView shown = (android.widget.ImageView) photo.findViewById(R.id.id_once_iv);
        TestSteps.await("the picture from the server", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
            return shown.getDrawable() != null;
        });
        // held, the picture shows
        View touch = photo.findViewById(R.id.id_once_touch_view);
        touch.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(shown.isShown());
        assertEquals(64, shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aVideoAndASongPickedInTheChatGoOutAtOnceAndPlayForTheOther() throws Exception {
        // friends (a friends' chat has the video and music buttons)
        server.server().store.insert("friend", record("user", amy, "friend", bob, "ustate", "2", "fstate", "2",
                "time", String.valueOf(System.currentTimeMillis()), "update", String.valueOf(System.currentTimeMillis())));
        signIn(amy);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        await(() -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(bob) != null);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        ActPersonalChat mine = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        mine.findViewById(R.id.comment_view_tab_function).performClick();
        View panel = mine.findViewById(R.id.comment_view_function_panel_viewpager);
        TestSteps.await("the panel's video button", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return button(panel, CommentPanelView.PanelButton.VIDEO) != null;
        });
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[4096]);
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        Files.write(song.toPath(), new byte[4096]);
        // each picked (ActImageSelect, ActMusicSelect hand back its file) goes out at once, with no words typed
        button(panel, CommentPanelView.PanelButton.VIDEO).performClick();
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("_result_file_list", new ArrayList<>(Arrays.asList(CacheFile.createLocalCacheFile(clip.getPath(), 5, null)))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // on mobile data the upload is confirmed first
        Dialog traffic = ShadowDialog.getLatestDialog();
        if (traffic != null && traffic.isShowing()) {
            traffic.findViewById(R.id.id_dialog_custom_positive_btn).performClick();
        }
        await(() -> server.server().store.list("pm").size() == 1);
        button(panel, CommentPanelView.PanelButton.MUSIC).performClick();
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("_result_file_list", new ArrayList<>(Arrays.asList(CacheFile.createLocalCacheFile(song.getPath(), 4, null)))));
        await(() -> server.server().store.list("pm").size() == 2);

        signIn(bob);
        sync(BroadcastActions.dataSyncRepeatAction);
        ActPersonalChat his = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", amy).putExtra("name", "Amy")).setup().get();
        TestSteps.await("his video and song rows", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return his.findViewById(R.id.id_thumb_group) != null && his.findViewById(R.id.id_thumb_group).isShown()
                    && his.findViewById(R.id.id_music_icon) != null && his.findViewById(R.id.id_music_icon).isShown();
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        his.findViewById(R.id.id_thumb_group).performClick();
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.server().store.list("file").stream().filter(f -> "clip.mp4".equals(f.path("name").asText()))
                .findFirst().get().get("url").asText(), player.getData().toString());
        his.findViewById(R.id.id_music_icon).performClick();
        TestSteps.await("the song playing", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return com.teltano.loochadroid.service.MusicService.getInstance().getState() == com.teltano.loochadroid.service.MusicService.State.PLAY;
        });
    }

    @Test
    public void theChatsHeadMenuSticksTheConversationAndUnsticksItAgain() throws Exception {
        signIn(amy);
        ActPersonalChat screen = Robolectric.buildActivity(ActPersonalChat.class,
                new Intent().putExtra("userId", bob).putExtra("name", "Bob")).setup().get();
        // the head menu's stick item, as the popup hands a chosen item on (PopupMenu.onItemClick)
        screen.onItemSelected(R.id.id_conversation_up);
        assertTrue(LoochaCookie.isMessageStuck(bob));
        screen.onItemSelected(R.id.id_conversation_up);
        assertFalse(LoochaCookie.isMessageStuck(bob));
    }

    @Test
    public void aGroupIsMadeFoundAndAskedToJoinAndItsManagerLetsIn() throws Exception {
        signIn(amy);
        // the create page (NewGroupCreateControl): a group that one asks to join
        CacheGroup made = new CacheGroup();
        made.name = "Chess club";
        made.tag = "tag_game";
        made.type = "1";
        made.verify = "0";
        int[] result = {-9};
        UploadManager.getInstance().updateMessage(made, null, new EmptyStatusListener() {
            @Override
            public void onResult(int code) {
                result[0] = code;
            }
        });
        await(() -> result[0] == 0);

        signIn(bob);
        GroupProcessor groups = ProcessorFactory.getProcessor(GroupProcessor.class);
        List<Group> found = groups.searchGroups(null, "chess", null, null, null).groups;
        assertEquals(1, found.size());
        String id = found.get(0).id;
        groups.updateGroupFlag(id, true, "let me in");

        signIn(amy);
        // the group notices' page: the request, answered yes (AdapterNotices)
        assertEquals(1, NoticeProcessor.getInstance().syncNoticesFromCloud("0", "2"));
        ObjectNode notice = server.server().store.list("notice").get(0);
        assertTrue(ProcessorFactory.getProcessor(GroupProcessor.class).checkGroupAccess(id, notice.get("id").asText(), bob, true));

        signIn(bob);
        assertEquals("2", ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(id).member_count);
        // a member's message to the group (GroupSendPresenter), then the manager's page of them
        CacheGroupMsg hello = new CacheGroupMsg();
        hello.setOwner_id(id);
        ArrayList<Object> words = new ArrayList<Object>();
        words.add("hello all");
        words.add(new IdList());
        UploadManager.getInstance().sendMessage(hello, words);
        await(() -> server.server().store.list("group_message").size() == 1);

        signIn(amy);
        assertEquals(1, ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).countReplies("0", id));
    }

    @Test
    public void peopleNearbyAreFoundNearestFirstAndTheNewestUsersNewestFirst() throws Exception {
        String cara = account("13800000003", "Cara");
        // where each one's app reports itself (LocationReporter): Bob 100 m from Amy, Cara 5 km off
        double[][] places = {{31.2304, 121.4737}, {31.2313, 121.4737}, {31.2754, 121.4737}};
        String[] users = {amy, bob, cara};
        for (int i = 0; i < users.length; i++) {
            signIn(users[i]);
            ApplicationUtil.setLoochaString(RuntimeEnvironment.getApplication(), "lbs_latitude", "0");
            LocationReporter.getInstance().reportLocation(new LocationInfo(places[i][0], places[i][1]));
        }

        signIn(amy);
        // the device's fix, as the location helper keeps it
        LocationInfo.saveToPrefs(new LocationInfo(places[0][0], places[0][1]));
        NearbyUserService people = ProcessorFactory.getProcessor(NearbyUserService.class);
        // the nearby page (NearbyPresenter) asks around its own fix
        List<UserNearBy> near = people.findNearbyUsers(0, places[0][1], places[0][0]);
        assertEquals(bob, near.get(0).id);
        assertEquals(cara, near.get(1).id);
        assertTrue(Double.parseDouble(near.get(0).distance) < 200);
        // the newest users' page (NearbyUsersPresenter), whose placed users the page puts nearest first
        List<UserNearBy> newest = people.findNearbyUsers(1, 0);
        assertEquals(Arrays.asList(bob, cara), Arrays.asList(newest.get(0).id, newest.get(1).id));
    }

    @Test
    public void aPlacedNewestUsersTipOpensTheMap() throws Exception {
        signIn(bob);
        ApplicationUtil.setLoochaString(RuntimeEnvironment.getApplication(), "lbs_latitude", "0");
        LocationReporter.getInstance().reportLocation(new LocationInfo(31.2313, 121.4737));
        TestSteps.signUp(server, "13800000003", "Cara");
        // her newest users' page: Bob's row, whose tip opens the heartbeat map with him
        Activity screen = Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.ui.ActNewestRegister.class).setup().get();
        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.id_list)).getRefreshableView();
        TestSteps.await("Amy's and Bob's rows", () -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens started before
        }
        for (int i = rows.getHeaderViewsCount(); i < rows.getHeaderViewsCount() + 2; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (shows(row, "Bob")) {
                row.findViewById(R.id.id_tip).performClick();
            }
        }
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActHeartbeat.class.getName(), map.getComponent().getClassName());
        assertEquals(bob, ((CacheUser) map.getSerializableExtra("cache_user")).getUserId());
    }

    @Test
    public void aFollowedUsersPlaceIsFetchedForTheHeartbeatMap() throws Exception {
        // Bob's app reports his place (LocationReporter)
        signIn(bob);
        ApplicationUtil.setLoochaString(RuntimeEnvironment.getApplication(), "lbs_latitude", "0");
        LocationReporter.getInstance().reportLocation(new LocationInfo(31.2313, 121.4737));
        // a user with her school's profile, her device's fix a few kilometres from him
        TestSteps.signUp(server, "13800000091", "Ann");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.20);
        fix.setLongitude(121.45);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        ReflectionHelpers.setStaticField(com.teltano.loochadroid.utils.ads.LocationHelper.class, "instance",
                ReflectionHelpers.callConstructor(com.teltano.loochadroid.utils.ads.LocationHelper.class));
        // the heart on Bob's profile (as a chat's card opens it, with his picture) follows him: it opens the map with him alone
        ActSimpleProfile profile = Robolectric.buildActivity(ActSimpleProfile.class,
                new Intent().putExtra("cache_user", new CacheUser(bob, "Bob", server.url() + "/files/test-club-logo.png"))).setup().get();
        TestSteps.await("Bob's profile", () -> ReflectionHelpers.getField(profile, "cacheUser") != null);
        View heart = profile.findViewById(R.id.id_heart_distance);
        assertTrue(heart.isShown());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        heart.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActHeartbeat.class.getName(), open.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ActHeartbeat> opened = Robolectric.buildActivity(ActHeartbeat.class, open).setup();
        ActHeartbeat map = opened.get();
        // the place's answer comes to the main thread, which runs it when it is free
        TestSteps.await("the marker", () -> ReflectionHelpers.getField(map.getPresenter(), "marker") != null);
        LatLng marked = ((ClusterItem<?>) ReflectionHelpers.getField(map.getPresenter(), "marker")).getPosition();
        assertEquals(31.2313, marked.latitude, 1e-6);
        assertEquals(121.4737, marked.longitude, 1e-6);
        // the map fills the page, the radar drawn over it
        View page = map.findViewById(R.id.id_map_view);
        assertTrue(page.getHeight() > 0 && page.getHeight() == map.findViewById(R.id.id_gps).getHeight());
        // no route found: his picture's marker stands on the map at his place, within the page
        com.baidu.mapapi.map.BaiduMap shown = ((com.teltano.loochadroid.campuscloud.appui.view.CommonMapView) page).getBaiduMap();
        List<Object> overlays = ReflectionHelpers.getField(shown, "overlays");
        TestSteps.await("his marker", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return overlays.size() == 1;
        });
        android.graphics.Point at = shown.getProjection().toScreenLocation(((com.baidu.mapapi.map.Marker) overlays.get(0)).getPosition());
        assertTrue(at.toString(), at.x > 0 && at.x < page.getWidth() && at.y > 0 && at.y < page.getHeight());
        opened.pause().stop().destroy();
    }
}
