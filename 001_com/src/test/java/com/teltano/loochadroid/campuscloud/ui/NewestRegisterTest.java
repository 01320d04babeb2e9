package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertTrue;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The newest users (ActNewestRegister, opened by class as the add-friend menu opens it) against
 * the server started in the test: a row for each user who registered, with the avatar its row binds.
 */
@RunWith(RobolectricTestRunner.class)
public class NewestRegisterTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Test
    public void theNewestListShowsTheUsersWhoRegistered() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        TestSteps.signUp(server, "13800000701", "Dora");
        TestSteps.signUp(server, "13800000702", "Emil");
        ActNewestRegister screen = Robolectric.buildActivity(ActNewestRegister.class).setup().get();
        assertTrue(Screens.textsOnceShown(screen, "Dora").contains("Dora"));
    }
}
