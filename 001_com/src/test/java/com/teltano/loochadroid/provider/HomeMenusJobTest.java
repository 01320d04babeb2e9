package com.teltano.loochadroid.provider;

import com.teltano.loochadroid.TestSteps;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.AdapterView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSelectTagForEditor;
import com.teltano.loochadroid.campuscloud.mvp.service.HomeMenuProcessor;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.framework.SyleNixDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.campus.HomeMenu;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;

import campusserver.Store;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The school tab's menus are the ones the server holds; the app keeps them in the table
 * that the tab's loader reads, in the server's order.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenusJobTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Test
    public void theSchoolTabShowsTheServersMenus() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        AppFramework.install(new SyleNixDelegate(RuntimeEnvironment.getApplication()));
        TestSteps.deviceId("d1");
        // a signed-in user, as a login leaves it
        ObjectNode account = Store.record();
        account.put("mobile", "13800000002");
        account.put("password", "secret1");
        server.server().store.insert("user", account);
        ServerSetting.getServerSetting().loginAccount("13800000002");
        LoochaCookie.setUserMobile("13800000002");
        LoochaCookie.setUserPassword("secret1");
        LoochaCookie.setLoochaUserId(account.get("id").asText());
        LoochaCookie.setLoggedIn(true);

        assertEquals(server.server().store.list("home_menu").size(), ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus().menus.size());
        List<String> names = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && names.isEmpty(); ) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(ContentUris2.homeMenuQueryUri, null,
                    "_school_id=? and _flag = 0", new String[]{String.valueOf(HomeMenu.HOME_TAG_SCHOOL_ID)}, null);
            while (rows != null && rows.moveToNext()) {
                names.add(rows.getString(rows.getColumnIndex("_name")));
            }
        }
        assertEquals("[Hot, New, Campus, Topics, Pair, PK, Video, VR, Cover]", names.toString());
    }

    @Test
    public void theEditorsTagPickerStillListsTheMenusWhenShownAgain() throws Exception {
        TestSteps.signUp(server, "13800000004", "Amy");
        ProcessorFactory.getProcessor(HomeMenuProcessor.class).getHomeMenus();
        ActivityController<ActSelectTagForEditor> picker = Robolectric.buildActivity(ActSelectTagForEditor.class).setup();
        AdapterView<?> tags = picker.get().findViewById(R.id.id_grid_view);
        // of the seeded menus only Campus is a tag; the rest are home tabs
        TestSteps.await("the tags", () -> tags.getAdapter().getCount() == 1);
        // back from another screen, the loader hands its cursor over again
        picker.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, tags.getAdapter().getCount());
        picker.pause().stop().destroy();
    }
}
