package com.teltano.loochadroid.college;

import static com.teltano.loochadroid.TestSteps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.Screens.findChild;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.college.appui.ActAddFriend;
import com.teltano.loochadroid.college.appui.ActEntertainmentCenter;
import com.teltano.loochadroid.college.appui.ActSingleFreshes;
import com.teltano.loochadroid.college.appui.dialog.ScreeningDialog;
import com.teltano.loochadroid.college.appui.view.MainPageDiscoverPlusView;
import com.teltano.loochadroid.college.appui.view.MainPageChat;
import com.teltano.loochadroid.college.appui.view.MainPageHiClassmatePlusView;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.college.appui.view.SlidingBackgroundContentView;
import com.teltano.loochadroid.college.appui.ActNewMain;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.campuscloud.appui.ActGroupList;
import com.teltano.loochadroid.campuscloud.ui.ActCampusLocationPosition;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupCreate;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import android.widget.CheckBox;
import android.widget.EditText;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RegisterProfilePresenter;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import org.robolectric.android.controller.ActivityController;
import com.teltano.loochadroid.college.ui.ActCampusAssistant;
import com.teltano.loochadroid.college.ui.ActCampusFriendsSchool;
import com.teltano.loochadroid.college.ui.ActCampusFriendship;
import com.teltano.loochadroid.college.ui.ActCampusHomeAreaInfo;
import com.teltano.loochadroid.college.ui.ActCampusInfoArea;
import com.teltano.loochadroid.college.ui.ActCampusMessageTypeSelect;
import com.teltano.loochadroid.college.ui.ActMyUniversity;
import com.teltano.loochadroid.util.LoochaNavigation;

