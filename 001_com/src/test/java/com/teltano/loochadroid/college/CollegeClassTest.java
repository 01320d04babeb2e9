package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import campusserver.Store;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.appui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.college.ui.ActCampusClass;


import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The college class page: the user's class profile and the class group it belongs to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeClassTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    @Test
    public void theClassPageFindsTheGradeGroupOnceTheGroupsAreSynced() throws Exception {
        String ben = TestSteps.signUp(server, "13800000601", "Ben");
        ObjectNode grade = Store.record();
        grade.put("name", "North Lake University 2014");
        grade.put("type", "201");
        // the school of the student profile the sign-up made
        grade.put("school_name", "North Lake University");
        grade.put("owner_id", ben);
        grade.put("update_time", "100");
        server.server().store.insert("group", grade);
        ObjectNode member = Store.record();
        member.put("group_id", grade.get("id").asText());
        member.put("user_id", ben);
        server.server().store.insert("group_member", member);

        // a post in the grade group's space
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(grade.get("id").asText());
        assertEquals(0, TestSteps.send(post, "Welcome to grade 2014"));
        ObjectNode sent = server.server().store.first("post", "owner", grade.get("id").asText());
        sent.put("space_type", "4");
        sent.put("message_type", "1706");
        // the year of the profile (the sign-up's profile gives none)
        app.getSharedPreferences("campus_profile_preference.xml", Context.MODE_PRIVATE).edit().putString("_college_year", "2014").commit();

        // no group in the store yet: the page says so, asks for the groups and closes
        ActCampusClass first = Robolectric.buildActivity(ActCampusClass.class).setup().get();
        TestSteps.await("the page without a group to close", first::isFinishing);
        assertEquals(app.getString(R.string.toast_no_class_wait), ShadowToast.getTextOfLatestToast());
        // the page asked for the groups: their sync stores the grade group
        TestSteps.await("the groups' sync", () -> {
            try (android.database.Cursor groups = com.teltano.loochadroid.provider.processor.GroupProcessor.getInstance()
                    .queryGroup(app, "1", "North Lake University", null, "2014", "201")) {
                return groups.moveToFirst();
            }
        });

        ActCampusClass page = Robolectric.buildActivity(ActCampusClass.class).setup().get();
        // the space's newest post, as the preview
        ListView preview = (ListView) page.findViewById(R.id.id_loocha_base_list);
        TestSteps.await("the grade group's preview", () -> preview.getAdapter() != null && preview.getAdapter().getCount() > 0);
        assertTrue(!page.isFinishing());
        assertEquals("North Lake University", ((TextView) page.findViewById(R.id.id_campus_name)).getText().toString());
        assertEquals(app.getString(R.string.class_year, "2014"), ((TextView) page.findViewById(R.id.id_campus_class_year)).getText().toString());
        assertEquals(1, preview.getAdapter().getCount());
        page.findViewById(R.id.id_campus_join_discuss).performClick();
        Intent space = shadowOf(page).getNextStartedActivity();
        assertEquals(ActCampusClassGroupSpace.class.getName(), space.getComponent().getClassName());
        assertEquals(grade.get("id").asText(), space.getStringExtra("group_Id"));
    }
    @Test
    public void aCommentWrittenFromTheSpacesPostRowIsStoredAndListedThere() throws Exception {
        String ben = TestSteps.signUp(server, "13800000602", "Ben");
        ObjectNode group = Store.record();
        group.put("name", "Singing contest talk");
        group.put("owner_id", ben);
        String groupId = server.server().store.insert("group", group).get("id").asText();

        // the space as an activity's Comments item opens it
        Intent open = new Intent(app, ActCampusClassGroupSpace.class).putExtra("group_Id", groupId)
                .putExtra("title", "Spring singing contest").putExtra("sub_title", "Comments");
        org.robolectric.android.controller.ActivityController<ActCampusClassGroupSpace> space =
                Robolectric.buildActivity(ActCampusClassGroupSpace.class, open).setup().visible();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) space.get().findViewById(R.id.id_list)).getRefreshableView();
        View post = list.getChildAt(0);
        assertTrue("the post row is shown", post.getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals(app.getString(R.string.str_campus_publish_comment_title), ((TextView) ((android.view.ViewGroup) post).getChildAt(0)).getText().toString());
        post.performClick();
        space.pause();

        ActRichMediaEditor editor = Screens.openStarted(ActRichMediaEditor.class);
        RecyclerView words = (RecyclerView) editor.findViewById(R.id.id_list);
        words.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        words.layout(0, 0, 480, 800);
        Screens.findChild(words, EditText.class).setText("See you at the final");
        editor.onItemSelected(R.id.id_send);
        TestSteps.await("the comment stored", () -> server.server().store.first("post", "owner", groupId) != null);
        assertEquals("1706", server.server().store.first("post", "owner", groupId).path("message_type").asText());

        space.resume();
        assertTrue(Screens.textsOnceShown(space.get(), "See you at the final").contains("See you at the final"));
    }
}
