package com.teltano.loochadroid.provider;

import com.teltano.loochadroid.TestSteps;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.ui.ActCampusNewDevice;
import com.teltano.loochadroid.campuscloud.appui.ActModifyMobile;
import com.teltano.loochadroid.campuscloud.appui.ActRegisterMiddlePage;
import com.teltano.loochadroid.campuscloud.service.InitService;
import com.teltano.loochadroid.fragment.AlbumComponentTest;
import com.teltano.loochadroid.ui.ActCampusTuSdkEditor;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.ProfileProcessor;
import com.teltano.loochadroid.sync.StudentUploader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The account screens against the server started in the test: a new user registers with the code that the
 * server's log shows, logs in (a wrong password gets the app's error), makes and edits the profile
 * and changes the avatar; a restart of the server keeps the account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final String MOBILE = "13800000001";

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private AccountProcessor account;

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        account = AccountProcessor.getInstance();
        // the device id that the start's settings request leaves; the requests wait for it
        TestSteps.deviceId("d1");
    }

    /** The last code that the server's SMS stand-in sent to the mobile (its log prints it). */
    private String smsCode(String mobile) {
        List<ObjectNode> codes = server.server().store.find("sms_code", "mobile", mobile);
        return codes.get(codes.size() - 1).get("code").asText();
    }

    private User register(String password) throws Exception {
        account.getVerifyCode(0, MOBILE);
        User user = new User();
        user.name = "Amy";
        user.mobile = MOBILE;
        user.password = password;
        user.code = smsCode(MOBILE);
        return account.register(user, "");
    }


    @Test
    public void aNewUserRegistersWithTheLoggedCodeAndLogsIn() throws Exception {
        User made = register("secret1");
        assertNotNull(made.getId());
        try {
            register("secret1");
            fail("a mobile registers once");
        } catch (HttpRequestStatusException e) {
            // the code request is refused first: the mobile is taken
            assertEquals("2000", e.getStatusCode());
        }
        User in = account.login(MOBILE, "secret1", null, "1");
        assertEquals(made.getId(), in.getId());
        assertEquals(made.getId(), LoochaCookie.getLoochaUserId());
        assertEquals("Amy", in.name);
    }

    @Test
    public void aWrongPasswordGetsTheAppsErrorAndARestartKeepsTheAccount() throws Exception {
        register("secret1");
        try {
            account.login(MOBILE, "wrong1", null, "1");
            fail("a wrong password logs nobody in");
        } catch (AccountException e) {
            // onLoginLoaded shows user_unexist_or_password_failed for it
            assertEquals("1000", e.getErrorCode());
        }
        server.restart();
        assertEquals(MOBILE, account.login(MOBILE, "secret1", null, "1").mobile);
    }

    /** The login form after a wrong password: the layer its submit showed goes, and a second try logs in. */
    @Test
    public void aSecondTryOnTheLoginFormAfterAWrongPasswordLogsIn() throws Exception {
        register("secret1");
        ActCampusRegisterAndLogin page = Robolectric.buildActivity(ActCampusRegisterAndLogin.class).setup().get();
        ((EditText) page.findViewById(R.id.id_login_accout)).setText(MOBILE);
        ((EditText) page.findViewById(R.id.id_login_pwd)).setText("wrong1");
        page.findViewById(R.id.id_login_submit).performClick();
        // the submit is off until the answer comes
        TestSteps.await("the refusal", () -> page.findViewById(R.id.id_login_submit).isEnabled());
        assertFalse(page.findViewById(R.id.id_data_loading).isShown());
        ((EditText) page.findViewById(R.id.id_login_pwd)).setText("secret1");
        page.findViewById(R.id.id_login_submit).performClick();
        TestSteps.await("the login", () -> "secret1".equals(LoochaCookie.getUserPassword()));
    }

    /** A login on another device than the last one brings the new-device prompt when the login page closes. */
    @Test
    public void aLoginFromAnotherDeviceBringsTheNewDevicePrompt() throws Exception {
        TestSteps.signUp(server, MOBILE, "Amy");
        TestSteps.deviceId("d2");
        ActivityController<ActCampusRegisterAndLogin> page = Robolectric.buildActivity(ActCampusRegisterAndLogin.class).setup();
        ((EditText) page.get().findViewById(R.id.id_login_accout)).setText(MOBILE);
        ((EditText) page.get().findViewById(R.id.id_login_pwd)).setText("secret1");
        page.get().findViewById(R.id.id_login_submit).performClick();
        TestSteps.await("the login", () -> page.get().isFinishing());
        page.pause().stop().destroy();
        Intent prompt = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            prompt = next.getComponent() != null && ActCampusNewDevice.class.getName().equals(next.getComponent().getClassName()) ? next : prompt;
        }
        assertNotNull("the new-device prompt", prompt);
    }

    /** The quick-register page, closed (a turn of the device) while its check runs, opens no register page afterwards. */
    @Test
    public void theQuickRegisterPageClosedWhileItsCheckRunsOpensNoPageAfterwards() throws Exception {
        ActivityController<ActRegisterMiddlePage> page = Robolectric.buildActivity(ActRegisterMiddlePage.class).create().start();
        page.stop().destroy();
        // the page's timeout (five seconds) reads the real clock: six and a half seconds of it go by
        for (long end = System.currentTimeMillis() + 6500; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(next.toString(), ActCampusRegisterAndLogin.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** A changed login mobile is the profile's mobile after the new login. */
    @Test
    public void aChangedMobileShowsOnTheProfile() throws Exception {
        String me = TestSteps.signUp(server, MOBILE, "Amy");
        // the mobile that the profile shows to its owner (its own data), as the profile's mobile row saves it
        ObjectNode student = server.server().store.first("student", "user_id", me);
        ObjectNode own = (ObjectNode) new org.codehaus.jackson.map.ObjectMapper().readTree(campusserver.Store.text(student, "pdata", "{}"));
        own.put("mobile", MOBILE);
        student.put("pdata", own.toString());
        // the change-phone screen, with the code sent to the new mobile
        account.getVerifyCode(4, "13800000011");
        ActModifyMobile change = Robolectric.buildActivity(ActModifyMobile.class).setup().get();
        ((EditText) change.findViewById(R.id.id_campus_phone)).setText("13800000011");
        ((EditText) change.findViewById(R.id.id_campus_validate_code)).setText(smsCode("13800000011"));
        ((EditText) change.findViewById(R.id.id_campus_register_pwd)).setText("secret1");
        change.findViewById(R.id.id_campus_register).performClick();
        TestSteps.await("the new mobile", () -> "13800000011".equals(server.server().store.get("user", me).path("mobile").asText()));
        TestSteps.logIn("13800000011");
        TestSteps.await("the profile's new mobile", () -> "13800000011".equals(CampusSettings.getSelfProfile().mobile));
        assertEquals(me, LoochaCookie.getLoochaUserId());
    }

    @Test
    public void aSettingTheUserChangesComesBackOnTheNextSync() throws Exception {
        register("secret1");
        account.login(MOBILE, "secret1", null, "1");
        ActionProcessor settings = ProcessorFactory.getProcessor(ActionProcessor.class);
        // the notice settings' vibrate switch, turned off, then on again
        settings.updateSetting(7, "0");
        LoochaCookie.notifyVibrate = true;
        settings.syncUserSettings();
        assertFalse(LoochaCookie.notifyVibrate);
        settings.updateSetting(7, "1");
        settings.syncUserSettings();
        assertTrue(LoochaCookie.notifyVibrate);
    }

    @Test
    public void theProfileIsMadeReadEditedAndItsAvatarChanged() throws Exception {
        register("secret1");
        account.login(MOBILE, "secret1", null, "1");
        String me = LoochaCookie.getLoochaUserId();
        StudentService students = ProcessorFactory.getProcessor(StudentService.class);
        try {
            students.blockStudent(me);
            fail("a new user has no profile yet");
        } catch (HttpRequestStatusException e) {
            // the login page then opens the school select and the profile completion
            assertEquals("4", e.getStatusCode());
        }
        File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        CacheStudent profile = new CacheStudent();
        profile.user_id = me;
        profile.name = "Amy Lee";
        profile.school_group_id = "1";
        profile.savatar = avatar.getAbsolutePath();
        StudentUploader uploader = new StudentUploader();
        assertEquals(0, uploader.upload(profile, null, null));

        students.blockStudent(me);
        // the answer is saved on the database thread
        TestSteps.await("the profile saved", () -> "Amy Lee".equals(CampusSettings.getSelfProfile().name));
        CacheStudent read = CampusSettings.getSelfProfile();
        read.name = "Amy Li";
        read.savatar = null;
        assertEquals(0, uploader.upload(read, null, null));
        students.blockStudent(me);
        TestSteps.await("the edit saved", () -> "Amy Li".equals(CampusSettings.getSelfProfile().name));
        // a new picture for the profile is sent alone; the profile's row takes it
        read.savatar = avatar.getAbsolutePath();
        assertEquals(0, uploader.upload(read, null, null));
        TestSteps.await("the picture stored", () -> {
            try (Cursor row = ProfileProcessor.getInstance().queryStudentProfile(null, me)) {
                return row.moveToFirst() && read.avatar.equals(row.getString(row.getColumnIndex("_avatar")));
            }
        });

        Files.write(avatar.toPath(), new byte[]{4, 5, 6});
        String url = students.getUserCreditAvatar(avatar.getAbsolutePath()).avatar;
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{4, 5, 6}, in.readAllBytes());
        }
    }

    @Test
    public void aNewUserRegistersOnTheScreenPicksAnAvatarAndCompletesTheProfile() throws Exception {
        // the app's start: its start service sets up the photo SDK of the picker and the cut page
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = new File(app.getFilesDir().getParentFile(), "lib").getPath();
        Robolectric.buildIntentService(InitService.class, new Intent(app.getPackageName() + ".start_init_service")).create().handleIntent();
        // a picture on the device's storage, which the system's media store lists
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        ContentValues row = new ContentValues();
        row.put("_data", photo.getPath());
        row.put("bucket_display_name", "DCIM");
        Robolectric.buildContentProvider(AlbumComponentTest.MediaStoreHost.class).create("media").get()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        ActCampusRegisterAndLogin page = Robolectric.buildActivity(ActCampusRegisterAndLogin.class,
                new Intent().putExtra("type", 1)).setup().get();
        ((EditText) page.findViewById(R.id.id_register_phone)).setText(MOBILE);
        page.findViewById(R.id.id_get_validate_code).performClick();
        TestSteps.await("the code", () -> !server.server().store.find("sms_code", "mobile", MOBILE).isEmpty());
        ((EditText) page.findViewById(R.id.id_validate_code)).setText(smsCode(MOBILE));
        ((EditText) page.findViewById(R.id.id_register_username)).setText("Ivy");
        ((EditText) page.findViewById(R.id.id_register_pwd)).setText("secret1");
        page.findViewById(R.id.id_register_submit).performClick();
        // a new user has no profile: the school select opens
        TestSteps.await("the school select", () -> page.findViewById(R.id.id_search) != null);
        // the account keeps the name typed on the register page
        assertEquals("Ivy", server.server().store.first("user", "mobile", MOBILE).path("name").asText());
        ((EditText) page.findViewById(R.id.id_search)).setText("North");
        ListView schools = ((PullToRefreshListView) page.findViewById(com.teltano.loochadroid.college.R.id.id_list_view)).getRefreshableView();
        TestSteps.await("the schools found", () -> schools.getChildCount() > 1);
        schools.getChildAt(schools.getHeaderViewsCount()).performClick();
        page.findViewById(R.id.id_next).performClick();

        // the profile completion's avatar opens the picker on the pictures, then the cut page
        page.findViewById(R.id.id_avatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup picker = (ViewGroup) page.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        ListView pictures = (ListView) picker.getChildAt(1);
        assertEquals(photo.getPath(), pictures.getItemAtPosition(0));
        pictures.performItemClick(null, 0, 0);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toCut = shadowOf(page).getNextStartedActivityForResult();
        ActCampusTuSdkEditor cut = Robolectric.buildActivity(ActCampusTuSdkEditor.class, toCut.intent).setup().get();
        ((TuEditTurnAndCutFragment) cut.getSupportFragmentManager().findFragmentById(R.id.id_tusdk)).getDoneButton().performClick();
        assertTrue(cut.isFinishing());
        shadowOf(page).receiveResult(toCut.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());

        ((EditText) page.findViewById(R.id.id_register_username)).setText("Amy Lee");
        page.findViewById(R.id.id_sex_woman).performClick();
        page.findViewById(R.id.id_profile_finish).performClick();
        // the profile is stored with its avatar and read back; the page ends with the user signed in
        TestSteps.await("the profile", page::isFinishing);
        CacheStudent me = CampusSettings.getSelfProfile();
        assertEquals("Amy Lee", me.name);
        assertEquals("North Lake University", me.school);
        try (InputStream in = new URL(me.avatar).openStream()) {
            // the middle square that the cut page kept
            BufferedImage avatar = ImageIO.read(in);
            assertEquals(40, avatar.getWidth());
            assertEquals(40, avatar.getHeight());
        }
    }
}
