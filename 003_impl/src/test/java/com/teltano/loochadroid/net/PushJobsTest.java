package com.teltano.loochadroid.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.TestCampusApplication;
import com.teltano.loochadroid.campuscloud.appui.ActBuzzingAlert;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecommendStudentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.receiver.DataSyncReceiver;
import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.UserProcessor;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.a.ShareToFriendsTask;
import com.teltano.loochadroid.utils.ServerSettingManager;

import campusserver.WalletHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The app with its push connection (this jar, which DexPluginLoader
 * finds on the app's class path) against the server started in the test: what one user does
 * reaches the other's app through push (one test then runs the login sync over what was pushed). Two users share the device in turn; each
 * signs in and connects, and what was pushed while they were away arrives when they connect. A red
 * packet in a chat room reaches its member, and its giver learns who took a share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class PushJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private String amy;
    private String bob;

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        // the device id that the start's settings request leaves; requests wait for it
        ServerSettingManager.getInstance().getSetting().deviceId = "d1";
        amy = account("13800000001", "Amy");
        bob = account("13800000002", "Bob");
    }

    @After
    public void stop() {
        LoochaPushClient.getInstance().freePushClient();
    }

    /** An account as registering leaves it on the server. */
    private String account(String mobile, String name) {
        ObjectNode user = campusserver.Store.record();
        user.put("mobile", mobile);
        user.put("password", "secret1");
        user.put("name", name);
        return server.server().store.insert("user", user).get("id").asText();
    }

    /** The user's app started, signed in as a finished login leaves it, and its push connected. */
    private void signIn(String id) throws Exception {
        LoochaPushClient.getInstance().freePushClient();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        ObjectNode stored = server.server().store.get("user", id);
        User user = new User();
        user.setId(id);
        user.mobile = stored.get("mobile").asText();
        user.password = stored.get("password").asText();
        user.name = stored.get("name").asText();
        ServerSetting.getServerSetting().loginAccount(user.mobile);
        UserProcessor.saveUser(user, false);
        assertTrue(LoochaPushClient.getInstance().startPushClient());
    }

    /** Waits up to a minute by the clock: CI's machine is loaded. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !done.call(); ) {
            Thread.sleep(20);
        }
        assertTrue("in time", done.call());
    }

    private static int count(String user, String sql, String... args) {
        Cursor c = DatabaseHelper2.getInstanceForUser(user).getReadableDatabase().rawQuery(sql, args);
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    private static boolean friends(String of) {
        CacheFriend friend = ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(of);
        return friend != null && friend.getUstate() == 2 && friend.getFstate() == 2;
    }

    @Test
    public void aFriendRequestAndItsAcceptanceArePushed() throws Exception {
        signIn(amy);
        new RecommendStudentPresenter().addUserList(new CacheUser(bob, "Bob", ""), "hello", new ArrayList<Object>(), false);
        await(() -> server.server().store.list("friend").size() == 1);

        signIn(bob);
        await(() -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(amy) != null
                && count(bob, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=? AND _extra_mcontent_type=4 AND _unread=1", amy) == 1);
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
        await(() -> result[0] == 0 && friends(amy));

        signIn(amy);
        await(() -> friends(bob));
    }

    @Test
    public void theConnectionServiceConnectsOnItsStart() throws Exception {
        signIn(amy);
        LoochaPushClient.getInstance().freePushClient();
        // as the cloud service's start does for a signed-in user
        ConnectionService.init();
        ConnectionService.getInstance().restart();
        try {
            await(() -> ConnectionService.getInstance().isConnected());
        } finally {
            ConnectionService.getInstance().pauseService();
        }
    }

    @Test
    public void aRefusedConnectIsNoConnection() throws Exception {
        signIn(amy);
        // the server refuses the password the app keeps: the service retries, it does not take the connection as made
        server.server().store.get("user", amy).put("password", "changed");
        LoochaPushClient.getInstance().freePushClient();
        assertFalse(LoochaPushClient.getInstance().startPushClient());
    }

    @Test
    public void aLoginsRestartWhileTheServiceStillConnectsStopsNoConnection() throws Exception {
        signIn(amy);
        LoochaPushClient.getInstance().freePushClient();
        // the cloud service's start (its onCreate for a signed-in user), then at once the login's
        ConnectionService.init();
        ConnectionService.getInstance().restart();
        ShadowLog.clear();
        ConnectionService.getInstance().restart();
        try {
            assertTrue(ShadowLog.getLogsForTag("PushConnection").stream().noneMatch(log -> "stopPushConnect".equals(log.msg)));
            await(() -> ConnectionService.getInstance().isConnected());
        } finally {
            ConnectionService.getInstance().pauseService();
        }
    }

    @Test
    public void messagesArePushedAndShowTheirUnreadCount() throws Exception {
        signIn(amy);
        for (String text : new String[]{"hi Bob", "are you there?"}) {
            int sent = server.server().store.list("pm").size();
            // as the chat screen's send editor sends (FriendSharePresenter)
            MessageSent message = new MessageSent();
            message.type = 0;
            message.enterpriseId = "1";
            message.addReceiver(bob);
            ArrayList<Object> contents = new ArrayList<Object>();
            contents.add(text);
            UploadManager.getInstance().sendMessage(message, contents);
            await(() -> server.server().store.list("pm").size() > sent);
        }

        signIn(bob);
        await(() -> count(bob, "SELECT _unread FROM _conversations WHERE _id=? AND _category=0", amy) == 2);
        // the login's sync (DataSyncReceiver) fetches the same two, which still count once
        new DataSyncReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(BroadcastActions.dataSyncLoginAction));
        await(() -> count(bob, "SELECT COUNT(*) FROM _sync_times WHERE _name=?", "_personal_message_" + bob) == 1);
        assertEquals(2, count(bob, "SELECT _unread FROM _conversations WHERE _id=? AND _category=0", amy));
        assertEquals(1, count(bob, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=? AND _conversation_text=?",
                amy, "are you there?"));
    }

    @Test
    public void aPostSharedIntoAChatReachesTheSharersOwnChat() throws Exception {
        ObjectNode post = campusserver.Store.record();
        post.put("owner", bob);
        post.put("message_type", "0");
        post.put("space_type", "1");
        ObjectNode text = post.putArray("content").addObject();
        text.put("type", "0");
        text.put("message", "Lakeside");
        String id = server.server().store.insert("post", post).get("id").asText();
        signIn(amy);
        // the share dialog's friend picker (ShareCacheSpaceBaseDialog) with Bob picked
        new ShareToFriendsTask(id, 0, new ArrayList<Long>(Arrays.asList(Long.valueOf(bob)))).execute(2);
        await(() -> count(amy, "SELECT COUNT(*) FROM _personal_messages WHERE _other_id=? AND _conversation_text LIKE ?", bob, "%Lakeside%") == 1
                && count(amy, "SELECT COUNT(*) FROM _conversations WHERE _id=? AND _category=0", bob) == 1);
    }

    @Test
    public void aRoomIsMadeAnotherJoinsByItsCodeAndItsMessagesReachBoth() throws Exception {
        signIn(amy);
        Group room = ProcessorFactory.getProcessor(ChatRoomPresenter.class).fetchChatRoomGroup(new ArrayList<String>(), "Amy");

        signIn(bob);
        // the QR code's join page (ChatRoomJoinPresenter)
        assertEquals(0, ProcessorFactory.getProcessor(ChatRoomPresenter.class).getChatRoomMemberCount(room.id, room.qrcode));
        int sent = server.server().store.list("room_message").size();
        CacheChatRoomMessage message = new CacheChatRoomMessage();
        message.setOwnerId(Long.parseLong(room.id));
        ArrayList<Object> contents = new ArrayList<Object>();
        contents.add("hello room");
        // as the room's send editor sends (ChatSendPresenter)
        UploadManager.getInstance().sendMessage(message, contents);
        await(() -> server.server().store.list("room_message").size() > sent);
        // the sender's own copy, under the id that the server gave it
        String id = server.server().store.list("room_message").get(sent).get("id").asText();
        await(() -> count(bob, "SELECT COUNT(*) FROM _chat_room_message_v2 WHERE _id=? AND _status=0", id) == 1);

        signIn(amy);
        await(() -> count(amy, "SELECT COUNT(*) FROM _chat_room_message_v2 WHERE _owner_id=?", room.id) == 1);

        // a red packet to the room, paid by its payment's notice and reported by the app
        // (ChatSendPresenter): it reaches the member, and the giver learns who took a share
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        PayRedPackageInfo order = wallet.payRedPackageWithDetails(200, 2, "For the room", 1, 3, room.id, "");
        assertTrue(WalletHandler.pay(server.server(), order.orderId));
        wallet.updateBonusStatus(order.orderId, 0);

        signIn(bob);
        CacheChatRoomMessage packet = new CacheChatRoomMessage();
        await(() -> {
            try (Cursor rows = ProcessorFactory.getProcessor(ChatRoomMessagePresenter.class).queryMessages(room.id, "For the room")) {
                if (rows.moveToFirst()) {
                    packet.fromCursor(rows);
                }
            }
            return packet.id != null;
        });
        assertEquals(100, wallet.getBonusSummary(packet.message_content.getMContentByType(63).getItem()).openItem.money);

        signIn(amy);
        await(() -> count(amy, "SELECT COUNT(*) FROM _chat_room_message_v2 WHERE _owner_id=? AND _extra_mcontent_type=64", room.id) == 1);
    }

    @Test
    public void aLoginOnAnotherPhoneKicksThisOneOutAndNotTheOther() throws Exception {
        com.teltano.loochadroid.TestSteps.logIn("13800000001");
        signIn(amy);
        // Amy logs in on her other phone, whose push connection follows
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/login?auto=1&did=d2").openConnection();
        login.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("13800000001:secret1".getBytes("UTF-8")));
        assertEquals(200, login.getResponseCode());
        com.teltano.loochadroid.net.impl.PushConnection phone = new com.teltano.loochadroid.net.impl.PushConnection();
        phone.initPushConfiguration("127.0.0.1", server.server().xmppPort(), campusserver.CampusServer.XMPP_DOMAIN, 5000);
        java.util.List<String> pushedToPhone = new java.util.concurrent.CopyOnWriteArrayList<String>();
        phone.addPubObserver((o, arg) -> pushedToPhone.add(((String[]) arg)[0]));
        assertTrue(phone.startPushConnect(amy, "secret1", "RC#ANDROID#15_35#campuscloud_1.0.0#d2#phone", "available"));
        try {
            // this app opens its main screen with the kick-out and the app's words
            Intent kickOut = nextStarted(com.teltano.loochadroid.campuscloud.appui.ActNewMain.class);
            assertTrue(kickOut.getBooleanExtra("kick_out_flag", false));
            assertEquals(RuntimeEnvironment.getApplication().getString(com.teltano.loochadroid.R.string.ur_account_login_in_other_phone),
                    kickOut.getStringExtra("content"));
            // this phone's requests and its push connection again with no new login are kicked out, the other phone stays
            try {
                ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.StudentService.class).blockStudent(amy);
            } catch (com.teltano.loochadroid.exception.HttpRequestStatusException e) {
                assertEquals("996", e.getStatusCode());
            }
            assertTrue(nextStarted(com.teltano.loochadroid.campuscloud.appui.ActNewMain.class).getBooleanExtra("kick_out_flag", false));
            signIn(amy);
            assertTrue(nextStarted(com.teltano.loochadroid.campuscloud.appui.ActNewMain.class).getBooleanExtra("kick_out_flag", false));
            assertTrue(server.server().online(amy) && pushedToPhone.isEmpty());
        } finally {
            phone.stopPushConnect();
        }
    }

    /** The next activity that the app starts as the class's, waiting for it. */
    private static Intent nextStarted(Class<?> activity) throws Exception {
        Intent[] started = {null};
        await(() -> {
            Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started[0] = next != null && activity.getName().equals(next.getComponent().getClassName()) ? next : started[0];
            return started[0] != null;
        });
        return started[0];
    }

    @Test
    public void aBuzzedFriendsLoginBringsTheBuzzAlert() throws Exception {
        signIn(amy);
        // the device shows one of the app's screens (Robolectric lists no task)
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), "com.teltano.loochadroid.campuscloud.appui.ActNewMain");
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(java.util.Collections.singletonList(task));
        // the buzz button of Bob's profile (UserProfilePresenter.BuzzLoader)
        ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter.class).deleteVisitor(bob);
        // Bob logs in on his phone
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/login").openConnection();
        login.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("13800000002:secret1".getBytes("UTF-8")));
        assertEquals(200, login.getResponseCode());
        // Amy's app opens the buzz alert (the main thread hands the notice on; the app's clock may move, so steps are counted)
        String started = null;
        for (int i = 0; i < 3000 && !ActBuzzingAlert.class.getName().equals(started); i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            android.content.Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started = next == null ? null : next.getComponent().getClassName();
        }
        assertEquals(ActBuzzingAlert.class.getName(), started);
    }
}
