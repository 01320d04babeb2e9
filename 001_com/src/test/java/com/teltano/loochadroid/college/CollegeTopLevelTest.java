package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.ui.ActCampusVideoChannel;
import com.teltano.loochadroid.model.server.video.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The college program's top-level components: the movie alert (the broadcast that a channel's
 * alarm sends reaches the manifest's receiver, which notifies, and the notification opens the
 * channel's page) and the school check (the register page opened on its profile step).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeTopLevelTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Notification alert(Channel channel) {
        LoochaApplication.instance = app;
        Intent intent = new Intent(app.getPackageName() + ".moviealert");
        intent.putExtra("com.teltano.loochadroid.campuscloud.VideoName", "Heat");
        intent.putExtra("com.teltano.loochadroid.campuscloud.IntentChannel", channel);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(999);
    }

    @Test
    public void alertNotifiesAndOpensTheChannel() {
        Channel channel = new Channel();
        channel.channel_name = "Film club";
        channel.description = "Films on Friday";
        Notification notification = alert(channel);
        assertEquals(app.getString(R.string.video_alert_notification_content, "Heat"),
                shadowOf(notification).getContentTitle().toString());

        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        ActCampusVideoChannel page = Robolectric.buildActivity(ActCampusVideoChannel.class, opened).setup().get();
        assertEquals("Film club", ((TextView) page.findViewById(R.id.id_campus_video_name)).getText().toString());
        assertEquals("Films on Friday", ((TextView) page.findViewById(R.id.id_campus_video_desc)).getText().toString());
    }

    @Test
    public void alertWithoutChannelNotifiesNothing() {
        assertNull(alert(null));
    }

    @Test
    public void theSchoolCheckOpensOnTheProfileStepWithoutTheSchoolType() {
        LoochaApplication.instance = app;
        ActCampusSchoolCheck check = Robolectric.buildActivity(ActCampusSchoolCheck.class).setup().get();
        assertEquals(View.VISIBLE, check.findViewById(R.id.id_loocha_profile_control).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.id_loocha_register_control).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.id_rg_school_type).getVisibility());
    }
}
