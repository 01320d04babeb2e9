package com.teltano.loochadroid.vr;

import com.teltano.loochadroid.TestSteps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.SeekBar;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.sun.net.httpserver.HttpServer;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.ActVRList;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.campus.VRVideo;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The VR list loads its page from the server and a tapped video opens the
 * stereo player with the whole list; the player plays the chosen entry, on mobile data only once
 * the user accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class VrScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void application() {
        LoochaApplication.instance = app;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static VRVideo video(String id, String url) {
        VRVideo video = new VRVideo();
        video.setId(id);
        video.url = url;
        return video;
    }

    @Test
    public void theListShowsTheServersVideosAndATapOpensThePlayerAtIt() throws Exception {
        // the processors as the start's delegate (SyleNixDelegate) maps them
        ProcessorFactory.setInstance(new MvpMappingRegistry());
        LoochaCookie.setLoochaUserId("7");
        signedIn(true);
        // the device id that the start's server setting fetch leaves; GET requests wait for it
        TestSteps.deviceId("d1");
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestURI().getPath());
            String host = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
            byte[] out = ("{\"status\":\"0\",\"vrvideos\":{\"list\":[{\"id\":\"v1\",\"title\":\"Lake\",\"url\":\"" + host + "/lake.mp4\"},"
                    + "{\"id\":\"v2\",\"title\":\"Hall\",\"url\":\"" + host + "/hall.m3u8\"}]}}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        });
        server.start();
        String oldAddress = UrlConstant.ServerType.WebServer.getCookie();
        UrlConstant.ServerType.WebServer.setCookie("http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ActVRList screen = Robolectric.buildActivity(ActVRList.class, new Intent(app, ActVRList.class)).setup().get();
            RecyclerView list = ((PullToRefreshRecyclerView) screen.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_list))
                    .getRefreshableView();
            for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); ) {
                Thread.sleep(10);
                idle();
            }
            assertTrue(seen.toString(), seen.contains("/7/campus/vrvideo"));
            list.measure(360, 2000);
            list.layout(0, 0, 360, 2000);
            // the last row is the second video (a header of telecom videos may come first)
            list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        } finally {
            signedIn(false);
            UrlConstant.ServerType.WebServer.setCookie(oldAddress);
            server.stop(0);
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActVrDetail.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("vr_pos", -1));
        @SuppressWarnings("unchecked")
        List<VRVideo> handed = (List<VRVideo>) started.getSerializableExtra("vr_data");
        assertEquals("Hall", handed.get(1).title);
    }

    @Test
    public void onMobileDataThePlayerAsksFirstThenPlaysTheChosenVideo() {
        ArrayList<VRVideo> videos = new ArrayList<VRVideo>();
        videos.add(video("v1", "http://127.0.0.1/lake.mp4"));
        videos.add(video("v2", "http://127.0.0.1/hall.mp4"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(videos.get(0).url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(videos.get(1).url)), new ShadowMediaPlayer.MediaInfo(30000, 0));

        // as the VR list starts it (Robolectric's network is mobile data)
        Intent intent = new Intent(app, ActVrDetail.class).putExtra("vr_pos", 1).putExtra("vr_data", videos);
        ActVrDetail screen = Robolectric.buildActivity(ActVrDetail.class, intent).setup().get();
        idle();
        SeekBar progress = (SeekBar) screen.findViewById(R.id.progress_sb);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertNotNull("mobile data is asked for first", dialog);
        assertTrue(progress.getMax() != 30000);

        dialog.findButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("the second video plays", 30000, progress.getMax());
    }

    /** The signed-in state as a finished login leaves it. */
    private static void signedIn(boolean in) throws Exception {
        Field state = LoochaCookie.class.getDeclaredField("userLoginPass");
        state.setAccessible(true);
        state.set(null, in);
    }
}
