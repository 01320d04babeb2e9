package com.teltano.loochadroid.provider;

import com.teltano.loochadroid.TestSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.campuscloud.ActLoochaCampusNav;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.appui.ActRouter;
import com.teltano.loochadroid.campuscloud.appui.view.AdvertNativeView;
import com.teltano.loochadroid.campuscloud.mvp.service.AdvertPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ServerStatusService;
import com.teltano.loochadroid.campuscloud.mvp.service.SyncKeyProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.BonusMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.ConversationsControl;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.UpdateSettingManager;

import campusserver.Store;

import java.time.Duration;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ads and the nav pages against the server started in the test: the ad lists the app shows are the
 * ones the server keeps, an ad's event reaches it, and the nav pages and the secretary's news are
 * fetched once the server says they changed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void signIn() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        TestSteps.deviceId("d1");
        ObjectNode account = Store.record();
        account.put("mobile", "13800000003");
        account.put("password", "secret1");
        server.server().store.insert("user", account);
        ServerSetting.getServerSetting().loginAccount("13800000003");
        LoochaCookie.setUserMobile("13800000003");
        LoochaCookie.setUserPassword("secret1");
        LoochaCookie.setLoochaUserId(account.get("id").asText());
        LoochaCookie.setLoggedIn(true);
        // a sign-in's fresh settings manager (RegisterProfilePresenter.finishSignIn)
        UpdateSettingManager.reset();
    }

    @Test
    public void theAdListsAreTheServersAndAnAdsEventReachesIt() throws Exception {
        AdvertPresenter adverts = ProcessorFactory.getProcessor(AdvertPresenter.class);
        assertEquals(1, adverts.getAdvertCount(false));
        // the home's server status is its list of telecom adverts
        assertEquals(1, ProcessorFactory.getProcessor(ServerStatusService.class).getStatusCode());
        assertEquals("Campus map", adverts.fetchAppInfos(RuntimeEnvironment.getApplication(), "0", null, null).get(0).name);

        ProcessorFactory.getProcessor(SyncKeyProcessor.class).syncByKey("15");
        String name = null;
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && name == null; ) {
            Thread.sleep(100);
            Cursor rows = DatabaseHelper2.getInstance().getReadableDatabase().query("_hot_advert", null, null, null, null, null, null);
            name = rows.moveToFirst() ? rows.getString(rows.getColumnIndex("_name")) : null;
            rows.close();
        }
        assertEquals("Library open day", name);

        adverts.reportAdvert("0", "20", "0", "0", "e1");
        assertEquals("e1", server.server().store.list("advert_event").get(0).get("advert_id").asText());
    }

    @Test
    public void aFeedUsersAdReportsItsShowAndItsTap() throws Exception {
        AdvertNativeView ad = new AdvertNativeView(Robolectric.buildActivity(Activity.class).setup().get());
        ad.setReportParams("native-ad", "0", "17");
        ad.bindUser(7, new CacheUser("u7", "Ann", null), "Hi", null, null);
        ad.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_main_image).performClick();
        TestSteps.await("the show and the tap", () -> server.server().store.count("advert_event", "advert_id", "7") == 2);
    }

    @Test
    public void theNavPagesAreFetchedOnceTheServerSaysTheyChanged() throws Exception {
        ObjectNode page = Store.record();
        page.put("type", "2");
        page.put("and", server.url() + "/files/nav");
        page.put("remain", 6000);
        page.put("time", 5);
        server.server().store.insert("nav_page", page);

        UpdateSettingManager.getInstance();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && UpdateSettingManager.getInstance().setting.splashPageUpdateTime == 0; ) {
            Thread.sleep(100);
        }
        assertEquals(5, UpdateSettingManager.getInstance().setting.splashPageUpdateTime);
        // the launcher fetches the page (type 2, a picture) and shows it for its own 6 seconds, not
        // the 3 of a missing page
        // an app opened before: the new version's guide seen (the launcher opens it else)
        ApplicationUtil.setBoolean(RuntimeEnvironment.getApplication(), "cookie_first_new_version_guide_"
                + ApplicationUtil.getVersionCode(RuntimeEnvironment.getApplication()), false, "store_first_login");
        ActLoochaCampusNav nav = Robolectric.buildActivity(ActLoochaCampusNav.class).setup().get();
        View picture = nav.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_image_nav);
        TestSteps.await("the page", () -> picture.isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(nav.isFinishing() || startedMain());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(startedMain());
    }

    @Test
    public void theNavPageChangedWhileTheAppRanIsShownOnTheNextStart() throws Exception {
        ObjectNode page = Store.record();
        page.put("type", "2");
        page.put("addr", server.url() + "/files/home-guide.png");
        page.put("remain", 6000);
        page.put("time", 5);
        server.server().store.insert("nav_page", page);
        ApplicationUtil.setBoolean(RuntimeEnvironment.getApplication(), "cookie_first_new_version_guide_"
                + ApplicationUtil.getVersionCode(RuntimeEnvironment.getApplication()), false, "store_first_login");
        // a start that learns the change only after its launcher asked
        Robolectric.buildActivity(ActLoochaCampusNav.class).setup();
        TestSteps.await("the change learnt", () -> UpdateSettingManager.getInstance().setting.splashPageUpdateTime == 5);
        // the next start (a new process: the settings read back from what the last one kept)
        UpdateSettingManager.reset();
        ActLoochaCampusNav nav = Robolectric.buildActivity(ActLoochaCampusNav.class).setup().get();
        View picture = nav.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_image_nav);
        TestSteps.await("the page", () -> picture.isShown());
        // the Skip shows once the picture has faded in (its frames drawn), on the screen below the
        // picture, and goes on at once
        View skip = nav.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_skip_nav);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        TestSteps.await("the skip", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            nav.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            return skip.isShown() && skip.getGlobalVisibleRect(new android.graphics.Rect());
        });
        skip.performClick();
        assertTrue(startedMain());
    }

    @Test
    public void aTapOnTheNavPagesInAppLinkOpensThatPageAndTheLauncherWaits() throws Exception {
        ObjectNode page = Store.record();
        page.put("type", "2");
        page.put("and", "loocha://m.router.example/profile?id=1");
        page.put("remain", 6000);
        page.put("time", 5);
        server.server().store.insert("nav_page", page);
        UpdateSettingManager.getInstance();
        TestSteps.await("the change learnt", () -> UpdateSettingManager.getInstance().setting.splashPageUpdateTime == 5);
        ApplicationUtil.setBoolean(RuntimeEnvironment.getApplication(), "cookie_first_new_version_guide_"
                + ApplicationUtil.getVersionCode(RuntimeEnvironment.getApplication()), false, "store_first_login");
        ActLoochaCampusNav nav = Robolectric.buildActivity(ActLoochaCampusNav.class).setup().get();
        View picture = nav.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_image_nav);
        TestSteps.await("the page", () -> picture.isShown());
        picture.performClick();
        assertEquals(ActRouter.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // the page's time runs out behind the opened page: no main screen on top of it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(startedMain());
    }

    private static boolean startedMain() {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (ActNewMain.class.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSecretarysNewsAreFetchedOnceTheServerSaysTheyChangedAndReadAsTheSecretarys() throws Exception {
        // a user with a profile, whom the chat screen takes
        TestSteps.signUp(server, "13800000004", "Hana");
        TestSteps.await("the news' time", () -> UpdateSettingManager.getInstance().setting.officialUpdateTime == 1700100000000L);
        // the home's refresh (HomePresenter2) keeps the seed's two news as the secretary's messages
        ProcessorFactory.getProcessor(BonusMessageProcessor.class).refresh();
        TestSteps.await("the news kept", () -> {
            try (Cursor rows = DatabaseHelper2.getInstance().getReadableDatabase().query("_bonus_msg", null, "_type=-1", null, null, null, null)) {
                return rows.getCount() == 2;
            }
        });
        assertEquals(1700100000000L, UpdateSettingManager.getLongPreference("official_news", 0L));
        // the Chat tab's row reads as the campus secretary, and a tap opens the news
        ActNewMain main = Robolectric.buildActivity(ActNewMain.class, new Intent().putExtra("tab_index", 0)).setup().get();
        assertTrue(Screens.textsOnceShown(main, "Campus secretary").contains("Campus secretary"));
        ListView rows = ((PullToRefreshListView) Screens.findChild(main.getWindow().getDecorView(), ConversationsControl.class)
                .findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        ViewGroup row = (ViewGroup) rows.getChildAt(rows.getHeaderViewsCount());
        assertEquals(R.drawable.ic_splendid_invitation, shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId());
        row.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<ActPersonalChat> news = Robolectric.buildActivity(ActPersonalChat.class, opened).setup();
        assertTrue(String.join("|", Screens.textsOnceShown(news.get(), "campus WiFi")).contains("campus WiFi"));
        // read: the row's count clears once the chat is left
        news.pause().stop().destroy();
        TestSteps.await("the count cleared", () -> {
            try (Cursor c = DatabaseHelper2.getInstance().getReadableDatabase().rawQuery("SELECT SUM(_unread) FROM _conversations WHERE _id=?", new String[]{LoochaCookie.getCampusAdminId()})) {
                return c.moveToFirst() && c.getInt(0) == 0;
            }
        });
    }
}
