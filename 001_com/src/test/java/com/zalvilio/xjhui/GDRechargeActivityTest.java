package com.zalvilio.xjhui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.example.portalgd_gd_lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GDRechargeActivityTest {

    @Test
    public void rechargePageInflatesItsLayoutAndLoadsTheGivenUrl() {
        Bundle args = new Bundle();
        args.putString("url", "http://127.0.0.1:8080/recharge");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GDRechargeActivity.class).putExtra("args", args);
        GDRechargeActivity activity = Robolectric.buildActivity(GDRechargeActivity.class, intent).setup().get();

        View page = activity.findViewById(R.id.mWebView2);
        assertTrue(page instanceof WebView);
        assertEquals("http://127.0.0.1:8080/recharge", shadowOf((WebView) page).getLastLoadedUrl());

        activity.findViewById(R.id.iv_recharge_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
