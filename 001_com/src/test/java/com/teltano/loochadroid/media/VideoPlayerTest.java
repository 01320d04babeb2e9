package com.teltano.loochadroid.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.MediaStore;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.model.server.campus.EpisodeInfo;
import com.teltano.loochadroid.video.VideoCacheManager;
import com.teltano.weex.module.WXLCAnyVideoModule;
import com.teltano.microvideo.MicroVideoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ActVideoPlayer, as BrowseView and ChatItemHolder start it, plays the intent's
 * video; without one it closes. MovieView plays a URI in the orientation asked for and
 * closes when the video ends. The micro videos' player, started as a waterfall page resumes, runs its
 * workers on its own threads, the main thread keeping its name.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    @Before
    public void application() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
    }

    @Test
    public void playsTheIntentsVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActVideoPlayer.class);
        intent.setDataAndType(Uri.parse("file:///sdcard/a.mp4"), "video/*");
        ActVideoPlayer activity = Robolectric.buildActivity(ActVideoPlayer.class, intent).setup().get();
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) root.getChildAt(0)).getChildAt(0) instanceof VideoView);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closesWithoutAVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActVideoPlayer.class);
        ActVideoPlayer activity = Robolectric.buildActivity(ActVideoPlayer.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movieViewTurnsAndClosesAtTheEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieView.class);
        intent.setData(Uri.parse("file:///sdcard/b.mp4"));
        intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        MovieView activity = Robolectric.buildActivity(MovieView.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        VideoView video = findVideo(activity.getWindow().getDecorView());
        assertFalse(activity.isFinishing());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMicroVideoWorkersNameTheirOwnThreads() {
        String main = Looper.getMainLooper().getThread().getName();
        MicroVideoManager.getInstance().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MicroVideoManager.getInstance().stop();
        assertEquals(main, Looper.getMainLooper().getThread().getName());
    }

    @Test
    public void thePageBridgeCachesTwoVideos() throws Exception {
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        // lc_anyvideo's start_cache_video with a series' two episodes, as a page's script sends it
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("list", "[{\"tvid\":\"tv9\",\"name\":\"Campus days\",\"vid\":\"1\",\"origin_url\":\"http://127.0.0.1/1.mp4\"},"
                + "{\"tvid\":\"tv9\",\"name\":\"Campus days\",\"vid\":\"2\",\"origin_url\":\"http://127.0.0.1/2.mp4\"}]");
        new WXLCAnyVideoModule().call("start_cache_video", params, null);
        TestSteps.await("both episodes kept", () -> {
            List<EpisodeInfo> kept = VideoCacheManager.getInstance().getEpisodes("tv9");
            return kept != null && kept.size() == 2;
        });
    }

    private static VideoView findVideo(android.view.View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            VideoView found = findVideo(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
