package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.LoverVideoPlayer;
import com.teltano.loochadroid.model.MediaItem;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The full-screen gallery as a page link opens it: a photo and a video, the video's player, and the
 * close that hands back the page shown.
 */
@RunWith(RobolectricTestRunner.class)
public class CampusGalleryTest {

    @Test
    public void theGalleryShowsItsPagesPlaysTheVideoAndClosesOnTheShownPage() {
        Application app = RuntimeEnvironment.getApplication();
        LoochaApplication.instance = app;
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        items.add(new MediaItem("http://127.0.0.1:1/a.jpg", null, false));
        items.add(new MediaItem("http://127.0.0.1:1/b.mp4", "http://127.0.0.1:1/b.jpg", true));
        Bundle extras = new Bundle();
        extras.putSerializable("media_items", items);
        extras.putInt("pic_index", 1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CampusActivityManager.openPage(from, ActCampusGallery.class.getName(), extras, false);
        ActCampusGallery screen = Robolectric.buildActivity(ActCampusGallery.class, shadowOf(from).getNextStartedActivity()).setup().get();

        ViewPager pager = screen.findViewById(R.id.id_gallery);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2", ((TextView) screen.findViewById(R.id.id_index)).getText().toString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.total_size)).getText().toString());

        LoverVideoPlayer player = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof LoverVideoPlayer) {
                player = (LoverVideoPlayer) pager.getChildAt(i);
            }
        }
        player.findViewById(R.id.id_lover_play).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.id_lover_play).getVisibility());

        screen.findViewById(R.id.id_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("pic_index", -1));
    }
}
