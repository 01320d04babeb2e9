package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.TestSteps;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.service.LocationAlarmScheduler;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;

import campusserver.Store;

import org.codehaus.jackson.node.ObjectNode;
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
 * The local search (the main screen's search menu) against the server started in the test: the
 * device's fix, stored by the app's location job, goes with a group search, which lists the
 * groups found, its loading hint gone; with no fix stored, a friend found shows in a row of the
 * avatar beside the name, which opens the friend's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void appStarted() {
        NewUsers.start();
    }

    @Test
    public void theSearchListsTheGroupsFound() throws Exception {
        // a club that another student made
        String bob = TestSteps.signUp(server, "13800000052", "Bob");
        TestSteps.signUp(server, "13800000051", "Amy");
        ObjectNode chess = Store.record();
        chess.put("owner_id", bob);
        chess.put("name", "Chess club");
        chess.put("type", "1");
        chess.put("update_time", System.currentTimeMillis());
        server.server().store.insert("group", chess);
        // the device's fix, which the location stand-in reports
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // the location helper and job as this test's application boots them (their singletons
        // outlive an earlier test's application); the job's broadcast stores the fix
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", ReflectionHelpers.callConstructor(LocationHelper.class));
        ReflectionHelpers.setStaticField(LocationAlarmScheduler.class, "instance", null);
        LocationAlarmScheduler.initialize(app);
        app.sendBroadcast(new Intent("com.teltano.loochadroid.campuscloud.alarm.loc"));
        ShadowLooper.idleMainLooper();
        // opened as the main screen's search menu opens it; its group panel searches
        ActSearchLocal search = Robolectric.buildActivity(ActSearchLocal.class, new Intent(RuntimeEnvironment.getApplication(), ActSearchLocal.class)).setup().get();
        search.navigate(com.teltano.loochadroid.campuscloud.appui.view.callback.Navigator.Scope.GROUP, "chess");
        ListView rows = ((PullToRefreshListView) search.findViewById(R.id.id_func_group3).findViewById(R.id.id_pull_list_view)).getRefreshableView();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && rows.getAdapter().getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount(); ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("Chess club", ((TextView) row.findViewById(R.id.id_group_name)).getText().toString());
        // and the loading hint is gone with the answer
        assertFalse(search.findViewById(R.id.id_func_group3).findViewById(R.id.id_loading_text).isShown());
    }

    @Test
    public void withNoPlaceStoredTheSearchShowsTheFriendFoundBesideTheAvatar() throws Exception {
        String ali = TestSteps.signUp(server, "13800000053", "Ali W");
        String ann = TestSteps.signUp(server, "13800000054", "Ann");
        ObjectNode relation = Store.record();
        relation.put("user", ann);
        relation.put("friend", ali);
        relation.put("ustate", "2");
        relation.put("fstate", "2");
        relation.put("update", String.valueOf(System.currentTimeMillis()));
        server.server().store.insert("friend", relation);
        TestSteps.onDatabase("_friends", null);
        ProcessorFactory.getProcessor(FriendProcessor.class).syncData(1);
        TestSteps.await("the friends", () -> ProcessorFactory.getProcessor(FriendProcessor.class).getCacheFriend(ali) != null);
        assertNull(LocationInfo.loadFromPrefs());

        ActSearchLocal search = Robolectric.buildActivity(ActSearchLocal.class, new Intent(RuntimeEnvironment.getApplication(), ActSearchLocal.class)).setup().get();
        search.onSearch("Ali");
        ListView rows = search.findViewById(R.id.id_func_group1).findViewById(com.teltano.loochadroid.college.R.id.id_list_view);
        TestSteps.await("the friend found", () -> rows.getAdapter().getCount() == 1);
        ViewGroup head = rows.getAdapter().getView(0, null, rows).findViewById(R.id.id_space_head_area);
        assertEquals("Ali W", ((TextView) head.findViewById(R.id.id_name)).getText().toString());
        assertEquals(head, head.findViewById(R.id.id_avatar).getParent());
        head.performClick();
        assertEquals(ActSimpleProfile.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
