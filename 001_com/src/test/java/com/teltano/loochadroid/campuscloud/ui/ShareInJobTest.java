package com.teltano.loochadroid.campuscloud.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A link shared into the app from another (ACTION_SEND) is posted with the words typed in its dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareInJobTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    @Test
    public void aSharedInLinkIsPostedWithTheTextTypedForIt() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000301", "Tia");
        Intent in = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "https://news.example/a");
        Robolectric.buildActivity(ActCampusShareMain.class, in).setup();
        TestSteps.settle();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_text_show)).setText("Campus news");
        dialog.findViewById(R.id.id_dialog_custom_positive_btn).performClick();
        TestSteps.await("the post", () -> !server.server().store.list("post").isEmpty());
        String content = server.server().store.list("post").get(0).get("content").toString();
        assertTrue(content, content.contains("\"Campus news\"") && content.contains("https://news.example/a"));
    }
}
