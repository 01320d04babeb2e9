package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.TestSteps.settle;
import static com.teltano.loochadroid.Screens.findChild;
import static com.teltano.loochadroid.Screens.openStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.campuscloud.ui.ActLoochaSettings;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPasswdModify;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageRadioButton;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RegisterProfilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.service.InitService;
import com.teltano.loochadroid.college.appui.ActNewMain;
import com.teltano.loochadroid.college.appui.view.MainPageDiscoverPlusView;
import com.teltano.loochadroid.college.ui.ActCampusFriendship;

import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTest;
import com.teltano.loochadroid.college.appui.ActCampusGiftList;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestMain;
import com.teltano.loochadroid.college.appui.ActCampusFunnyTestResult;
import com.teltano.loochadroid.college.ui.ActCampusAssistant;
import com.teltano.loochadroid.college.ui.ActCampusCusAttQuery;
import com.teltano.loochadroid.college.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.college.ui.ActCampusJobs;
import com.teltano.loochadroid.college.ui.ActCampusJobsDetail;
import com.teltano.loochadroid.college.ui.ActCampusPhoneInfos;
import com.teltano.loochadroid.college.ui.ActCampusPhotoWall;
import com.teltano.loochadroid.college.ui.ActCampusPostLocation;
import com.teltano.loochadroid.college.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.loochadroid.model.server.campus.PhoneInfo;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.provider.processor.MessageSyncProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.CampusServiceControl;
import com.teltano.loochadroid.ui.controls.ConversationsControl;
import com.teltano.loochadroid.ui.controls.CusAttQueryControl;
import com.teltano.loochadroid.ui.controls.NewGuideControl;
import com.teltano.loochadroid.ui.controls.PhotoWallControl;
import com.teltano.loochadroid.ui.widget.TabView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.GuideHelper;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.lang.reflect.Method;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import campusserver.Store;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The college program against the server started in the test, booted on its own
 * application, as new users: a user who registered logs in from the program's start and its main
 * screen shows the server's posts; the new classmates of its "me" tab; the assistant's weather,
 * phone book and parcel lookup; the jobs list, a city's postings and a posting; a funny test taken
 * to its conclusion; the student card query. Screens whose caller is out of the build open as
 * that caller would open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    /**
     * Signs out, then the user logs in from the program's start, which sends a user who is not
     * logged in to the login page; once the login is in and the nav page's time is up (the clock
     * runs on a second at a time), the main screen opens.
     */
    private ActNewMain logInFromTheStart(String mobile, String id) throws InterruptedException {
        RegisterProfilePresenter.logout();
        Activity nav = Robolectric.buildActivity(ActLoochaCampusNav.class).setup().get();
        ActCampusRegisterAndLogin login = openStarted(ActCampusRegisterAndLogin.class);
        ((EditText) login.findViewById(R.id.id_login_accout)).setText(mobile);
        ((EditText) login.findViewById(R.id.id_login_pwd)).setText("secret1");
        login.findViewById(R.id.id_login_submit).performClick();
        settle();
        TestSteps.await("the login", () -> id.equals(LoochaCookie.getLoochaUserId()));
        TestSteps.await("the main screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            android.content.Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && com.teltano.loochadroid.campuscloud.ui.ActCampusLoginChest.class.getName().equals(next.getComponent().getClassName())) {
                // the day's first login offers its chest too
                shadowOf(app).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        ActNewMain main = openStarted(ActNewMain.class);
        settle();
        // the login page's result, which comes to the nav page after that, opens no second main screen
        shadowOf(nav).callOnActivityResult(0, Activity.RESULT_OK, null);
        android.content.Intent again = shadowOf(app).peekNextStartedActivity();
        assertTrue(again == null || !ActNewMain.class.getName().equals(again.getComponent().getClassName()));
        return main;
    }

    @Test
    public void aRegisteredUserLogsInFromTheStartAndTheSchoolTabShowsTheServersPosts() throws Exception {
        String ben = TestSteps.signUp(server, "13800000101", "Ben");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(ben);
        assertEquals(0, TestSteps.send(post, CacheFile.createLocalCacheFile(TestSteps.picture("lake.png", 40, 30).getPath(), 3, null), "The lake"));
        String amy = TestSteps.signUp(server, "13800000102", "Amy");
        ActNewMain main = logInFromTheStart("13800000102", amy);
        WaterFallView waterfall = findChild(main.getWindow().getDecorView(), WaterFallView.class);
        TestSteps.await("Ben's post", () -> waterfall.getDataCount() == 1);
        // a refresh's first page, the same posts again (the freshes after the School tab), is placed anew
        waterfall.showCursor(new ArrayList<>(waterfall.getData()), false);
        View grid = waterfall.findViewById(R.id.id_water_fall);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(grid.getMeasuredHeight() > 0);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theFreshesCellShowsItsPostUnderItsFrame() throws Exception {
        String ben = TestSteps.signUp(server, "13800000103", "Ben");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(ben);
        assertEquals(0, TestSteps.send(post, CacheFile.createLocalCacheFile(TestSteps.picture("lake.png", 40, 30).getPath(), 3, null), "The lake"));
        TestSteps.signUp(server, "13800000104", "Amy");
        Activity freshes = Robolectric.buildActivity(com.teltano.loochadroid.college.appui.ActSingleFreshes.class).setup().get();
        WaterFallView waterfall = findChild(freshes.getWindow().getDecorView(), WaterFallView.class);
        TestSteps.await("Ben's post", () -> waterfall.getDataCount() == 1);
        View grid = waterfall.findViewById(R.id.id_water_fall);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // its cell draws its words on their white ground, under a frame that covers none of them
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        View cell = findChild(grid, com.teltano.loochadroid.ui.controls.waterfall.WaterFallCell.class);
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        cell.draw(new android.graphics.Canvas(shot));
        int framed = 0;
        for (int y = cell.getHeight() / 2; y < cell.getHeight(); y++) {
            for (int x = 0; x < cell.getWidth(); x++) {
                framed += shot.getPixel(x, y) == 0xffeceff1 ? 1 : 0;
            }
        }
        assertTrue(framed < cell.getWidth() * cell.getHeight() / 4);
    }

    @Test
    public void aMessageFromAnotherUserShowsInTheChatTabAfterTheLogin() throws Exception {
        // the start service that the program's start asked for, run as the system runs it (Fresco's
        // loader reads the native library folder, which Robolectric leaves unset)
        Intent init = shadowOf(app).getNextStartedService();
        while (!init.getAction().endsWith(".start_init_service")) {
            init = shadowOf(app).getNextStartedService();
        }
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir().getParentFile(), "lib").getPath();
        Robolectric.buildIntentService(InitService.class, init).create().handleIntent();
        // the device's task, which the new message's notification reads (Robolectric lists none)
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName(app, ActNewMain.class);
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        String amy = TestSteps.signUp(server, "13800000115", "Amy");
        TestSteps.signUp(server, "13800000116", "Ben");
        // Ben writes to Amy (the chat screen's send editor)
        MessageSent message = new MessageSent();
        message.type = 0;
        message.addReceiver(amy);
        ArrayList<Object> contents = new ArrayList<Object>();
        contents.add("hi Amy");
        UploadManager.getInstance().sendMessage(message, contents);
        TestSteps.await("the message", () -> server.server().store.list("pm").size() == 1);
        ActNewMain main = logInFromTheStart("13800000115", amy);
        ((MainPageRadioButton) main.findViewById(R.id.id_tab_chat)).performClick();
        settle();
        ConversationsControl chats = findChild(main.getWindow().getDecorView(), ConversationsControl.class);
        ListView list = findChild(chats, PullToRefreshListView.class).getRefreshableView();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !showsText(list, "hi Amy"); ) {
            settle();
        }
        assertTrue(showsText(list, "hi Amy"));
    }

    /** The rows between the list's head and foot. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Whether a row of the list shows the text. */
    private static boolean showsText(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            java.util.ArrayList<View> found = new java.util.ArrayList<View>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theHiClassmatesTabsHotGroupsAreTheGroupsTheUserIsNotIn() throws Exception {
        TestSteps.signUp(server, "13800000105", "Ben");
        // Ben makes a group (the create page's upload)
        CacheGroup group = new CacheGroup();
        group.name = "Chess club";
        group.type = "1";
        group.verify = "0";
        int[] made = {-9};
        UploadManager.getInstance().updateMessage(group, null, new EmptyStatusListener() {
            @Override
            public void onResult(int code) {
                made[0] = code;
            }
        });
        TestSteps.await("the group", () -> made[0] == 0);
        TestSteps.signUp(server, "13800000106", "Amy");
        // as the tab's presenter asks when the main screen shows it (HiClassmatePresenterImpl)
        List<GroupRecommend> groups = ProcessorFactory.getProcessor(MessageSyncProcessor.class).getGroupRecommends(1).groups;
        assertEquals(1, groups.size());
        assertEquals("Chess club", groups.get(0).name);
        assertEquals("1", groups.get(0).mCount);
    }

    @Test
    public void thePhotoWallListsTheHomePagesPicturePosts() throws Exception {
        String ben = TestSteps.signUp(server, "13800000107", "Ben");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(ben);
        assertEquals(0, TestSteps.send(post, CacheFile.createLocalCacheFile(TestSteps.picture("lake.png", 40, 30).getPath(), 3, null), "The lake"));
        CacheSpaceMessage words = new CacheSpaceMessage(true);
        words.setOwner_id(ben);
        assertEquals(0, TestSteps.send(words, "No picture"));
        TestSteps.signUp(server, "13800000108", "Amy");
        ActCampusPhotoWall wall = Robolectric.buildActivity(ActCampusPhotoWall.class).setup().get();
        wall.findViewById(R.id.id_campus_order_all).performClick();
        settle();
        // the fetched page is stored in the background, and the grid follows the store
        android.widget.GridView grid = findChild(wall.getWindow().getDecorView(), PhotoWallControl.class).getGridView();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && grid.getAdapter().getCount() == 0; ) {
            settle();
        }
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void theGiftListShowsTheGiftsTheUserWasGiven() throws Exception {
        String amy = TestSteps.signUp(server, "13800000113", "Amy");
        TestSteps.signUp(server, "13800000114", "Ben");
        // Ben gives Amy a rose with a line (the gift send view's call)
        assertTrue(ProcessorFactory.getProcessor(CommodityProcessor.class).publishCommodity("101", amy, "For you", "0", null, null));
        TestSteps.logIn("13800000113");
        // the user space's gift entry (SpacePresenter)
        Intent open = new Intent(app, ActCampusGiftList.class).putExtra("cache_user", new CacheUser(amy, "Amy", ""));
        ActCampusGiftList gifts = Robolectric.buildActivity(ActCampusGiftList.class, open).setup().get();
        settle();
        ListView list = findChild(gifts.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && list.getAdapter().getCount() == list.getHeaderViewsCount() + list.getFooterViewsCount(); ) {
            settle();
        }
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Rose", ((TextView) row.findViewById(R.id.id_gift_name)).getText().toString());
        assertEquals("For you", ((TextView) row.findViewById(com.teltano.loochadroid.vr.R.id.id_text)).getText().toString());
    }

    @Test
    public void theCameraOpensThePictureEditorAndOpensAgain() throws Exception {
        String amy = TestSteps.signUp(server, "13800000161", "Amy");
        ActNewMain main = logInFromTheStart("13800000161", amy);
        main.findViewById(R.id.id_camera).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        settle();
        dialog.findViewById(R.id.id_publish_picture).performClick();
        assertEquals(com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the second open lays its choices out again
        main.findViewById(R.id.id_camera).performClick();
        settle();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.id_publish_pk).getHeight() > 0);
    }

    @Test
    public void theWeeklyRankListsTheUsersOnItsFirstOpen() throws Exception {
        TestSteps.signUp(server, "13800000119", "Amy");
        Activity rank = Robolectric.buildActivity(com.teltano.loochadroid.college.ui.ActCampusUserRank.class).setup().get();
        ListView list = findChild(rank.getWindow().getDecorView(), PullToRefreshListView.class).getRefreshableView();
        TestSteps.await("the ranked user", () -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
    }

    @Test
    public void theGiftStoresHeadShowsNoLoadingLineOnceItsTabsAreIn() throws Exception {
        TestSteps.signUp(server, "13800000120", "Amy");
        Activity store = Robolectric.buildActivity(com.teltano.loochadroid.college.ui.ActCampusCommdityGift.class).setup().get();
        assertTrue(com.teltano.loochadroid.Screens.textsOnceShown(store, "Sweets").contains("Sweets"));
        View loading = findChild(store.getWindow().getDecorView(), com.teltano.loochadroid.ui.controls.GiftTypesControl.class).findViewById(R.id.id_campus_loading_area);
        assertTrue(loading == null || !loading.isShown());
    }

    /** The first list the screen shows, once it holds at least the rows asked for. */
    private static android.widget.AbsListView listOf(Activity screen, int rows) throws InterruptedException {
        android.widget.AbsListView list = findChild(screen.getWindow().getDecorView(), android.widget.AbsListView.class);
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && (list.getAdapter() == null || list.getAdapter().getCount() < rows); ) {
            settle();
        }
        return list;
    }

    @Test
    public void theProfileStepsPickersListTheServersProvincesAProvincesSchoolsAndASchoolsFaculties() throws Exception {
        TestSteps.signUp(server, "13800000115", "Amy");
        // the profile step's school entry (RegisterNewControl): the province picker fetches the provinces
        Activity provinces = Robolectric.buildActivity(ActCampusProvinceSelect.class, new Intent().putExtra("title", "School")).setup().get();
        android.widget.AbsListView list = listOf(provinces, 3);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Province picked = (Province) shadowOf(provinces).getResultIntent().getSerializableExtra("province");
        assertEquals("North Lake Province", picked.name);
        // a province picked: its schools, then the school's faculties
        Activity schools = Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect.class,
                new Intent().putExtra("title", "School").putExtra("province", picked.getId()).putExtra("type", 5)).setup().get();
        assertEquals(1, listOf(schools, 1).getAdapter().getCount());
        Activity faculties = Robolectric.buildActivity(ActCampusFacultySelect.class,
                new Intent().putExtra("title", "Faculty").putExtra("school", "1")).setup().get();
        assertEquals(2, listOf(faculties, 2).getAdapter().getCount());
        // a province that is no city itself: its cities, then a city's schools
        Activity cities = Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect.class,
                new Intent().putExtra("province", "3")).setup().get();
        assertEquals(1, listOf(cities, 1).getAdapter().getCount());
        Activity citySchools = Robolectric.buildActivity(com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect.class,
                new Intent().putExtra("title", "School").putExtra("province", "3").putExtra("city", "1").putExtra("type", 5)).setup().get();
        assertEquals(1, listOf(citySchools, 1).getAdapter().getCount());
    }

    @Test
    public void theCreditEntryCountsTheUsersLevelCreditAndTheGiftsTheUserWasGiven() throws Exception {
        String amy = TestSteps.signUp(server, "13800000117", "Amy");
        TestSteps.signUp(server, "13800000118", "Ben");
        assertTrue(ProcessorFactory.getProcessor(CommodityProcessor.class).publishCommodity("101", amy, "For you", "0", null, null));
        TestSteps.logIn("13800000117");
        // as a credit notice has the user's profile refreshed (CacheNoticeProcessor)
        ProcessorFactory.getProcessor(StudentService.class).refreshStudent();
        TestSteps.await("the profile", () -> "1".equals(CampusSettings.getSelfProfile().realtimeInfo.gift_count));
        assertEquals(1, CampusSettings.getSelfProfile().getLevel());
    }

    @Test
    public void theNewClassmatesEntryListsTheUsersSchoolmates() throws Exception {
        TestSteps.signUp(server, "13800000111", "Lin");
        TestSteps.signUp(server, "13800000112", "Amy");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MainPageDiscoverPlusView(host).findViewById(R.id.id_new_classmates).performClick();

        ActCampusFriendship screen = openStarted(ActCampusFriendship.class);
        settle();
        ListView list = (ListView) screen.findViewById(R.id.id_loocha_base_list);
        // the head label, one student, the links at the foot
        TestSteps.await("the schoolmate", () -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lin", ((TextView) row.findViewById(R.id.id_loocha_friends_item_name)).getText().toString());
        assertEquals("North Lake University", ((TextView) row.findViewById(R.id.id_loocha_friends_item_phone)).getText().toString());
    }

    @Test
    public void theAssistantShowsTheCitysWeatherAndOpensThePhoneBookAndTheParcelLookup() throws Exception {
        TestSteps.signUp(server, "13800000121", "Amy");
        // the city that the last location found, kept for the weather
        ApplicationUtil.setLoochaString(app, AppSession.KEY_CITY, "南京");
        ActCampusAssistant assistant = Robolectric.buildActivity(ActCampusAssistant.class).setup().get();
        settle();
        TestSteps.await("the weather", () -> "Sunny".equals(((TextView) assistant.findViewById(R.id.id_weather_current_desc)).getText().toString()));
        assertEquals("Light rain", ((TextView) assistant.findViewById(R.id.id_weather_after_desc)).getText().toString());

        assistant.findViewById(R.id.id_assistant_phone).performClick();
        ActCampusPhoneInfos phones = openStarted(ActCampusPhoneInfos.class);
        settle();
        CampusServiceControl book = findChild(phones.getWindow().getDecorView(), CampusServiceControl.class);
        TestSteps.await("the phone book", () -> book.getAdapter().getCount() == 1);
        assertEquals("025-8000-1001", ((PhoneInfo) book.getAdapter().getItem(0)).phone);

        assistant.findViewById(R.id.id_assistant_kuaidi).performClick();
        ActCampusPostLocation parcels = openStarted(ActCampusPostLocation.class);
        ((ListView) parcels.findViewById(R.id.id_post_location_company_list)).performItemClick(null, 2, 2);
        EditText number = (EditText) parcels.findViewById(R.id.id_post_location_number);
        number.setText("SF999");
        parcels.findViewById(R.id.id_post_location_search).performClick();
        settle();
        TestSteps.await("the lookup's answer", () -> "No record of this number".equals(((TextView) parcels.findViewById(R.id.id_post_location_info)).getText().toString()));
        number.setText("SF100");
        parcels.findViewById(R.id.id_post_location_search).performClick();
        settle();
        ListView places = (ListView) parcels.findViewById(R.id.id_post_location_list);
        // the two places, then three blank rows
        TestSteps.await("the parcel's places", () -> places.getAdapter() != null && places.getAdapter().getCount() == 5);
        View newest = places.getAdapter().getView(0, null, places);
        assertEquals("At the campus post office", ((TextView) newest.findViewById(R.id.id_post_item_context)).getText().toString());
    }

    @Test
    public void aPhoneBookTabShownAgainListsItsNumbersAgain() throws Exception {
        TestSteps.signUp(server, "13800000122", "Amy");
        ActCampusPhoneInfos phones = Robolectric.buildActivity(ActCampusPhoneInfos.class).setup().get();
        settle();
        TabView tabs = findChild(phones.getWindow().getDecorView(), TabView.class);
        CampusServiceControl book = findChild(phones.getWindow().getDecorView(), CampusServiceControl.class);
        // daily life, express, then daily life again
        tabs.select(1);
        TestSteps.await("the repairs' number", () -> book.getAdapter().getCount() == 1 && "025-8000-2002".equals(((PhoneInfo) book.getAdapter().getItem(0)).phone));
        tabs.select(0);
        TestSteps.await("the post office's number", () -> book.getAdapter().getCount() == 1 && "025-8000-1001".equals(((PhoneInfo) book.getAdapter().getItem(0)).phone));
        tabs.select(1);
        TestSteps.await("the repairs' number again", () -> book.getAdapter().getCount() == 1 && "025-8000-2002".equals(((PhoneInfo) book.getAdapter().getItem(0)).phone));
    }

    @Test
    public void theJobsPageListsThePostingsSearchesACityAndOpensAPosting() throws Exception {
        TestSteps.signUp(server, "13800000131", "Amy");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openPage(host, "com.teltano.loochadroid.college.ui.ActCampusJobs", new Bundle(), false);
        Activity jobs = openStarted(ActCampusJobs.class);
        settle();
        ListView list = ((PullToRefreshListView) jobs.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        TestSteps.await("the two postings", () -> rows(list) == 2);

        ((EditText) jobs.findViewById(R.id.et_search)).setText("南京");
        jobs.findViewById(R.id.id_loocha_city_search).performClick();
        settle();
        TestSteps.await("the city's posting", () -> rows(list) == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Library assistant", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        row.performClick();
        Activity posting = openStarted(ActCampusJobsDetail.class);
        settle();
        ListView paragraphs = (ListView) posting.findViewById(R.id.id_campus_jobs_detail_list);
        // the title, then the text a paragraph a row
        TestSteps.await("the posting's text", () -> paragraphs.getAdapter().getCount() - paragraphs.getHeaderViewsCount() == 3);
        assertEquals("Ask at the library desk.", paragraphs.getAdapter().getItem(paragraphs.getHeaderViewsCount() + 2));
        // posted at 09:05
        assertEquals("9:05", ((TextView) posting.findViewById(R.id.id_campus_jobs_detail_time)).getText().toString());
    }

    @Test
    public void aFunnyTestFromTheListIsAnsweredAndItsResultShowsTheConclusion() throws Exception {
        String amy = TestSteps.signUp(server, "13800000141", "Amy");
        // a post whose id is the test's
        ObjectNode post = Store.record();
        post.put("id", "1");
        post.put("user_id", amy);
        post.put("owner", amy);
        post.put("space_type", "0");
        post.put("message_type", "0");
        post.put("time", System.currentTimeMillis());
        ObjectNode words = post.putArray("content").addObject();
        words.put("type", "0");
        words.put("message", "Lost umbrella");
        server.server().store.insert("post", post);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoochaNavigation.openFunctionPage(host, 8);
        ActCampusFunnyTestMain main = openStarted(ActCampusFunnyTestMain.class);
        settle();
        TestSteps.await("the test list", () -> "Which campus club fits you?".equals(((TextView) main.findViewById(R.id.id_funny_test_message_content_1)).getText().toString()));

        // a comment on the test
        ObjectNode comment = Store.record();
        comment.put("message_id", server.server().store.first("post", "test_id", "1").get("id").asText());
        comment.put("user_id", amy);
        ObjectNode reply = comment.putArray("comment").addObject();
        reply.put("type", "0");
        reply.put("message", "Count me in");
        comment.put("time", System.currentTimeMillis());
        server.server().store.insert("comment", comment);
        main.findViewById(R.id.id_start_test_text).performClick();
        ActCampusFunnyTest test = openStarted(ActCampusFunnyTest.class);
        // the test's page, at the absolute address the list gives
        TestSteps.await("the test's page", () -> (server.url() + "/rules/test/club.html")
                .equals(shadowOf(findChild(test.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()));
        // the test page's script tells the app the answer
        Object script = shadowOf(findChild(test.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("mobile_Android");
        Method finished = script.getClass().getMethod("onTestFinished", String.class);
        // a WebView lets its page's script call only the methods marked for it
        assertNotNull(finished.getAnnotation(JavascriptInterface.class));
        finished.setAccessible(true);
        finished.invoke(script, "B");
        settle();
        TestSteps.await("the result screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        Activity result = openStarted(ActCampusFunnyTestResult.class);
        settle();
        TestSteps.await("the conclusion", () -> "The hiking club: you like to be out.".equals(
                ((TextView) result.findViewById(R.id.id_funny_test_message_content)).getText().toString()));
        assertEquals("B", server.server().store.first("test_answer", "test_id", "1").get("answer").asText());
        // the test's own comments, not the post's
        List<String> shown = Screens.textsOnceShown(result, "Count me in");
        assertTrue(shown.toString(), shown.contains("Count me in") && !shown.contains("Lost umbrella"));
    }

    @Test
    public void theCardQueryListsTheSignInsOfTheStudentCode() throws Exception {
        TestSteps.signUp(server, "13800000151", "Amy");
        // the code of the student card, as the main page asks it of the user
        AppSession.setStudentCode("20240001");
        AppSession.setStudentCodeTime(System.currentTimeMillis());
        // a pane of the main page's head, long-clicked, takes the function the guide panel picks
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        View pane = main.findViewById(R.id.id_campus_waterfall_item_nearby_group);
        pane.performLongClick();
        GuideHelper.getInstance().select(38);
        assertEquals(main.getString(R.string.campus_attend_query), findChild(pane, TextView.class).getText().toString());
        shadowOf(app).clearNextStartedActivities();
        pane.performClick();
        Activity query = openStarted(ActCampusCusAttQuery.class);
        settle();
        ListView records = findChild(query.getWindow().getDecorView(), CusAttQueryControl.class).getListView();
        TestSteps.await("the sign-in", () -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        View row = records.getAdapter().getView(0, null, records);
        assertEquals("Library sign-in", ((TextView) row.findViewById(R.id.id_attend_query_category)).getText().toString());
    }

    @Test
    public void theMenuOpensTheGuidePanelWhoseFunctionOpensItsPage() throws Exception {
        TestSteps.signUp(server, "13800000152", "Amy");
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        main.findViewById(R.id.ic_campus_waterfall_slide_menu_open).performClick();
        NewGuideControl guide = findChild(main.getWindow().getDecorView(), NewGuideControl.class);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // the personal tab lists its functions with their words; Settings opens the settings
        GridView grid = guide.findViewById(R.id.id_campus_guide_grid);
        TestSteps.await("the functions", () -> grid.getChildCount() > 2);
        assertTrue(Screens.textsShown(main).containsAll(List.of("My home", "Settings")));
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("Settings".equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                grid.getChildAt(i).performClick();
            }
        }
        openStarted(ActLoochaSettings.class);
    }

    @Test
    public void theGuidePanelsCardQueryAsksForTheStudentCodeBeforeItOpens() throws Exception {
        TestSteps.signUp(server, "13800000153", "Amy");
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        main.findViewById(R.id.ic_campus_waterfall_slide_menu_open).performClick();
        NewGuideControl guide = findChild(main.getWindow().getDecorView(), NewGuideControl.class);
        guide.findViewById(R.id.id_campus_guide_group_life).performClick();
        GridView grid = guide.findViewById(R.id.id_campus_guide_grid);
        String attendance = main.getString(R.string.campus_attend_query);
        TestSteps.await("the life functions", () -> Screens.textsShown(main).contains(attendance));
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (attendance.equals(((TextView) grid.getChildAt(i)).getText().toString())) {
                grid.getChildAt(i).performClick();
            }
        }
        // no code yet: the panel asks for it, and the query opens with it
        assertEquals(null, shadowOf(app).peekNextStartedActivity());
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        findChild(ask.getWindow().getDecorView(), EditText.class).setText("20240001");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity query = openStarted(ActCampusCusAttQuery.class);
        ListView records = findChild(query.getWindow().getDecorView(), CusAttQueryControl.class).getListView();
        TestSteps.await("the sign-in", () -> records.getAdapter() != null && records.getAdapter().getCount() == 1);
        // the panel's tab is kept for every panel: back to the first one
        guide.findViewById(R.id.id_campus_guide_group_personal).performClick();
    }

    /** The toasts that the app asks its screens to show (ToastHelper posts them). */
    private final List<String> toasts = new ArrayList<String>();

    @org.greenrobot.eventbus.Subscribe
    public void onToast(com.teltano.loochadroid.model.ToastEvent event) {
        toasts.add(event.getMessage());
    }

    @Test
    public void aWrongOldPasswordIsRefusedAndItsProgressDialogCloses() throws Exception {
        TestSteps.signUp(server, "13800000153", "Amy");
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        ActCampusPasswdModify modify = Robolectric.buildActivity(ActCampusPasswdModify.class).setup().get();
        ((EditText) modify.findViewById(R.id.id_loocha_password_edit_old)).setText("wrong1");
        ((EditText) modify.findViewById(R.id.id_loocha_password_edit_new)).setText("secret2");
        ((EditText) modify.findViewById(R.id.id_loocha_password_edit_confirm)).setText("secret2");
        modify.findViewById(R.id.id_loocha_password_submit).performClick();
        android.app.Dialog working = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(working.isShowing());
        TestSteps.await("the refusal", () -> toasts.contains(app.getString(R.string.change_password_fail_old_password_wrong)));
        settle();
        assertFalse(working.isShowing());
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Test
    public void aFormsEmptyFieldWarningShowsInTheCollegeFlavour() throws Exception {
        TestSteps.signUp(server, "13800000153", "Amy");
        // a form whose warning is a delayed toast broadcast (SystemUtil.scheduleToast): the circle manager application
        Intent intent = new Intent(app, com.teltano.loochadroid.circle.ActApplyMaster.class).putExtra("school_server_id", TestSteps.SCHOOL);
        Activity apply = Robolectric.buildActivity(com.teltano.loochadroid.circle.ActApplyMaster.class, intent).setup().get();
        apply.findViewById(R.id.id_confirm).performClick();
        TestSteps.await("the empty name's warning", () -> {
            android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
            TextView text = toast == null ? null : findChild(toast.getView(), TextView.class);
            return text != null && "Please enter a name".equals(text.getText().toString());
        });
    }
}
