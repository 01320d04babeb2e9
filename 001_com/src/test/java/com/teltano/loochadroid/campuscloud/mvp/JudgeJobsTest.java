package com.teltano.loochadroid.campuscloud.mvp;

import static com.teltano.loochadroid.Screens.findChild;
import static com.teltano.loochadroid.Screens.openStarted;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.NewUsers;
import com.teltano.loochadroid.Screens;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateAllJudge;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgePersonalDetail;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgeSignUp;
import com.teltano.loochadroid.campuscloud.appui.ActTemplateMyJudge;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityJudgePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityNewInfoPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateParticipant;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The judges of a template activity against the server started in the test: a user signs up as
 * a judge on the form that the activity's page opens, enters the activity as its judge there and
 * shows on its judges list; a judge comments on a contestant from her page, and the comment is
 * listed under her judge count; another user opens the judge's page from the list, sees whom she
 * commented and sends her flowers.
 */
@RunWith(RobolectricTestRunner.class)
public class JudgeJobsTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    /** The script object of the activity's web page (ActWebView as the app's link opens it). */
    private Object pageScript() {
        Intent open = new Intent(LoochaApplication.getInstance(), ActWebView.class).putExtra("use_link_activity", true)
                .putExtra("intent_url", server.url() + "/rules/pk/pk.html").putExtra("activity_id", "1");
        Activity page = Robolectric.buildActivity(ActWebView.class, open).setup().get();
        return shadowOf(findChild(page.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("mobile_Android");
    }

    private static void call(Object script, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method found = script.getClass().getMethod(method, types);
        found.setAccessible(true);
        found.invoke(script, (Object[]) args);
        TestSteps.pump(50);
    }

    /** The signed-in user's judge profile, as the sign-up form sends it. */
    private static void judgeProfile(String name) throws Exception {
        ActivityJudgeInfo info = new ActivityJudgeInfo();
        info.avatar = TestSteps.picture("judge.png", 60, 60).getPath();
        info.name = name;
        info.job = "Singer";
        info.school = "North Lake University";
        info.number = "110101199001011234";
        info.desc = "I teach singing.";
        ProcessorFactory.getProcessor(ActivityJudgePresenter.class).submitJudgeInfo("1", info, TestSteps.picture("card.png", 60, 40).getPath());
    }

    /** The signed-in judge enters activity 1, as the activity's page does (CampusTemplateControl.TemplateTask). */
    private static void enterActivity() throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("activity_id", "1");
        TelecomProcessor.getInstance().requestWithBodyAs(headers, ApiUrlConstants.judgeEnroll, null, BaseServerResponse.class);
    }

    private static UserEntity me() {
        UserEntity user = new UserEntity();
        user.id = LoochaCookie.getLoginUser().getId();
        user.name = LoochaCookie.getLoginUser().name;
        user.enterprise_id = "1";
        return user;
    }

    /** Answers the form's request for a text or a picture, as the editor or the picker does. */
    private static void answer(Activity form, int row, Intent result) {
        form.findViewById(row).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void aUserSignsUpAsAJudgeOnTheFormTheActivitysPageOpens() throws Exception {
        NewUsers.start();
        String jan = TestSteps.signUp(server, "13800000201", "Jan");
        // the page's enroll button for judges
        call(pageScript(), "showEnrollDialog", "64", "0", "1", "1", "Spring singing contest", "0");
        ActTemplateJudgeSignUp form = openStarted(ActTemplateJudgeSignUp.class);
        answer(form, R.id.id_campus_real_name, new Intent().putExtra("data", "Jan Judge"));
        answer(form, R.id.id_campus_real_work, new Intent().putExtra("data", "Singer"));
        answer(form, R.id.id_campus_real_company_or_school, new Intent().putExtra("data", "North Lake University"));
        answer(form, R.id.id_campus_real_id_card, new Intent().putExtra("data", "110101199001011234"));
        // the photo and the ID card's, as the picker's results hand them to the form (JudgeSignUpPresenter's 67 and 68)
        form.setJudgeAuthor(TestSteps.picture("me.png", 60, 60).getPath());
        form.setJudgeStatus(TestSteps.picture("card.png", 60, 40).getPath());
        ((EditText) form.findViewById(R.id.id_campus_real_personal_detail_text)).setText("I teach singing.");
        form.findViewById(R.id.id_real_name_upload_commit).performClick();
        TestSteps.await("the judge's profile", () -> form.isFinishing() && !server.server().store.list("judge",
                j -> jan.equals(j.path("user_id").asText()) && "Jan Judge".equals(j.path("name").asText())
                        && j.path("avatar").asText().startsWith(server.url())).isEmpty());
    }

    @Test
    public void aJudgeEntersTheActivityOnItsPageAndItsJudgesListShowsHer() throws Exception {
        NewUsers.start();
        TestSteps.signUp(server, "13800000202", "Kim");
        judgeProfile("Kim Judge");
        Object script = pageScript();
        // the page's join button for judges, confirmed
        call(script, "showEnrollDialog", "32", "0", "1", "1", "Spring singing contest", "0");
        ((CustomDialog) ShadowDialog.getLatestDialog()).findButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.await("the judge entered", () -> server.server().store.count("activity_judge", "activity_id", "1") == 1);
        // the page's judges link
        call(script, "loadActivity", ActTemplateAllJudge.class.getName(), "{\"activity_id\":\"1\"}");
        assertTrue(Screens.textsOnceShown(openStarted(ActTemplateAllJudge.class), "Kim Judge").contains("Kim Judge"));
    }

    @Test
    public void aJudgeCommentsOnAContestantFromHerPageAndTheCommentIsListed() throws Exception {
        NewUsers.start();
        String ann = TestSteps.signUp(server, "13800000203", "Ann");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        String record = server.server().store.first("activity_member", "user_id", ann).get("id").asText();
        TestSteps.signUp(server, "13800000204", "Kim");
        judgeProfile("Kim Judge");
        enterActivity();
        // the contestant's page, as the template page opens it
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateParticipant.class).putExtra("_activities_info", "1")
                .putExtra("userId", ann).putExtra("group_Id", "0").putExtra("record_id", record).putExtra("_template", 0);
        Activity page = Robolectric.buildActivity(ActCampusTemplateParticipant.class, open).setup().get();
        // her page, loaded, offers a judge's button
        TextView vote = (TextView) page.findViewById(R.id.id_top_ten_vote);
        TestSteps.await("the judge's button", () -> page.getString(R.string.learn_pa_judge).contentEquals(vote.getText()));
        // a judge's vote button opens the comment dialog (tapped again, as a user does, while nothing opened)
        long[] tapAt = {0};
        TestSteps.await("the comment dialog", () -> {
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.id_comment_info) != null) {
                return true;
            }
            if (System.currentTimeMillis() > tapAt[0]) {
                vote.performClick();
                tapAt[0] = System.currentTimeMillis() + 5000;
            }
            return false;
        });
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_comment_info)).setText("A clear, warm voice.");
        dialog.findViewById(R.id.btn_confirm).performClick();
        TestSteps.await("the comment", () -> server.server().store.count("judge_comment", "other_user_id", ann) == 1);
        // her judge count opens the judges' comments on her
        TestSteps.await("the judge count", () -> page.findViewById(R.id.id_top_ten_contestant_judge).isShown());
        page.findViewById(R.id.id_top_ten_contestant_judge).performClick();
        Activity comments = openStarted(ActTemplateMyJudge.class);
        assertTrue(Screens.textsOnceShown(comments, "A clear, warm voice.").contains("Kim Judge"));
    }

    @Test
    public void aUserOpensAJudgeFromTheListSeesWhomSheCommentedAndSendsHerFlowers() throws Exception {
        NewUsers.start();
        String ann = TestSteps.signUp(server, "13800000205", "Ann");
        ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class).submitNewInfo("1", "1", me());
        TestSteps.signUp(server, "13800000206", "Kim");
        judgeProfile("Kim Judge");
        enterActivity();
        ProcessorFactory.getProcessor(ActivityJudgePresenter.class).postJudgeComment("1", ann, "Well sung.");
        String ben = TestSteps.signUp(server, "13800000207", "Ben");
        // her page's head counts the judge's comment stored
        Intent open = new Intent(LoochaApplication.getInstance(), ActCampusTemplateParticipant.class).putExtra("_activities_info", "1")
                .putExtra("userId", ann).putExtra("group_Id", "0").putExtra("_template", 0)
                .putExtra("record_id", server.server().store.first("activity_member", "user_id", ann).get("id").asText());
        Activity page = Robolectric.buildActivity(ActCampusTemplateParticipant.class, open).setup().get();
        String count = page.getString(R.string.judge_support_count, 1);
        assertTrue(Screens.textsOnceShown(page, count).contains(count));
        Activity judges = Robolectric.buildActivity(ActTemplateAllJudge.class,
                new Intent(LoochaApplication.getInstance(), ActTemplateAllJudge.class).putExtra("activity_id", "1")).setup().get();
        Screens.textsOnceShown(judges, "Kim Judge");
        judges.findViewById(R.id.id_item_body).performClick();
        Activity detail = openStarted(ActTemplateJudgePersonalDetail.class);
        // her profile and the contestant she commented
        TestSteps.await("her profile", () -> Screens.textsShown(detail).containsAll(java.util.Arrays.asList("Ann", "Singer")));
        detail.findViewById(R.id.id_send).performClick();
        TestSteps.await("the flowers", () -> server.server().store.count("judge_flower", "user_id", ben) == 1
                && Screens.textsShown(detail).contains(detail.getString(R.string.flowers_count, "1")));
    }
}
