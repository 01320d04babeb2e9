package com.teltano.loochadroid.provider;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActModifyMobile;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.ui.ActInfoSetting;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.VerifyCode;
import com.teltano.loochadroid.model.server.campus.UserVerify;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.NetworkUtils;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;

import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account's answers against the server started in the test: a code with the city the app
 * reads, the mobile change (ActModifyMobile's presenter), the role, the nickname, the privacy
 * boxes (ActInfoSetting) and the telecom's fast register.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAnswersJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
    }

    private String lastCode(String mobile) {
        List<ObjectNode> codes = server.server().store.find("sms_code", "mobile", mobile);
        return codes.get(codes.size() - 1).get("code").asText();
    }

    @Test
    public void aMobileIsChangedWithTheCodeSentToIt() throws Exception {
        String me = TestSteps.signUp(server, "13800003201", "Ann");
        // the carrier's city of the account (User.city_id 58, Wuxi) comes with the code
        ObjectNode user = server.server().store.get("user", me);
        user.put("city_id", "58");
        server.server().store.update(user);
        VerifyCode code = AccountProcessor.getInstance().getVerifyCode(4, "13800003209");
        assertEquals("58", code.cityId);
        // ActModifyMobile: the new mobile, its code (filled from the answer), the password, submit
        ActModifyMobile screen = Robolectric.buildActivity(ActModifyMobile.class).setup().get();
        ((EditText) screen.findViewById(R.id.id_campus_phone)).setText("13800003202");
        screen.findViewById(R.id.get_validate_code).performClick();
        EditText codeEdit = screen.findViewById(R.id.id_campus_validate_code);
        await("the code filled", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return codeEdit.getText().length() > 0;
        });
        assertEquals(lastCode("13800003202"), codeEdit.getText().toString());
        // PasswordModifyPresenter's request: a wrong password is the password-error 401
        UserActiveProcessor active = ProcessorFactory.getProcessor(UserActiveProcessor.class);
        try {
            active.updateActive("wrong11", codeEdit.getText().toString(), "13800003202");
            fail("a wrong password changes nothing");
        } catch (HttpException e) {
            assertEquals(401, e.getCode());
        }
        TestSteps.logIn("13800003201");
        ((EditText) screen.findViewById(R.id.id_campus_register_pwd)).setText("secret1");
        screen.findViewById(R.id.id_campus_register).performClick();
        // the answer's status 0 shows the dialog that asks to log in again
        await("the relogin dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals("13800003202", server.server().store.get("user", me).get("mobile").asText());
        // the dialog's OK logs out; the account logs in with the new mobile, and its role (a Wuxi
        // user) is kept by the app
        ShadowDialog.getLatestDialog().dismiss();
        await("the logout", () -> !LoochaCookie.isLoggedIn());
        assertEquals(me, TestSteps.logIn("13800003202"));
        assertEquals(1, LoochaCookie.wuxiUser);
    }

    @Test
    public void theNicknameIsKept() throws Exception {
        String me = TestSteps.signUp(server, "13800003203", "Ann");
        ProcessorFactory.getProcessor(StudentService.class).followStudent("Annie");
        assertEquals("Annie", server.server().store.first("student", "user_id", me).get("name").asText());
    }

    @Test
    public void aTapOnEachPrivacyBoxSendsItsRequest() throws Exception {
        String me = TestSteps.signUp(server, "13800003206", "Ann");
        ActInfoSetting screen = Robolectric.buildActivity(ActInfoSetting.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a finger on each box: the location (unchecked: hide), the hi and the contacts settings
        tap(screen.findViewById(R.id.id_campus_group_hide_my_gps_location_check));
        await("the place hidden", () -> server.server().store.get("user", me).path("trac_disabled").asBoolean());
        tap(screen.findViewById(R.id.id_accost_check));
        await("the hi setting", () -> server.server().store.first("block", "user_id", me) != null);
        tap(screen.findViewById(R.id.id_campus_post_contacts_check));
        await("the contacts setting", () -> server.server().store.first("user_setting", "user_id", me) != null);
        assertEquals("4", server.server().store.first("user_setting", "user_id", me).get("type").asText());
    }

    /** A finger's tap on the view's middle, handed down from the screen's window as a touch is. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    @Test
    public void theFastRegisterTakesTheMobileTheNetworkKnows() throws Exception {
        TestSteps.signUp(server, "13800003204", "Ann");
        // the device (at the address it reports) is on line with the broadband account of a mobile
        ObjectNode session = campusserver.Store.record();
        session.put("account", "13800003205");
        session.put("ip", NetworkUtils.getLocalIpAddress());
        session.put("online", true);
        server.server().store.insert("portal_session", session);
        UserVerify verify = AccountProcessor.getInstance().fetchUserVerify();
        assertEquals("13800003205", verify.mobile);
        // FastRegisterView registers that mobile with the code
        User user = new User();
        user.name = "Bea";
        user.mobile = verify.mobile;
        user.password = "secret1";
        user.code = verify.random_code;
        AccountProcessor.getInstance().register(user, "");
        assertEquals("13800003205", server.server().store.first("user", "mobile", "13800003205").get("mobile").asText());
    }
}
