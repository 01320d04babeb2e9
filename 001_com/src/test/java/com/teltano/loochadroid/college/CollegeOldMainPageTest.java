package com.teltano.loochadroid.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.teltano.loochadroid.TestSteps.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v4.view.ViewPager;

import com.teltano.loochadroid.CampusServerRule;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.TestSteps;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.college.ui.ActCampusActivitiesCreate;
import com.teltano.loochadroid.college.ui.ActCampusActivitiesField;
import com.teltano.loochadroid.college.ui.ActCampusCourse;
import com.teltano.loochadroid.college.ui.ActCampusCourseEdit;
import com.teltano.loochadroid.college.ui.ActCampusNewsSend;
import com.teltano.loochadroid.college.ui.ActCampusSelectClasses;
import com.teltano.loochadroid.college.ui.ActMyUniversity;
import com.teltano.loochadroid.college.ui.GalleryCoursePhoto;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.ui.control.MainControl;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.ui.controls.CampusActivitiesControl;
import com.teltano.loochadroid.ui.controls.ScheduleControl;
import com.teltano.loochadroid.utils.JsonUtil;

import java.time.Duration;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The old college main screen (college.ActMain) and the course pages of its menu, against the
 * server started in the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestCampusApplication.class)
public class CollegeOldMainPageTest {

