package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.model.ToastEvent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.view.WxTelecomView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ServerAddressPool;

import campusserver.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The telecom Wi-Fi password page against the server started in the test, its telecom
 * address setting pointed there: a new user whose mobile names a campus broadband account (the
 * seed's 13800000009 / wifi09) gets the rights to it with the profile, opens the page from the
 * functions' entry, and is given the account's password; on the telecom's Wi-Fi another user's
 * device starts its free trial on the page, which then opens the time left, and shows the access
 * point's code to scan before; the devices page of a
 * user with no account asks for one to bind and keeps what the bind page returns; the password page's
 * unbind, at the address the profile's Wi-Fi addresses give, takes the account's devices off line,
 * and its one-key online takes the scanned device on line with the account. The network test
 * marks a step that passed (the Wi-Fi server's answer) and one that failed (no login) in two colours.
 */
@RunWith(RobolectricTestRunner.class)
public class TelecomWifiPagesTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void appStarted() {
        NewUsers.start();
        CampusSettings.wifiLoginSuccess = false;
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "telecomServerAddresses", Arrays.asList(server.url()));
    }

    @After
    public void offTheWifi() {
        CampusSettings.wifiLoginSuccess = false;
        CampusSettings.qrcodeId = null;
        CampusSettings.qrcode = null;
        CampusSettings.account = null;
        CampusSettings.accountPassword = null;
    }

    /** The page as the functions' entry for the telecom password opens it. */
    private ActGetTelecomPassword passwordPage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LoochaNavigation.openFunctionPage(home, 46);
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ActGetTelecomPassword.class, started).setup().get();
    }

    @Test
    public void theNewUserOfABroadbandAccountGetsItsPassword() throws Exception {
        TestSteps.signUp(server, "13800000009", "Wu");
        ActGetTelecomPassword page = passwordPage();
        TextView result = page.findViewById(R.id.id_get_password_result);
        page.findViewById(R.id.id_confirm_button_step_1).performClick();
        TestSteps.await("the result", () -> result.isShown() && result.getText().toString().contains("wifi09"));
        assertEquals("wifi09", result.getText().toString());
        // drawn no smaller than the page's plain words
        assertTrue(result.getTextSize() >= 14 * page.getResources().getDisplayMetrics().scaledDensity);
    }

    @Test
    public void theUnbindOfThePasswordPageTakesTheAccountsDevicesOffLineAtTheAddressTheProfileGave() throws Exception {
        // the profile read that follows the sign-up (RegisterProfilePresenter) brings the Wi-Fi addresses
        ProcessorFactory.getProcessor(StudentService.class).blockStudent(TestSteps.signUp(server, "13800000009", "Wu"));
        ObjectNode session = Store.record();
        session.put("account", "13800000009");
        session.put("online", true);
        server.server().store.insert("portal_session", session);
        ActGetTelecomPassword page = passwordPage();
        page.findViewById(R.id.id_unbind).performClick();
        TestSteps.await("the session off line", () -> !server.server().store.get("portal_session", session.get("id").asText()).path("online").asBoolean());
    }

    private final List<String> toasts = new ArrayList<String>();

    /** The toasts that the app asks its screens to show (ToastHelper posts them). */
    @Subscribe
    public void onToast(ToastEvent event) {
        toasts.add(event.getMessage());
    }

    @Test
    public void anUnbindTheServerRefusesIsToldAsFailed() throws Exception {
        // a user whose mobile names no broadband account: the server answers the unbind "bind first"
        ProcessorFactory.getProcessor(StudentService.class).blockStudent(TestSteps.signUp(server, "13800000041", "Li"));
        EventBus.getDefault().register(this);
        try {
            // the Wi-Fi head's unbind, confirmed in its dialog
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            new WxTelecomView(host).getPresenter().exit();
            ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_custom_positive_btn).performClick();
            TestSteps.await("the answer", () -> !toasts.isEmpty());
            assertEquals(Arrays.asList(host.getString(R.string.operation_fail)), toasts);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void theOneKeyOnlineOfThePasswordPageTakesTheScannedDeviceOnLineWithTheAccount() throws Exception {
        TestSteps.signUp(server, "13800000009", "Wu");
        CampusSettings.qrcode = "D9";
        CampusSettings.qrcodeId = "9";
        ActGetTelecomPassword page = passwordPage();
        page.showStatisticsInPlace(2, null, true);
        page.findViewById(R.id.id_one_key_online).performClick();
        TextView status = page.findViewById(R.id.id_status);
        TestSteps.await("the online status", () -> status.getText().toString().equals(page.getString(R.string.str_success_online)));
        assertEquals("13800000009", server.server().store.first("portal_session", "ticket", "D9").get("account").asText());
    }

    @Test
    public void aDevicesTrialStartsOnTheExperiencePageAndTheOnlineTimePageCountsDownWhatIsLeft() throws Exception {
        TestSteps.signUp(server, "13800000041", "Li");
        // on the telecom's campus Wi-Fi, as its check leaves the app, with the code of the access point scanned
        CampusSettings.wifiLoginSuccess = true;
        CampusSettings.qrcodeId = "D1";
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0a0a000a;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

        ActGetTelecomPassword page = passwordPage();
        TestSteps.await("the experience button", () -> page.findViewById(R.id.id_experience_online) != null && page.findViewById(R.id.id_experience_online).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.id_experience_online).performClick();
        TestSteps.await("the experience", () -> server.server().store.first("wifi_experience", "qrcode", "D1") != null);
        // its answer is in before the user taps again (the app drops a request while the same one is out)
        TestSteps.settle();

        // 25 of its 30 minutes gone: the trial runs, so the page opens the online time, which shows the rest
        ObjectNode trial = server.server().store.first("wifi_experience", "qrcode", "D1");
        trial.put("end", System.currentTimeMillis() + 5 * 60000);
        server.server().store.update(trial);
        page.findViewById(R.id.id_experience_online).performClick();
        TestSteps.await("the page to close", () -> page.isFinishing());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(ActOnlineTime.class.getName(), started.getComponent().getClassName());
        ActOnlineTime time = Robolectric.buildActivity(ActOnlineTime.class, started).setup().get();
        TextView left = time.findViewById(R.id.id_show_online_time);
        TestSteps.await("the time left", () -> left.getText().toString().startsWith("00:04:"));
    }

    @Test
    public void theExperiencePagesBindLinkOpensThePhoneBinding() throws Exception {
        TestSteps.signUp(server, "13800000045", "Ma");
        // signed in with a QQ account that has no phone number bound (ApplicationUtil.isMobileBound)
        LoochaCookie.setUserMobile("qq_8045");
        ApplicationUtil.setLoochaString(app, "bind_accounts", null);
        // on the telecom's campus Wi-Fi, no access point's code scanned: the page offers to bind the phone
        CampusSettings.wifiLoginSuccess = true;
        ActGetTelecomPassword page = passwordPage();
        TestSteps.await("the bind link", () -> page.findViewById(R.id.id_bind_account) != null && page.findViewById(R.id.id_bind_account).isShown());
        TextView link = page.findViewById(R.id.id_bind_account);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusBindAccounts.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void theExperiencePageShowsTheCodeOfTheAccessPointToScan() throws Exception {
        TestSteps.signUp(server, "13800000043", "Xu");
        // on the telecom's campus Wi-Fi, the access point's code known and no device of the user on line yet;
        // the page draws the code only while its head is on screen (a screen that holds the top ad and the head)
        CampusSettings.wifiLoginSuccess = true;
        CampusSettings.qrcode = "D3";
        ActGetTelecomPassword page = passwordPage();
        TestSteps.await("the code", () -> page.findViewById(R.id.id_qrcode) instanceof ImageView && ((ImageView) page.findViewById(R.id.id_qrcode)).getDrawable() != null);
        ImageView code = page.findViewById(R.id.id_qrcode);
        code.performClick();
        TestSteps.await("the enlarged code", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ImageView enlarged = ShadowDialog.getLatestDialog().findViewById(R.id.id_my_qr_code);
        assertSame(code.getTag(), ((BitmapDrawable) enlarged.getDrawable()).getBitmap());
    }

    @Test
    public void theDevicesOfAUserWithNoBroadbandAccountAskForOneToBind() throws Exception {
        TestSteps.signUp(server, "13800000042", "Ma");
        ActOnlineDevicesPage devices = Robolectric.buildActivity(ActOnlineDevicesPage.class).setup().get();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        TestSteps.await("the device page", () -> asked[0] != null || (asked[0] = shadowOf(devices).getNextStartedActivityForResult()) != null);
        assertEquals(ActInternetBind.class.getName(), asked[0].intent.getComponent().getClassName());

        ActInternetBind bind = Robolectric.buildActivity(ActInternetBind.class, asked[0].intent).setup().get();
        ((EditText) bind.findViewById(R.id.id_user_name)).setText("gd0001");
        ((EditText) bind.findViewById(R.id.id_password)).setText("pass01");
        bind.findViewById(R.id.id_confirm).performClick();
        assertTrue(bind.isFinishing());
        shadowOf(devices).receiveResult(asked[0].intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        // the devices page keeps the account for the next requests and asks the server again (the
        // devices request carries no account, so the mobile still names none: bind first)
        assertEquals("gd0001", CampusSettings.account);
        assertEquals("pass01", CampusSettings.accountPassword);
        TestSteps.await("the device page", () -> shadowOf(devices).peekNextStartedActivityForResult() != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNetworkTestShowsAPassedAndAFailedStepApart() throws Exception {
        ActNetworkTest screen = Robolectric.buildActivity(ActNetworkTest.class, new Intent().putExtra("type", 1)).setup().get();
        // the Wi-Fi server, the telecom address set above, answers (step 3)
        ImageView passed = screen.findViewById(R.id.id_line3).findViewById(R.id.id_test_result);
        ImageView failed = screen.findViewById(R.id.id_line4).findViewById(R.id.id_test_result);
        // the last step, the login, ends the test: logged out, it fails
        TestSteps.await("the steps' results", failed::isShown);
        int pass = ((BitmapDrawable) passed.getDrawable()).getBitmap().getPixel(12, 12);
        int fail = ((BitmapDrawable) failed.getDrawable()).getBitmap().getPixel(12, 12);
        assertTrue(Integer.toHexString(pass), Color.green(pass) > Color.red(pass));
        assertTrue(Integer.toHexString(fail), Color.red(fail) > Color.green(fail));
    }
}
