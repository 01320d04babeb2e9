package com.teltano.loochadroid.campuscloud.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FriendRecommendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MemeRecommendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FriendRecommendView;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeRecommendView;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.campus.MemeRecommend;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.mvp.presenter.IPresenter;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The schoolmate and townsfolk recommendations of the find-friends page and the discovery page's
 * hot group, against a small web server on 127.0.0.1 that the web address setting points at.
 * User 7, a man of school group 1205 from city 3, is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String oldAddress;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        LoochaApplication.instance = app;
        LoochaCookie.setLoochaUserId("7");
        signedIn(true);
        TestSteps.deviceId("d1");
        // the network the requests go out on has a type, as StartApp gives it
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo(), "mTypeName", "MOBILE");
        CacheStudent self = new CacheStudent();
        self.user_id = "7";
        self.gender = 1;
        self.school_group_id = "1205";
        self.birth_city_id = 3L;
        CacheStudent.updatePreferences(self);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String query = String.valueOf(exchange.getRequestURI().getQuery());
            seen.add(path + "?" + query);
            String answer = path.endsWith("/campus/friends/search_friends")
                    ? "{\"status\":\"0\",\"recommends\":{\"sum\":1,\"students\":[{\"id\":\"" + (query.contains("from=3") ? "62" : "61")
                    + "\",\"name\":\"" + (query.contains("from=3") ? "Tao" : "Mei") + "\"}]}}"
                    : path.endsWith("/enterprise/1/group/recommend")
                    ? "{\"status\":\"0\",\"groupRecommends\":{\"groups\":[{\"id\":\"9\",\"name\":\"Chess club\",\"mCount\":\"12\"}]}}"
                    : "{\"status\":\"0\"}";
            byte[] out = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        oldAddress = UrlConstant.ServerType.WebServer.getCookie();
        UrlConstant.ServerType.WebServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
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

    @Test
    public void theFindFriendsPageRecommendsSchoolmatesAndTownsfolk() throws Exception {
        Map<Integer, List<RecommendStudent>> shown = new ConcurrentHashMap<Integer, List<RecommendStudent>>();
        FriendRecommendView page = new FriendRecommendView() {
            @Override public void updateState(boolean needRefresh, boolean cityEmpty, boolean networkConnected) { }
            @Override public void setRecommendStudents(List<RecommendStudent> students, int queryType) { shown.put(queryType, students); }
            @Override public void showLoading() { }
            @Override public void hideLoading() { }
            @Override public void showEmpty() { }
            @Override public void showRetry() { }
            @Override public void showMessage(String info) { }
            @Override public void showDataLoading(String hint) { }
            @Override public void showNoData(String hint) { }
            @Override public void dismissDataLoadingView() { }
            @Override public boolean isShowRecommend() { return false; }
            @Override public IPresenter getPresenter() { return null; }
        };
        FriendRecommendPresenter presenter = new FriendRecommendPresenter();
        presenter.setContext(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        presenter.setView(page);
        presenter.initUIData();
        TestSteps.await("the two recommendation lists", () -> shown.size() == 2);
        assertEquals("Mei", shown.get(0).get(0).name);
        assertEquals("Tao", shown.get(1).get(0).name);
        assertTrue(seen.toString(), seen.toString().contains("/7/campus/friends/search_friends"));
    }

    @Test
    public void theDiscoveryPageShowsTheHotGroup() throws Exception {
        List<MemeRecommend> shown = Collections.synchronizedList(new ArrayList<MemeRecommend>());
        MemeRecommendView page = new MemeRecommendView() {
            @Override public void onRecommendFailed(int type, Object error) { }
            @Override public void setDatas(MemeRecommend recommend) { shown.add(recommend); }
            @Override public void showAnonymous() { }
            @Override public void showDataLoading(String hint) { }
            @Override public void showNoData(String hint) { }
            @Override public void dismissDataLoadingView() { }
            @Override public boolean isShowRecommend() { return false; }
            @Override public IPresenter getPresenter() { return null; }
        };
        MemeRecommendPresenter<MemeRecommendView> presenter = new MemeRecommendPresenter<MemeRecommendView>();
        presenter.setContext(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        presenter.setView(page);
        presenter.loadHotGroups();
        TestSteps.await("the groups shown", () -> !shown.isEmpty());
        assertEquals("Chess club", shown.get(0).name);
        assertEquals("12", shown.get(0).des);
    }
}
