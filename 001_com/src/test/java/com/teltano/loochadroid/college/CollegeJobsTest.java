package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RegisterProfilePresenter;
import com.teltano.loochadroid.college.appui.ActNewMain;
import com.teltano.loochadroid.college.appui.view.MainPageDiscoverPlusView;
import com.teltano.loochadroid.college.ui.ActCampusFriendship;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The college program (jobs.md 2.27) against the server started in the test, booted on its own
 * application, as new users: a user who registered logs in from the program's start and its main
 * screen shows the server's posts; the screens its tabs open, and those of the college pages,
 * show what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    /** Runs the main looper until the app's pools have been idle for a while, so their results are shown. */
    private static void settle() throws InterruptedException {
        ThreadPool[] pools = {ThreadPool.getInstance(), ThreadPool.getNormalInstance(), ThreadPool.getHighInstance()};
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = DatabaseTasks.getInstance().getActiveCount() > 0 || !DatabaseTasks.getInstance().getQueue().isEmpty();
            for (ThreadPool pool : pools) {
                busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the program started next, opened as the system would. */
    private <T extends Activity> T openStarted(Class<T> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static <T extends View> T findChild(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findChild(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aRegisteredUserLogsInFromTheStartAndTheSchoolTabShowsTheServersPosts() throws Exception {
        String ben = TestSteps.signUp(server, "13800000101", "Ben");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(ben);
        assertEquals(0, TestSteps.send(post, CacheFile.createLocalCacheFile(TestSteps.picture("lake.png", 40, 30).getPath(), 3, null), "The lake"));
        TestSteps.signUp(server, "13800000102", "Amy");
        RegisterProfilePresenter.logout();

        // the program's start sends a user who is not logged in to the login page
        Robolectric.buildActivity(ActLoochaCampusNav.class).setup();
        ActCampusRegisterAndLogin login = openStarted(ActCampusRegisterAndLogin.class);
        ((EditText) login.findViewById(R.id.id_login_accout)).setText("13800000102");
        ((EditText) login.findViewById(R.id.id_login_pwd)).setText("secret1");
        login.findViewById(R.id.id_login_submit).performClick();
        settle();
        // the nav page's time is up: the main screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ActNewMain main = openStarted(ActNewMain.class);
        settle();
        WaterFallView waterfall = findChild(main.getWindow().getDecorView(), WaterFallView.class);
        assertEquals(1, waterfall.getDataCount());
    }

    @Test
    public void theNewClassmatesEntryListsTheSchoolmatesWhoAreNoFriendsYet() throws Exception {
        TestSteps.signUp(server, "13800000111", "Lin");
        TestSteps.signUp(server, "13800000112", "Amy");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new MainPageDiscoverPlusView(host).findViewById(R.id.id_new_classmates).performClick();

        ActCampusFriendship screen = openStarted(ActCampusFriendship.class);
        settle();
        ListView list = (ListView) screen.findViewById(R.id.id_loocha_base_list);
        // the head label, one student, the links at the foot
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Lin", ((TextView) row.findViewById(R.id.id_loocha_friends_item_name)).getText().toString());
        assertEquals("North Lake University", ((TextView) row.findViewById(R.id.id_loocha_friends_item_phone)).getText().toString());
    }
}
