package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import campusserver.Store;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import com.teltano.loochadroid.college.ui.ActCampusDoubleRank;
import com.teltano.loochadroid.college.ui.ActCampusShareToFriends;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.time.Duration;
import java.util.ArrayList;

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
 * The college.ui screens against the server started in the test, on the college application.
 * Screens whose caller is out of the build open as that caller would open them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeUiScreensTest {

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

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A post of the user as the server keeps a two-person post (message type 13), which the pair editor sends. */
    private void twoPersonPost(String owner, String text) throws Exception {
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(owner);
        assertEquals(0, TestSteps.send(post, text));
        server.server().store.first("post", "owner", owner).put("message_type", "13");
    }

    @Test
    public void theHandInHandRankListsTheTwoPersonPostsMostLikedFirst() throws Exception {
        String ben = TestSteps.signUp(server, "13800000401", "Ben");
        twoPersonPost(ben, "Ben and Lin at the lake");
        String amy = TestSteps.signUp(server, "13800000402", "Amy");
        twoPersonPost(amy, "Amy and Jo on the hill");
        // Ben likes Ben's post
        ObjectNode liked = server.server().store.first("post", "owner", ben);
        ObjectNode praise = Store.record();
        praise.put("message_id", liked.get("id").asText());
        praise.put("user_id", ben);
        server.server().store.insert("praise", praise);

        ActCampusDoubleRank rank = Robolectric.buildActivity(ActCampusDoubleRank.class).setup().get();
        settle();
        ListView list = ((PullToRefreshListView) rank.findViewById(R.id.id_loocha_base_list)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Ben and Lin at the lake", text(first, R.id.id_schoolmate_msg));
        assertEquals("1", text(first, R.id.id_schoolmate_love_count));
        View second = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("Amy and Jo on the hill", text(second, R.id.id_schoolmate_msg));
    }

    @Test
    public void aPostSharedToAPickedFriendReachesThemAsAMessage() throws Exception {
        String ben = TestSteps.signUp(server, "13800000411", "Ben");
        TestSteps.signUp(server, "13800000412", "Amy");
        CacheSpaceMessage post = new CacheSpaceMessage(true);
        post.setOwner_id(TestSteps.logIn("13800000412"));
        assertEquals(0, TestSteps.send(post, "Sunset at the lake"));
        String postId = server.server().store.list("post").get(0).get("id").asText();

        Intent open = new Intent(app, ActCampusShareToFriends.class);
        open.putExtra("space_id", postId);
        open.putExtra("type", 0);
        ActCampusShareToFriends share = Robolectric.buildActivity(ActCampusShareToFriends.class, open).setup().get();
        Intent picker = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(ActCampusFriendsSelect.class.getName(), picker.getComponent().getClassName());
        // the picker returns the friend picked
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(ben));
        ArrayList<CacheFriend> picked = new ArrayList<CacheFriend>();
        picked.add(friend);
        shadowOf(share).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("chat_friend_list", picked));
        settle();
        assertTrue(share.isFinishing());
        ObjectNode message = server.server().store.first("pm", "to", ben);
        assertEquals("Sunset at the lake", message.get("content").get(0).get("message").asText());
    }
}
