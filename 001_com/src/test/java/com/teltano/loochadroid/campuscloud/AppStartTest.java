package com.teltano.loochadroid.campuscloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.appui.ActGuide;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's application boots and starts its init service; the launcher shows the
 * guide on the first run only (its page draws its picture), then the nav page, whose timer opens
 * the main screen on its default tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void letTheScreensRequestsEnd() throws InterruptedException {
        // The screens' requests run on the app's pools; without a login each ends in a kick-out
        // that stops the music, so none may still run in the next test.
        TestSteps.settle();
    }

    @Test
    public void theLauncherShowsTheGuideOnceThenTheNavPageOpensTheMainScreenOnTheSchoolTab() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CampusApplication);
        assertEquals(app.getPackageName() + ".start_init_service", shadowOf(app).getNextStartedService().getAction());

        Robolectric.buildActivity(ActLoochaCampusNav.class).setup();
        assertEquals(ActGuide.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Robolectric.buildActivity(ActLoochaCampusNav.class).setup();
        // the guide pages are read on a pool thread, then the nav page's timer runs
        TestSteps.await("the main screen", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActNewMain.class.getName(), next.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<ActNewMain> screen = Robolectric.buildActivity(ActNewMain.class, next).setup();
        RadioGroup tabs = (RadioGroup) screen.get().findViewById(R.id.id_home_tab);
        assertEquals(R.id.id_tab_school, tabs.getCheckedRadioButtonId());
        // closed, the screen stops its recommendation timer
        screen.pause().stop().destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuidesFirstPageDrawsItsPicture() {
        ActGuide guide = Robolectric.buildActivity(ActGuide.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup pager = guide.findViewById(R.id.id_guide_vp);
        Bitmap drawn = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        pager.draw(new Canvas(drawn));
        // the picture of the page in view
        View page = pager.getChildAt(0).getLeft() == 0 ? pager.getChildAt(0) : pager.getChildAt(1);
        View picture = page.findViewById(R.id.id_background);
        int color = ((BitmapDrawable) picture.getBackground()).getBitmap().getPixel(0, 0);
        assertEquals(Integer.toHexString(color), Integer.toHexString(drawn.getPixel(pager.getWidth() / 2, pager.getHeight() / 2)));
    }
}
