package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.appui.ActAddFriend;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageRadioButton;
import com.teltano.loochadroid.campuscloud.appui.view.MainPageTabView;
import com.teltano.loochadroid.campuscloud.appui.view.VideoListView;
import com.teltano.loochadroid.campuscloud.appui.view.VrListView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RegisterProfilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor;
import com.teltano.loochadroid.live.mvp.view.impl.CoverPeopleView;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.MessageEvent;
import com.teltano.loochadroid.provider.processor.KickoutProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.campuscloud.appui.view.ThemeSortedView;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallHotView;
import com.teltano.loochadroid.ui.view.CampusHomeFilterView;
import com.teltano.loochadroid.ui.view.NineGridView;
import com.teltano.loochadroid.ui.view.SharedRecycledViewPool;
import com.teltano.loochadroid.util.CampusActivityManager;

import campusserver.Store;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The main screen's foot bar: a tap on each of its four tabs switches to that tab's page and
 * shows it, the page of the tab before hidden; the head's popup items open their screens; the
 * home's activity row that an operator enters, the home menu's tab that a published post opens,
 * the chat page's tab that a link names, and a picture post's cell on the School tab's Hot page (its
 * tab fragment starts the page's presenter) once a user logs in, in two columns with its picture, and the Campus
 * page's posts after a tap on its tab, whose grid of more than nine photos opens all of them; a kick-out, which the
 * open main screen takes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @After
    public void letTheScreensRequestsEnd() throws InterruptedException {
        TestSteps.settle();
        // the lists' shared pool would hand the next test rows of this test's screen: this screen
        // outlives the test and may recycle its rows into the pool later, so the next one gets its own
        ReflectionHelpers.setStaticField(SharedRecycledViewPool.class, "instance", null);
    }

    @Test
    public void eachTabOfTheFootBarShowsItsPage() throws InterruptedException {
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.id_home_tab);
        int[] tabIds = {R.id.id_tab_chat, R.id.id_tab_school, R.id.id_tab_hi_classmates, R.id.id_tab_my};
        String[] pages = {"MainPageChatView", "MainPageTabView", "MainPageFriend", "MainPageLiveView"};
        View previous = null;
        for (int i = 0; i < tabIds.length; i++) {
            // The foot bar takes one tap in 500 ms of the wall clock.
            Thread.sleep(600);
            ((MainPageRadioButton) main.findViewById(tabIds[i])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tabIds[i], tabs.getCheckedRadioButtonId());
            View page = find(main.getWindow().getDecorView(), pages[i]);
            assertNotNull(pages[i] + " is attached", page);
            assertTrue(pages[i] + " is shown", page.isShown());
            if (previous != null) {
                assertEquals(View.GONE, previous.getVisibility());
            }
            previous = page;
        }
    }

    @Test
    public void theHeadsPopupAddFriendItemOpensTheAddFriendScreen() throws Exception {
        TestSteps.signUp(server, "13800000060", "Amy");
        org.robolectric.android.controller.ActivityController<ActNewMain> screen = Robolectric.buildActivity(ActNewMain.class).setup();
        // the popup menu hands its item's id to the screen
        screen.get().onItemSelected(R.id.id_add_friend);
        assertEquals(ActAddFriend.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // closed, the screen stops its recommendation timer
        screen.pause().stop().destroy();
    }

    @Test
    public void theHomeShowsTheOperatorsActivityRowsPicture() throws Exception {
        TestSteps.signUp(server, "13800000062", "Bea");
        Robolectric.buildActivity(ActNewMain.class).setup();
        // the home asks for the seed's row a few seconds after it opens (HomePresenter2), and shows its picture (taller than wide)
        TestSteps.await("the activity row's picture", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                ImageView picture = dialog.isShowing() ? dialog.findViewById(R.id.id_img_1) : null;
                if (picture != null && picture.getDrawable() != null && picture.getDrawable().getIntrinsicHeight() > picture.getDrawable().getIntrinsicWidth()) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void theActivityRowShowsOnceAUserLogsInOnTheHome() throws Exception {
        ObjectNode guide = Store.record();
        guide.put("icon", "/files/1");
        server.server().store.insert("home_guide", guide);
        Robolectric.buildActivity(ActNewMain.class).setup();
        TestSteps.signUp(server, "13800000065", "Dee");
        // what the sign-in's end tells (RegisterProfilePresenter.finishSignIn)
        EventBus.getDefault().post(com.teltano.loochadroid.BroadcastActions.loginSuccessAction);
        TestSteps.await("the activity row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.id_img_1) != null) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aUserWhoLogsInOnTheHomeSeesAPicturePostOnTheSchoolTab() throws Exception {
        String ben = TestSteps.signUp(server, "13800000066", "Ben");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(ben);
        assertEquals(0, TestSteps.send(post, CacheFile.createLocalCacheFile(TestSteps.picture("lake.png", 240, 180).getPath(), 3, null), "The lake"));
        RegisterProfilePresenter.logout();
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        TestSteps.signUp(server, "13800000067", "Amy");
        // what the sign-in's end tells (RegisterProfilePresenter.finishSignIn)
        EventBus.getDefault().post(com.teltano.loochadroid.BroadcastActions.loginSuccessAction);
        TestSteps.settle();
        // the School tab's Hot page, pulled down
        WaterFallHotView hot = Screens.findChild(main.getWindow().getDecorView(), WaterFallHotView.class);
        hot.startRefresh();
        TestSteps.await("Ben's post", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return hot.getDataCount() == 1;
        });
        // in two columns, the cell's picture drawn (its big picture, the file's ".jpg")
        RecyclerView cells = (RecyclerView) hot.findViewById(R.id._recyclerview);
        assertEquals(2, ((StaggeredGridLayoutManager) cells.getLayoutManager()).getSpanCount());
        cells.scrollToPosition(1);
        TestSteps.await("the cell's picture", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LoadableImageView picture = (LoadableImageView) cells.findViewById(R.id.id_image);
            return picture != null && picture.isSuccess();
        });
        // its cell's X (WaterFallCell.postDeleteEvent) offers the operator's report reasons, dark on their light boxes
        MessageEvent x = new MessageEvent("event_delete_waterfall_view");
        x.logicId = server.server().store.list("post").get(0).get("id").asText();
        EventBus.getDefault().post(x);
        View reasons = Screens.findChild(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CampusHomeFilterView.class);
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox spam = null;
        for (int id = 1; reasons.findViewById(id) != null; id++) {
            CheckBox reason = reasons.findViewById(id);
            spam = "Spam or ads".equals(reason.getText().toString()) ? reason : spam;
            // each reason reads whole in its box
            assertEquals(reason.getText().toString(), 0, reason.getLayout().getEllipsisCount(0));
        }
        assertTrue(Color.luminance(spam.getCurrentTextColor()) < 0.3f);
        // one picked reports the post with it
        spam.performClick();
        reasons.findViewById(R.id.id_complete).performClick();
        TestSteps.await("the report", () -> server.server().store.list("filter").size() == 1);
        assertEquals("Spam or ads,", server.server().store.list("filter").get(0).get("reason").asText());
    }

    @Test
    public void aTapOnTheCampusTabListsItsPostsAndTheirGridOpensAllPhotos() throws Exception {
        TestSteps.signUp(server, "13800000068", "Ben");
        send(2);
        // another user's phone lists it as the server gives it
        TestSteps.signUp(server, "13800000069", "Amy");
        ThemeSortedView campus = campusPage();
        TestSteps.await("Ben's post", () -> campus.getDataCount() == 1);
        assertEquals(12, galleryOfATap(campus).size());
    }

    @Test
    public void aTapOnACampusRowsWordsOpensItsPost() throws Exception {
        TestSteps.signUp(server, "13800000068", "Ben");
        send(2);
        TestSteps.signUp(server, "13800000069", "Amy");
        ThemeSortedView campus = campusPage();
        TestSteps.await("Ben's row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return campus.findViewById(R.id.id_schoolmate_msg) != null && campus.findViewById(R.id.id_schoolmate_msg).getHeight() > 0;
        });
        // a finger's tap on the post's words
        tap(campus.findViewById(R.id.id_schoolmate_msg));
        Intent detail = started(ActCommonDetail.class);
        assertEquals(server.server().store.list("post").get(0).get("id").asText(), detail.getStringExtra("message_id"));
        // and one on the row's head, the poster's name
        tap(campus.findViewById(R.id.id_name));
        assertEquals(detail.getStringExtra("message_id"), started(ActCommonDetail.class).getStringExtra("message_id"));
        // Ben's avatar beside his name; no word that nothing binds
        assertTrue(campus.findViewById(R.id.id_avatar).getWidth() < campus.findViewById(R.id.id_name).getWidth());
        assertFalse(Screens.textsShown(main).contains("Complete"));
    }

    @Test
    public void theSendersOwnCampusPostsGridOpensAllPhotosAndCountsTheView() throws Exception {
        TestSteps.signUp(server, "13800000068", "Ben");
        ThemeSortedView campus = campusPage();
        send(2);
        // the sender's page lists the post once it is sent; a tap on its grid counts a view
        TestSteps.await("the sent post", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Screens.findChild(campus, NineGridView.class) != null && !Screens.textsShown(main).contains("Sending…");
        });
        assertEquals(12, galleryOfATap(campus).size());
        TestSteps.await("the view", () -> server.server().store.list("post").get(0).path("clicks").asInt() == 1);
    }

    @Test
    public void theSendersTopicShowsInItsTopicRow() throws Exception {
        TestSteps.signUp(server, "13800000068", "Ben");
        ThemeSortedView campus = campusPage();
        // the page's first load ends before the post is sent
        TestSteps.settle();
        send(1);
        // the topic row: its picture, its words
        TestSteps.await("the topic row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return campus.findViewById(R.id.id_img_1) != null;
        });
        assertTrue(Screens.textsShown(main).contains("The lake"));
    }

    @Test
    public void theSendersTestPostShowsInItsTestRow() throws Exception {
        TestSteps.signUp(server, "13800000068", "Ben");
        ThemeSortedView campus = campusPage();
        // the page's first load ends before the post is sent
        TestSteps.settle();
        // template 3, the test row (view type 4)
        send(3);
        TestSteps.await("the test row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return campus.findViewById(R.id.id_schoolmate_test_count) != null && Screens.textsShown(main).contains("The lake");
        });
    }

    private ActNewMain main;

    /** Ben's post of the template to the Campus menu of the seed, with twelve photos. */
    private void send(int template) throws Exception {
        CacheThemeDetail post = new CacheThemeDetail();
        post.tagId = 3;
        post.template = template;
        post.setMessage_type(17);
        List<Object> content = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            content.add(CacheFile.createLocalCacheFile(TestSteps.picture("lake" + i + ".png", 40, 30).getPath(), 3, null));
        }
        content.add("The lake");
        assertEquals(0, TestSteps.send(post, content.toArray()));
    }

    /** The main screen's Campus page, after a tap on its tab. */
    private ThemeSortedView campusPage() throws Exception {
        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
        main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        TabLayout menus = (TabLayout) main.findViewById(R.id.id_main_tab_layout);
        TestSteps.await("the home menus", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return menus.getTabCount() == server.server().store.list("home_menu").size();
        });
        // what a tap on the tab does (TabLayout.TabView.performClick)
        menus.getTabAt(2).select();
        return Screens.findChild(main.getWindow().getDecorView(), ThemeSortedView.class);
    }

    /** The photos page that a tap on the post's grid opens: the grid holds nine, the tap fetches all. */
    private List<?> galleryOfATap(ThemeSortedView campus) throws Exception {
        TestSteps.await("the grid", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return Screens.findChild(campus, NineGridView.class) != null;
        });
        Screens.findChild(campus, NineGridView.class).getChildAt(0).performClick();
        return (List<?>) started(ActPhotoGallery.class).getSerializableExtra("cacheFileList");
    }

    /** A finger's tap on the view, handed down from its row of the list. */
    private static void tap(View view) {
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        int[] at = new int[2];
        int[] in = new int[2];
        row.getLocationInWindow(at);
        view.getLocationInWindow(in);
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, in[0] - at[0] + 5, in[1] - at[1] + 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, in[0] - at[0] + 5, in[1] - at[1] + 5, 0));
    }

    /** What the main screen starts next of the class, once a tap's timers have run. */
    private Intent started(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        TestSteps.await(screen.getSimpleName(), () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(main).getNextStartedActivity();
            next[0] = started != null && screen.getName().equals(started.getComponent().getClassName()) ? started : next[0];
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void aPostPublishedOnTheMainScreenShowsItsTab() throws Exception {
        TestSteps.signUp(server, "13800000063", "Cal");
        // the home menus as the login fetches them (HomeMenusLoader)
        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        TabLayout menus = (TabLayout) main.findViewById(R.id.id_main_tab_layout);
        TestSteps.await("the home menus", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return menus.getTabCount() == server.server().store.list("home_menu").size();
        });
        // what the editor posts once its post is sent with no menu picked (EditorPublishPresenter)
        EventBus.getDefault().post(new MessageEvent("event_click_tab_by_logic_id", "3004"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainPageTabView.indexOfMenu("3004"), menus.getSelectedTabPosition());
        assertEquals(R.id.id_tab_school, ((RadioGroup) main.findViewById(R.id.id_home_tab)).getCheckedRadioButtonId());
    }

    @Test
    public void aSchoolWithASingleHomeMenuShowsTheHomesOwnTwoTabs() throws Exception {
        TestSteps.signUp(server, "13800001980", "Dee");
        // the operator keeps one home menu
        for (ObjectNode menu : server.server().store.list("home_menu")) {
            if (!"3004".equals(menu.get("id").asText())) {
                server.server().store.remove("home_menu", menu.get("id").asText());
            }
        }
        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        TabLayout menus = (TabLayout) main.findViewById(R.id.id_main_tab_layout);
        TestSteps.await("the home's two tabs", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return menus.getTabCount() == 2;
        });
    }

    @Test
    public void theSchoolTabsVideoVrAndCoverPagesShowTheirPosts() throws Exception {
        String amy = TestSteps.signUp(server, "13800000068", "Amy");
        for (int i = 0; i < 2; i++) {
            File movie = new File(RuntimeEnvironment.getApplication().getCacheDir(), "movie" + i + ".mp4");
            Files.write(movie.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            // its size as the recorder gives it (ActLoochaVideoRecorder)
            FileMetaData size = new FileMetaData();
            size.srcWidth = size.thumbnailWidth = 320;
            size.srcHeight = size.thumbnailHeight = 240;
            CacheSpaceMessage video = new CacheSpaceMessage(true);
            video.setOwner_id(amy);
            assertEquals(0, TestSteps.send(video, CacheFile.createLocalCacheFile(movie.getPath(), 5, size), "Clip " + i));
        }
        // the operator puts Amy on the cover
        ObjectNode cover = Store.record();
        cover.put("user_id", amy);
        cover.put("issue", 1);
        cover.put("issue_time", System.currentTimeMillis());
        server.server().store.insert("cover", cover);
        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
        main = Robolectric.buildActivity(ActNewMain.class).setup().get();
        TabLayout menus = (TabLayout) main.findViewById(R.id.id_main_tab_layout);
        TestSteps.await("the home menus", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return menus.getTabCount() == server.server().store.list("home_menu").size();
        });
        // a tap on each tab shows its page with its rows: Amy's two videos, the seed's two VR videos, Amy's cover
        String[] ids = {"3006", "3007", "3010"};
        Class<?>[] pages = {VideoListView.class, VrListView.class, CoverPeopleView.class};
        String[][] rows = {{"Amy", "Amy"}, {"Campus lake at dawn", "Library reading hall"}, {"Amy"}};
        for (int i = 0; i < ids.length; i++) {
            menus.getTabAt(MainPageTabView.indexOfMenu(ids[i])).select();
            Class<? extends View> page = pages[i].asSubclass(View.class);
            List<String> words = java.util.Arrays.asList(rows[i]);
            TestSteps.await(ids[i] + "'s rows", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View shown = Screens.findChild(main.getWindow().getDecorView(), page);
                List<String> texts = new ArrayList<>();
                shownTexts(shown, texts);
                texts.retainAll(words);
                return shown != null && shown.isShown() && texts.size() == words.size();
            });
        }
    }

    /** The texts shown under the view. */
    private static void shownTexts(View view, List<String> texts) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void aLinkToTheGroupCentreOpensTheChatPagesGroupTab() throws Exception {
        TestSteps.signUp(server, "13800000064", "Dan");
        // what a web page's or a reward's link to the group centre opens
        CampusActivityManager.openAppUiPage(RuntimeEnvironment.getApplication(), "ActCampusGroups", null, false, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.id_tab_chat, ((RadioGroup) main.findViewById(R.id.id_home_tab)).getCheckedRadioButtonId());
        View chat = find(main.getWindow().getDecorView(), "MainPageChatView");
        assertEquals(2, ((TabLayout) chat.findViewById(R.id.id_main_tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void aKickOutReachesTheOpenMainScreen() throws Exception {
        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
        org.robolectric.android.controller.ActivityController<ActNewMain> screen = Robolectric.buildActivity(ActNewMain.class).setup();
        TabLayout menus = (TabLayout) screen.get().findViewById(R.id.id_main_tab_layout);
        RadioGroup tabs = (RadioGroup) screen.get().findViewById(R.id.id_home_tab);
        TestSteps.await("the chat tab, the home menus loaded", () -> {
            // the foot bar takes one tap in 500 ms: the user taps again
            ((MainPageRadioButton) screen.get().findViewById(R.id.id_tab_chat)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return tabs.getCheckedRadioButtonId() == R.id.id_tab_chat && menus.getTabCount() == server.server().store.list("home_menu").size();
        });
        // a guest's request that the server refuses ends in a kick-out, which opens the main screen from the application
        KickoutProcessor.kickout("Please log in");
        Intent kick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // with NEW_TASK alone: the manifest's launch mode takes it to the open main screen, where a standard one
        // would open a second main screen over it
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(kick.getComponent(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        screen.pause().newIntent(kick).resume();
        shadowOf(Looper.getMainLooper()).idle();
        // its tab, the School tab's first page
        assertEquals(R.id.id_tab_school, tabs.getCheckedRadioButtonId());
        assertEquals(0, menus.getSelectedTabPosition());
    }

    @Test
    public void aLoggedInUserKickedOutReadsTheWordsIsLoggedOutAndOkOpensTheLogin() throws Exception {
        TestSteps.signUp(server, "13800000070", "Eve");
        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
        org.robolectric.android.controller.ActivityController<ActNewMain> screen = Robolectric.buildActivity(ActNewMain.class).setup();
        TabLayout menus = (TabLayout) screen.get().findViewById(R.id.id_main_tab_layout);
        TestSteps.await("the School tab's pages", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return menus.getTabCount() > 0;
        });
        String words = RuntimeEnvironment.getApplication().getString(R.string.ur_account_login_in_other_phone);
        KickoutProcessor.kickout(words);
        screen.pause().newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).resume();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            android.widget.TextView text = shown.isShowing() ? shown.findViewById(R.id.id_dialog_content_text) : null;
            dialog = text != null && words.equals(text.getText().toString()) ? shown : dialog;
        }
        assertNotNull("the kick-out's words", dialog);
        // the session ends on this device, and the app goes on
        assertFalse(com.teltano.loochadroid.LoochaCookie.isLoggedIn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        dialog.findViewById(R.id.id_dialog_custom_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin.class.getName()));
    }

    private static View find(View view, String simpleName) {
        if (view.getClass().getSimpleName().equals(simpleName)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), simpleName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
