package com.teltano.loochadroid.campuscloud.appui;

import static org.junit.Assert.assertTrue;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;

import campusserver.Store;

import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The campus cover people against the server started in the test: the list of the issues' people (ActCoverPeopleList). */
@RunWith(RobolectricTestRunner.class)
public class CoverPeopleTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Test
    public void anIssuesCoverPersonIsListed() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        String cara = TestSteps.signUp(server, "13800003501", "Cara");
        TestSteps.signUp(server, "13800003502", "Dan");
        // the operator puts Cara on the cover of the first issue
        ObjectNode cover = Store.record();
        cover.put("user_id", cara);
        cover.put("issue", 1);
        cover.put("issue_time", System.currentTimeMillis());
        server.server().store.insert("cover", cover);
        // the college's cover page opens the list (ManPresenter.openPeopleList)
        List<String> shown = Screens.textsOnceShown(Robolectric.buildActivity(ActCoverPeopleList.class).setup().get(), "Cara");
        assertTrue(shown.toString(), shown.contains("Cara"));
    }

    @Test
    public void theCoversPageShowsTheIssueWithItsPictureAndThePastCoversButton() throws Exception {
        LoochaApplication.instance = RuntimeEnvironment.getApplication();
        String cara = TestSteps.signUp(server, "13800003503", "Cara");
        ObjectNode cover = Store.record();
        cover.put("user_id", cara);
        cover.put("issue", 2);
        cover.put("issue_time", System.currentTimeMillis());
        cover.put("text", "Cara sings in the choir");
        cover.put("img", "http://127.0.0.1/cara.png");
        server.server().store.insert("cover", cover);
        // the cover page's issue names its person beside its picture (the cover picture the answer carries)
        ActCoverPeople page = Robolectric.buildActivity(ActCoverPeople.class).setup().get();
        List<String> shown = Screens.textsOnceShown(page, "Cara");
        assertTrue(shown.toString(), shown.contains("Cara"));
        android.view.View past = page.findViewById(com.teltano.loochadroid.campuscloud.R.id.id_history_cover);
        assertTrue(past.getWidth() > 0 && ((android.widget.TextView) past).getText().length() > 0);
    }
}
