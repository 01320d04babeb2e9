package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static com.teltano.loochadroid.TestSteps.settle;
import static com.teltano.loochadroid.Screens.findChild;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RecommendStudentPresenter;
import com.teltano.loochadroid.college.ui.ActCampusRushPair;
import com.teltano.loochadroid.model.FriendResponse;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.RecommendProcessor;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.PairAlreadyControl;
import com.teltano.loochadroid.ui.controls.RushPairControl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The college rush pair (ActCampusRushPair, opened by class: its caller, the catch-girl popup,
 * opens it with no extras) against the server started in the test: the candidates the server
 * offers, a pair asked for from the list, a paid refresh with too little credit, and the
 * already-paired pages (asked, asked by both, complete).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeRushPairTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Before
    public void start() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
    }

    /** The names the shown list of the view shows, a row each. */
    private static List<String> names(View view) {
        ListView list = null;
        for (ListView shown : lists(view, new ArrayList<ListView>())) {
            if (shown.isShown()) {
                list = shown;
            }
        }
        List<String> names = new ArrayList<String>();
        if (list == null || list.getAdapter() == null) {
            return names;
        }
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    private static List<ListView> lists(View view, List<ListView> found) {
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void theRushListShowsTheServersCandidatesAndARowAsksThatUserToPair() throws Exception {
        String ben = TestSteps.signUp(server, "13800000601", "Ben");
        TestSteps.signUp(server, "13800000602", "Carl");
        String amy = TestSteps.signUp(server, "13800000603", "Amy");
        ActCampusRushPair screen = Robolectric.buildActivity(ActCampusRushPair.class).setup().get();
        settle();
        RushPairControl rush = findChild(screen.getWindow().getDecorView(), RushPairControl.class);
        TestSteps.await("the candidates", () -> List.of("Carl", "Ben").equals(names(rush)));

        ListView list = rush.listView;
        list.getAdapter().getView(1, null, list).findViewById(R.id.id_rush_pair_item_rush).performClick();
        TestSteps.await("the pair", () -> server.server().store.list("pair").size() == 1);
        settle();
        assertEquals(amy, server.server().store.list("pair").get(0).get("user_id").asText());
        assertEquals(ben, server.server().store.list("pair").get(0).get("other_id").asText());
        TestSteps.await("the asked row gone", () -> "Sent".equals(ShadowToast.getTextOfLatestToast()) && List.of("Carl").equals(names(rush)));
    }

    @Test
    public void aPaidRefreshWithTooLittleCreditIsRefused() throws Exception {
        TestSteps.signUp(server, "13800000611", "Ben");
        TestSteps.signUp(server, "13800000612", "Amy");
        ActCampusRushPair screen = Robolectric.buildActivity(ActCampusRushPair.class).setup().get();
        settle();
        screen.findViewById(R.id.id_rush_refresh).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSteps.await("the refusal", () -> RuntimeEnvironment.getApplication().getString(R.string.credit_not_enough)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theAlreadyPairedPagesListTheAskedTheBothAskedAndTheCompletePairs() throws Exception {
        String amy = TestSteps.signUp(server, "13800000621", "Amy");
        String carl = TestSteps.signUp(server, "13800000622", "Carl");
        String dan = TestSteps.signUp(server, "13800000623", "Dan");
        String ben = TestSteps.signUp(server, "13800000624", "Ben");
        // Ben asks Amy to pair, from his rush list
        RecommendProcessor.getInstance().requestPair(amy);
        TestSteps.logIn("13800000621");
        RecommendProcessor.getInstance().requestPair(ben);
        RecommendProcessor.getInstance().requestPair(carl);
        RecommendProcessor.getInstance().requestPair(dan);
        // Amy and Dan become friends: she asks, he accepts (the new friends list's accept button)
        new RecommendStudentPresenter().addUserList(new CacheUser(dan, "Dan", ""), "hello", new ArrayList<Object>(), false);
        TestSteps.await("the friend request", () -> server.server().store.list("friend").size() == 1);
        TestSteps.logIn("13800000623");
        FriendProcessor friends = ProcessorFactory.getProcessor(FriendProcessor.class);
        friends.syncData(1);
        TestSteps.await("the asking friend", () -> friends.getCacheFriend(amy) != null);
        FriendResponse accept = new FriendResponse();
        accept.friendId = amy;
        accept.state = 2;
        int[] result = {-9};
        UploadManager.getInstance().updateMessage(accept, null, new EmptyStatusListener() {
            @Override
            public void onResult(int code) {
                result[0] = code;
            }
        });
        TestSteps.await("the answer", () -> result[0] == 0);
        TestSteps.logIn("13800000621");

        ActCampusRushPair screen = Robolectric.buildActivity(ActCampusRushPair.class).setup().get();
        settle();
        screen.findViewById(R.id.id_campus_friends_head_close_friend).performClick();
        settle();
        PairAlreadyControl paired = findChild(screen.getWindow().getDecorView(), PairAlreadyControl.class);
        TestSteps.await("the asked", () -> List.of("Carl").equals(names(paired)));
        assertEquals(screen.getString(R.string.personal_count, 1), ((TextView) paired.findViewById(R.id.id_campus_pair_count_1)).getText().toString());
        paired.findViewById(R.id.id_campus_pair_2).performClick();
        settle();
        TestSteps.await("the both asked", () -> List.of("Ben").equals(names(paired)));
        paired.findViewById(R.id.id_campus_pair_3).performClick();
        settle();
        TestSteps.await("the pairs", () -> List.of("Dan").equals(names(paired)));
    }
}
