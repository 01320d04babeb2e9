package com.teltano.loochadroid.college;

import android.content.Intent;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.college.ui.ActCampusGroupMember;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.AbstractControl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The college lists that their update address fills, against the server started in the test: a
 * group's members (the class page's members item opens them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeGroupListsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private String groupId;

    @Before
    public void aUserMakesAGroup() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000081", "Amy");
        // the group create page's upload (NewGroupCreateControl)
        CacheGroup made = new CacheGroup();
        made.name = "Chess club";
        made.tag = "tag_game";
        made.type = "1";
        made.verify = "0";
        int[] result = {-9};
        UploadManager.getInstance().updateMessage(made, null, new EmptyStatusListener() {
            @Override
            public void onResult(int code) {
                result[0] = code;
            }
        });
        TestSteps.await("the group", () -> result[0] == 0);
        groupId = server.server().store.list("group").get(0).get("id").asText();
    }

    private static int rows(AbstractControl list) {
        return list.contentAdapter == null ? 0 : list.contentAdapter.getCount();
    }

    @Test
    public void theGroupsMembersPageListsItsMaker() throws Exception {
        Group group = new Group();
        group.setId(groupId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCampusGroupMember.class).putExtra("group", group);
        ActCampusGroupMember page = Robolectric.buildActivity(ActCampusGroupMember.class, intent).setup().get();
        AbstractControl members = ReflectionHelpers.getField(page, "memberControl");
        TestSteps.await("the members", () -> rows(members) == 1);
    }
}
