package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The telecom broadband page: its dialer, loaded by name from the broadband library, reports no
 * PPP link, so the page stays open on its login form; the notification of its link brings back the open page.
 */
@RunWith(RobolectricTestRunner.class)
public class ChinanetLoginTest {

    @Test
    public void theBroadbandPageLoadsItsDialerAndShowsTheLoginForm() {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        ActChinanetLogin screen = Robolectric.buildActivity(ActChinanetLogin.class).setup().get();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.chinanet_connection), ((Button) screen.findViewById(R.id.chinanet_connect)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.chinanet_username).getVisibility());
    }

    @Test
    public void theLinksNotificationBringsBackTheOpenPage() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<ActChinanetLogin> page = Robolectric.buildActivity(ActChinanetLogin.class).setup();
        // the status poller tells that the link is up: the page and its notification show it
        page.get().uiHandler.sendEmptyMessage(0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.NotificationManager notices = (android.app.NotificationManager) page.get().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.content.Intent back = org.robolectric.Shadows.shadowOf(
                org.robolectric.Shadows.shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // with CLEAR_TOP: singleTop hands it to the open page, where a standard one would close it and open it anew
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP,
                page.get().getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        page.pause().newIntent(back).resume();
        assertEquals(page.get().getString(R.string.chinanet_disconnection), ((Button) page.get().findViewById(R.id.chinanet_connect)).getText().toString());
        // the link goes down again
        page.get().uiHandler.sendEmptyMessage(1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
