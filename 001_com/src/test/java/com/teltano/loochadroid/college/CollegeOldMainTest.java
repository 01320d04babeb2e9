package com.teltano.loochadroid.college;

import com.teltano.loochadroid.TestSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.TestSteps.settle;
import static com.teltano.loochadroid.Screens.findChild;
import static com.teltano.loochadroid.Screens.openStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.codehaus.jackson.node.ObjectNode;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.service.CampusCloudService;
import com.teltano.loochadroid.campuscloud.service.KeepLiveService;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.college.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.college.ui.ActCampusBindAccountsRelation;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The older college program's own pages (its login and register page, its bind pages, its first
 * main page and the screens that page opens), booted on the college application and opened as
 * their callers open them, against the server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeOldMainTest {

    private static final String MOBILE = "13800000021";

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
        // the device id that the start's settings request leaves; the requests wait for it
        TestSteps.deviceId("d1");
    }

    /** A user registered on the server with the code its SMS stand-in logged. */
    private User register(String password) throws Exception {
        AccountProcessor.getInstance().getVerifyCode(0, MOBILE);
        List<ObjectNode> codes = server.server().store.find("sms_code", "mobile", MOBILE);
        User user = new User();
        user.name = "Amy";
        user.mobile = MOBILE;
        user.password = password;
        user.code = codes.get(codes.size() - 1).get("code").asText();
        return AccountProcessor.getInstance().register(user, "");
    }

    @Test
    public void theCollegeLoginPageSignsInAndAsksANewStudentForTheProfile() throws Exception {
        String id = register("secret1").getId();
        LoochaCookie.setLoochaUserId("0");
        ActCampusRegisterAndLogin login = Robolectric.buildActivity(ActCampusRegisterAndLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.id_loocha_enterprise_login_account)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.id_loocha_enterprise_login_password)).setText("secret1");
        login.findViewById(R.id.id_loocha_enterprise_login_submit).performClick();
        View register = login.findViewById(R.id.id_loocha_register_control);
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && register.getVisibility() != View.VISIBLE; ) {
            settle();
        }
        assertEquals(id, LoochaCookie.getLoochaUserId());
        // the new user has no student profile yet: the page goes on to the profile step
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.id_loocha_login_control).getVisibility());
    }

    @Test
    public void theOldMainAsksTheCampusServiceToStopAnotherOfTheAppsServices() throws Exception {
        register("secret1");
        AccountProcessor.getInstance().login(MOBILE, "secret1", null, "1");
        // another service of the app runs: ActMain's start sends STOP_APP before it starts its own
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName(app, KeepLiveService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(other));
        Robolectric.buildActivity(ActMain.class).setup();
        Intent stop = shadowOf(app).getNextStartedService();
        while (stop != null && !(app.getPackageName() + ".intent.action.STOP_APP").equals(stop.getAction())) {
            stop = shadowOf(app).getNextStartedService();
        }
        assertEquals(CampusCloudService.class.getName(), app.getPackageManager().resolveService(stop, 0).serviceInfo.name);
        // the old main's start-up work ends within this test, not in the next one's
        settle();
    }

    @Test
    public void theNewClassmatesPageOpensTheCollegeBindPages() throws Exception {
        register("secret1");
        AccountProcessor.getInstance().login(MOBILE, "secret1", null, "1");
        com.teltano.loochadroid.college.ui.ActCampusFriendship friendship = Robolectric.buildActivity(com.teltano.loochadroid.college.ui.ActCampusFriendship.class).setup().get();
        settle();
        View control = friendship.getWindow().getDecorView();
        control.findViewById(R.id.id_loocha_friends_item_others_invite).performClick();
        ActCampusBindAccountsRelation relation = openStarted(ActCampusBindAccountsRelation.class);
        // the friends of the bound platforms, the QQ tab first, with the list that asks for them
        assertEquals(R.id.id_campus_bind_1, ((android.widget.RadioGroup) relation.findViewById(R.id.id_layout_content_title)).getCheckedRadioButtonId());
        assertTrue(findChild(relation.getWindow().getDecorView(), com.teltano.loochadroid.ui.controls.BindAccountFrindRelationControl.class) != null);
        control.findViewById(R.id.id_loocha_friends_item_others).performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActCampusBindAccounts bind = openStarted(ActCampusBindAccounts.class);
        // the user signed in with the phone number: the QQ tab comes first, not yet bound
        assertEquals(View.GONE, bind.findViewById(R.id.id_campus_bind_0).getVisibility());
        assertEquals(app.getString(R.string.bind_account_tip, app.getString(R.string.str_qq)),
                ((android.widget.TextView) bind.findViewById(R.id.id_campus_bind_tips)).getText().toString());
        assertEquals(1, bind.findViewById(R.id.id_third_bind_group).getTag(R.id.position));
    }
}
