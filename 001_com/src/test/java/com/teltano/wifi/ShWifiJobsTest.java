package com.teltano.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.TelecomWifiPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActQRCodeScanner;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.wifi.appui.ActShWifi;
import com.teltano.wifi.appui.ActShWifiLogin;
import com.teltano.wifi.appui.ActShWifiOnline;
import com.teltano.wifi.appui.ActShWifiQrcode;


import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Shanghai Wi-Fi screens against the gateway's stand-in in the server started in the
 * test (its seeded broadband account gd0001 / pass01), reached where the app's settings point:
 * the Wi-Fi testing address and the gateway's address. The check that the Wi-Fi page runs first
 * finds the gateway's redirect; the page logs the account on (a wrong password is refused) and off;
 * the devices page lists the account's devices and takes one off line; a device's login QR code,
 * scanned by a user of the app, logs that device on with the user's account.
 */
@RunWith(RobolectricTestRunner.class)
public class ShWifiJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onTheGatewaysWifi() throws Exception {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        NewUsers.start();
        CampusSettings.wifiLoginSuccess = false;
        TestSteps.signUp(server, "13800000031", "Ann");
        ServerSetting.getServerSetting().setWifiTestingUrl(server.url() + "/sh/probe");
        CampusSettings.shWifiServer = server.url() + "/sh";
    }

    /** The intent of the page of the class that the screen started. */
    private static Intent started(Activity from, Class<?> page) throws Exception {
        Intent[] started = new Intent[1];
        TestSteps.await(page.getSimpleName(), () -> {
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (page.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Opens the page of the class that the screen started. */
    private static <T extends Activity> T next(Activity from, Class<T> page) throws Exception {
        return Robolectric.buildActivity(page, started(from, page)).setup().get();
    }

    private void waitForToast(int text) throws Exception {
        TestSteps.await("the toast", () -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    private ObjectNode session() {
        return server.server().store.first("sh_session", "account", "gd0001");
    }

    /** The home's Wi-Fi entry: the check of the Wi-Fi it runs, then the page it opens. */
    private ActShWifi wifiPage() throws Exception {
        MvpMappingRegistry.getService(TelecomWifiPresenter.class).isWifiOnline();
        assertTrue(CampusSettings.wifiRedirectSuccess);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, CampusActivityManager.openWifiPage(home));
        return next(home, ActShWifi.class);
    }

    /**
     * Taps login on the Wi-Fi page and fills the login page; the Wi-Fi page it returns to logs on
     * as it starts and shows the answer. (It checks the Wi-Fi again once resumed, on another
     * loader thread, and that check clears the gateway's redirect that the login reads, so the
     * page is resumed after the answer.)
     */
    private ActShWifi logIn(ActShWifi page, String password, int answer) throws Exception {
        // the page checks the Wi-Fi again as it opens; a user taps once it has found the gateway
        TestSteps.await("the environment check", () -> page.getSupportLoaderManager().getLoader(R.id.id_check_environment) == null && CampusSettings.wifiRedirectSuccess);
        page.findViewById(R.id.id_sh_wifi_login).performClick();
        ActShWifiLogin login = next(page, ActShWifiLogin.class);
        ((EditText) login.findViewById(R.id.id_sh_wifi_account)).setText("gd0001");
        ((EditText) login.findViewById(R.id.id_sh_wifi_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.id_sh_wifi_remember)).setChecked(true);
        login.findViewById(R.id.id_sh_wifi_ok).performClick();
        ActivityController<ActShWifi> back = Robolectric.buildActivity(ActShWifi.class, started(login, ActShWifi.class)).create().start();
        waitForToast(answer);
        return back.postCreate(null).resume().visible().get();
    }

    @Test
    public void aWrongPasswordIsRefusedTheRightOneLogsOnAndLogoutTakesItOff() throws Exception {
        ActShWifi page = wifiPage();
        page = logIn(page, "wrong1", R.string.str_sh_wifi_pwd_error);
        assertEquals(null, session());

        page = logIn(page, "pass01", R.string.str_sh_wifi_login_success);
        assertTrue(session().get("online").asBoolean());
        ActShWifi online = page;
        TestSteps.await("the logout button", () -> online.findViewById(R.id.id_sh_wifi_logout).getVisibility() == View.VISIBLE);

        online.findViewById(R.id.id_sh_wifi_logout).performClick();
        waitForToast(R.string.str_sh_wifi_logout_success);
        assertFalse(session().get("online").asBoolean());
        assertEquals("", CampusSettings.getLogoffUrl());
    }

    @Test
    public void aDevicesLoginQrCodeScannedLogsItOnAndTheDevicesPageTakesItOffLine() throws Exception {
        wifiPage();
        // the device's page shows the login QR code of the gateway's redirect
        ActShWifiQrcode qrPage = Robolectric.buildActivity(ActShWifiQrcode.class).setup().get();
        ImageView qr = qrPage.findViewById(R.id.id_qrcode);
        TestSteps.await("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);

        // a user of the app scans it and logs the device on with the account
        ActQRCodeScanner scanner = Robolectric.buildActivity(ActQRCodeScanner.class).setup().get();
        scanner.handleBarcode(CampusSettings.wifiRedirect.qrCodeUrl, null, 1);
        ActShWifiLogin login = next(scanner, ActShWifiLogin.class);
        ((EditText) login.findViewById(R.id.id_sh_wifi_account)).setText("gd0001");
        ((EditText) login.findViewById(R.id.id_sh_wifi_password)).setText("pass01");
        ((CheckBox) login.findViewById(R.id.id_sh_wifi_remember)).setChecked(true);
        login.findViewById(R.id.id_sh_wifi_ok).performClick();
        ActShWifi page = next(login, ActShWifi.class);
        waitForToast(R.string.str_sh_wifi_scan_success);
        assertTrue(session().get("online").asBoolean());
        // the device's page refreshed on line: no redirect, no code, the page says so
        qrPage.findViewById(R.id.id_sh_wifi_refresh).performClick();
        waitForToast(R.string.str_sh_wifi_not_hotarea);

        // the account's devices: the one on line is taken off
        page.findViewById(R.id.id_sh_wifi_online).performClick();
        ActShWifiOnline devices = next(page, ActShWifiOnline.class);
        BaseAdapter adapter = ReflectionHelpers.getField(devices, "onlineAdapter");
        TestSteps.await("the device", () -> adapter.getCount() == 1);
        View row = adapter.getView(0, null, null);
        row.findViewById(R.id.id_kickoff_device).performClick();
        TestSteps.await("the device taken off", () -> adapter.getCount() == 0 && !session().get("online").asBoolean());
        assertNotNull(session().get("logout"));
    }
}
