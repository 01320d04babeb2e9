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
 * PPP link, so the page stays open on its login form.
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
}
