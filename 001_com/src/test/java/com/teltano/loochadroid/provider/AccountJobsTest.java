package com.teltano.loochadroid.provider;

import com.teltano.loochadroid.TestSteps;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltano.loochadroid.CampusServerRule;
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
import com.teltano.loochadroid.sync.StudentUploader;
import com.teltano.loochadroid.utils.ServerSettingManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 2.2 against the server started in the test: a new user registers with the code that the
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
        ServerSettingManager.getInstance().getSetting().deviceId = "d1";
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

        Files.write(avatar.toPath(), new byte[]{4, 5, 6});
        String url = students.getUserCreditAvatar(avatar.getAbsolutePath()).avatar;
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{4, 5, 6}, in.readAllBytes());
        }
    }
}
