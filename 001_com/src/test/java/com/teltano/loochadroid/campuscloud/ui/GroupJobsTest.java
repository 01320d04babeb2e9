package com.teltano.loochadroid.campuscloud.ui;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupList;

import campusserver.Store;

import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The groups of a member against the server started in the test: my groups (ActGroupList) show
 * the group in the collapsed head's preview, the group search offers the tags of my groups, and a
 * user's groups list (ActCampusGroupsList, from the user's space) shows the group's members of its
 * most.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private String bob;

    @Before
    public void aMemberOfAChessClub() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        bob = TestSteps.signUp(server, "13800000721", "Bob");
        ObjectNode chess = Store.record();
        chess.put("owner_id", bob);
        chess.put("name", "Chess club");
        chess.putArray("tags").add("chess");
        chess.put("type", "1");
        chess.put("update_time", System.currentTimeMillis());
        String group = server.server().store.insert("group", chess).get("id").asText();
        ObjectNode member = Store.record();
        member.put("group_id", group);
        member.put("user_id", bob);
        server.server().store.insert("group_member", member);
    }

    @Test
    public void myGroupsShowTheGroup() throws Exception {
        ActGroupList screen = Robolectric.buildActivity(ActGroupList.class).setup().get();
        assertTrue(Screens.textsOnceShown(screen, "Chess club").contains("Chess club"));
    }

    @Test
    public void theGroupSearchOffersTheGroupTags() throws Exception {
        ActNewGroupSearch screen = Robolectric.buildActivity(ActNewGroupSearch.class).setup().get();
        GridView tags = screen.findViewById(R.id.id_group_search_grid);
        // the operator's tags (the seed's group_tag), which a group may take
        await("the group tags", () -> tags.getAdapter().getCount() == 3 && "Study".equals(tags.getAdapter().getItem(0)));
    }

    @Test
    public void aUsersGroupsListShowsTheGroup() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActCampusGroupsList.class).putExtra("userId", bob);
        ActCampusGroupsList screen = Robolectric.buildActivity(ActCampusGroupsList.class, open).setup().get();
        List<String> shown = Screens.textsOnceShown(screen, "Chess club");
        assertTrue(shown.toString(), shown.contains("Chess club"));
    }
}
