package com.teltano.loochadroid.provider;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActRouter;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.service.SyncKeyProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.HotAdvert;
import com.teltano.loochadroid.model.server.campus.WalletPreOrder;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.provider.processor.AppVersionChecker;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.utils.ApkDownloadTask;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochadroid.utils.ServerSettingManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.zalvilio.utils.GDPreferencesUtils;
import com.zalvilio.xjhui.portal.GDAuthCore;

import campusserver.Store;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Rules and computed answers of the server started in the test, as the app's processors meet
 * them: a red packet of the one-to-one screen, the pay screen's pre-order and password-free
 * payments and the wallet's banner, a message's feedback, the sunflower's honesty, the operator's pages (and a short
 * link's, opened from outside through the router), the portal's code query and the upgrade's download.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private String bob;
    private String me;

    @Before
    public void signUp() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        bob = TestSteps.signUp(server, "13800003401", "Bob");
        me = TestSteps.signUp(server, "13800003402", "Ann");
    }

    @Test
    public void redPacketsAndPasswordFreePaymentsKeepTheWalletsRules() throws Exception {
        WalletService2 wallet = ProcessorFactory.getProcessor(WalletService2.class);
        // the one-to-one screen's packet (send type 1) to a user who is no friend: not_friend
        try {
            wallet.payRedPackageWithDetails(500, 1, "Hi", 1, 1, bob, "");
            fail("a packet goes to a friend");
        } catch (HttpRequestStatusException e) {
            assertEquals("4003", e.getStatusCode());
        }
        // the pay screen's pre-order is no order to pay
        wallet.createPreOrder(500);
        assertTrue(server.server().store.list("pay_order").isEmpty());
        // password-free payments, opened with the pay password (OpenPresenter's token), come with
        // the pre-order and their limit
        ObjectNode account = server.server().store.first("wallet", "user_id", me);
        account.put("payKey", HashUtil.hash("123456"));
        ObjectNode device = Store.record();
        device.put("uuid", ServerSetting.getServerDeviceId());
        server.server().store.insert("device", device);
        String sign = HashUtil.hash("server_did=" + ServerSetting.getServerDeviceId() + "&key=" + HashUtil.hash("123456"));
        String token = wallet.fetchPaySign(sign, true);
        WalletPreOrder pre = wallet.createPreOrder(500);
        assertEquals(token, pre.littlePayPwd);
        assertEquals(20000, pre.limitMoney);
        assertEquals(token, CampusSettings.getPayToken());
        // the wallet page's bottom banner (hot adverts of position 11), as the operator entered it
        ProcessorFactory.getProcessor(SyncKeyProcessor.class).syncByKey(HotAdvert.TYPE_WALET_BOTTOM_BANNER);
        await("the wallet's banner", () -> {
            try (Cursor rows = DatabaseHelper2.getInstance().getReadableDatabase().query("_hot_advert", null,
                    "_name=?", new String[]{"Campus card top-up"}, null, null, null)) {
                return rows.moveToFirst();
            }
        });
    }

    @Test
    public void aMessagesFeedbackAndTheHonestyAreKept() throws Exception {
        // Bob's message that asks for feedback, as the push brings it to Ann
        ObjectNode pm = Store.record();
        pm.put("from", bob);
        pm.put("to", me);
        pm.put("message_type", "0");
        ObjectNode text = pm.putArray("content").addObject();
        text.put("type", "0");
        text.put("message", "Call me");
        pm.put("time", System.currentTimeMillis());
        pm.putArray("deleted");
        String id = server.server().store.insert("pm", pm).get("id").asText();
        String pushed = "{\"message\":\"" + id + "\",\"message_type\":\"0\",\"other\":\"" + bob
                + "\",\"dir\":\"false\",\"feedback\":\"true\",\"time\":\"" + pm.get("time").asText() + "\",\"content\":"
                + pm.get("content") + "}";
        ((NewBaseProcessor<?>) ProcessorFactory.getProcessor(PersonalMessageProcessor.class)).fromJson(pushed);
        await("the feedback", () -> "2".equals(server.server().store.get("pm", id).path("feedback").asText()));
        // the sunflower's honesty: less for a user who blocks Ann
        SunFlowerRepository plan = (SunFlowerRepository) ProcessorFactory.getProcessor(SunFlowerRepository.class);
        plan.initSunFlower();
        assertEquals(2f, plan.fetchDetail().honesty, 1e-6f);
        ObjectNode block = Store.record();
        block.put("user_id", bob);
        block.put("other_user_id", me);
        block.put("disabled", "0");
        server.server().store.insert("block", block);
        assertEquals(1.8f, plan.fetchDetail().honesty, 1e-6f);
    }

    /** The page that the web screen a function code opens (LoochaNavigation) loads. */
    private static String pageOf(int code) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoochaNavigation.openFunctionPage(host, code);
        Intent started = shadowOf(host).getNextStartedActivity();
        ActCampusPkRuleLink screen = Robolectric.buildActivity(ActCampusPkRuleLink.class, started).setup().get();
        try (InputStream in = new URL(shadowOf((android.webkit.WebView) ReflectionHelpers.getField(screen, "webView")).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theOperatorsPagesOpen() throws Exception {
        // the QQ coins (function 41) and the newcomers' guide (22)
        assertTrue(pageOf(41).contains("QQ coins"));
        assertTrue(pageOf(22).contains("Welcome"));
    }

    @Test
    public void theOperatorsSettingsApplyPastAnAccountLimitBelowOne() throws Exception {
        // the account limit -1 (key 1), on a device that keeps no account yet, falls back to 5, and
        // the home setting after it (key 2) still applies
        String[][] entries = {{"1", "-1"}, {"2", "campus"}};
        for (String[] entry : entries) {
            ObjectNode setting = Store.record();
            setting.put("key", entry[0]);
            setting.put("value", entry[1]);
            server.server().store.insert("setting", setting);
        }
        ServerSetting setting = ServerSettingManager.getInstance().getSetting();
        setting.loginAccounts = null;
        setting.queryTime = 0;
        ServerSettingManager.getInstance().refreshSettingIfExpired();
        await("the settings", () -> "campus".equals(setting.homeSetting));
        assertEquals(5, setting.maxAccounts);
    }

    @Test
    public void theRoutersOuterLinkOpensTheShortLinksPage() throws Exception {
        // a link from outside the app with the operator's short link "newcomers"
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("pushapp://main.example/outer?q=newcomers"));
        ActRouter router = Robolectric.buildActivity(ActRouter.class, link).setup().get();
        await("the link resolved", router::isFinishing);
        Intent page = shadowOf(router).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/rules/newcomers.html", page.getStringExtra("intent_url"));
    }

    @Test
    public void thePortalsCodeQueryAndTheUpgradesDownloadAnswer() throws Exception {
        // the GD login's query whether an account needs a code: a known one needs none
        GDPreferencesUtils.putString(RuntimeEnvironment.getApplication(), "QueryVerificateCodeStatusURL", server.url() + "/portal/queryauthcode");
        assertEquals(11061000, GDAuthCore.queryAuthCode(RuntimeEnvironment.getApplication(), "gd0001", "1"));
        assertEquals(100, GDAuthCore.queryAuthCode(RuntimeEnvironment.getApplication(), "nobody", "1"));
        // the upgrade's download (ActLoochaAutoDownLoad): the apk the version record names
        File apk = new File(server.server().dataDir, "apks/1.0.0/campuscloud.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "updateAddresses", Arrays.asList(server.url() + "/"));
        ApkDownloadTask download = new ApkDownloadTask("campuscloud.apk");
        try {
            download.execute(LoochaCookie.getDeviceToken() + "apks/1.0.0/campuscloud.apk");
            await("the download", () -> download.getStatus() == AsyncTask.Status.FINISHED);
        } finally {
            ReflectionHelpers.setField(ServerAddressPool.getInstance(), "updateAddresses", null);
        }
        assertEquals(4, new File(ApkDownloadTask.DOWNLOAD_DIR + "campuscloud.apk").length());
    }

    @Test
    public void aCutUpgradeDownloadResumesOnWifi() throws Exception {
        File apk = new File(server.server().dataDir, "apks/1.0.0/campuscloud.apk");
        apk.getParentFile().mkdirs();
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(apk.toPath(), bytes);
        // what a cut download of the update page leaves: its first 1000 bytes and the apk's name
        File part = new File(ApkDownloadTask.DOWNLOAD_DIR + "tmpcampuscloud.apk");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(bytes, 1000));
        RuntimeEnvironment.getApplication().getSharedPreferences("loocha_preference.xml", 0).edit().putString("apk_name", "campuscloud.apk").commit();
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "updateAddresses", Arrays.asList(server.url() + "/"));
        try {
            // the Wi-Fi back: UpgradeVersionReceiver asks the rest and completes the part
            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(network).setActiveNetworkInfo(wifi);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            await("the part completed", () -> !part.exists());
        } finally {
            ReflectionHelpers.setField(ServerAddressPool.getInstance(), "updateAddresses", null);
        }
    }

    @Test
    public void anUpdateCheckWhoseFirstHostIsUnknownAnswersOnceFromTheNext() throws Exception {
        List<String> verNames = new ArrayList<String>();
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "updateAddresses", Arrays.asList("http://update.invalid/", server.url() + "/"));
        ServerAddressPool.getInstance().updateAddressIndex = 0;
        try {
            Uri apk = AppUpdateChecker.getInstance().checkUpdate(RuntimeEnvironment.getApplication(),
                    (upgrade, force, verName, unSupportSystemVer, apkUri, status) -> verNames.add(verName));
            assertEquals(Arrays.asList("1.0.0"), verNames);
            assertEquals("campuscloud.apk/Campus/1.0.0/1/First release/0", apk.toString());
        } finally {
            ReflectionHelpers.setField(ServerAddressPool.getInstance(), "updateAddresses", null);
            ServerAddressPool.getInstance().updateAddressIndex = 0;
        }
    }

    @Test
    public void aVersionCheckWhoseFirstHostIsUnknownAnswersOnceFromTheNext() throws Exception {
        List<String> verNames = new ArrayList<String>();
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "updateAddresses", Arrays.asList("http://update.invalid/", server.url() + "/"));
        ServerAddressPool.getInstance().updateAddressIndex = 0;
        try {
            Uri apk = AppVersionChecker.getInstance().checkUpdate(RuntimeEnvironment.getApplication(),
                    (canUpdate, force, verName, unSupportSystemVer, downloadUri, errCode) -> verNames.add(verName));
            assertEquals(Arrays.asList("1.0.0"), verNames);
            assertEquals("campuscloud.apk/Campus/1.0.0/1/First release/0", apk.toString());
        } finally {
            ReflectionHelpers.setField(ServerAddressPool.getInstance(), "updateAddresses", null);
            ServerAddressPool.getInstance().updateAddressIndex = 0;
        }
    }
}
