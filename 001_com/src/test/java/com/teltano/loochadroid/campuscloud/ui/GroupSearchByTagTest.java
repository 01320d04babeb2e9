package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.R;

import campusserver.Store;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The groups of a tag (ActGroupSearchByTag, opened with the tag as the group search's tag list
 * opens it) against the server started in the test: the server's groups that hold the tag, the
 * loading hint gone once they are in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSearchByTagTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Test
    public void aTagListsTheServersGroupsThatHoldIt() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        String bob = TestSteps.signUp(server, "13800000711", "Bob");
        ObjectNode chess = Store.record();
        chess.put("owner_id", bob);
        chess.put("name", "Chess club");
        chess.putArray("tags").add("chess");
        chess.put("type", "1");
        chess.put("update_time", System.currentTimeMillis());
        server.server().store.insert("group", chess);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActGroupSearchByTag.class).putExtra("tag", "chess");
        ActivityController<ActGroupSearchByTag> controller = Robolectric.buildActivity(ActGroupSearchByTag.class, open).setup();
        ActGroupSearchByTag screen = controller.get();
        assertTrue(Screens.textsOnceShown(screen, "Chess club").contains("Chess club"));
        // the loading hint goes with the groups in
        assertFalse(screen.findViewById(R.id.id_loading_text).isShown());
        controller.pause().stop().destroy();
    }
}
