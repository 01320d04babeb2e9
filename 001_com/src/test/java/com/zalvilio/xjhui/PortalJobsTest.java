package com.zalvilio.xjhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.portalgd_gd_lib.R;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.ActOnlineDevicesPage;
import com.teltano.loochadroid.campuscloud.task.GetTelecomPasswordExcute;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochadroid.CampusServerRule;
import com.zalvilio.jscportal.GDTimeService;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.loginUtils.GDKeepUtils;
import com.zalvilio.xjhui.portal.GDAuthActionUtils;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import campusserver.Store;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The portal's screens against the portal's stand-in in the server started in the test (its seeded account
 * gd0001 / pass01): from the portal's main page, a wrong password is refused and the right one logs
 * on; the tools list the devices on line and the time, the main page the online fees; the "me"
 * page's pages load what the portal's config gave, and the login settings decide whether the Wi-Fi
 * receiver logs on again; the telecom Wi-Fi pages show the password and the devices of the campus
 * account that the user's mobile names.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onCampusWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // the portal address that the probes start from, in the settings file of each caller
        for (String settings : new String[]{"GDSDKCDCLogs", "MUAdc", "LAtl", "toAutoReconnect"}) {
            app.getSharedPreferences(settings, Context.MODE_PRIVATE).edit().putString("decideurl", server.url() + "/portal").commit();
        }
    }

    private <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app, cls)).setup().get();
    }

    /** Taps the view and opens the page it starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T follow(Activity from, View view) throws Exception {
        view.performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(started.getComponent().getClassName()), started).setup().get();
    }

    private String pref(String key) {
        return GDPreferencesUtils.getString(app, key, "");
    }

    private ObjectNode session() {
        return server.server().store.first("portal_session", "account", "gd0001");
    }

    /** The portal's main page fetches the config, as it does on Wi-Fi. */
    private GDMainUiActivity mainPage() throws Exception {
        GDMainUiActivity main = open(GDMainUiActivity.class);
        TestSteps.await("the portal config", () -> !pref("ticketURL").isEmpty());
        return main;
    }

    private void login(String account, String password) throws Exception {
        GDLoginActivity login = open(GDLoginActivity.class);
        ((EditText) login.findViewById(R.id.me_login_user_et)).setText(account);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.me_login_button).performClick();
        TestSteps.await("the login task", () -> ReflectionHelpers.getField(login, "m_Task") == null);
    }

    /** The page at the address the web view loaded, as it would show it. */
    private static String page(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String loaded(Activity page, int webViewId) {
        return shadowOf((WebView) page.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void aWrongPasswordIsRefusedTheRightOneLogsOnLogoutTakesItOffAndTheReconnectSettingLogsOnAgain() throws Exception {
        mainPage();
        login("gd0001", "wrong1");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("（100）"));
        assertEquals("0", pref("SID"));
        assertNull(session());

        login("gd0001", "pass01");
        assertEquals("1", pref("SID"));
        assertTrue(session().get("online").asBoolean());

        GDMeActivity me = open(GDMeActivity.class);
        GDLoginOutActivity logout = follow(me, me.findViewById(R.id.ll_me_login_account));
        logout.findViewById(R.id.me_loginout_button).performClick();
        TestSteps.await("logout::isFinishing", logout::isFinishing);
        assertEquals("0", pref("SID"));
        assertFalse(session().get("online").asBoolean());

        // logout turned the reconnect setting off: the Wi-Fi coming back logs on again only once it is on
        GDLoginSettingActivity settings = follow(me, me.findViewById(R.id.ll_me_login_setting));
        CheckBox reconnect = settings.findViewById(R.id.cb_login_setting_reconnect);
        assertFalse(reconnect.isChecked());
        Intent wifiBack = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        new GDWifiReceiver().onReceive(app, wifiBack);
        assertNull(ReflectionHelpers.getStaticField(GDAuthActionUtils.class, "mAutoConnectTask"));

        reconnect.performClick();
        new GDWifiReceiver().onReceive(app, wifiBack);
        TestSteps.await("the new session", () -> "1".equals(pref("SID")));
        assertTrue(server.server().store.find("portal_session", "account", "gd0001").stream().anyMatch(s -> s.get("online").asBoolean()));
    }

    @Test
    public void theToolsShowTheDevicesOnLineAndTheTimeAndTheMainPageTheFees() throws Exception {
        GDMainUiActivity main = mainPage();
        login("gd0001", "pass01");

        GDToolActivity tools = open(GDToolActivity.class);
        ListView list = tools.findViewById(R.id.Common_tools);
        GDManagerInternetActivity devices = follow(tools, list.getAdapter().getView(0, null, list).findViewById(R.id.tool_item_lookforward1));
        ListView rows = devices.findViewById(R.id.ternminal_manager_listview);
        TestSteps.await("the rows", () -> rows != null && rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getCount() - 1);

        GDQueryTimeActivity time = follow(tools, list.getAdapter().getView(1, null, list).findViewById(R.id.tool_item_lookforward2));
        String timePage = loaded(time, R.id.qt_mWebView2);
        assertTrue(timePage, timePage.startsWith(server.url() + "/portal/usedtime?uid=gd0001"));
        assertTrue(page(timePage, null).contains("Online time: 0:00:"));

        // while on line the time service refreshes the session at the interval the portal gives
        ServiceController<GDTimeService> keep = Robolectric.buildService(GDTimeService.class).create();
        TestSteps.await("the kept session", () -> "60".equals(pref("interval")) && session().has("kept"));
        keep.destroy();
        // a session that the portal dropped is not kept: the refresh gives the portal's code
        ObjectNode dropped = session();
        dropped.put("online", false);
        server.server().store.update(dropped);
        assertEquals(14, GDKeepUtils.DoKeep(app));

        GDOnlineMoneyActivity fees = follow(main, main.findViewById(R.id.zhu_onlinemoney_ll));
        assertTrue(page(loaded(fees, R.id.oma_mWebView2), null).contains("Balance: 30.00"));
    }

    @Test
    public void theMePagesLoadWhatThePortalGaveAndThePasswordChanges() throws Exception {
        mainPage();
        GDMeActivity me = open(GDMeActivity.class);
        // before any login the page fetches the portal's config for its address
        GDPreventBrokenNetworkActivity prevent = follow(me, me.findViewById(R.id.ll_me_prevent_broken));
        TestSteps.await("the broken-network page", () -> loaded(prevent, R.id.wv_prevent_broken_network) != null);
        assertTrue(page(loaded(prevent, R.id.wv_prevent_broken_network), null).contains("every 60 seconds"));

        login("gd0001", "pass01");
        GDFeedbackAndAdviceActivity feedback = follow(me, me.findViewById(R.id.ll_me_feedback));
        String form = loaded(feedback, R.id.wv_feedback_and_advice);
        assertTrue(form, form.startsWith(server.url() + "/portal/feedback?schoolid=361&area=gz&domain=campus&account=gd0001&"));
        page(server.url() + "/portal/feedback", "account=gd0001&content=Slow+at+night");
        feedback.findViewById(R.id.tv_feedback_and_advice_my).performClick();
        assertTrue(page(loaded(feedback, R.id.wv_feedback_and_advice), null).contains("<li>Slow at night</li>"));

        GDHlepGuideActivity help = follow(me, me.findViewById(R.id.ll_me_help_guide));
        assertTrue(shadowOf((WebView) help.findViewById(R.id.help_guide_webview)).getLastLoadDataWithBaseURL().data.contains("Login"));

        GDModifyPasswordActivity password = follow(me, me.findViewById(R.id.ll_me_modify_password));
        String change = loaded(password, R.id.wv_modify_password);
        assertTrue(change, change.startsWith(server.url() + "/portal/password?action=modifyPassword&wlanuserip="));
        assertTrue(page(server.url() + "/portal/password", "account=gd0001&old=pass01&password=pass02").contains("changed"));
        assertEquals("pass02", server.server().store.first("portal_account", "account", "gd0001").get("password").asText());
    }

    @Test
    public void theToolsCheckTheNetworkAndThePortalsConfigOpensTheAccountQueryStopAndRetrievePages() throws Exception {
        mainPage();
        login("gd0001", "pass01");
        GDToolActivity tools = open(GDToolActivity.class);
        ListView list = tools.findViewById(R.id.Common_tools);
        // the network check runs its steps to a result
        GDCheckNetActivity check = follow(tools, list.getAdapter().getView(1, null, list).findViewById(R.id.tool_item_lookforward1));
        TextView button = check.findViewById(R.id.check_click_btn);
        button.performClick();
        assertEquals("停止检测", button.getText().toString());
        TestSteps.await("the check's result", () -> "重新检测".equals(button.getText().toString()));

        // the account query opens the portal's package page, which shows the account's package
        GDAccountDataActivity account = follow(tools, list.getAdapter().getView(0, null, list).findViewById(R.id.tool_item_lookforward2));
        String query = loaded(account, R.id.account_query_webview);
        assertTrue(query, query.startsWith(server.url() + "/portal/package?domain="));
        assertTrue(page(server.url() + "/portal/package", "account=gd0001&password=pass01").contains("Balance: 30.00"));

        // the config offers stop/resume (the third row's first tool), which stops the account
        GDStopMachineActivity stop = follow(tools, list.getAdapter().getView(2, null, list).findViewById(R.id.tool_item_lookforward1));
        String stopPage = loaded(stop, R.id.wv_stop_machine);
        assertTrue(stopPage, stopPage.startsWith(server.url() + "/portal/stop?") && stopPage.contains("&account=gd0001&"));
        assertTrue(page(server.url() + "/portal/stop", "account=gd0001&password=pass01&stop=1").contains("State: stopped"));

        // and retrieving the password on the login page
        GDLoginActivity login = open(GDLoginActivity.class);
        GDRetrievePasswordActivity retrieve = follow(login, login.findViewById(R.id.me_login_retrieve_password));
        String retrievePage = loaded(retrieve, R.id.wv_retrieve_password);
        assertTrue(retrievePage, retrievePage.startsWith(server.url() + "/portal/retrieve?action=reset&"));
    }

    /** The app signed in as a user of the server whose mobile is given. */
    private void signedIn(String mobile) throws Exception {
        LoochaApplication.instance = app;
        AppFramework.install(new SyleNixDelegate(app));
        TestSteps.deviceId("d1");
        ObjectNode user = Store.record();
        user.put("mobile", mobile);
        user.put("password", "secret1");
        server.server().store.insert("user", user);
        ServerSetting.getServerSetting().loginAccount(mobile);
        LoochaCookie.setUserMobile(mobile);
        LoochaCookie.setUserPassword("secret1");
        LoochaCookie.setLoochaUserId(user.get("id").asText());
        LoochaCookie.setLoggedIn(true);
        // the telecom address setting (get_telecom_server_address) points at the server in the test
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "telecomServerAddresses", Arrays.asList(server.url()));
    }

    /** The password that the telecom password task hands to its listener (the password page's presenter). */
    private String[] telecomPassword() throws Exception {
        String[] received = new String[2];
        GetTelecomPasswordExcute.TelecomPasswordListener listener = (GetTelecomPasswordExcute.TelecomPasswordListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GetTelecomPasswordExcute.TelecomPasswordListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPasswordReceived")) {
                        received[0] = String.valueOf(args[0]);
                        received[1] = (String) args[1];
                    }
                    return null;
                });
        GetTelecomPasswordExcute.getInstance().destoryTimer();
        GetTelecomPasswordExcute.getInstance().setOnGetTelecomPasswordListener(listener);
        GetTelecomPasswordExcute.getInstance().execute(open(GDMeActivity.class), 60000L, false, false);
        TestSteps.await("the broadcast", () -> received[0] != null);
        return received;
    }

    @Test
    public void aTelecomPasswordReceivedEndsItsCountdownAsASuccess() throws Exception {
        mainPage();
        login("13800000009", "wifi09");
        signedIn("13800000009");
        assertEquals("3", telecomPassword()[0]);
        Boolean[] success = new Boolean[1];
        GetTelecomPasswordExcute.getInstance().setOnGetTelecomPasswordListener((GetTelecomPasswordExcute.TelecomPasswordListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GetTelecomPasswordExcute.TelecomPasswordListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onStatusChanged")) {
                        success[0] = (Boolean) args[0];
                    }
                    return null;
                }));
        GetTelecomPasswordExcute.getInstance().forceStopTimer();
        assertEquals(true, success[0]);
    }

    @Test
    public void theTelecomWifiPagesShowTheAccountsPasswordAndDevicesAndTakeOneOffLine() throws Exception {
        mainPage();
        login("13800000009", "wifi09");
        signedIn("13800000009");
        assertEquals("[3, wifi09]", Arrays.toString(telecomPassword()));

        ActOnlineDevicesPage devices = open(ActOnlineDevicesPage.class);
        ListView list = devices.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_list);
        TestSteps.await("the device", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_kickoff_device).performClick();
        TestSteps.await("the device taken off", () -> list.getAdapter().getCount() == 0
                && !server.server().store.first("portal_session", "account", "13800000009").get("online").asBoolean());

        // a mobile with no campus Wi-Fi account gets the page's "not bound" answer
        signedIn("13800000008");
        assertEquals("4", telecomPassword()[0]);
    }
}
