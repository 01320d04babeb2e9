package com.teltano.loochadroid.sunflowerplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheStudent;
// the app's resources: the screens the device runs are the app's copies (this package's R is the plug-in's)
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.server.SFTask;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.AccountProcessor;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGiftsHistory;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanGifts;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.sync.StudentUploader;
import com.teltano.loochadroid.utils.ServerSettingManager;

import campusserver.CampusServer;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The plug-in opened as its host opens it (StartPlugin: the app's loader reads the plug-in's apk
 * and opens its first activity, the plan's home) against the server started in the test: a new
 * user opens the plan from the home's offer, waters the flower, opens an activity's share, claims a
 * reached gift on the levels' pages and finds it in the rewards history.
 */
@RunWith(StartPlugin.Runner.class)
public class SunflowerPlanPluginTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private CampusServer server;
    private final StartPlugin host = new StartPlugin();
    private String user;

    @Before
    public void signUp() throws Exception {
        server = new CampusServer(data.getRoot(), 0, 0);
        host.boot("http://127.0.0.1:" + server.httpPort());
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        // the device id that the start's settings fetch leaves; GET requests wait for it
        ServerSettingManager.getInstance().getSetting().deviceId = "d1";
        // a new user, made as the app makes one: the code that the server's log shows, register, login, profile
        AccountProcessor account = AccountProcessor.getInstance();
        account.getVerifyCode(0, "13800000071");
        List<ObjectNode> codes = server.store.find("sms_code", "mobile", "13800000071");
        User sign = new User();
        sign.name = "Sunny";
        sign.mobile = "13800000071";
        sign.password = "secret1";
        sign.code = codes.get(codes.size() - 1).get("code").asText();
        account.register(sign, "");
        user = account.login("13800000071", "secret1", null, "1").getId();
        CacheStudent profile = new CacheStudent();
        profile.user_id = user;
        profile.name = "Sunny";
        profile.school_group_id = "1";
        new StudentUploader().upload(profile, null, null);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Lets the program run until the condition holds (for up to a minute: CI's machine is loaded). */
    private void runUntil(String what, BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            host.run(100);
        }
    }

    @Test
    public void aNewUserOpensThePlanFromThePluginsEntryWatersItAndClaimsAGiftThatTheHistoryLists() throws Exception {
        host.open(new Bundle());
        runUntil("the plug-in's entry", () -> host.last instanceof ActSunflowerPlanHome);
        ActSunflowerPlanHome home = (ActSunflowerPlanHome) host.last;
        // the plan is not open yet: the home's dialog offers to open it
        View dialog = home.findViewById(R.id.id_sun_dialog);
        TextView offer = dialog.findViewById(R.id.id_sun_text);
        runUntil("the offer", () -> offer.getText().toString().equals(home.getString(R.string.str_open_credit)) && dialog.findViewById(R.id.id_sun_btn_1).isShown());
        dialog.findViewById(R.id.id_sun_btn_1).performClick();
        runUntil("the plan opened", () -> server.store.first("sunflower", "user_id", user) != null);

        // opened again, the open plan's home waters the flower from its pulsing button (for a user
        // who has read the watering mission before)
        home.getSharedPreferences("sun_water_token", 0).edit().putLong("time", 1L).commit();
        host.open(new Bundle());
        runUntil("the plug-in's entry again", () -> host.last instanceof ActSunflowerPlanHome && host.last != home);
        ActSunflowerPlanHome open = (ActSunflowerPlanHome) host.last;
        View water = open.findViewById(R.id.id_sun_btn_1);
        runUntil("the water button", () -> water.isShown() && open.findViewById(R.id.id_sun_btn_bg_1).isShown());
        water.performClick();
        runUntil("the watering", () -> server.store.first("sunflower", "user_id", user).path("signCount").asInt() == 1);
        // the home keeps the watering's answer
        runUntil("the watering's answer", () -> open.getSharedPreferences("sun_water_token", 0).getInt("signCount", 0) == 1);
        assertEquals(open, host.last);

        // the home's gifts button: the levels' pages, the newcomer's gift on the first
        open.findViewById(R.id.id_sun_btn_2).performClick();
        runUntil("the gifts", () -> host.last instanceof ActSunflowerPlanGifts);
        ActSunflowerPlanGifts gifts = (ActSunflowerPlanGifts) host.last;
        View[] claim = new View[1];
        runUntil("the gift's button", () -> (claim[0] = find(gifts.getWindow().getDecorView(), v -> v.getId() == R.id.id_sun_btn
                && v.getTag(R.id.id_task_id) instanceof SFTask && "Welcome gift".equals(((SFTask) v.getTag(R.id.id_task_id)).name))) != null);
        // the activity page's share, which has no link to open, finishes its task
        View share = find(gifts.getWindow().getDecorView(), v -> v.getId() == R.id.id_sun_btn
                && v.getTag(R.id.id_task_id) instanceof SFTask && "Share the plan".equals(((SFTask) v.getTag(R.id.id_task_id)).name));
        share.performClick();
        runUntil("the share done", () -> server.store.first("sunflower_reward", "taskId", "111") != null);
        assertEquals(gifts, host.last);
        // the newcomer's gift is reached (the user is on the level above): its claim is open
        assertTrue(claim[0].isEnabled());
        claim[0].performClick();
        runUntil("the gift claimed", () -> server.store.first("sunflower_reward", "taskId", "101") != null);
        TextView said = gifts.findViewById(R.id.id_sun_dialog).findViewById(R.id.id_sun_text);
        runUntil("the claim's answer", () -> said.getText().toString().equals(gifts.getString(R.string.get_gift_success)));
        // the rewards history lists it
        gifts.findViewById(R.id.id_sun_history).performClick();
        runUntil("the history", () -> host.last instanceof ActGiftsHistory);
        View history = host.last.getWindow().getDecorView();
        runUntil("the gift in the history", () -> find(history, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Welcome gift")) != null);
    }

    /** The first view under the view (the view itself first) that matches; null if none. */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
