package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ServerAddressPool;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 2.12's telecom Wi-Fi password page against the server started in the test, its telecom
 * address setting pointed there: a new user whose mobile names a campus broadband account (the
 * seed's 13800000009 / wifi09) gets the rights to it with the profile, opens the page from the
 * functions' entry, and is given the account's password.
 */
@RunWith(RobolectricTestRunner.class)
public class TelecomWifiPagesTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedUp() throws Exception {
        NewUsers.start();
        NewUsers.signUp(server, "13800000009", "Wu");
        ReflectionHelpers.setField(ServerAddressPool.getInstance(), "telecomServerAddresses", Arrays.asList(server.url()));
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.call());
    }

    @Test
    public void theNewUserOfABroadbandAccountGetsItsPassword() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        LoochaNavigation.openFunctionPage(home, 46);
        Intent started = shadowOf(home).getNextStartedActivity();
        ActGetTelecomPassword page = Robolectric.buildActivity(ActGetTelecomPassword.class, started).setup().get();
        TextView result = page.findViewById(R.id.id_get_password_result);
        page.findViewById(R.id.id_confirm_button_step_1).performClick();
        waitFor(() -> result.isShown() && result.getText().toString().contains("wifi09"));
        assertEquals("wifi09", result.getText().toString());
    }
}