import org.codehaus.jackson.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The college program's menus against the server started in the test: the entertainment centre's
 * tiles, the message type picker, the screens that built code starts (declared in the manifest),
 * the schoolmates list, the side menu, the chat tab's friend title, the classmates' groups entry (a group
 * made at a searched place) and
 * the freshes waterfall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeMenusTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    /** The screen that the program started next, resolved through the manifest and opened. */
    private Activity openStarted(Class<? extends Activity> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertNotNull(cls.getName() + " declared", app.getPackageManager().resolveActivity(next, 0));
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eachEntertainmentCentreTileOpensItsPage() throws Exception {
        TestSteps.signUp(server, "13800000331", "Amy");
        // the Me tab's game centre entry
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MainPageDiscoverPlusView(host).findViewById(R.id.id_mine_game_center).performClick();
        Activity centre = openStarted(ActEntertainmentCenter.class);
        shadowOf(app).clearNextStartedActivities();
        List<String> opened = new ArrayList<String>();
        for (int tile : new int[]{R.id.id_gift, R.id.id_test, R.id.id_we_video, R.id.id_tao_space, R.id.id_pair_boll,
                R.id.id_daqian_world, R.id.id_challenge}) {
            centre.findViewById(tile).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(app.getPackageManager().resolveActivity(next, 0));
            opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            // the page starts
            Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            shadowOf(app).clearNextStartedActivities();
        }
        assertEquals(Arrays.asList("ActCampusCommdityGift", "ActCampusFunnyTestMain", "ActCampusInfoArea",
                "ActCampusSchoolInfo", "ActCampusLoveArea", "ActCampusPushClassify", "ActCampusHomePKAreaInfo"), opened);
    }

    @Test
    public void aSignedOutUserOpensTheMeTabsRankAndOnlyItsOwnSpaceAsksForTheLogin() throws Exception {
        TestSteps.signUp(server, "13800000339", "Amy");
        RegisterProfilePresenter.logout();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainPageDiscoverPlusView mine = new MainPageDiscoverPlusView(host);
        shadowOf(app).clearNextStartedActivities();
        // the Me tab's rank entry, a public page, opens without a login
        mine.findViewById(R.id.id_rank_group).performClick();
        openStarted(com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks.class);
        // the user's own space asks for the login first
        mine.findViewById(R.id.id_my_space).performClick();
        openStarted(com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin.class);
    }

    @Test
    public void theMessageTypePickersCellsOpenTheirTypesPages() throws Exception {
        TestSteps.signUp(server, "13800000332", "Amy");
        ActCampusMessageTypeSelect select = Robolectric.buildActivity(ActCampusMessageTypeSelect.class).setup().get();
        settle();
        shadowOf(app).clearNextStartedActivities();
        View life = select.findViewById(R.id.id_select_type_life_table);
        findText(life, LoochaNavigation.getTypeTitle(12)).performClick();
        ActCampusInfoArea area = (ActCampusInfoArea) openStarted(ActCampusInfoArea.class);
        assertEquals("12", area.getIntent().getStringExtra("code"));
        View media = select.findViewById(R.id.id_select_type_media_table);
        findText(media, app.getString(R.string.select_type_music)).performClick();
        assertEquals(4, openStarted(ActCampusHomeAreaInfo.class).getIntent().getIntExtra("type", 0));
    }

    @Test
    public void theSchoolmatesEntryListsTheSchoolsStudentsAndTheAssistantOpens() throws Exception {
        TestSteps.signUp(server, "13800000338", "Ben");
        TestSteps.signUp(server, "13800000333", "Amy");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MainPageDiscoverPlusView(host).findViewById(R.id.id_new_classmates).performClick();
        Activity friendship = openStarted(ActCampusFriendship.class);
        settle();
        shadowOf(app).clearNextStartedActivities();
        friendship.findViewById(R.id.id_loocha_friends_item_school).performClick();
        Activity schoolmates = openStarted(ActCampusFriendsSchool.class);
        // Ben, of Amy's school and not online, is listed
        ListView list = ((PullToRefreshListView) schoolmates.findViewById(R.id.id_list)).getRefreshableView();
        android.widget.ListAdapter students = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TestSteps.await("the schoolmates", () -> students.getCount() == 1);
        assertEquals("Ben", ((RecommendStudent) students.getItem(0)).name);
        ActMyUniversity university = Robolectric.buildActivity(ActMyUniversity.class).setup().get();
        settle();
        shadowOf(app).clearNextStartedActivities();
        university.findViewById(R.id.id_my_university_assistant).performClick();
        openStarted(ActCampusAssistant.class);
    }

    @Test
    public void theAddFriendPagesSameSchoolRowOpensTheSchoolmatesList() throws Exception {
        TestSteps.signUp(server, "13800000341", "Amy");
        ActAddFriend add = Robolectric.buildActivity(ActAddFriend.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        add.findViewById(R.id.add_friend_by_common_school).performClick();
        assertEquals("3", openStarted(ActCampusFriendsSchool.class).getIntent().getStringExtra("type"));
    }

    @Test
    public void theSideMenusEntriesOpenTheirPagesAndTheWalletShowsAfterTheLogin() throws Exception {
        String amy = TestSteps.signUp(server, "13800000337", "Amy");
        RegisterProfilePresenter.logout();
        ActivityController<ActNewMain> screen = Robolectric.buildActivity(ActNewMain.class).setup();
        settle();
        View menu = findChild(screen.get().getWindow().getDecorView(), SlidingBackgroundContentView.class);
        assertEquals(View.GONE, menu.findViewById(R.id.id_my_wallet).getVisibility());
        TestSteps.logIn("13800000337");
        screen.pause().resume();
        settle();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.id_my_wallet).getVisibility());
        shadowOf(app).clearNextStartedActivities();
        List<String> opened = new ArrayList<String>();
        for (int entry : new int[]{R.id.id_emoji_store, R.id.id_my_collections, R.id.id_scanner, R.id.id_my_space,
                R.id.id_friends_news, R.id.id_my_wallet}) {
            menu.findViewById(entry).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(app.getPackageManager().resolveActivity(next, 0));
            opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            if (entry == R.id.id_my_space) {
                assertEquals(amy, next.getStringExtra("userId"));
            }
        }
        assertEquals(Arrays.asList("ActCampusEmojiStoreWithHonorary", "ActCollectionsNew", "ActQRCodeScanner",
                "ActUserSpace", "ActFriendsNews", "ActMyWallet"), opened);
    }

    @Test
    public void thePlusMenusItemsOpenTheirPages() throws Exception {
        TestSteps.signUp(server, "13800000342", "Amy");
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        settle();
        findChild(main.findViewById(R.id.popup_menu), com.teltano.loochadroid.ui.view.TextImageView.class).performClick();
        shadowOf(app).clearNextStartedActivities();
        List<String> opened = new ArrayList<String>();
        ListView rows = org.robolectric.util.ReflectionHelpers.getField(main.findViewById(R.id.popup_menu), "itemsList");
        for (int i = 0; i < rows.getCount(); i++) {
            findChild(main.findViewById(R.id.popup_menu), com.teltano.loochadroid.ui.view.TextImageView.class).performClick();
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            Intent next = shadowOf(app).getNextStartedActivity();
            assertNotNull(app.getPackageManager().resolveActivity(next, 0));
            opened.add(next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(Arrays.asList("ActAddFriend", "ActQRCodeScanner", "ActCampusChatRoomFriendsSelect", "ActSyleNixInfos"), opened);
    }

    @Test
    public void thePlusMenusSchoolAppsListItsAppsOnceAfterAReturn() throws Exception {
        TestSteps.signUp(server, "13800001713", "Amy");
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        settle();
        findChild(main.findViewById(R.id.popup_menu), com.teltano.loochadroid.ui.view.TextImageView.class).performClick();
        shadowOf(app).clearNextStartedActivities();
        ListView rows = ReflectionHelpers.getField(main.findViewById(R.id.popup_menu), "itemsList");
        rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
        ActivityController<com.teltano.loochadroid.campuscloud.ui.ActSyleNixInfos> apps = Robolectric.buildActivity(
                com.teltano.loochadroid.campuscloud.ui.ActSyleNixInfos.class, shadowOf(app).getNextStartedActivity()).setup();
        ListView list = ((PullToRefreshListView) apps.get().findViewById(R.id.id_list)).getRefreshableView();
        java.util.function.Supplier<List<String>> names = () -> {
            List<String> shown = new ArrayList<String>();
            for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
                shown.add(((com.teltano.loochadroid.model.server.campus.AppInfo) list.getAdapter().getItem(i)).name);
            }
            return shown;
        };
        TestSteps.await("the school's apps", () -> names.get().contains("Campus map"));
        // a new app on the server, then the user leaves the page and comes back to it
        ObjectNode bus = campusserver.Store.record();
        bus.put("name", "Bus times");
        bus.put("app_flag", "2");
        bus.put("link", "/rules/bus.html");
        server.server().store.insert("app", bus);
        apps.pause().stop().restart().start().resume();
        TestSteps.await("the apps fetched again", () -> names.get().contains("Bus times"));
        assertEquals(Arrays.asList("Bus times", "Campus map"), names.get());
    }

    @Test
    public void theAnonymousChatFromClassmatesGoesBackToTheCollegeHome() throws Exception {
        TestSteps.signUp(server, "13800000343", "Amy");
        Activity host = Robolectric.buildActivity(ActNewMain.class).setup().get();
        settle();
        shadowOf(app).clearNextStartedActivities();
        new MainPageHiClassmatePlusView(host).findViewById(R.id.id_anonychat_enter).performClick();
        Activity anonymous = openStarted(com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain.class);
        anonymous.onBackPressed();
        // it closes onto the college home below it, and opens no other main screen
        assertEquals(true, anonymous.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theScannerSaysWhenItCannotReadACode() throws Exception {
        TestSteps.signUp(server, "13800000348", "Amy");
        ActQRCodeScanner scanner = Robolectric.buildActivity(ActQRCodeScanner.class).setup().get();
        // its decoder hands over a code that is none of the app's
        scanner.handleBarcode("hello there", null, 1);
        String words = app.getString(R.string.cannot_scan_qr_code);
        TestSteps.await("the toast", () -> shadowOf(app).getShownToasts().stream().anyMatch(toast ->
                words.equals(((TextView) toast.getView().findViewById(R.id.id_toast_popupwindow_content)).getText().toString())));
    }

    @Test
    public void aNetLoginCodeOfAnotherHostAsksForTheAccountAndSendsNotTheSavedOne() throws Exception {
        TestSteps.signUp(server, "13800000349", "Amy");
        // saved by a login at the campus gateway
        ApplicationUtil.setLoochaString(app, "net_login_user_name", "amy");
        ApplicationUtil.setLoochaString(app, "net_login_password", "secret");
        ApplicationUtil.setLoochaString(app, "net_login_host", "127.0.0.1");
        ActQRCodeScanner scanner = Robolectric.buildActivity(ActQRCodeScanner.class).setup().get();
        scanner.handleBarcode("http://localhost:9/login?" + app.getString(R.string.net_login_identify_string) + "=1", null, 1);
        TestSteps.await("the login dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_user_name) != null);
    }

    @Test
    public void aRoomsMemberScanningItsCodeOpensTheRoomAndAnotherIsOfferedToJoin() throws Exception {
        String hal = TestSteps.signUp(server, "13800001714", "Hal");
        TestSteps.signUp(server, "13800001715", "Ivy");
        String gus = TestSteps.signUp(server, "13800001716", "Gus");
        // Hal's room with Gus in it, made while Gus was away
        ObjectNode room = campusserver.Store.record();
        room.put("owner_id", hal);
        room.put("name", "Hal,Gus");
        room.put("qrcode", "roomcode1716");
        room.put("update_time", String.valueOf(System.currentTimeMillis()));
        server.server().store.insert("room", room);
        for (String user : new String[]{hal, gus}) {
            ObjectNode member = campusserver.Store.record();
            member.put("owner", room.get("id").asLong());
            member.put("uId", user);
            member.put("disabled", false);
            member.put("update", System.currentTimeMillis());
            server.server().store.insert("room_member", member);
        }
        String code = "http://qrcode.example/?loocha_qr_type=1&loocha_qr_data=roomcode1716";
        shadowOf(app).clearNextStartedActivities();
        Robolectric.buildActivity(ActQRCodeScanner.class).setup().get().handleBarcode(code, null, 1);
        TestSteps.await("the room", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(com.teltano.loochadroid.campuscloud.appui.ActChatRoom.class.getName(), next.getComponent().getClassName());
        assertEquals(room.get("id").asText(), next.getStringExtra("group_Id"));
        // it opens as a member's room: the title of the synced room, its settings and a box to write in
        com.teltano.loochadroid.campuscloud.appui.ActChatRoom chat = Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.appui.ActChatRoom.class, next).setup().get();
        TestSteps.await("the room's title", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return findText(chat.getWindow().getDecorView(), "Hal,Gus(2)") != null;
        });
        TestSteps.await("the room's settings", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return ((com.teltano.loochadroid.ui.view.PopupMenu) chat.findViewById(R.id.popup_menu)).menuButton.isShown();
        });
        assertTrue(chat.getSendEditor().findViewById(R.id.comment_view_editor_text_field).isEnabled());
        // Ivy, who is not in it, is offered to join
        TestSteps.logIn("13800001715");
        Robolectric.buildActivity(ActQRCodeScanner.class).setup().get().handleBarcode(code, null, 1);
        TestSteps.await("the join page", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(com.teltano.loochadroid.campuscloud.ui.ActConfirmAddChatRoom.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMobileChangesOkLogsOutToTheCollegeHome() throws Exception {
        TestSteps.signUp(server, "13800000344", "Amy");
        com.teltano.loochadroid.campuscloud.appui.ActModifyMobile screen =
                Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.appui.ActModifyMobile.class).setup().get();
        ((android.widget.EditText) screen.findViewById(R.id.id_campus_phone)).setText("13800000345");
        screen.findViewById(R.id.get_validate_code).performClick();
        TextView code = screen.findViewById(R.id.id_campus_validate_code);
        TestSteps.await("the code filled", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return code.getText().length() > 0;
        });
        ((TextView) screen.findViewById(R.id.id_campus_register_pwd)).setText("secret1");
        screen.findViewById(R.id.id_campus_register).performClick();
        TestSteps.await("the dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.teltano.loochadroid.ui.dialog.CustomDialog);
        shadowOf(app).clearNextStartedActivities();
        ((com.teltano.loochadroid.ui.dialog.CustomDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .findButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // OK slides the dialog out, then logs out through the product guide, which opens the college home
        TestSteps.await("the guide", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Activity guide = openStarted(com.teltano.loochadroid.campuscloud.ui.ActCampusProductGuide.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(false, com.teltano.loochadroid.LoochaCookie.isLoggedIn());
        assertEquals(ActNewMain.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChatTabsFriendTitleShowsTheFriendList() throws Exception {
        TestSteps.signUp(server, "13800000340", "Amy");
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class, new Intent().putExtra("tab_index", 0)).setup().get();
        settle();
        // an unread message's dot beside "Messages" (a small dot) leaves "Friend" its width to tap
        com.teltano.loochadroid.service.MessageNoticeManager.getInstance().enableType(1);
        View dot = ((TitleMenu) main.findViewById(R.id.id_title_tab_bar).findViewById(R.id.tab1).findViewById(R.id.id_text)).menuButton.noticeView;
        TestSteps.await("the unread dot", dot::isShown);
        settle();
        View friendTitle = main.findViewById(R.id.id_title_tab_bar).findViewById(R.id.tab2);
        View friend = ((TitleMenu) friendTitle.findViewById(R.id.id_text)).getMenuBtn();
        assertTrue(friend.getWidth() > 0);
        friend.performClick();
        settle();
        assertEquals(1, findChild(main.getWindow().getDecorView(), MainPageChat.class).getCurrentItem());
    }

    @Test
    @Config(shadows = com.teltano.loochadroid.StartApp.DevicePlaces.class)
    public void theClassmatesGroupsEntryMakesAGroupAtASearchedPlace() throws Exception {
        TestSteps.signUp(server, "13800000339", "Amy");
        // the device's fix, around which the place picker lists and searches the campus's places
        // (StartApp's device places, as with -Dstart.location)
        System.setProperty("start.location", "31.23,121.47");
        try {
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            fix.setLatitude(31.23);
            fix.setLongitude(121.47);
            fix.setTime(System.currentTimeMillis());
            shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
            ReflectionHelpers.setStaticField(LocationHelper.class, "instance", ReflectionHelpers.callConstructor(LocationHelper.class));
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            new MainPageHiClassmatePlusView(host).findViewById(R.id.id_group).performClick();
            Activity groups = openStarted(ActGroupList.class);
            // the group list's "Create group"
            findChild(groups.findViewById(R.id.popup_menu), com.teltano.loochadroid.ui.view.TextImageView.class).performClick();
            Activity create = openStarted(ActNewGroupCreate.class);
            create.findViewById(R.id.id_group_name_l).performClick();
            ShadowActivity.IntentForResult named = shadowOf(create).getNextStartedActivityForResult();
            shadowOf(create).receiveResult(named.intent, Activity.RESULT_OK, new Intent().putExtra("data", "Kite club"));
            create.findViewById(R.id.id_group_type_l).performClick();
            GroupOwnTag sports = new GroupOwnTag();
            sports.name = "Sports";
            ShadowActivity.IntentForResult typed = shadowOf(create).getNextStartedActivityForResult();
            shadowOf(create).receiveResult(typed.intent, Activity.RESULT_OK, new Intent().putExtra("tag", sports));
            create.findViewById(R.id.id_group_location_l).performClick();
            ShadowActivity.IntentForResult picked = shadowOf(create).getNextStartedActivityForResult();
            ActivityController<ActCampusLocationPosition> picker = Robolectric.buildActivity(ActCampusLocationPosition.class, picked.intent).setup();
            ListView places = picker.get().findViewById(R.id.id_list_view);
            TestSteps.await("the places nearby", () -> places.getCount() == 5);
            ((EditText) picker.get().findViewById(R.id.id_input_text)).setText("Sports");
            // the picker searches once typing pauses
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
            TestSteps.await("the searched place", () -> places.getCount() == 1 && places.getChildCount() == 1 && places.getHeight() > 0);
            places.performItemClick(places.getChildAt(0), 0, 0);
            shadowOf(create).receiveResult(picked.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
            ((CheckBox) create.findViewById(R.id.id_rule_check)).setChecked(true);
            create.findViewById(R.id.id_create_group).performClick();
            TestSteps.await("the group at its place", () -> !server.server().store.list("group",
                    g -> "Kite club".equals(g.path("name").asText()) && "Sports Ground".equals(g.path("loc").path("loc_tag").asText())).isEmpty());
            picker.pause().stop().destroy();
        } finally {
            System.clearProperty("start.location");
        }
    }

    @Test
    public void theWaterfallsScreeningMenuOpensTheCollegeWorldPage() throws Exception {
        TestSteps.signUp(server, "13800000336", "Amy");
        // the waterfall's menu: its world item opens the college twin of the centre's world page
        ScreeningDialog menu = new ScreeningDialog(Robolectric.buildActivity(Activity.class).setup().get());
        menu.show();
        menu.findViewById(R.id.id_daqian_world).performClick();
        openStarted(com.teltano.loochadroid.college.ui.ActCampusPushClassify.class);
    }

    @Test
    public void theFreshesWaterfallShowsTheHomePosts() throws Exception {
        String ben = TestSteps.signUp(server, "13800000334", "Ben");
        for (String words : new String[]{"The lake", "The hill"}) {
            CacheSpaceMessage post = new CacheSpaceMessage(true);
            post.setOwner_id(ben);
            assertEquals(0, TestSteps.send(post, CacheFile.createLocalCacheFile(TestSteps.picture("lake.png", 40, 30).getPath(), 3, null), words));
        }
        TestSteps.signUp(server, "13800000335", "Amy");
        ActSingleFreshes freshes = Robolectric.buildActivity(ActSingleFreshes.class).setup().get();
        WaterFallView waterfall = findChild(freshes.getWindow().getDecorView(), WaterFallView.class);
        TestSteps.await("the home posts", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return waterfall.getDataCount() == 2;
        });
        // the posts' cells are laid out where the user sees them, in the waterfall's scroll view
        ViewGroup grid = freshes.findViewById(R.id.id_water_fall);
        View screen = freshes.getWindow().getDecorView();
        TestSteps.await("the cells shown", () -> {
            // the screen's next frame
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, screen.getWidth(), screen.getHeight());
            return grid.getChildCount() == 2 && grid.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect());
        });
    }
}