    @Rule
    public CampusServerRule server = new CampusServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        LoochaApplication.instance = app;
    }

    /** The screen that the program started next, opened as the system would. */
    private <T extends Activity> T openStarted(Class<T> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static <T extends View> T findChild(View view, Class<T> cls, String text) {
        if (cls.isInstance(view) && (text == null || ((Button) view).getText().toString().equals(text))) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findChild(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theWriteDialogsWordsPostToTheHomePageAndARefreshListsThemInTheHotTab() throws Exception {
        TestSteps.signUp(server, "13800000131", "Amy");
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        main.findViewById(R.id.id_campus_waterfall_item_write_group).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        findChild(write.getWindow().getDecorView(), Button.class, "Words").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActCampusNewsSend.class.getName(), asked.intent.getComponent().getClassName());
        ActCampusNewsSend send = Robolectric.buildActivity(ActCampusNewsSend.class, asked.intent).setup().get();
        ((EditText) send.findViewById(R.id.id_campus_text_send_content)).setText("Lake walk at six");
        send.findViewById(R.id.id_campus_text_send_submit).performClick();
        shadowOf(main).receiveResult(asked.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        TestSteps.await("the home post", () -> !server.server().store.find("post", "home", "true").isEmpty());
        main.findViewById(R.id.id_campus_waterfall_item_refresh).performClick();
        ListView hot = (ListView) main.findViewById(R.id.id_campus_news_list);
        TestSteps.await("the post in the hot tab", () -> {
            boolean listed = false;
            for (int i = 0; i < hot.getAdapter().getCount(); i++) {
                listed |= String.valueOf(hot.getAdapter().getItem(i)).contains("Lake walk at six");
            }
            return listed;
        });
        // the head's height reaches the tab after a frame, and the tab's rows change before the next one
        android.support.v4.app.Fragment page = null;
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            page = fragment.getView() == hot ? fragment : page;
        }
        ((com.teltano.loochadroid.page.MainPage) page).setHeadHeight(hot.getChildAt(0).getHeight());
        ((android.widget.ArrayAdapter<String>) ((android.widget.HeaderViewListAdapter) hot.getAdapter()).getWrappedAdapter()).add("Pier at seven");
        settle();
        assertEquals("Pier at seven", ((android.widget.TextView) hot.getChildAt(2)).getText().toString());
    }

    @Test
    public void theHeadsUniversityOpensTheTimetableWithTheWeeksCoursesFromTheServer() throws Exception {
        String amy = TestSteps.signUp(server, "13800000132", "Amy");
        // Amy's timetable on the server: a course of the first and third weeks, one of the second
        server.server().store.insert("course", course(amy, "Calculus", ",1,3,"));
        server.server().store.insert("course", course(amy, "Poetry", ",2,"));
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        shadowOf(app).clearNextStartedActivities();
        // the head's bound university, as its item's click opens it
        ((MainControl) main.findViewById(R.id.head)).openMyUniversity();
        ActMyUniversity university = openStarted(ActMyUniversity.class);
        university.findViewById(R.id.id_my_university_schedule).performClick();
        ActCampusCourse course = openStarted(ActCampusCourse.class);
        ScheduleControl schedule = findChild(course.getWindow().getDecorView(), ScheduleControl.class, null);
        TestSteps.await("the week's courses", () -> schedule.getCourseList() != null && !schedule.getCourseList().isEmpty());
        List<UserCourseInfo> shown = schedule.getCourseList();
        assertEquals(1, shown.size());
        assertEquals("Calculus", shown.get(0).getCourse_name());
    }

    @Test
    public void theHeadCountsTheCrushesOnTheUserFromTheServer() throws Exception {
        String ben = TestSteps.signUp(server, "13800001711", "Ben");
        String amy = TestSteps.signUp(server, "13800001712", "Amy");
        // Ben's secret crush on Amy, which her realtime info counts
        ObjectNode crush = campusserver.Store.record();
        crush.put("user_id", ben);
        crush.put("care_user_id", amy);
        server.server().store.insert("crush", crush);
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        main.findViewById(R.id.id_campus_waterfall_item_refresh).performClick();
        String words = main.getString(R.string.secret_crush_you_count_remind_home, "1");
        TestSteps.await("the head's crush count", () -> words.equals(
                ((android.widget.TextView) main.findViewById(R.id.id_campus_waterfall_item_visitor_count)).getText().toString()));
    }

    @Test
    public void theTimetablesPhotoOpensTheUsersCoursePhotosFromTheServer() throws Exception {
        String amy = TestSteps.signUp(server, "13800000133", "Amy");
        // a course photo of Amy's space (space 0, message type 10) on the server
        CacheSpaceMessage photo = new CacheSpaceMessage(true);
        photo.setOwner_id(amy);
        photo.setSpace_type(0);
        photo.setMessage_type(10);
        assertEquals(0, TestSteps.send(photo, CacheFile.createLocalCacheFile(TestSteps.picture("board.png", 40, 30).getPath(), 3, null)));
        ActCampusCourse course = Robolectric.buildActivity(ActCampusCourse.class).setup().get();
        settle();
        shadowOf(app).clearNextStartedActivities();
        course.findViewById(R.id.id_campus_course_head_photo).performClick();
        GalleryCoursePhoto gallery = openStarted(GalleryCoursePhoto.class);
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.id_gallery_pager);
        TestSteps.await("the course photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pager.getAdapter().getCount() == 1;
        });
        assertEquals(View.GONE, gallery.findViewById(R.id.id_img_empty).getVisibility());
    }

    /** The course of the server's record as the timetable hands it to the editor (its subject's click). */
    private ActCampusCourseEdit courseEditor(ObjectNode record) {
        Intent intent = new Intent(app, ActCampusCourseEdit.class);
        intent.putExtra("course", JsonUtil.getObject(record.toString(), UserCourseInfo.class));
        return Robolectric.buildActivity(ActCampusCourseEdit.class, intent).setup().get();
    }

    @Test
    public void aCourseOfAnothersTimetableIsCopiedIntoTheUsersOwn() throws Exception {
        String ben = TestSteps.signUp(server, "13800000134", "Ben");
        ObjectNode bens = server.server().store.insert("course", course(ben, "Calculus", ",1,3,"));
        String amy = TestSteps.signUp(server, "13800000135", "Amy");
        courseEditor(bens).findViewById(R.id.id_copy).performClick();
        TestSteps.await("the copied course", () -> server.server().store.find("course", "user_id", amy).size() == 1);
        ObjectNode copy = server.server().store.find("course", "user_id", amy).get(0);
        assertEquals("Calculus", copy.get("course_name").asText());
        assertEquals(",1,3,", copy.get("week_count").asText());
        assertEquals(1, server.server().store.find("course", "user_id", ben).size());
    }

    @Test
    public void theUsersCourseIsDeletedFromTheEditor() throws Exception {
        String amy = TestSteps.signUp(server, "13800000136", "Amy");
        ObjectNode poetry = server.server().store.insert("course", course(amy, "Poetry", ",2,"));
        courseEditor(poetry).findViewById(R.id.id_delete).performClick();
        TestSteps.await("the deleted course", () -> server.server().store.list("course").isEmpty());
    }

    /** The user's course photo gallery, opened as the timetable's photo opens it, once it shows n photos
     *  and its sync (which puts the server's photos in place of the cached ones) is done. */
    private GalleryCoursePhoto gallery(String userId, int n) throws Exception {
        Intent intent = new Intent(app, GalleryCoursePhoto.class);
        intent.putExtra("userId", userId);
        GalleryCoursePhoto gallery = Robolectric.buildActivity(GalleryCoursePhoto.class, intent).setup().get();
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.id_gallery_pager);
        TestSteps.await("the course photos", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pager.getAdapter().getCount() == n && (Boolean) ReflectionHelpers.getField(gallery, "loadFinished");
        });
        return gallery;
    }

    @Test
    public void aPhotoTakenInTheGalleryGoesUpAsACoursePhoto() throws Exception {
        String amy = TestSteps.signUp(server, "13800000137", "Amy");
        GalleryCoursePhoto gallery = gallery(amy, 0);
        gallery.findViewById(R.id.id_img_add).performClick();
        // the camera's picture comes back
        ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
        Intent picture = new Intent().setData(Uri.fromFile(TestSteps.picture("board.png", 40, 30)));
        shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_OK, picture);
        TestSteps.await("the course photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ((ViewPager) gallery.findViewById(R.id.id_gallery_pager)).getAdapter().getCount() == 1;
        });
        ObjectNode post = server.server().store.list("post").get(0);
        assertEquals("10", post.get("message_type").asText());
        assertEquals(1, server.server().store.list("file").size());
    }

    @Test
    public void aCoursePhotoIsDeletedFromTheGallery() throws Exception {
        String amy = TestSteps.signUp(server, "13800000138", "Amy");
        CacheSpaceMessage photo = new CacheSpaceMessage(true);
        photo.setOwner_id(amy);
        photo.setSpace_type(0);
        photo.setMessage_type(10);
        assertEquals(0, TestSteps.send(photo, CacheFile.createLocalCacheFile(TestSteps.picture("board.png", 40, 30).getPath(), 3, null)));
        GalleryCoursePhoto gallery = gallery(amy, 1);
        gallery.findViewById(R.id.id_img_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSteps.await("the deleted photo", () -> server.server().store.list("post").isEmpty());
    }

    private static ObjectNode course(String userId, String name, String weeks) {
        ObjectNode course = campusserver.Store.record();
        course.put("user_id", userId);
        course.put("course_name", name);
        course.put("teacher", "Ms Lin");
        course.put("addr", "Hall 2");
        course.put("weekday", "1");
        course.put("start_classes", "1");
        course.put("end_classes", "2");
        course.put("week_count", weeks);
        return course;
    }

    /** The titles of the activities field's rows, once it lists some. */
    private static List<String> activitiesShown(Activity field) throws InterruptedException {
        TestSteps.await("the activities", () -> !titles(field).isEmpty());
        return titles(field);
    }

    /** The titles of the activities field's rows now. */
    private static List<String> titles(Activity field) {
        ListView list = findChild(field.getWindow().getDecorView(), CampusActivitiesControl.class, null).listView;
        List<String> titles = new java.util.ArrayList<String>();
        for (int row = list.getHeaderViewsCount(); list.getAdapter() != null && row < list.getAdapter().getCount() - list.getFooterViewsCount(); row++) {
            titles.add(((android.widget.TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.id_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void thePosterOpensTheActivitiesFieldWithTheSchoolsActivitiesAndTheCountryTabListsAll() throws Exception {
        TestSteps.signUp(server, "13800000134", "Amy");
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        settle();
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.id_campus_main_poster_activities).performClick();
        ActCampusActivitiesField field = openStarted(ActCampusActivitiesField.class);
        // the seed's activities of Amy's school, the newest first
        assertEquals(java.util.Arrays.asList("Campus photo walk", "Spring singing contest"), activitiesShown(field));
        field.findViewById(R.id.id_activities_field_tab_country).performClick();
        TestSteps.await("the country tab's activities", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return titles(field).size() == 3;
        });
    }

    @Test
    public void anActivityCreatedWithAContestantIsSentAndShowsInTheField() throws Exception {
        String ben = TestSteps.signUp(server, "13800000135", "Ben");
        TestSteps.signUp(server, "13800000136", "Amy");
        ActCampusActivitiesField field = Robolectric.buildActivity(ActCampusActivitiesField.class).setup().get();
        activitiesShown(field);
        field.findViewById(R.id.id_campus_head_publish).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(field).getNextStartedActivityForResult();
        ActCampusActivitiesCreate create = Robolectric.buildActivity(ActCampusActivitiesCreate.class, asked.intent).setup().get();
        ((EditText) create.findViewById(R.id.id_campus_activities_create_name)).setText("Lake run");
        ((EditText) create.findViewById(R.id.id_campus_activities_create_description)).setText("Five laps");
        java.util.Calendar day = java.util.Calendar.getInstance();
        for (int button : new int[]{R.id.id_campus_activities_create_start_date, R.id.id_campus_activities_create_end_date}) {
            create.findViewById(button).performClick();
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            day.add(java.util.Calendar.DAY_OF_MONTH, 7);
        }
        // the contestant channel, then a friend picked in its grid
        ((android.widget.CheckBox) ((android.widget.GridView) create.findViewById(R.id.id_camup_grid)).getAdapter().getItem(4)).setChecked(true);
        android.widget.GridView contestants = (android.widget.GridView) create.findViewById(R.id.id_campus_activities_create_front_contestant_gridView);
        contestants.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        CacheFriend friend = new CacheFriend();
        friend.setFriend_id(Integer.parseInt(ben));
        java.util.ArrayList<CacheFriend> picked = new java.util.ArrayList<CacheFriend>(java.util.Collections.singletonList(friend));
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("chat_friend_list", picked));
        assertEquals(2, contestants.getAdapter().getCount());
        create.findViewById(R.id.id_campus_activities_create_button).performClick();
        TestSteps.await("the page to close", create::isFinishing);
        ObjectNode made = server.server().store.first("activity", "name", "Lake run");
        // its panel: the details and the contestants the form ticked
        assertEquals(1 | 0x10000, made.path("attribute").asInt());
        assertEquals(ben, server.server().store.first("activity_member", "activity_id", made.get("id").asText()).get("user_id").asText());
        shadowOf(field).receiveResult(asked.intent, shadowOf(create).getResultCode(), null);
        // the field's list, refetched, leads with the new activity
        TestSteps.await("the new activity", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            List<String> titles = titles(field);
            return !titles.isEmpty() && "Lake run".equals(titles.get(0));
        });
    }
    @Test
    public void theActivitiesFieldOpenedAgainAfterACreateListsTheNewActivity() throws Exception {
        TestSteps.signUp(server, "13800000137", "Amy");
        ActCampusActivitiesField field = Robolectric.buildActivity(ActCampusActivitiesField.class).setup().get();
        activitiesShown(field);
        field.findViewById(R.id.id_campus_head_publish).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(field).getNextStartedActivityForResult();
        ActCampusActivitiesCreate create = Robolectric.buildActivity(ActCampusActivitiesCreate.class, asked.intent).setup().get();
        ((EditText) create.findViewById(R.id.id_campus_activities_create_name)).setText("Hill run");
        ((EditText) create.findViewById(R.id.id_campus_activities_create_description)).setText("Two laps");
        java.util.Calendar day = java.util.Calendar.getInstance();
        for (int button : new int[]{R.id.id_campus_activities_create_start_date, R.id.id_campus_activities_create_end_date}) {
            create.findViewById(button).performClick();
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            day.add(java.util.Calendar.DAY_OF_MONTH, 7);
        }
        create.findViewById(R.id.id_campus_activities_create_button).performClick();
        TestSteps.await("the page to close", create::isFinishing);
        shadowOf(field).receiveResult(asked.intent, shadowOf(create).getResultCode(), null);
        activitiesShown(field);
        field.finish();
        // the list opened again reads the kept rows and refreshes once
        ActCampusActivitiesField again = Robolectric.buildActivity(ActCampusActivitiesField.class).setup().get();
        assertEquals("Hill run", activitiesShown(again).get(0));
    }

    @Test
    public void theClassPickersCompleteHandsTheClassesBackAndTheCourseIsSaved() throws Exception {
        String amy = TestSteps.signUp(server, "13800000139", "Amy");
        ObjectNode poetry = course(amy, "Poetry", ",2,");
        poetry.put("weekday", "2");
        ActCampusCourseEdit editor = courseEditor(server.server().store.insert("course", poetry));
        editor.findViewById(R.id.id_item_class_count).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        ActCampusSelectClasses picker = Robolectric.buildActivity(ActCampusSelectClasses.class, asked.intent).setup().get();
        // Monday's classes 1 and 2 are picked; a tap on Monday's third class adds it
        com.teltano.loochadroid.ui.controls.SelectTableControl table =
                findChild(picker.getWindow().getDecorView(), com.teltano.loochadroid.ui.controls.SelectTableControl.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("table " + table.getWidth() + "x" + table.getHeight(), table.getHeight() > 0);
        int head = app.getResources().getDimensionPixelSize(R.dimen.table_head_columns_height);
        int first = app.getResources().getDimensionPixelSize(R.dimen.table_first_columns_width);
        float x = first + (table.getWidth() - first) / 7f / 2;
        float y = head + (table.getHeight() - head) / 12f * 3.5f;
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            table.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        picker.findViewById(R.id.id_campus_head_button).performClick();
        assertEquals("3", shadowOf(picker).getResultIntent().getStringArrayExtra("classes")[1]);
        shadowOf(editor).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        editor.findViewById(R.id.id_campus_head_button).performClick();
        TestSteps.await("the saved classes", () -> "3".equals(server.server().store.list("course").get(0).get("end_classes").asText()));
    }
}
