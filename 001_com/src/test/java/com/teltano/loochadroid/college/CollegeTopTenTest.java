package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.teltano.loochadroid.TestSteps.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import campusserver.Store;
import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.college.model.CampusActivityItem;
import com.teltano.loochadroid.college.ui.ActCampusTopTenHome;
import com.teltano.loochadroid.college.ui.ActCampusTopTenSearch;
import com.teltano.loochadroid.college.ui.ActCampusTopTenVote;
import com.teltano.loochadroid.college.ui.control.CampusTopTenControl;
import com.teltano.loochadroid.college.ui.control.CampusTopTenSearchPlayers;
import com.teltano.loochadroid.college.ui.control.CampusTopTenVoteControl;
import com.teltano.loochadroid.model.server.campus.TelecomUser;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The top-ten contest from the old college main page's poster of a template "2" activity: its home
 * lists the contestants, finds them by name and opens the sign-up, and its vote page votes for one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeTopTenTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    private static TelecomUser row(ListView list, int index) {
        ListAdapter adapter = list.getAdapter();
        return (TelecomUser) adapter.getItem(list.getHeaderViewsCount() + index);
    }

    @Test
    public void theTemplateTwoPosterOpensTheTopTenHomeWhichOpensTheSignUpAndWhoseVotePageVotesForAContestant() throws Exception {
        String ben = TestSteps.signUp(server, "13800000441", "Ben");
        TestSteps.signUp(server, "13800000442", "Amy");
        ObjectNode activity = Store.record();
        activity.put("name", "Campus singer");
        activity.put("template", "2");
        activity.put("level", "2");
        activity.put("groupId", TestSteps.SCHOOL);
        activity.put("startTime", System.currentTimeMillis());
        activity.put("endTime", System.currentTimeMillis() + 86400000L);
        String activityId = server.server().store.insert("activity", activity).get("id").asText();
        // Ben has signed up
        ObjectNode member = Store.record();
        member.put("activity_id", activityId);
        member.put("user_id", ben);
        member.put("enter_time", System.currentTimeMillis());
        String recordId = server.server().store.insert("activity_member", member).get("id").asText();

        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        ViewPager posters = (ViewPager) main.findViewById(R.id.id_campus_main_activities_home_logo);
        TestSteps.await("the posters", () -> posters.getAdapter() != null && posters.getAdapter().getCount() > 0);
        PagerAdapter pages = posters.getAdapter();
        View poster = null;
        for (int i = 1; i < pages.getCount() - 1 && poster == null; i++) {
            View page = (View) pages.instantiateItem(posters, i);
            View logo = page.getTag() != null ? page : ((android.view.ViewGroup) page).getChildAt(0);
            if (logo.getTag() instanceof CampusActivityItem && "2".equals(((CampusActivityItem) logo.getTag()).getTemplate())) {
                poster = logo;
            }
        }
        assertNotNull(poster);
        shadowOf(app).clearNextStartedActivities();
        poster.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenHome.class.getName(), opened.getComponent().getClassName());

        ActCampusTopTenHome home = Robolectric.buildActivity(ActCampusTopTenHome.class, opened).setup().get();
        CampusTopTenControl homeControl = findControl(home.getWindow().getDecorView(), CampusTopTenControl.class);
        TestSteps.await("the home's contestants", () -> homeControl.getCurrentTelecomUsers() != null);
        assertEquals("Ben", row(homeControl.listView, 0).entity.name);
        assertEquals("Campus singer", ((android.widget.TextView) home.findViewById(R.id.id_top_ten_zone_name)).getText().toString());
        // the zone picker lists the top-ten zones; picking the zone shown only closes it
        home.findViewById(R.id.id_top_ten_zone_switch).performClick();
        ListView zones = (ListView) home.findViewById(R.id.id_top_zone_list);
        TestSteps.await("the zones", () -> zones.getAdapter() != null && zones.getAdapter().getCount() == 1);
        zones.getAdapter().getView(0, null, zones).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.id_top_ten_zone_control).getVisibility());
        assertNotNull(homeControl.getCurrentTelecomUsers());
        // the head's button searches the players by name
        home.findViewById(R.id.id_campus_head_button).performClick();
        Intent toSearch = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenSearch.class.getName(), toSearch.getComponent().getClassName());
        ActCampusTopTenSearch search = Robolectric.buildActivity(ActCampusTopTenSearch.class, toSearch).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.id_top_ten_zone_search)).setText("be");
        search.findViewById(R.id.id_top_ten_zone_action).performClick();
        ListView players = findControl(search.getWindow().getDecorView(), CampusTopTenSearchPlayers.class).listView;
        TestSteps.await("the players found", () -> players.getAdapter().getCount() == 1);
        assertEquals("Ben", ((TelecomUser) players.getAdapter().getItem(0)).entity.name);
        // Amy has not signed up: the sign-up button opens the template sign-up for this activity
        home.findViewById(R.id.id_top_ten_header_btn_apply).performClick();
        Intent signUp = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTemplateActivitySignUp.class.getName(), signUp.getComponent().getClassName());
        assertEquals(activityId, signUp.getStringExtra("_activities_info"));
        View voteButton = home.findViewById(R.id.id_top_ten_header_btn_vote);
        assertEquals(View.VISIBLE, voteButton.getVisibility());
        voteButton.performClick();
        Intent toVote = shadowOf(app).getNextStartedActivity();
        assertEquals(ActCampusTopTenVote.class.getName(), toVote.getComponent().getClassName());

        ActCampusTopTenVote vote = Robolectric.buildActivity(ActCampusTopTenVote.class, toVote).setup().get();
        CampusTopTenVoteControl voteControl = findControl(vote.getWindow().getDecorView(), CampusTopTenVoteControl.class);
        TestSteps.await("the vote list", () -> voteControl.getCurrentTelecomUsers() != null);
        // the contest's level, which the home hands on as text
        assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.getField(voteControl, "activityLevel"));
        ListView list = voteControl.listView;
        int position = list.getHeaderViewsCount();
        View benRow = list.getAdapter().getView(position, null, list);
        benRow.findViewById(R.id.id_campus_top_ten_vote).performClick();
        TestSteps.await("Ben's vote", () -> server.server().store.count("activity_vote", "record_id", recordId) == 1);
        TestSteps.await("Ben's count shown", () -> "1".equals(row(list, 0).vote_count));
    }

    private static <T extends View> T findControl(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findControl(((android.view.ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
