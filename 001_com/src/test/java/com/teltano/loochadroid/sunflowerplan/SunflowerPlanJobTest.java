package com.teltano.loochadroid.sunflowerplan;

import static com.teltano.loochadroid.TestSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFTask;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGiftsHistory;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanGifts;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanHome;
import com.teltano.loochadroid.sunflowerplan.views.ScoreHistoryView;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The sunflower plan (the app's copy of the plan's screens) against the server started in the test (the
 * home's offer and its watering button run through the plug-in's entry in 002's test): the user opens the plan, waters the flower, sees the
 * levels and their tasks, does an activity's tasks and claims the privilege of a level it reached; the credit, the level, the scores (which the grow-up record charts) and the history follow; a task of a level not reached and
 * a task done twice get their own statuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SunflowerPlanJobTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private SunFlowerRepository plan;

    @Before
    public void signUp() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000021", "Sunny");
        plan = (SunFlowerRepository) ProcessorFactory.getProcessor(SunFlowerRepository.class);
    }

    private static String status(ThrowingCall call) throws Exception {
        try {
            call.run();
            return "0";
        } catch (HttpRequestStatusException e) {
            return e.getStatusCode();
        }
    }

    interface ThrowingCall {
        void run() throws Exception;
    }

    @Test
    public void aNewUserOpensThePlanWatersItAndDoesTasks() throws Exception {
        // the home screen offers to open the plan (str_open_credit) before it is open
        assertEquals("92004", status(() -> plan.fetchSunFlower()));
        assertEquals(0, plan.initSunFlower().credit);
        assertEquals(1, plan.waterFlower().signCount);
        assertEquals(1, plan.waterFlower().signCount);
        assertTrue(plan.fetchSunFlower().watering);

        // the gifts screen pages through the seed's levels and their tasks: each level page that
        // it keeps, the newcomer's (level 0) to the ones above the user's
        ActivityController<ActSunflowerPlanGifts> screen = Robolectric.buildActivity(ActSunflowerPlanGifts.class).setup();
        // the pages fill as their levels come
        await("the level pages", () -> Screens.textsShown(screen.get())
                .containsAll(Arrays.asList("Newcomer gift", "Seedling", "Share the plan", "Bud", "Level 4")));
        screen.pause().stop().destroy();
        SFLevel level = plan.fetchCurrentLevel();
        assertEquals("1", level.level);
        assertEquals(2, level.activities.get(0).tasks.size());
        SFTask share = level.activities.get(0).tasks.get(0);
        assertFalse(share.finished);
        // the second level's privilege before the credit reaches it: get_gift_fail_92008
        assertEquals("92008", status(() -> plan.startTask("201")));
        assertTrue(plan.finishTask(String.valueOf(share.taskId)).finished);
        // on the grow-up chart's scale (2 full): a third of the seed tasks' credit, every day watered
        assertEquals(2f / 3, plan.fetchDetail().contribution, 1e-6f);
        assertEquals(2f, plan.fetchDetail().active, 1e-6f);
        // done twice: get_gift_fail_6
        assertEquals("6", status(() -> plan.finishTask(String.valueOf(share.taskId))));
        plan.finishTask("112");
        assertEquals(31, plan.fetchSunFlower().credit);
        assertEquals("2", plan.fetchCurrentLevel().level);
        assertTrue(plan.startTask("201").finished);
        assertTrue(plan.fetchLevel("2").tasks.get(0).finished);
        assertEquals("Campus WiFi day", plan.fetchPrivilegeHistory("0").list.get(0).title);
        assertEquals(4, plan.fetchPrivilegeHistory("0").list.size() + 1);
        // the grow-up record draws its chart (it drops scores off its scale)
        ActivityController<ActGrowUpRecord> record = Robolectric.buildActivity(ActGrowUpRecord.class).setup();
        View chart = record.get().findViewById(R.id.id_sun_attribute_score_view);
        View history = record.get().findViewById(R.id.id_sun_score_history_view);
        List<?> points = ReflectionHelpers.getField(chart, "points");
        await("the chart", () -> !points.isEmpty());
        // both charts take room on the page
        await("the charts' room", () -> chart.getWidth() > 0 && chart.getHeight() > 0 && history.getWidth() > 0 && history.getHeight() > 0);
        record.pause().stop().destroy();
    }

    @Test
    public void aUserClaimsAReachedGiftOnItsPageAndFindsItInTheHistory() throws Exception {
        plan.initSunFlower();
        ActSunflowerPlanGifts gifts = Robolectric.buildActivity(ActSunflowerPlanGifts.class).setup().visible().get();
        View[] claim = new View[2];
        await("the gifts' buttons", () -> (claim[0] = taskButton(gifts.getWindow().getDecorView(), "Welcome gift")) != null
                && (claim[1] = taskButton(gifts.getWindow().getDecorView(), "Campus WiFi day")) != null);
        // the user is on level 1: the newcomer's gift is open, the second level's locked
        assertTrue(claim[0].isEnabled());
        assertFalse(claim[1].isEnabled());
        claim[0].performClick();
        TextView said = gifts.findViewById(R.id.id_sun_dialog).findViewById(R.id.id_sun_text);
        await("the claim's answer", () -> said.getText().toString().equals(gifts.getString(R.string.get_gift_success)));
        gifts.findViewById(R.id.id_sun_history).performClick();
        ActGiftsHistory history = Screens.openStarted(ActGiftsHistory.class);
        await("the gift in the history", () -> Screens.textsShown(history).stream().anyMatch(t -> t.contains("Welcome gift")));
    }

    /** The task button under the view whose task has the name; null if none. */
    private static View taskButton(View view, String name) {
        if (view.getId() == R.id.id_sun_btn && view.getTag(R.id.id_task_id) instanceof SFTask
                && name.equals(((SFTask) view.getTag(R.id.id_task_id)).name)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = taskButton(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGrowUpChartsMonthLabelsFitTheirColumns() throws Exception {
        plan.initSunFlower();
        ActGrowUpRecord record = Robolectric.buildActivity(ActGrowUpRecord.class).setup().visible().get();
        View history = record.findViewById(R.id.id_sun_score_history_view);
        await("the chart's room", () -> history.getWidth() > 0);
        Paint month = new Paint();
        month.setTextSize(ScoreHistoryView.monthTextSize);
        // six columns, a month's label centred on each
        assertTrue(month.measureText(record.getString(R.string.sun_flower_plan_month, 12)) < history.getWidth() / 6f);
    }

    @Test
    public void theHomesWaterButtonWatersTheFlower() throws Exception {
        plan.initSunFlower();
        ActSunflowerPlanHome home = Robolectric.buildActivity(ActSunflowerPlanHome.class).setup().visible().get();
        View water = home.findViewById(R.id.id_sun_btn_1);
        // the score shows, then the buttons pop in (3.2 s later on the screen's clock)
        await("the water button", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return water.getVisibility() == View.VISIBLE;
        });
        water.performClick();
        // the first watering's dialog tells of the task; closing it waters
        View ok = home.findViewById(R.id.id_sun_dialog).findViewById(R.id.id_sun_btn_1);
        await("the dialog", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ok.isShown();
        });
        ok.performClick();
        await("the flower watered", () -> {
            try {
                return plan.fetchSunFlower().watering;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void aFinishedTasksLinkOpensInTheWebView() throws Exception {
        ActivityController<ActSunflowerPlanGifts> screen = Robolectric.buildActivity(ActSunflowerPlanGifts.class).setup();
        // a finished task's info button (its link)
        screen.get().getPresenter().shareWithText(server.url() + "/web/task");
        Intent opened = shadowOf(screen.get()).getNextStartedActivity();
        ResolveInfo page = screen.get().getPackageManager().resolveActivity(opened, 0);
        assertEquals(ActWebView.class.getName(), page.activityInfo.name);
        assertEquals(server.url() + "/web/task", opened.getStringExtra("intent_url"));
        screen.pause().stop().destroy();
    }
}
