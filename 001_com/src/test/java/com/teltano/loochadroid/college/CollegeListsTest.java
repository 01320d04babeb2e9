package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.TestSteps.settle;
import static com.teltano.loochadroid.Screens.openStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPush;
import com.teltano.loochadroid.college.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.ui.adapter.AdapterCommodityGift;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.ui.controls.CampusPushClassifyHeadControl;
import com.teltano.loochadroid.ui.controls.SyleNixInfoControl;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The college lists that read the college provider (college.provider.CampusCloudProvider) or wait
 * on it, booted on the college application and opened from their callers, against a small server
 * on 127.0.0.1 that answers each path with the body given for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeListsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> answers = new HashMap<String, String>();
    private HttpServer server;
    private String oldAddress;

    @Before
    public void signedInAgainstTheServer() throws Exception {
        LoochaApplication.instance = app;
        TestSteps.deviceId("d1");
        LoochaCookie.setLoochaUserId("7");
        LoochaCookie.setUserMobile("13900000007");
        ServerSetting.getServerSetting().loginAccount("13900000007");
        AccountManager.setLoggedIn(true);
        // the device on Wi-Fi (the lists' page size follows the network)
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = answers.get(exchange.getRequestURI().getPath());
            byte[] out = (body == null ? "{\"status\":\"1\",\"response\":\"none\"}" : body).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        oldAddress = UrlConstant.ServerType.WebServer.getCookie();
        UrlConstant.ServerType.WebServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        UrlConstant.ServerType.WebServer.setCookie(oldAddress);
        if (server != null) {
            server.stop(0);
        }
        AccountManager.setLoggedIn(false);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewsCategoryOpensItsInformationListAsTheServerSendsIt() throws Exception {
        answers.put("/7/information/category/30", "{\"status\":\"0\",\"informations\":[{\"sequence\":\"5\",\"flag\":\"0\","
                + "\"news\":[{\"id\":\"n1\",\"title\":\"Concert tonight\",\"summary\":\"In the great hall\",\"time\":\"1700000000\"}]}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CampusPushClassifyHeadControl head = new CampusPushClassifyHeadControl(host);
        head.initViews(host);
        head.findViewById(R.id.id_activity_entertaiment).performClick();

        ActCampusPush push = openStarted(ActCampusPush.class);
        settle();
        ListView list = ((PullToRefreshListView) push.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        TestSteps.await("the news", () -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(adapter.getCount() - 1, null, list);
        assertEquals("Concert tonight", text(row, R.id.id_campus_push_text_big_title));
        assertEquals("In the great hall", text(row, R.id.id_campus_push_text_big_content));
    }

    @Test
    public void theGiftStoreListsTheGiftsOfItsFirstTypeFromTheServer() throws Exception {
        answers.put("/7/commodity/gift/type", "{\"status\":\"0\",\"gtypes\":{\"list\":[{\"id\":\"1\",\"name\":\"All\",\"disabled\":\"false\"},"
                + "{\"id\":\"4\",\"name\":\"Flowers\",\"disabled\":\"false\"}]}}");
        answers.put("/7/commodity/gift/all", "{\"status\":\"0\",\"commoditys\":{\"commodityList\":["
                + "{\"title_id\":\"201\",\"name\":\"Rose\",\"type\":\"22\",\"gtype\":\"4\",\"credit\":\"30\",\"src\":\"/files/rose\"}]}}");
        ActCampusCommdityGift store = Robolectric.buildActivity(ActCampusCommdityGift.class).setup().get();
        settle();
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.id_loocha_space_list)).getRefreshableView();
        AdapterCommodityGift adapter = (AdapterCommodityGift) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        TestSteps.await("the gift", () -> adapter.getDataCursor() != null && adapter.getDataCursor().getCount() > 0);
        Cursor gifts = adapter.getDataCursor();
        assertTrue(gifts.moveToFirst());
        assertEquals("Rose", gifts.getString(gifts.getColumnIndex("_name")));
        assertEquals(30, gifts.getInt(gifts.getColumnIndex("_price")));
        assertEquals("/files/rose", gifts.getString(gifts.getColumnIndex("_icon_src")));
    }

    @Test
    public void theCampusExtensionListShowsTheApplicationsTheServerSends() throws Exception {
        answers.put("/7/campus/application", "{\"status\":\"0\",\"appInfos\":{\"infos\":[{\"name\":\"Campus map\","
                + "\"desc\":\"Find rooms and halls\",\"package_name\":\"org.example.campusmap\",\"version\":\"1.0\"}]}}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SyleNixInfoControl apps = new SyleNixInfoControl(host);
        apps.initView(host);
        apps.onResume();
        apps.startUpdate("0");
        settle();
        ListView list = apps.listView;
        TestSteps.await("the application", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Campus map", text(row, android.R.id.text1));
    }
}
