package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.util.LoochaNavigation;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The in-app web pages against the server started in the test: the in-app rules page opens the page its
 * caller names (the red packet rules), or the PK rules, on the app's web server, which serves the
 * operator's page; a page the operator has not made is not found. The recommended apps list opens
 * an app's page on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private static String loaded(Intent intent) throws Exception {
        ActCampusPkRuleLink screen = Robolectric.buildActivity(ActCampusPkRuleLink.class, intent).setup().get();
        String url = shadowOf(screen.webView).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theRulesPagesComeFromTheServer() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActCampusPkRuleLink.class);
        // as RedPackageDetailPresenter opens the red packet rules
        assertTrue(loaded(new Intent(intent).putExtra("intent_url", "/rules/bonus/detail.html")).contains("Red packet rules"));
        assertTrue(loaded(intent).contains("PK rules"));
        try {
            loaded(new Intent(intent).putExtra("intent_url", "/rules/none.html"));
            throw new AssertionError("no such page");
        } catch (FileNotFoundException e) {
            assertEquals(server.url() + "/rules/none.html", e.getMessage());
        }
    }

    @Test
    public void theRecommendedAppsListOpensAnAppsLink() throws Exception {
        TestSteps.signUp(server, "13800000911", "Amy");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // the function page's "all functions" entry
        LoochaNavigation.openFunctionPage(host, 19);
        ActSyleNixInfos apps = Screens.openStarted(ActSyleNixInfos.class);
        TestSteps.await("the app's button", () -> {
            ShadowLooper.idleMainLooper();
            Button shown = Screens.findChild(apps.getWindow().getDecorView(), Button.class);
            return shown != null && apps.getString(R.string.open_app).equals(shown.getText().toString());
        });
        Screens.findChild(apps.getWindow().getDecorView(), Button.class).performClick();
        Intent page = shadowOf(apps).getNextStartedActivity();
        assertEquals(ActWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/rules/campus-map.html", page.getStringExtra("intent_url"));
    }
}
