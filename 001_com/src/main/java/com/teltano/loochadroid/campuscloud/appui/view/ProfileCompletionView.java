package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.util.ToastHelper;

import java.util.Calendar;

/**
 * Extends AccountBaseView without type arguments, so every presenter call below casts to
 * TypedPresenter.
 */
public class ProfileCompletionView extends AccountBaseView {

    //认证
    TextView schoolView, facultyView, classView, yearView;
    /**
     * These are the two school-level choices and the clear button. showSchoolInfo shows either the
     * two choices or the clear button, never both.
     */
    View universityView, middleSchoolView, clearSchoolView;
    CropLoadableImageView avatarView;
    EditText usernameEdit;
    TextView birthdayView;
    TextView birthdayStarView;

    /**
     * A new dialog is created each time the picker opens.
     */
    private DatePickerDialog birthdayDialog;

    /**
     * Dates after now are rejected with a toast. Calendar.set keeps the current time of day.
     * Picking today therefore gives a time that is not later than the clock read just after it, so
     * today is accepted.
     */
    private DatePickerDialog.OnDateSetListener birthdaySetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            c.set(year, monthOfYear, dayOfMonth);
            if (c.getTimeInMillis() > System.currentTimeMillis()) {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.birthday_set_wrong)
                        , Toast.LENGTH_SHORT, 1);
            } else {
                Long birthday = c.getTimeInMillis();
                ((TypedPresenter) getPresenter()).selectById(birthday);
                setBirthday(birthday);
            }
        }
    };

    public ProfileCompletionView(Context context, TypedPresenter presenter) {
        super(context, presenter);
    }

    /**
     * Assumes the element is a CacheStudent. Any other type throws a ClassCastException here.
     */
    @Override
    public void setElement(CacheElement element) {
        showSchoolInfo((CacheStudent) element);
    }

    @Override
    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_consummate_data, this);

        schoolView = (TextView) findViewById(R.id.id_register_school);
        facultyView = (TextView) findViewById(R.id.id_register_college_faculty);
        classView = (TextView) findViewById(R.id.id_register_college_faculty_class);
        yearView = (TextView) findViewById(R.id.id_register_college_faculty_year);
        universityView = findViewById(R.id.id_school_university);
        middleSchoolView = findViewById(R.id.id_school_middle);
        clearSchoolView = findViewById(R.id.id_clear_school);
        universityView.setOnClickListener(this);
        middleSchoolView.setOnClickListener(this);
        schoolView.setOnClickListener(this);
        facultyView.setOnClickListener(this);
        classView.setOnClickListener(this);
        yearView.setOnClickListener(this);
        clearSchoolView.setOnClickListener(this);

        avatarView = (CropLoadableImageView) findViewById(R.id.id_avatar);
        avatarView.setOnClickListener(this);

        usernameEdit = (EditText) findViewById(R.id.id_register_username);
        usernameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && TextUtils.isEmpty(usernameEdit.getText().toString()))
                    usernameEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_name, 0, 0, 0);
                else
                    usernameEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_name_select, 0, 0, 0);
            }
        });
        birthdayView = (TextView) findViewById(R.id.id_register_birthday);
        birthdayStarView = (TextView) findViewById(R.id.id_register_birthday_star);
        birthdayView.setOnClickListener(this);
        findViewById(R.id.id_profile_finish).setOnClickListener(this);

        // A male choice sends position 1 and a female choice sends 2. Any other checked id sends
        // nothing.
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.id_sex);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.id_sex_man:
                        ((TypedPresenter) getPresenter()).setPosition(1);
                        break;
                    case R.id.id_sex_woman:
                        ((TypedPresenter) getPresenter()).setPosition(2);
                        break;
                }
            }
        });
        // Runs after the radio listener is attached, so restoring a stored gender also calls
        // setPosition with that same value.
        showStudent(((TypedPresenter) getPresenter()).getStudent());
    }

    /**
     * A null student changes nothing. The avatar is shown only when non-empty, the birthday only
     * when positive, and a gender only when it is 1 or 2. Other gender values leave both radios
     * unchecked.
     */
    void showStudent(CacheStudent studentInfo) {
        if (studentInfo != null) {
            if (!TextUtils.isEmpty(studentInfo.avatar)) {
                setAvater(studentInfo.avatar);
            }
            if (studentInfo.getBirthday() > 0) {
                setBirthday(studentInfo.getBirthday());
            }
            if (studentInfo.gender == 1) {
                ((RadioGroup) findViewById(R.id.id_sex)).check(R.id.id_sex_man);
            } else if (studentInfo.gender == 2) {
                ((RadioGroup) findViewById(R.id.id_sex)).check(R.id.id_sex_woman);
            }
        }
    }

    /**
     * After an avatar loads, the hint is hidden but still takes up its space.
     */
    public void setAvater(String avater) {
        avatarView.load(avater);
        findViewById(R.id.id_hint).setVisibility(View.INVISIBLE);
    }

    public String getRegisterName() {
        return usernameEdit.getText().toString().trim();
    }

    /**
     * Each id maps to one presenter call. The university choice and the school field both call
     * selectTab(5), and the middle-school choice calls selectTab(3).
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_school_university) {
            ((TypedPresenter) getPresenter()).selectTab(5);
        } else if (v.getId() == R.id.id_school_middle) {
            ((TypedPresenter) getPresenter()).selectTab(3);
        } else if (v.getId() == R.id.id_register_college_faculty) {
            ((TypedPresenter) getPresenter()).clear();
        } else if (v.getId() == R.id.id_clear_school) {
            ((TypedPresenter) getPresenter()).refresh();
        } else if (v.getId() == R.id.id_register_college_faculty_class) {
            ((TypedPresenter) getPresenter()).showLoading();
        } else if (v.getId() == R.id.id_register_college_faculty_year) {
            ((TypedPresenter) getPresenter()).hideLoading();
        } else if (v.getId() == R.id.id_profile_finish) {
            // Only the user name is required here. Birthday, gender, avatar and school are not
            // checked before submitting.
            if (TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {//用户名为空时，key弹出Toast
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_id_input)
                        , Toast.LENGTH_SHORT, 1);
            } else {
                //发射注册消息
                StatisticsAgentUtil.onEvent(getContext(), "E_30_2_2");

                // Disabled before setName, so the caller must re-enable it through
                // setButtonEnable.
                setButtonEnable(false);
                ((TypedPresenter) getPresenter()).setName(usernameEdit.getText().toString().trim());
            }
        } else if (v.getId() == R.id.id_register_school) {
            ((TypedPresenter) getPresenter()).selectTab(5);
        } else if (v.getId() == R.id.id_avatar) {
            // The picker is opened on the presenter's context, cast to Activity, so that context
            // must be an Activity.
            MediaPicker.openImageSelectAspect((Activity) ((TypedPresenter) getPresenter()).getContext(), 1, 1, 1, 5);
        } else if (v.getId() == R.id.id_register_birthday) {
            showBirthdayPicker();
        } else super.onClick(v);
    }

    @Override
    public void setButtonEnable(boolean enable) {
        findViewById(R.id.id_profile_finish).setEnabled(enable);
    }

    /**
     * A null student changes nothing. A set school hides both level choices and shows the clear
     * button, and an empty school hides the clear button and shows both level choices.
     */
    public void showSchoolInfo(CacheStudent student) {
        if (student != null) {
            if (TextUtils.isEmpty(student.school)) {
                clearSchoolView.setVisibility(View.GONE);
                universityView.setVisibility(View.VISIBLE);
                middleSchoolView.setVisibility(View.VISIBLE);
            } else {
                universityView.setVisibility(View.GONE);
                middleSchoolView.setVisibility(View.GONE);
                clearSchoolView.setVisibility(View.VISIBLE);
            }
            // All four texts are written in both branches, so an empty school also clears what the
            // other fields showed before.
            schoolView.setText(student.school);
            facultyView.setText(student.faculty);
            classView.setText(student.school_class);
            yearView.setText(student.school_year);
        }
    }

    /**
     * The picker opens on the same month and day 18 years back, not on the student's stored
     * birthday.
     */
    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 18);
        birthdayDialog = new DatePickerDialog(getContext(), birthdaySetListener,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // DatePickerDialog.getDatePicker exists only from Honeycomb on, so older devices skip the
        // greying.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setDisabledTextViews(birthdayDialog.getDatePicker());//设置灰字体
        }
        birthdayDialog.show();
    }

    /**
     * Walks the picker's view tree recursively. Every TextView, including EditText subclasses, is
     * disabled and made unfocusable, and nested ViewGroups are searched. Other views are left as
     * they are.
     */
    private void setDisabledTextViews(ViewGroup viewGroup) {
        int len = viewGroup.getChildCount();
        for (int i = 0; i < len; i++) {
            final View v = viewGroup.getChildAt(i);
            if (v instanceof TextView) {
                v.setEnabled(false);
                v.setFocusable(false);
                v.setFocusableInTouchMode(false);
            } else if (v instanceof ViewGroup) {
                setDisabledTextViews((ViewGroup) v);
            }
        }
    }

    /**
     * Used both for stored and for newly picked dates. It sets the selected icon, the formatted
     * date and the star sign worked out from the same millis.
     */
    void setBirthday(long millis) {
        birthdayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_birth_select, 0, 0, 0);
        birthdayView.setText(DateUtil.formatDateOnly(millis));
        birthdayStarView.setText(Constellation.fromTimeMillis(millis).getName());
    }
}
