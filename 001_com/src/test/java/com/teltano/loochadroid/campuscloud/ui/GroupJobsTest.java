package com.teltano.loochadroid.campuscloud.ui;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAcquireRedPacket;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMsg;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNotice;
import com.teltano.loochadroid.campuscloud.appui.ActFriendsNews;
import com.teltano.loochadroid.campuscloud.appui.ActGroupList;
import com.teltano.loochadroid.campuscloud.appui.ActGroupNotice;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageForGroupDetail;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.college.ui.ActCampusSelfGroupSelect;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.loochadroid.model.server.campus.PayRedPackageInfo;
import com.teltano.loochadroid.model.server.pay.BonusItem;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.SelfGroupControl;
import com.teltano.loochadroid.ui.dialog.JoinGroupRequestDialog;
import com.teltano.loochadroid.ui.dialog.JoinGroupResponseDialog;
import com.teltano.loochadroid.utils.ads.LocationHelper;

import campusserver.Store;
import campusserver.WalletHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.node.ObjectNode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The groups of a member against the server started in the test: my groups (ActGroupList) show
 * the group in the collapsed head's preview, the group search offers the tags of my groups, and a
 * user's groups list (ActCampusGroupsList, from the user's space) shows the group's members of its
 * most. A member opens the group's home from my groups and its space from there, and sees the
 * members' avatars on its detail page; a newcomer opens the group's detail page and asks to join
 * it, and the owner agrees from the group notices; an invited user accepts from the group notices.
 * A new group takes the place picked near the device's fix, and a group the server doesn't show is
 * said to be not public. A member opens the group's red packet from its bubble in the group's chat
 * and takes a share into the wallet, then thanks the giver from her row. A member's message reads
 * as its words in the group's chat, whose function tab then opens its panel, and the Chat tab folds the groups into their folder, whose rows
 * read as the groups. An activity's organizers picker lists my groups and hands back the one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private String bob;

    private String group;

    @Before
    public void aMemberOfAChessClub() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        bob = TestSteps.signUp(server, "13800000721", "Bob");
        ObjectNode chess = Store.record();
        chess.put("owner_id", bob);
        chess.put("name", "Chess club");
        chess.putArray("tags").add("chess");
        chess.put("type", "1");
        // a group as the app's create page makes it (not a league)
        chess.put("verify", "0");
        chess.put("update_time", System.currentTimeMillis());
        group = server.server().store.insert("group", chess).get("id").asText();
        ObjectNode member = Store.record();
        member.put("group_id", group);
        member.put("user_id", bob);
        // the time of joining, as the server's join gives it (the member lists page by it)
        member.put("time", System.currentTimeMillis());
        server.server().store.insert("group_member", member);
    }

    @Test
    public void myGroupsShowTheGroup() throws Exception {
        ActGroupList screen = Robolectric.buildActivity(ActGroupList.class).setup().get();
        assertTrue(Screens.textsOnceShown(screen, "Chess club").contains("Chess club"));
    }

    @Test
    public void anActivitysOrganizersPickerListsMyGroupsAndReturnsTheOnePicked() throws Exception {
        // my groups come to the device with the group sync
        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 0);
        await("my groups synced", () -> {
            try {
                return "1".equals(TestSteps.onDatabase(null, "SELECT count(*) FROM _groups"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the activity editor's organizers picker (ActCampusSelfGroupSelect)
        ActCampusSelfGroupSelect picker = Robolectric.buildActivity(ActCampusSelfGroupSelect.class).setup().get();
        ListView list = ((SelfGroupControl) ReflectionHelpers.getField(picker, "groupControl")).getListContents();
        await("my group's row", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Chess club", ((TextView) row.findViewById(R.id.id_loocha_groups_item_name)).getText().toString());
        row.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(group, ((Group) shadowOf(picker).getResultIntent().getSerializableExtra("group")).getId());
    }

    @Test
    public void theGroupSearchOffersTheGroupTags() throws Exception {
        ActNewGroupSearch screen = Robolectric.buildActivity(ActNewGroupSearch.class).setup().get();
        GridView tags = screen.findViewById(R.id.id_group_search_grid);
        // the operator's tags (the seed's group_tag), which a group may take
        await("the group tags", () -> tags.getAdapter().getCount() == 3 && "Study".equals(tags.getAdapter().getItem(0)));
    }

    @Test
    public void myGroupsOpenTheGroupSearch() throws Exception {
        ActivityController<ActGroupList> groups = Robolectric.buildActivity(ActGroupList.class).setup();
        groups.get().findViewById(R.id.id_header).performClick();
        started(ActNewGroupSearch.class).pause().stop().destroy();
        groups.pause().stop().destroy();
    }

    @Test
    public void aUsersGroupsListShowsTheGroup() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActCampusGroupsList.class).putExtra("userId", bob);
        ActCampusGroupsList screen = Robolectric.buildActivity(ActCampusGroupsList.class, open).setup().get();
        List<String> shown = Screens.textsOnceShown(screen, "Chess club");
        assertTrue(shown.toString(), shown.contains("Chess club"));
    }

    @Test
    public void aMemberOpensTheGroupHomeAndItsSpace() throws Exception {
        // the groups' sync that the login starts keeps the member's own groups
        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
        await("my groups kept", () -> LoochaCookie.containsGroupMember("group_set", group, bob));
        ActivityController<ActGroupList> groups = Robolectric.buildActivity(ActGroupList.class).setup();
        Screens.textsOnceShown(groups.get(), "Chess club");
        // the group's row in my groups, as a user taps it: the row that shows its name
        tap(groups.get(), "Chess club");
        ActivityController<ActCampusNewGroupMsg> home = started(ActCampusNewGroupMsg.class);
        TextView title = home.get().findViewById(R.id.id_group_new_title);
        await("the group's name", () -> "Chess club".equals(title.getText().toString()));
        home.get().findViewById(R.id.id_tab_layout).performClick();
        ActivityController<ActCampusNewGroupSpace> space = started(ActCampusNewGroupSpace.class);
        assertTrue(space.get().findViewById(R.id.id_group_publish_l).isShown());
        space.pause().stop().destroy();
        home.pause().stop().destroy();
        groups.pause().stop().destroy();
    }

    @Test
    public void aPostToTheGroupsSpaceListsThereAndNotInThePostersSpace() throws Exception {
        // the server numbers groups and users each from 1: Bob's club has his id
        assertEquals(bob, group);
        // the post that the space's editor sends (GroupDetailPresenter.openMessageEditor)
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setSpace_type(5);
        post.setMessage_type(2004);
        post.setOwner_id(group);
        assertEquals(0, TestSteps.send(post, "Bring your board"));
        // the group space's load (GroupSpaceMessagePresenter) lists it, Bob's space holds no post
        assertEquals(1, ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchGroupMessageArea("0", group));
        assertTrue(server.server().store.list("post").isEmpty());
    }

    @Test
    public void aPostWithAPictureToTheGroupsSpaceIsListedOnceWithItsPicture() throws Exception {
        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
        await("my groups kept", () -> LoochaCookie.containsGroupMember("group_set", group, bob));
        CacheSpaceMessage post = new CacheSpaceMessage(false);
        post.setSpace_type(5);
        post.setMessage_type(2004);
        post.setOwner_id(group);
        CacheFile picture = CacheFile.createLocalCacheFile(TestSteps.picture("board.png", 40, 30).getPath(), 3, null);
        assertEquals(0, TestSteps.send(post, "Bring your board", picture));
        // the space's reload lists the server's copy too
        ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchGroupMessageArea("0", group);
        TestSteps.onDatabase(null, null);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActCampusNewGroupSpace.class).putExtra("group_Id", group);
        ActivityController<ActCampusNewGroupSpace> space = Robolectric.buildActivity(ActCampusNewGroupSpace.class, open).setup().visible();
        ListView list = ((PullToRefreshListView) space.get().findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        String posting = space.get().getString(R.string.sp_posting);
        await("the post listed once, sent, with its picture", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            if (list.getAdapter() == null || list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() != 1) {
                return false;
            }
            View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
            View picturePreview = ReflectionHelpers.getField(row.findViewById(R.id.id_message_content), "videoPreview");
            return !posting.contentEquals(((TextView) row.findViewById(R.id.id_time)).getText()) && picturePreview.getVisibility() == View.VISIBLE;
        });
        space.pause().stop().destroy();
    }

    @Test
    public void aMessageTypedInTheGroupsChatReadsAsItsWordsAndTheEditorsPanelOpensAfter() throws Exception {
        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
        await("my groups kept", () -> LoochaCookie.containsGroupMember("group_set", group, bob));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActCampusNewGroupMsg.class).putExtra("group_Id", group);
        ActivityController<ActCampusNewGroupMsg> chat = Robolectric.buildActivity(ActCampusNewGroupMsg.class, open).setup();
        // the send editor sends the words with the ids of those it mentions (GroupSendPresenter)
        ((EditText) chat.get().findViewById(R.id.comment_view_editor_text_field)).setText("hello club");
        chat.get().findViewById(R.id.comment_view_send).performClick();
        await("the server's message", () -> server.server().store.list("group_message").size() == 1);
        List<String> shown = Screens.textsOnceShown(chat.get(), "hello club");
        assertTrue(shown.toString(), !shown.contains(chat.get().getString(R.string.chat_msg_update)));
        // then the function tab opens its panel, whose red packet is there to tap
        chat.get().findViewById(R.id.comment_view_tab_function).performClick();
        View panel = chat.get().findViewById(R.id.comment_view_function_panel_viewpager);
        await("the panel's red packet", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return panel.isShown() && Screens.textsShown(chat.get()).contains(chat.get().getString(R.string.red_package_send));
        });
        chat.pause().stop().destroy();
    }

    @Test
    public void theChatTabFoldsTheGroupsIntoTheirFolderWhoseRowsReadAsTheGroups() throws Exception {
        // Bob's message in his group's chat
        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
        await("my groups kept", () -> LoochaCookie.containsGroupMember("group_set", group, bob));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActCampusNewGroupMsg.class).putExtra("group_Id", group);
        ActivityController<ActCampusNewGroupMsg> chat = Robolectric.buildActivity(ActCampusNewGroupMsg.class, open).setup();
        ((EditText) chat.get().findViewById(R.id.comment_view_editor_text_field)).setText("hello club");
        chat.get().findViewById(R.id.comment_view_send).performClick();
        await("the server's message", () -> server.server().store.list("group_message").size() == 1);
        chat.pause().stop().destroy();
        ActivityController<ActNewMain> main = Robolectric.buildActivity(ActNewMain.class, new Intent().putExtra("tab_index", 0)).setup();
        assertTrue(Screens.textsOnceShown(main.get(), "hello club").contains(main.get().getString(R.string.conversation_group_message)));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(main.get(), main.get().getString(R.string.conversation_group_message));
        ActivityController<ActCategoryConversations> folder = started(ActCategoryConversations.class);
        assertTrue(Screens.textsOnceShown(folder.get(), "hello club").contains("Chess club"));
        folder.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    private final List<String> toasts = new ArrayList<String>();

    /** The toasts that the app asks its screens to show (ToastHelper posts them). */
    @Subscribe
    public void onToast(ToastEvent event) {
        toasts.add(event.getMessage());
    }

    @Test
    public void aNewcomerAsksToJoinTheGroup() throws Exception {
        EventBus.getDefault().register(this);
        TestSteps.signUp(server, "13800000722", "Amy");
        // a group Amy is not in opens on its detail page (GroupOpener)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActNewGroupGroupDetail.class).putExtra("group_Id", group);
        ActivityController<ActNewGroupGroupDetail> detail = Robolectric.buildActivity(ActNewGroupGroupDetail.class, open).setup();
        // the group's name and its manager are bound together (showGroup, one load)
        List<String> shown = Screens.textsOnceShown(detail.get(), "Bob");
        assertTrue(shown.toString(), shown.contains("Chess club"));
        detail.get().findViewById(R.id.id_exit_group).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof JoinGroupRequestDialog);
        ((EditText) ask.findViewById(R.id.id_campus_message)).setText("I play chess");
        ask.findViewById(R.id.id_campus_send).performClick();
        // the manager gets the request with its words
        await("the join request", () -> !server.server().store.list("notice",
                n -> bob.equals(n.path("to").asText()) && n.path("object_data").asText().contains("I play chess")).isEmpty());
        assertEquals(1, server.server().store.list("notice", n -> bob.equals(n.path("to").asText())).size());
        // and she is told that it went out
        await("the toast", () -> toasts.contains("Request sent"));
        EventBus.getDefault().unregister(this);
        detail.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnerAgreesToAJoinRequestFromTheNotices() throws Exception {
        String amy = TestSteps.signUp(server, "13800000722", "Amy");
        ProcessorFactory.getProcessor(GroupProcessor.class).updateGroupFlag(group, true, "I play chess");
        TestSteps.logIn("13800000721");
        // the owner's way, from the side menu's friends' news: its notices row, the notices'
        // group notices row, the request's row, which asks for the answer
        ActivityController<ActFriendsNews> news = Robolectric.buildActivity(ActFriendsNews.class).setup();
        tap(news.get(), "Notices");
        ActivityController<ActCampusNotice> notices = started(ActCampusNotice.class);
        Screens.textsOnceShown(notices.get(), "Amy");
        tap(notices.get(), notices.get().getString(R.string.conversation_group_notice));
        ActivityController<ActGroupNotice> groupNotices = started(ActGroupNotice.class);
        Screens.textsOnceShown(groupNotices.get(), "I play chess");
        tap(groupNotices.get(), "Amy");
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer instanceof JoinGroupResponseDialog);
        // its answers read whole on their buttons
        TestSteps.settle();
        assertEquals(1, ((TextView) answer.findViewById(R.id.id_join_group_refuse_bt)).getLineCount());
        assertEquals(1, ((TextView) answer.findViewById(R.id.id_join_group_agree_bt)).getLineCount());
        answer.findViewById(R.id.id_join_group_agree_bt).performClick();
        await("Amy a member", () -> !server.server().store.list("group_member",
                m -> group.equals(m.path("group_id").asText()) && amy.equals(m.path("user_id").asText())).isEmpty());
        groupNotices.pause().stop().destroy();
        notices.pause().stop().destroy();
        news.pause().stop().destroy();
    }

    @Test
    public void anInvitedUserJoinsFromTheNotices() throws Exception {
        String amy = TestSteps.signUp(server, "13800000722", "Amy");
        TestSteps.logIn("13800000721");
        // the detail page's invite (ActGroupInviteFriends): Bob asks Amy in
        ArrayList<String> invited = new ArrayList<String>();
        invited.add(amy);
        ProcessorFactory.getProcessor(GroupProcessor.class).addGroupMembers(invited, group, null, "join us");
        TestSteps.logIn("13800000722");
        // her group notices' invitation row opens the group's detail page, whose accept button joins
        ActivityController<ActFriendsNews> news = Robolectric.buildActivity(ActFriendsNews.class).setup();
        tap(news.get(), "Notices");
        ActivityController<ActCampusNotice> notices = started(ActCampusNotice.class);
        Screens.textsOnceShown(notices.get(), "Bob");
        tap(notices.get(), notices.get().getString(R.string.conversation_group_notice));
        ActivityController<ActGroupNotice> groupNotices = started(ActGroupNotice.class);
        Screens.textsOnceShown(groupNotices.get(), "join us");
        tap(groupNotices.get(), "join us");
        ActivityController<ActNewGroupGroupDetail> detail = started(ActNewGroupGroupDetail.class);
        View accept = detail.get().findViewById(R.id.id_access_invite);
        await("the accept button", accept::isShown);
        accept.performClick();
        await("Amy a member", () -> !server.server().store.list("group_member",
                m -> group.equals(m.path("group_id").asText()) && amy.equals(m.path("user_id").asText())).isEmpty());
        detail.pause().stop().destroy();
        groupNotices.pause().stop().destroy();
        notices.pause().stop().destroy();
        news.pause().stop().destroy();
    }

    /** The platform's geocoder with a place near the fix (Robolectric's own knows none). */
    @Implements(Geocoder.class)
    public static class ShadowPlaces {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int most) {
            Address library = new Address(Locale.getDefault());
            library.setFeatureName("North Lake Library");
            library.setLatitude(latitude);
            library.setLongitude(longitude);
            return Collections.singletonList(library);
        }
    }

    @Test
    @Config(shadows = ShadowPlaces.class)
    public void aNewGroupTakesThePlacePickedNearTheFix() throws Exception {
        // the device's fix
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // the location helper as this test's application makes it (its singleton outlives an earlier test's)
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", ReflectionHelpers.callConstructor(LocationHelper.class));
        ActivityController<ActNewGroupCreate> create = Robolectric.buildActivity(ActNewGroupCreate.class,
                new Intent().putExtra("tag", "Study")).setup();
        create.get().findViewById(R.id.id_group_name_l).performClick();
        ShadowActivity.IntentForResult named = shadowOf(create.get()).getNextStartedActivityForResult();
        shadowOf(create.get()).receiveResult(named.intent, Activity.RESULT_OK, new Intent().putExtra("data", "Go club"));
        // the picker lists the places near the fix under its map, and a tapped one is the group's
        create.get().findViewById(R.id.id_group_location_l).performClick();
        ShadowActivity.IntentForResult picked = shadowOf(create.get()).getNextStartedActivityForResult();
        ActivityController<ActCampusLocationPosition> picker = Robolectric.buildActivity(ActCampusLocationPosition.class, picked.intent).setup();
        ListView places = picker.get().findViewById(R.id.id_list_view);
        await("the places", () -> places.getCount() == 1 && places.getChildCount() == 1 && places.getHeight() > 0);
        places.performItemClick(places.getChildAt(0), 0, 0);
        shadowOf(create.get()).receiveResult(picked.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        ((CheckBox) create.get().findViewById(R.id.id_rule_check)).setChecked(true);
        create.get().findViewById(R.id.id_create_group).performClick();
        await("the group", () -> !server.server().store.list("group",
                g -> "Go club".equals(g.path("name").asText()) && "North Lake Library".equals(g.path("loc").path("loc_tag").asText())).isEmpty());
        picker.pause().stop().destroy();
        create.pause().stop().destroy();
    }

    @Test
    public void aGroupThatIsNotPublicIsSaidSoInWords() throws Exception {
        // a group that the server doesn't show the user (its 4) opens on the detail page
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActNewGroupGroupDetail.class).putExtra("group_Id", "999");
        ActivityController<ActNewGroupGroupDetail> detail = Robolectric.buildActivity(ActNewGroupGroupDetail.class, open).setup();
        String said = detail.get().getString(R.string.group_group_privacy_not_public);
        await("the dialog", () -> ShadowDialog.getLatestDialog() != null
                && Screens.named(ShadowDialog.getLatestDialog().getWindow().getDecorView(), said) != null);
        assertTrue(said, !said.contains("%"));
        detail.pause().stop().destroy();
    }

    @Test
    public void aMemberSeesTheMembersAvatarsOnTheDetailPage() throws Exception {
        // the groups' sync that the login starts keeps the member's own groups
        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
        await("my groups kept", () -> LoochaCookie.containsGroupMember("group_set", group, bob));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActNewGroupGroupDetail.class).putExtra("group_Id", group);
        ActivityController<ActNewGroupGroupDetail> detail = Robolectric.buildActivity(ActNewGroupGroupDetail.class, open).setup();
        ViewGroup members = detail.get().findViewById(R.id.id_group_members_layout);
        await("the members' avatars", () -> members.getChildCount() == 1);
        // Bob gave no picture: the avatar shows the default face, not nothing
        assertTrue(((ImageView) members.getChildAt(0).findViewById(R.id.id_avatar_view)).getDrawable() != null);
        detail.pause().stop().destroy();
    }

    @Test
    public void aMemberTakesAShareOfTheGroupsRedPacketFromItsChatAndThanksTheGiver() throws Exception {
        // Bob's packet to the group: two shares of 1.00, paid
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        PayRedPackageInfo order = wallet.payRedPackageWithDetails(200, 2, "For the club", 1, 2, group, "");
        assertTrue(WalletHandler.pay(server.server(), order.orderId));
        String amy = TestSteps.signUp(server, "13800000722", "Amy");
        ObjectNode member = Store.record();
        member.put("group_id", group);
        member.put("user_id", amy);
        member.put("time", System.currentTimeMillis());
        server.server().store.insert("group_member", member);
        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
        await("my groups kept", () -> LoochaCookie.containsGroupMember("group_set", group, amy));
        // Amy taps its bubble in the group's chat, and opens the packet
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActCampusNewGroupMsg.class).putExtra("group_Id", group);
        ActivityController<ActCampusNewGroupMsg> chat = Robolectric.buildActivity(ActCampusNewGroupMsg.class, open).setup();
        await("the packet's bubble", () -> chat.get().findViewById(R.id.id_bonus_group) != null);
        chat.get().findViewById(R.id.id_bonus_group).performClick();
        ActivityController<ActAcquireRedPacket> packet = started(ActAcquireRedPacket.class);
        await("the packet's dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_red_packet_dialog_bottom) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_red_packet_dialog_bottom).performClick();
        // her share is in her wallet, and the packet's page counts it
        await("the packet's page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ActivityController<ActRedPackageForGroupDetail> detail = started(ActRedPackageForGroupDetail.class);
        assertEquals(100, wallet.getWalletInfo().money);
        List<String> shown = Screens.textsOnceShown(detail.get(), "taken");
        assertTrue(shown.toString(), shown.contains("1 of 2 red packets taken, 1.00 of 2.00"));
        // her row opens the thanks bar, and her words are kept with her share
        ListView rows = ((PullToRefreshListView) detail.get().findViewById(R.id.id_list)).getRefreshableView();
        View[] mine = new View[1];
        await("her row", () -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                Object item = rows.getChildAt(i).getTag(R.id.id_cache_data);
                if (item instanceof BonusItem && amy.equals(((BonusItem) item).user.id)) {
                    mine[0] = rows.getChildAt(i);
                }
            }
            return mine[0] != null;
        });
        mine[0].performClick();
        ((EditText) detail.get().findViewById(R.id.comment_view_editor_text_field)).setText("Thanks Bob");
        detail.get().findViewById(R.id.comment_view_send).performClick();
        await("her thanks", () -> server.server().store.list("bonus").get(0).toString().contains("\"message\":\"Thanks Bob\""));
        detail.pause().stop().destroy();
        packet.pause().stop().destroy();
        chat.pause().stop().destroy();
    }

    @Test
    public void theGiversOpenGroupHomeListsTheRedPacketSent() throws Exception {
        // Bob's group home is open while his packet to the group is paid; the app's word on the
        // payment (WalletPayPresenterImpl's PayStateLoader) is answered with the group's message
        ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(true, 1);
        await("my groups kept", () -> LoochaCookie.containsGroupMember("group_set", group, bob));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActCampusNewGroupMsg.class).putExtra("group_Id", group);
        ActivityController<ActCampusNewGroupMsg> chat = Robolectric.buildActivity(ActCampusNewGroupMsg.class, open).setup();
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        PayRedPackageInfo order = wallet.payRedPackageWithDetails(200, 2, "For the club", 1, 2, group, "");
        assertTrue(WalletHandler.pay(server.server(), order.orderId));
        wallet.updateBonusStatus(order.orderId, 0);
        await("the packet's bubble", () -> chat.get().findViewById(R.id.id_bonus_group) != null);
        chat.pause().stop().destroy();
    }

    /** Taps the row (or button) that shows the words on the screen, as a user does. */
    private static void tap(Activity screen, String words) {
        View row = Screens.named(screen.getWindow().getDecorView(), words);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }


    /** The screen that the app started next, of the class, opened as the system would. */
    private static <T extends Activity> ActivityController<T> started(Class<T> cls) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }
}
