/*
 * Builds and edits one course record held in a UserCourseInfo, then saves, copies or deletes it
 * through the upload manager. Text fields and class slots are edited in activities started for a
 * result, and week and time ranges in wheel dialogs. Every edit path writes into the shared
 * courseInfo and then redraws only the matching summary TextView. setUserCourseInfo compares the
 * record's owner with the signed-in user to pick EDIT or COPY mode, which decides whether the
 * delete or copy button appears and which progress and success strings are used. The summary
 * TextViews are assigned only in initViews, so the refresh methods depend on it having run.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.model.CourseInfo;
import com.teltano.loochadroid.college.ui.ActCampusEdit;
import com.teltano.loochadroid.college.ui.ActCampusSelectClasses;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.utils.IdParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class CampusCourseEditControl extends RCRelativeLayout implements View.OnClickListener {
	/**
	 * Starts as an empty record so a new course can be filled in field by field in CREATE mode;
	 * setUserCourseInfo replaces it with the caller's instance, and later edits write into that
	 * same object.
	 */
	private UserCourseInfo courseInfo = new UserCourseInfo();
	private WeekPickControl weekPicker;
	private CourseTimePicker timePicker;
	private ConfirmDialog weekPickDialog;
	private ConfirmDialog timePickDialog;
	private LoadingDialog progressDialog;
	/**
	 * Stays CREATE unless setUserCourseInfo receives a non-null record, which switches it to EDIT
	 * or COPY for the rest of this control's life.
	 */
	private EditMode editMode = EditMode.CREATE;
	/**
	 * Loaded from resources in initViews and indexed through CourseInfo.getPositionByDay when the
	 * class-slot summary is drawn.
	 */
	private String[] weekDayNames;
    private TextView nameDesc;
    private TextView teacherDesc;
    private TextView addressDesc;
    private TextView classCountDesc;
    private TextView weekCountDesc;
    private TextView durationDesc;

	/**
	 * Each mode pairs the message shown in the progress dialog during a save with the toast shown
	 * once the save succeeds.
	 */
	private enum EditMode {
		CREATE(R.string.course_create_ing,R.string.course_create_success),
		EDIT(R.string.course_edit_ing,R.string.course_edit_success),
		COPY(R.string.course_copy_ing,R.string.course_copy_success);

		private int ingResId;
		private int successResId;

		private EditMode(int ingRes, int successRes){
			ingResId = ingRes;
			successResId = successRes;
		}
	}

    public CampusCourseEditControl(Context context) {
        super(context);
    }

    public CampusCourseEditControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
	public void initViews(Context context) {
		// Inflating into this layout must come first; the findViewById calls below would otherwise
		// find nothing.
		inflate(context, getInflateLayout(),this);
		weekDayNames = getContext().getResources().getStringArray(R.array.week_day);
        findViewById(R.id.id_item_name).setOnClickListener(this);
		nameDesc = (TextView)findViewById(R.id.id_item_name_desc);
        findViewById(R.id.id_item_teacher).setOnClickListener(this);
        teacherDesc = (TextView)findViewById(R.id.id_item_teacher_desc);
        findViewById(R.id.id_item_address).setOnClickListener(this);
        addressDesc = (TextView)findViewById(R.id.id_item_address_desc);
        findViewById(R.id.id_item_class_count).setOnClickListener(this);
        classCountDesc = (TextView)findViewById(R.id.id_item_class_count_desc);
        findViewById(R.id.id_item_week_count).setOnClickListener(this);
        weekCountDesc = (TextView)findViewById(R.id.id_item_week_count_desc);
        findViewById(R.id.id_item_duration).setOnClickListener(this);
        durationDesc = (TextView)findViewById(R.id.id_item_duration_desc);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_course_edit;
	}
	
	/**
	 * A null argument leaves the current record and CREATE mode unchanged. The views are refreshed
	 * from the new record before the mode is chosen. A record owned by the current user enables
	 * delete (EDIT); any other owner enables copy (COPY).
	 */
	public void setUserCourseInfo(UserCourseInfo info) {
		if(info != null) {
			courseInfo = info;
			refreshViews();
			if(AccountManager.getUserId().equals(info.getUser_id())){
				editMode = EditMode.EDIT;
				findViewById(R.id.id_delete).setVisibility(View.VISIBLE);
				findViewById(R.id.id_delete).setOnClickListener(this);
			}else {
				editMode = EditMode.COPY;
				findViewById(R.id.id_copy).setVisibility(View.VISIBLE);
				findViewById(R.id.id_copy).setOnClickListener(this);
			}
		}
	}

    /**
     * Lazily creates one dialog shared by save and delete. With updateMessage false, the callbacks
     * fetch the same instance just to dismiss it, leaving its text as is.
     */
    private LoadingDialog getProgressDialog(int messageId,boolean updateMessage){
        if(progressDialog == null){
            progressDialog = new LoadingDialog(getContext());
            progressDialog.setTitle(R.string.menu_dialog_default_title);
        }
        if(updateMessage){
            progressDialog.setMessage(messageId);
        }
        return progressDialog;
    }

    /**
     * A non-null copyInfo (from the copy button) is uploaded instead of courseInfo; null uploads
     * courseInfo itself. Course name, weekday and week list must all be non-empty, or a toast is
     * shown and nothing is sent. A result of 0 counts as success and closes the host activity; any
     * other code except 6 is reported as a network error.
     */
    public void saveCourse(UserCourseInfo copyInfo){
        UserCourseInfo newInfo = copyInfo;
        if(newInfo == null){
            newInfo = this.courseInfo;
        }
        if(StringUtils.isEmpty(newInfo.getCourse_name())
                || StringUtils.isEmpty(newInfo.getWeekday())
                || StringUtils.isEmpty(newInfo.getWeek_count())){
            Toast.makeText(AppContext.getContext(),R.string.course_edit_fail_parar,Toast.LENGTH_LONG).show();
            return;
        }
        getProgressDialog(editMode.ingResId, true).show();
        UploadManager.getInstance().sendMessage(newInfo,null,new UploadListener() {
            @Override
            public void onResult(final int result) {
                // post queues the result handling on the view's UI thread, so the dialog and
                // toasts are touched from there whatever thread onResult is called on.
                post(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(editMode.ingResId, false).dismiss();
                        if(result == 0){
                            Toast.makeText(AppContext.getContext(),editMode.successResId,Toast.LENGTH_LONG).show();
                            // The cast fails if the control is not hosted directly in an Activity;
                            // the empty catch swallows that failure, so the success toast still
                            // shows.
                            try{
                                ((Activity)getContext()).finish();
                            }catch (Exception e){}
                        }else{
                            // 6: the server rejected the course parameters
                            if(result == 6){
                                Toast.makeText(AppContext.getContext(),R.string.course_edit_fail_parar,Toast.LENGTH_LONG).show();
                            }else{
                                Toast.makeText(AppContext.getContext(),R.string.network_error_try_later,Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Wraps the current record in a one-item list because deleteContents takes a list. Only result
     * 0 counts as success; every other code gets the network-error toast.
     */
    private void deleteCourse(){
        getProgressDialog(R.string.course_delete_ing,true).show();
        List<Object> deleteCourse = new ArrayList<Object>();
        deleteCourse.add(courseInfo);
        UploadManager.getInstance().deleteContents(deleteCourse,new UploadListener() {
            @Override
            public void onResult(final int result) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        getProgressDialog(R.string.course_delete_ing,false).dismiss();
                        if(result == 0){
                            Toast.makeText(AppContext.getContext(),R.string.course_delete_success,Toast.LENGTH_LONG).show();
                            try{
                                ((Activity)getContext()).finish();
                            }catch (Exception e){}
                        }else{
                            Toast.makeText(AppContext.getContext(),R.string.network_error_try_later,Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Request codes 1 to 4 match the cases in onActivityResult. Name, teacher and address all
     * reuse the same edit screen with a 200-character limit and the current value. The class-slot
     * screen gets the day and a two-element [start, end] array only when they are set, so it can
     * preselect them.
     */
    @Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_item_name) {
			Intent intent = new Intent(getContext(), ActCampusEdit.class);
			intent.putExtra("title", getContext().getString(R.string.course_name));
			intent.putExtra("editLimit", 200);
			intent.putExtra("data", courseInfo.getCourse_name());
			startActivityForResult(intent, 1);
		} else if(v.getId() == R.id.id_item_teacher) {
			Intent intent = new Intent(getContext(), ActCampusEdit.class);
			intent.putExtra("editLimit", 200);
			intent.putExtra("title", getContext().getString(R.string.course_teacher));
			intent.putExtra("data", courseInfo.getTeacher());
			startActivityForResult(intent, 2);
		} else if(v.getId() == R.id.id_item_address) {
			Intent intent = new Intent(getContext(), ActCampusEdit.class);
			intent.putExtra("title", getContext().getString(R.string.course_address));
			intent.putExtra("editLimit", 200);
			intent.putExtra("data", courseInfo.getAddr());
			startActivityForResult(intent, 3);
		} else if(v.getId() == R.id.id_item_class_count) {
			Intent intent = new Intent(getContext(), ActCampusSelectClasses.class);
			if(!StringUtils.isEmpty(courseInfo.getWeekday())) {
				intent.putExtra("day", IdParser.parseInt(courseInfo.getWeekday()));
			}
			if(!StringUtils.isEmpty(courseInfo.getStart_classes()) &&
					!StringUtils.isEmpty(courseInfo.getEnd_classes())){
				intent.putExtra("classes", new int[]{IdParser.parseInt(courseInfo.getStart_classes()), IdParser.parseInt(courseInfo.getEnd_classes())});
			}
			startActivityForResult(intent, 4);
		} else if(v.getId() == R.id.id_item_week_count) {
            getWeekPickDialog().show();
        } else if(v.getId() == R.id.id_item_duration) {
            getTimePickDialog().show();
        } else if(v.getId() == R.id.id_delete){
            deleteCourse();
        }else if(v.getId() == R.id.id_copy){
            // The duplicate has its id cleared so the saved copy carries none of the original's
            // id; courseInfo itself is left unchanged, and saveCourse uses the COPY mode messages.
            UserCourseInfo copyCourse = new UserCourseInfo(courseInfo);
            copyCourse.setId(null);
            saveCourse(copyCourse);
        }
	}

	/**
	 * Being a view method, this runs only if the host activity forwards its results here. Results
	 * are ignored unless RESULT_OK arrives with a non-null Intent.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && data != null) {
			String value = data.getStringExtra("data");
			switch(requestCode){
			case 1://课程名称
				courseInfo.setCourse_name(value);
				refreshCourseName();
				break;
			case 2://教师
				courseInfo.setTeacher(value);
				refreshTeacher();
				break;
			case 3://上课地点
				courseInfo.setAddr(value);
				refreshAddress();
				break;
			case 4://上课节数
                // The slot result is applied only when the day is non-empty and at least two class
                // entries come back; otherwise the earlier weekday and class range are kept.
                String weekD =  data.getStringExtra("day");
                String[] courseClass = (String[])data.getSerializableExtra("classes");
                if(!StringUtils.isEmpty(weekD) && courseClass != null && courseClass.length >= 2){
                    courseInfo.setWeekday(weekD);
                    courseInfo.setStart_classes(courseClass[0]);
                    courseInfo.setEnd_classes(courseClass[1]);
                    refreshClassCount();
                }
				break;
			}
		}
	}

    private void refreshViews(){
        refreshCourseName();
        refreshTeacher();
        refreshAddress();
        refreshClassCount();
        refreshWeekCount();
        refreshDuration();
    }

    private void refreshCourseName(){
        nameDesc.setText(courseInfo.getCourse_name());
    }

    private void refreshTeacher(){
        teacherDesc.setText(courseInfo.getTeacher());
    }

    private void refreshAddress(){
        addressDesc.setText(courseInfo.getAddr());
    }

    /**
     * Stored class indexes are zero-based and shown plus one. For example, start "2" and end "3"
     * display 3 to 4 with the range format, while start and end both "2" display the single-class
     * format with 3. An empty weekday clears the text.
     */
    private void refreshClassCount(){
        if(!StringUtils.isEmpty(courseInfo.getWeekday())) {
            int weekDay = IdParser.parseInt(courseInfo.getWeekday());
            int start_class = IdParser.parseInt(courseInfo.getStart_classes())+1;
            int end_class = IdParser.parseInt(courseInfo.getEnd_classes())+1;
            if(end_class>start_class) {
                classCountDesc.setText(getContext().getString(R.string.course_ady_count_format, weekDayNames[CourseInfo.getPositionByDay(weekDay)], start_class, end_class));
            }else{
                classCountDesc.setText(getContext().getString(R.string.course_ady_count_format_s, weekDayNames[CourseInfo.getPositionByDay(weekDay)], start_class));
            }
        }else{
            classCountDesc.setText("");
        }
    }

    /**
     * Weeks are stored comma-delimited with leading and trailing commas; ",1,3,5," becomes "1 3 5"
     * after the commas are turned into spaces and trimmed.
     */
    private void refreshWeekCount(){
        weekCountDesc.setText(courseInfo.getWeek_count() != null ? courseInfo.getWeek_count().replace(",", " ").trim() : "");
    }

    /**
     * Start and duration are millisecond offsets added to a fixed local midnight and formatted as
     * HH:mm. For example, start 28800000 and duration 6000000 give 08:00~09:40. An empty or "0"
     * value in either field blanks the text.
     */
    private void refreshDuration(){
        if(StringUtils.isEmpty(courseInfo.getStart_time()) || "0".equals(courseInfo.getStart_time())
                || StringUtils.isEmpty(courseInfo.getContinue_time()) || "0".equals(courseInfo.getContinue_time()) ){
            durationDesc.setText("");
        }else {
            long start_time = IdParser.parseLong(courseInfo.getStart_time());
            long end_time = start_time + IdParser.parseLong(courseInfo.getContinue_time());
            Calendar calendar = Calendar.getInstance();
            calendar.set(2013, 0, 0, 0, 0, 0);
            durationDesc.setText(DateUtil.formatWithPattern(calendar.getTimeInMillis() + start_time, "HH:mm") + "~" + DateUtil.formatWithPattern(calendar.getTimeInMillis() + end_time, "HH:mm"));
        }
    }
    /**
     * The picker is built once and, on later openings, is reset to all weeks rather than to the
     * stored list. Confirm joins the selection as ",1,3," for weeks 1 and 3, matching the format
     * refreshWeekCount expects.
     */
    private ConfirmDialog getWeekPickDialog(){
        if(weekPicker == null) {
            weekPicker = new WeekPickControl(getContext());
            weekPicker.init(getContext());
        }else{
            weekPicker.resetToAll();
        }
        if(weekPickDialog == null) {
            weekPickDialog = new ConfirmDialog.Builder(getContext())
                    .setTitle(R.string.course_week_count_pick)
                    .setView(weekPicker)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String weekStr = ",";
                            for(Integer s : weekPicker.getSelectdWeek()){
                                weekStr+=s+",";
                            }
                            courseInfo.setWeek_count(weekStr);
                            refreshWeekCount();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setStyle(4).create();
        }
        return weekPickDialog;
    }

    /**
     * The wheel listener is attached before the dialog exists, so it checks for null before
     * updating the live description. Confirm stores the picker's [start, duration] pair as strings
     * and redraws the duration.
     */
    private ConfirmDialog getTimePickDialog(){
        if(timePicker == null){
            timePicker = new CourseTimePicker(getContext());
            timePicker.init(getContext());
            timePicker.setOnWheelChangedListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    if(timePickDialog != null){
                        timePickDialog.setMessage(timePicker.getCurrentSelectTimeDesc());
                    }
                }
            });
        }
        if(timePickDialog == null){
            timePickDialog = new ConfirmDialog.Builder(getContext())
                    .setTitle(R.string.course_duration_pick)
                    .setMessageColor(getContext().getResources().getColor(R.color.color_week_selected))
                    .setMessage(timePicker.getCurrentSelectTimeDesc())
                    .setView(timePicker)
                    .setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            long[] selectTime = timePicker.getCurrentSelectTime();
                            courseInfo.setStart_time(String.valueOf(selectTime[0]));
                            courseInfo.setContinue_time(String.valueOf(selectTime[1]));
                            refreshDuration();
                        }
                    })
                    .setNegativeButton(R.string.cancel,null)
                    .create();
        }
        return timePickDialog;
    }
}
