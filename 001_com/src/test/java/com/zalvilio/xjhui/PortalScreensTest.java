package com.zalvilio.xjhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.example.portalgd_gd_lib.R;
import com.zalvilio.xjhui.noactivity.Fragment.GDMeFragment;
import com.zalvilio.xjhui.noactivity.Fragment.GDToolFragment;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Wi-Fi portal's screens, opened as its own pages open them, and its Wi-Fi receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    private static String clickAndSeeStarted(Activity from, View view) {
        view.performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        return started == null ? null : started.getComponent().getClassName();
    }

    // the device on a Wi-Fi network, as the portal finds it
    private void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @Test
    public void theMePageOpensEachOfItsPagesAndLoginWithoutASession() {
        onWifi();
        GDMeActivity me = open(GDMeActivity.class);
        assertEquals(GDLoginActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.ll_me_login_account)));
        assertEquals(GDLoginSettingActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.ll_me_login_setting)));
        assertEquals(GDModifyPasswordActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.ll_me_modify_password)));
        assertEquals(GDHlepGuideActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.ll_me_help_guide)));
        assertEquals(GDPreventBrokenNetworkActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.ll_me_prevent_broken)));
        assertEquals(GDFeedbackAndAdviceActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.ll_me_feedback)));
        me.findViewById(R.id.me_back_iv).performClick();
        assertTrue(me.isFinishing());
    }

    @Test
    public void theMePageShowsTheSignedInAccountAndOffersLogout() {
        onWifi();
        GDPreferencesUtils.putBoolean(app, "isPortalNetwork", true);
        GDPreferencesUtils.putString(app, "SID", "s1");
        GDPreferencesUtils.putString(app, "UID", "u1");
        GDMeActivity me = open(GDMeActivity.class);
        assertEquals("u1", ((TextView) me.findViewById(R.id.tv_me_login_account)).getText().toString());
        assertEquals(GDLoginOutActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.ll_me_login_account)));
    }

    @Test
    public void theLoginPageKeepsNoTypedPasswordWhenRememberIsOff() {
        GDPreferencesUtils.putString(app, "SID", "0");
        ActivityController<GDLoginActivity> controller = Robolectric.buildActivity(GDLoginActivity.class,
                new Intent(app, GDLoginActivity.class)).setup();
        ((EditText) controller.get().findViewById(R.id.me_login_user_et)).setText("u1");
        ((EditText) controller.get().findViewById(R.id.editTextPassword)).setText("p1");
        controller.pause().stop().destroy();
        assertEquals("u1", GDPreferencesUtils.getString(app, "UID", ""));
        assertEquals("", GDPreferencesUtils.getString(app, "PID", ""));
    }

    @Test
    public void theModifyPasswordPageLoadsTheStoredAddressForThisAccessController() {
        GDPreferencesUtils.putString(app, "ModifyPasswordURL", "http://127.0.0.1:8080/modify");
        GDPreferencesUtils.putString(app, "wlanIpName", "wlanacname=ac1");
        GDModifyPasswordActivity page = open(GDModifyPasswordActivity.class);
        WebView web = page.findViewById(R.id.wv_modify_password);
        assertEquals("http://127.0.0.1:8080/modify?action=modifyPassword&wlanacname=ac1", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.iv_modify_password_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theLoginPageFillsTheRememberedAccountAndOffersHelp() {
        GDPreferencesUtils.putString(app, "UID", "u1");
        GDPreferencesUtils.putString(app, "PID", "p1");
        GDPreferencesUtils.putBoolean(app, "ischeck", true);
        GDLoginActivity login = open(GDLoginActivity.class);
        assertEquals("u1", ((EditText) login.findViewById(R.id.me_login_user_et)).getText().toString());
        assertEquals("p1", ((EditText) login.findViewById(R.id.editTextPassword)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.me_login_checkbox)).isChecked());
        assertEquals(GDFreeRegisterAccountActivity.class.getName(), clickAndSeeStarted(login, login.findViewById(R.id.me_login_here_tv1)));
        // without the portal's switch the page offers the password change
        assertEquals(View.GONE, login.findViewById(R.id.me_login_retrieve_password).getVisibility());
        assertEquals(GDModifyPasswordActivity.class.getName(), clickAndSeeStarted(login, login.findViewById(R.id.me_login_resetpwd)));

        // the switch is on, and this school is not on its black list
        GDPreferencesUtils.putString(app, "ForgotPasswordEnable", "1");
        GDPreferencesUtils.putString(app, "ForgotPasswordBlack", "s2,s3");
        GDPreferencesUtils.putString(app, "schoolid", "s1");
        GDLoginActivity again = open(GDLoginActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.me_login_resetpwd).getVisibility());
        assertEquals(GDRetrievePasswordActivity.class.getName(), clickAndSeeStarted(again, again.findViewById(R.id.me_login_retrieve_password)));

        GDPreferencesUtils.putString(app, "ForgotPasswordBlack", "s1");
        GDLoginActivity blocked = open(GDLoginActivity.class);
        assertEquals(View.GONE, blocked.findViewById(R.id.me_login_retrieve_password).getVisibility());
    }

    @Test
    public void theRetrievePasswordPageLoadsTheStoredAddressForThisSchool() {
        GDPreferencesUtils.putString(app, "ForgotPasswordUrl", "http://127.0.0.1:8080/retrieve");
        GDPreferencesUtils.putString(app, "wlanIpName", "wlanacname=ac1");
        GDPreferencesUtils.putString(app, "schoolid", "s1");
        GDRetrievePasswordActivity page = open(GDRetrievePasswordActivity.class);
        assertEquals("http://127.0.0.1:8080/retrieve?action=reset&wlanacname=ac1&schoolid=s1",
                shadowOf((WebView) page.findViewById(R.id.wv_retrieve_password)).getLastLoadedUrl());
        page.findViewById(R.id.iv_retrieve_password_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theStopAndResumePageLoadsTheStoredAddressForThisAccount() {
        GDPreferencesUtils.putString(app, "toolStopMachineUrl", "http://127.0.0.1:8080/stop");
        GDPreferencesUtils.putString(app, "schoolid", "s1");
        GDPreferencesUtils.putString(app, "UID", "u1");
        GDStopMachineActivity page = open(GDStopMachineActivity.class);
        assertEquals("http://127.0.0.1:8080/stop?schoolid=s1&area=&domain=&account=u1&wlanuserip=&ostype=android",
                shadowOf((WebView) page.findViewById(R.id.wv_stop_machine)).getLastLoadedUrl());
        page.findViewById(R.id.iv_stop_machine_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theRegistrationPageCarriesTheAccountAndSchool() {
        GDPreferencesUtils.putString(app, "UID", "u1");
        GDPreferencesUtils.putString(app, "schoolid", "s1");
        GDFreeRegisterAccountActivity page = open(GDFreeRegisterAccountActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.fraa_mWebView2)).getLastLoadedUrl();
        assertTrue(url, url.contains("?schoolid=s1&"));
        assertTrue(url, url.contains("&account=u1&"));
        page.findViewById(R.id.free_back_iv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theTimeQueryPageAsksForThisAccountsTime() {
        GDPreferencesUtils.putString(app, "UID", "u1");
        GDQueryTimeActivity page = open(GDQueryTimeActivity.class);
        String url = shadowOf((WebView) page.findViewById(R.id.qt_mWebView2)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(GDConstant.GetUseredTime + "?"));
        assertTrue(url, url.contains("u1"));
        page.findViewById(R.id.qt_back_iv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theAccountPageSignsInToThePackageQueryWithTheStoredAccount() {
        GDPreferencesUtils.putString(app, "PackageQueryURL", "http://127.0.0.1:8080/package");
        GDPreferencesUtils.putString(app, "domain", "d1");
        GDPreferencesUtils.putString(app, "area", "gz");
        GDPreferencesUtils.putString(app, "UID", "u1");
        GDPreferencesUtils.putString(app, "PID", "it's");
        ActivityController<GDAccountDataActivity> controller = Robolectric.buildActivity(GDAccountDataActivity.class,
                new Intent(app, GDAccountDataActivity.class)).setup();
        WebView web = controller.get().findViewById(R.id.account_query_webview);
        assertEquals("http://127.0.0.1:8080/package?domain=d1", shadowOf(web).getLastLoadedUrl());
        // the portal's package page has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://portal.example/TS/xykd/Package_GD.htm");
        assertEquals("javascript:GD_SSO('gz','u1@d1','it\\'s')", shadowOf(web).getLastLoadedUrl());
        controller.pause().stop().destroy();

        GDPreferencesUtils.putString(app, "area", "");
        controller = Robolectric.buildActivity(GDAccountDataActivity.class, new Intent(app, GDAccountDataActivity.class)).setup();
        web = controller.get().findViewById(R.id.account_query_webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://portal.example/TS/xykd/Package_GD.htm");
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.test_error).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void anAnnouncementLoadsItsPageAndOpensMoreInTheBrowser() {
        // as the portal's main page builds it from the announcement it shows
        Bundle bundle = new Bundle();
        bundle.putString("title", "Notice");
        bundle.putString("url", "http://127.0.0.1:8080/notice/1");
        bundle.putString("moreurl", "http://127.0.0.1:8080/notice");
        GDAnnouncementActivity page = open(GDAnnouncementActivity.class, new Intent(app, GDAnnouncementActivity.class).putExtras(bundle));
        WebView web = page.findViewById(R.id.wv_announcement);
        assertEquals("http://127.0.0.1:8080/notice/1", shadowOf(web).getLastLoadedUrl());
        View more = page.findViewById(R.id.iv_announcement_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8080/notice", browser.getDataString());

        bundle.remove("moreurl");
        GDAnnouncementActivity plain = open(GDAnnouncementActivity.class, new Intent(app, GDAnnouncementActivity.class).putExtras(bundle));
        assertEquals(View.GONE, plain.findViewById(R.id.iv_announcement_more).getVisibility());
    }

    @Test
    public void anAnnouncementWithoutATitleOpensItsPageFromTheMainPage() {
        GDMainUiActivity main = open(GDMainUiActivity.class);
        View notice = main.findViewById(R.id.mTextSwitcher);
        // as the main page's carousel labels an announcement: its address, "*", its (empty) title
        notice.setContentDescription("http://127.0.0.1:8080/notice/1*");
        // the carousel hands its taps to the page
        main.onClick(notice);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(GDAnnouncementActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("", started.getStringExtra("title"));
    }

    @Test
    public void theAboutPageClosesWithItsBackButton() {
        GDAboutAppActivity page = open(GDAboutAppActivity.class);
        page.findViewById(R.id.about_app_back_iv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theToolTilesOpenTheirToolsAndAskForLoginWithoutASession() {
        GDToolActivity tools = open(GDToolActivity.class);
        ListView list = tools.findViewById(R.id.Common_tools);
        assertEquals(4, list.getAdapter().getCount());
        // the second row holds the network check and the time query
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(GDCheckNetActivity.class.getName(), clickAndSeeStarted(tools, row.findViewById(R.id.tool_item_lookforward1)));
        assertEquals(GDLoginActivity.class.getName(), clickAndSeeStarted(tools, row.findViewById(R.id.tool_item_lookforward2)));

        GDPreferencesUtils.putString(app, "SID", "s1");
        GDPreferencesUtils.putString(app, "WifiInfo", "ssid");
        assertEquals(GDQueryTimeActivity.class.getName(), clickAndSeeStarted(tools, row.findViewById(R.id.tool_item_lookforward2)));
    }

    @Test
    public void theToolTabOpensTerminalAndAccountPagesOnlyForAnOnlineSession() {
        GDToolFragment tools = open(GDToolFragment.class);
        ListView list = tools.findViewById(R.id.Common_tools);
        // the first row holds the terminal management and the account query
        View row = list.getAdapter().getView(0, null, list);
        View terminals = row.findViewById(R.id.tool_item_lookforward1);
        View account = row.findViewById(R.id.tool_item_lookforward2);
        GDPreferencesUtils.putString(app, "SID", "s1");
        // a session, but no Wi-Fi it belongs to
        assertEquals(GDLoginActivity.class.getName(), clickAndSeeStarted(tools, terminals));
        GDPreferencesUtils.putString(app, "WifiInfo", "ssid");
        assertEquals(GDManagerInternetActivity.class.getName(), clickAndSeeStarted(tools, terminals));
        assertEquals(GDAccountDataActivity.class.getName(), clickAndSeeStarted(tools, account));
    }

    @Test
    public void theMeTabOffMobileDataOffersLoginAndHelp() {
        // on mobile data the portal is not reachable, so the tab shows no account
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        GDPreferencesUtils.putString(app, "SID", "s1");
        GDPreferencesUtils.putString(app, "UID", "u1");
        GDMeFragment me = open(GDMeFragment.class);
        assertEquals("", ((TextView) me.findViewById(R.id.me_loginnum_tv)).getText().toString());
        assertEquals(GDLoginActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.me_loginnum_ll)));
        assertEquals(GDHlepGuideActivity.class.getName(), clickAndSeeStarted(me, me.findViewById(R.id.me_hlepguide_ll)));
        me.findViewById(R.id.me_back_iv).performClick();
        assertTrue(me.isFinishing());
    }

    private static Intent networkState(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, state);
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    private int broadcasts(String action) {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction()) && "RSSI_CHANGED".equals(sent.getStringExtra("DATA"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theWifiReceiverTellsThePortalOfEachConnectAndDisconnect() {
        GDWifiReceiver receiver = new GDWifiReceiver();
        receiver.onReceive(app, networkState(NetworkInfo.State.CONNECTING));
        assertEquals(0, broadcasts(GDConstant.Action_NetworkChanged));
        receiver.onReceive(app, networkState(NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(app, networkState(NetworkInfo.State.CONNECTED));
        assertEquals(2, broadcasts(GDConstant.Action_NetworkChanged));
    }

    @Test
    public void theOlderPortalsWifiReceiverTellsItsMainPage() {
        WifiReceiver receiver = new WifiReceiver();
        receiver.onReceive(app, networkState(NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(app, networkState(NetworkInfo.State.SUSPENDED));
        assertEquals(1, broadcasts(Constant.Action_NetworkChanged));
    }
}
