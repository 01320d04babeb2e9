package com.teltano.loochadroid.campuscloud.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.liu.hz.view.HorizontalListView;
import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActMemeAnswer;
import com.teltano.loochadroid.campuscloud.appui.ActMemeTa;
import com.teltano.loochadroid.campuscloud.appui.ActSimpleProfile;
import com.teltano.loochadroid.campuscloud.appui.view.SubPageHotGrpRecommand;
import com.teltano.loochadroid.campuscloud.appui.view.SubPageNearByClassmates;
import com.teltano.loochadroid.campuscloud.mvp.model.RankProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MemeSchoolPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeSchoolView;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.campus.MemeTab;
import com.teltano.loochadroid.ui.controls.BestDoubleView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The meme school's home with the answers and find-Ta pages it opens, the hot group strip, the nearby
 * classmates page shown to a logged-out user, and the
 * rank lists kept for the double posts (shown by the best-pair rank view) and the funny test games, against a small web server on
 * 127.0.0.1 that the web address setting points at. User 7 is signed in, but for the nearby page.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolAndRecommendJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String oldAddress;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    private static final String POST = "{\"id\":\"%s\",\"genId\":%s,\"anony\":1,\"message\":\"%s\",\"mType\":%s,\"userId\":31,"
            + "\"time\":1700000000000,\"status\":0,\"user\":{\"id\":\"31\",\"name\":\"Lin\"}}";

    @Before
    public void startServer() throws Exception {
        LoochaApplication.instance = app;
        LoochaCookie.setLoochaUserId("7");
        signedIn(true);
        TestSteps.deviceId("d1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            seen.add(exchange.getRequestMethod() + " " + path + "?" + exchange.getRequestURI().getQuery());
            byte[] out = answer(path).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        oldAddress = UrlConstant.ServerType.WebServer.getCookie();
        UrlConstant.ServerType.WebServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static String answer(String path) {
        if (path.endsWith("/school/1205/bar")) {
            return "{\"status\":\"0\",\"mmSchoolHome\":{\"all\":\"true\",\"profileId\":66,\"icon\":\"i.png\",\"messages\":["
                    + String.format(POST, "801", "801", "Exam tips", "0") + "]}}";
        }
        if (path.endsWith("/school/1205/answer")) {
            return "{\"status\":\"0\",\"mmSchoolHome\":{\"all\":\"true\",\"messages\":["
                    + String.format(POST, "802", "802", "Where is the library?", "40001609") + "]}}";
        }
        if (path.endsWith("/advert")) {
            return "{\"status\":\"0\",\"advertInfoes\":{\"infos\":[{\"id\":\"5\",\"desc\":\"Book fair\"}]}}";
        }
        if (path.endsWith("/campus/recommend")) {
            return "{\"status\":\"0\",\"recommendUsers\":{\"recommends\":["
                    + "{\"id\":\"41\",\"type\":3,\"user\":{\"id\":\"41\",\"name\":\"Mei\",\"avatar\":\"a.png\"}},"
                    + "{\"id\":\"42\",\"type\":4,\"user\":{\"id\":\"42\",\"name\":\"Tao\",\"avatar\":\"b.png\"}}]}}";
        }
        if (path.endsWith("/enterprise/1/group/recommend")) {
            return "{\"status\":\"0\",\"groupRecommends\":{\"groups\":[{\"id\":\"9\",\"groupId\":\"9\",\"name\":\"Chess club\",\"mCount\":\"12\"}]}}";
        }
        if (path.endsWith("/campus/rank/double")) {
            return "{\"status\":\"0\",\"area\":{\"list\":[{\"id\":\"701\",\"message_type\":13,\"content\":{\"name\":\"Lin\",\"publisher\":\"31\"}}]}}";
        }
        if (path.endsWith("/campus/game/3/rank")) {
            return "{\"status\":\"0\",\"gameRanks\":{\"ranks\":[{\"user_id\":\"51\",\"score\":\"90\",\"entity\":{\"id\":\"51\",\"name\":\"Ann\"}},"
                    + "{\"user_id\":\"52\",\"score\":\"70\",\"entity\":{\"id\":\"52\",\"name\":\"Bo\"}}]}}";
        }
        return "{\"status\":\"0\"}";
    }

    @After
    public void stopServer() throws Exception {
        UrlConstant.ServerType.WebServer.setCookie(oldAddress);
        signedIn(false);
        server.stop(0);
    }

    private static void signedIn(boolean in) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("storexml", Context.MODE_PRIVATE)
                .edit().putBoolean("userLoginPass", in).commit();
        Field cache = LoochaCookie.class.getDeclaredField("userLoginPass");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** What the meme school's presenter hands its page. */
    static class SchoolPage implements MemeSchoolView {
        volatile int rows = -1;
        volatile Cursor cursor;
        volatile MemeTab tab;
        volatile List<CacheAdverInfo> adverts;
        String schoolName;

        @Override public void onReload() { }
        @Override public void setAdverts(List<CacheAdverInfo> list) { adverts = list; }
        @Override public void setMemeTab(MemeTab memeTab) { tab = memeTab; }
        @Override public void setSchoolName(String name) { schoolName = name; }
        @Override public void swapCursor(Cursor cursor) { this.cursor = cursor; rows = cursor == null ? 0 : cursor.getCount(); }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void showEmpty() { }
        @Override public void showRetry() { }
        @Override public void showMessage(String info) { }
        @Override public void showDataLoading(String hint) { }
        @Override public void showNoData(String hint) { }
        @Override public void dismissDataLoadingView() { }
        @Override public boolean isShowRecommend() { return false; }
        @Override public com.teltano.mvp.presenter.IPresenter getPresenter() { return null; }
    }

    @Test
    public void theMemeSchoolShowsItsPostsTabAndAdvertsAndOpensItsAnswersAndFindTaPages() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class,
                new Intent().putExtra("school_group_id", "1205").putExtra("school", "North")).setup().get();
        SchoolPage page = new SchoolPage();
        MemeSchoolPresenter presenter = new MemeSchoolPresenter();
        presenter.setContext(host);
        presenter.setView(page);
        presenter.initUIData();
        TestSteps.await("the school's tab", () -> page.tab != null);
        TestSteps.await("the school's posts", () -> page.rows == 1);
        TestSteps.await("the school's adverts", () -> page.adverts != null && !page.adverts.isEmpty());
        assertEquals("North", page.schoolName);
        assertEquals(1, page.rows);
        assertEquals(Long.valueOf(66), page.tab.profileId);
        assertEquals("5", page.adverts.get(0).id);

        // the answers: the school's questions, listed from what the server sent
        View answers = new View(host);
        answers.setId(R.id.id_func_group3);
        presenter.onItemClick(answers);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ActMemeAnswer.class.getName(), started.getComponent().getClassName());
        ActMemeAnswer answerPage = Robolectric.buildActivity(ActMemeAnswer.class, started).setup().get();
        ListView list = ((PullToRefreshListView) answerPage.findViewById(R.id.id_pull_list_view)).getRefreshableView();
        TestSteps.await("the rows", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertTrue(seen.toString(), seen.toString().contains("/7/school/1205/answer"));
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // find Ta: the users recommended near the user, a cover opens the user's profile
        View ta = new View(host);
        ta.setId(R.id.id_func_group1);
        presenter.onItemClick(ta);
        started = shadowOf(host).getNextStartedActivity();
        assertEquals(ActMemeTa.class.getName(), started.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ActMemeTa> taScreen = Robolectric.buildActivity(ActMemeTa.class, started).setup();
        ActMemeTa taPage = taScreen.get();
        HorizontalListView strip = taPage.findViewById(R.id.id_memes_list);
        TestSteps.await("the two covers", () -> strip.getAdapter().getCount() == 2);
        ListAdapter covers = strip.getAdapter();
        View first = covers.getView(0, null, strip);
        assertEquals(app.getString(R.string.str_same_school), ((TextView) first.findViewById(R.id.id_type)).getText().toString());
        first.findViewById(R.id.id_cover).performClick();
        Intent profile = shadowOf(taPage).getNextStartedActivity();
        assertEquals(ActSimpleProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("type", -1));
        // closed, the page's recommendation loader no longer asks again on later changes
        taScreen.pause().stop().destroy();
    }

    @Test
    public void theHotGroupStripShowsTheCampusGroupRecommendations() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubPageHotGrpRecommand strip = new SubPageHotGrpRecommand(host);
        strip.getPresenter().initUIData();
        HorizontalListView groups = strip.findViewById(R.id.id_list);
        TestSteps.await("the group", () -> groups.getAdapter().getCount() == 1);
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals(View.GONE, strip.findViewById(R.id.id_container_no_network).getVisibility());
    }

    @Test
    public void theNearbyClassmatesPageOffersALoggedOutUserTheLogin() throws Exception {
        signedIn(false);
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubPageNearByClassmates page = new SubPageNearByClassmates(host);
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_container_no_location).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.id_btn_1).getVisibility());
        page.findViewById(R.id.id_btn_1).performClick();
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theDoublePostRankAndTheGameRanksAreKeptInRankOrder() throws Exception {
        // the best-pair rank view loads the double post rank through its presenter and lists it
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BestDoubleView pairs = new BestDoubleView(host);
        pairs.getPresenter().initUIData();
        ListView pairList = ((PullToRefreshListView) pairs.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        ListAdapter ranked = ((HeaderViewListAdapter) pairList.getAdapter()).getWrappedAdapter();
        TestSteps.await("the ranked row", () -> ranked.getCount() == 1);
        assertEquals(1, count("SELECT COUNT(*) FROM _space_area WHERE _area=4"));
        assertEquals(1, ranked.getCount());
        assertNotNull(ranked.getView(0, null, pairList));

        RankProcessor ranks = new RankProcessor();
        assertEquals(2, ranks.loadRanks("3", "0"));
        try (Cursor cursor = ranks.queryRanks("3")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Ann", cursor.getString(cursor.getColumnIndex("_name")));
            assertEquals(90, cursor.getInt(cursor.getColumnIndex("_score")));
        }
        assertNotNull(seen.toString(), seen.stream().filter(s -> s.contains("/7/campus/game/3/rank")).findFirst().orElse(null));
    }

    private static int count(String sql) {
        try (Cursor cursor = DatabaseHelper2.getInstanceForUser("7").getReadableDatabase().rawQuery(sql, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
