/*
 * Runs a form screen for creating a campus activity. The form has a name, start and end dates, a
 * scope radio choice, a description, and optional features switched on by checkboxes shown in a
 * grid. Checking a feature box reveals its input group: cover picture, address, contestant picker,
 * vote count or organizer group. Unchecking it hides the group and clears the related state. On
 * submit, validateInput checks the form, submitActivity copies it into an ActivityInfo, and
 * ActivityCreateTask sends it, adds the chosen contestants, stores approved activities locally and
 * reports the outcome. The cover image, friend and organizer sub-screens return through
 * onActivityResult with request codes 5, 19 and 52, and chosen dates travel as millisecond strings
 * in the date buttons' tags.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusBindAccounts;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.database.DatabaseHelper;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerResponseActivity;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityInfoes;
import com.teltano.loochadroid.provider.processor.CampusActivityProcessor;
import com.teltano.loochadroid.provider.processor.ContestantProcessor;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.ui.adapter.RecordPairAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.WeakTargetTask;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.IdParser;
import com.teltano.loochadroid.utils.CameraUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The feature checkboxes live in boxes and are drawn by SelectedBoxAdapter. The vote box is only
 * in that list while the contestant box is checked.
 */
@com.teltano.loochadroid.annotation.ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusActivitiesCreate extends BaseCampusActivity implements OnCheckedChangeListener {

    private View headView;
    private ImageView homeButton;
    private TextView titleView;
    private ImageView otherButton;

    private View bodyView;
    private EditText nameEdit;
    private Button startDateButton;
    private Button endDateButton;
    private View scopeGroup;
    private RadioButton schoolRadio;
    private RadioButton cityRadio;
    private RadioButton provinceRadio;
    private EditText descriptionEdit;

	private CheckBox pictureCheck;
    private CheckBox addressCheck;
	private CheckBox contestantCheck;
    private CheckBox voteCheck;
    private CheckBox signupCheck;
    private CheckBox resultCheck;
    private CheckBox organizersCheck;

    private GridView boxGrid;

    private EditText addressEdit;
    private LoadableImageView coverImage;
    private CheckBox homePageCheck;
    private Button createButton;

    /**
     * Used only to post the delayed focus changes of the address field in onCheckedChanged.
     */
    public Handler handler = new Handler();
    /**
     * Local path of the chosen cover image. It is set from the request-5 result and cleared when
     * the picture box is unchecked. validateInput requires it to be present exactly when
     * pictureCheck is checked.
     */
    private String coverPath;

    private LinearLayout addressGroup;
    private LinearLayout coverGroup;

    private LinearLayout contestantGroup;
    private GridView contestantGrid;
    private LinearLayout blackboardGroup = null;

    private EditText voteEdit;
    private LinearLayout voteGroup = null;

    /**
     * Organizer group id, taken from the starting intent or from the organizer picker. It is
     * copied into ActivityCreateTask at submit time.
     */
    private String groupId;
    private LinearLayout organizersGroup;
    private TextView organizersText;

    private FriendGridAdapter friendAdapter;
    private ProgressDialog progressDialog;

    /**
     * Shared by showDatePicker and dateSetListener. The end date therefore keeps the seconds and
     * milliseconds left over from the last showDatePicker call.
     */
    private Calendar calendar = Calendar.getInstance();
    private DatePickerDialog datePickerDialog;
    /**
     * The date button that opened the picker; onDateSet writes the chosen date back into this
     * button.
     */
    private Button currentDateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initBodyView only builds the organizers box when groupId is empty, so the id must be
        // known before the body is built. A screen opened for a given group therefore offers no
        // organizer choice.
        if (getIntent() != null && getIntent().hasExtra("group_Id")) {
            this.groupId = getIntent().getStringExtra("group_Id");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getHeadView() {
        // The head view is built once and cached; later calls return the same instance.
        if (headView == null) {
            headView = LayoutInflater.from(this).inflate(R.layout.layout_campus_head_group_label, null);
            homeButton = (ImageView) headView.findViewById(R.id.id_campus_head_home);
            titleView = (TextView) headView.findViewById(R.id.id_campus_head_title);
            otherButton = (ImageView) headView.findViewById(R.id.id_campus_head_other);
            homeButton.setImageResource(R.drawable.ic_page_head_icon_back);
            titleView.setText(R.string.str_campus_activities_create);
            otherButton.setVisibility(View.INVISIBLE);
            setBackButton(homeButton);
            setHeadButtons(new View[]{otherButton});
        }
        return headView;
    }

    /**
     * Grid order is picture, address, signup, result, contestant, then organizers only when there
     * is no group id. The vote box is created here but held out of the list until contestants are
     * enabled.
     */
    private void initBodyView() {
        bodyView = LayoutInflater.from(this).inflate(R.layout.layout_campus_activities_create_body, null);

        nameEdit = (EditText) bodyView.findViewById(R.id.id_campus_activities_create_name);
        startDateButton = (Button) bodyView.findViewById(R.id.id_campus_activities_create_start_date);
        endDateButton = (Button) bodyView.findViewById(R.id.id_campus_activities_create_end_date);
        scopeGroup = bodyView.findViewById(R.id.id_campus_activities_create_scope_group);
        schoolRadio = (RadioButton) bodyView.findViewById(R.id.id_campus_activities_radio_school);
        cityRadio = (RadioButton) bodyView.findViewById(R.id.id_campus_activities_radio_city);
        provinceRadio = (RadioButton) bodyView.findViewById(R.id.id_campus_activities_radio_province);
        descriptionEdit = (EditText) bodyView.findViewById(R.id.id_campus_activities_create_description);
        pictureCheck = createCheckBox(R.string.campus_activities_picture);
        boxes.add(pictureCheck);
        addressCheck = createCheckBox(R.string.campus_activities_address);
        boxes.add(addressCheck);

        signupCheck = createCheckBox(R.string.campus_activities_signup);
        boxes.add(signupCheck);
        resultCheck = createCheckBox(R.string.campus_activities_result);
        boxes.add(resultCheck);
        contestantCheck = createCheckBox(R.string.campus_activities_contestant);
        boxes.add(contestantCheck);
        voteCheck = createCheckBox(R.string.campus_activities_vote);
        if (StringUtils.isEmpty(groupId)) {
            organizersCheck = createCheckBox(R.string.campus_activities_organizers);
            boxes.add(organizersCheck);
        }

        // The grid shows the CheckBox objects in boxes directly, so later changes to boxes need
        // notifyDataSetChanged on this adapter.
        boxGrid = (GridView) bodyView.findViewById(R.id.id_camup_grid);
        SelectedBoxAdapter adapter = new SelectedBoxAdapter();
        boxGrid.setAdapter(adapter);

        addressEdit = (EditText) bodyView.findViewById(R.id.id_campus_activities_create_address_value);
        coverImage = (LoadableImageView) bodyView.findViewById(R.id.id_campus_activities_create_front_cover_imageview);
        homePageCheck = (CheckBox) bodyView.findViewById(R.id.id_campus_activities_create_blackboard_show_checkbox);
        createButton = (Button) bodyView.findViewById(R.id.id_campus_activities_create_button);

        contestantGrid = (GridView) bodyView.findViewById(R.id.id_campus_activities_create_front_contestant_gridView);
        voteEdit = (EditText) bodyView.findViewById(R.id.id_campus_activities_create_vote_value);
        organizersText = (TextView) bodyView.findViewById(R.id.id_campus_activities_create_organizers_value);

        addressGroup = (LinearLayout) bodyView.findViewById(R.id.id_campus_activities_create_address_group);
        coverGroup = (LinearLayout) bodyView.findViewById(R.id.id_campus_activities_create_front_cover_group);

        contestantGroup = (LinearLayout) bodyView.findViewById(R.id.id_campus_activities_create_front_contestant_group);
        blackboardGroup = (LinearLayout) bodyView.findViewById(R.id.id_campus_activities_blackboard_show_group);

        voteGroup = (LinearLayout) bodyView.findViewById(R.id.id_campus_activities_create_vote_group);
        organizersGroup = (LinearLayout) bodyView.findViewById(R.id.id_campus_activities_create_organizers_group);

        // Both clicks go to this.onClick, which dispatches by view id.
        coverImage.setOnClickListener(this);
        createButton.setOnClickListener(this);

        pictureCheck.setOnCheckedChangeListener(this);
        addressCheck.setOnCheckedChangeListener(this);
        contestantCheck.setOnCheckedChangeListener(this);
        voteCheck.setOnCheckedChangeListener(this);
		if (organizersCheck != null) {
			organizersCheck.setOnCheckedChangeListener(this);
		}
        startDateButton.setOnClickListener(this);
        endDateButton.setOnClickListener(this);
        organizersText.setOnClickListener(this);
        // Only city and province get a listener, because choosing them triggers the phone-binding
        // check in onCheckedChanged; school needs no check.
        cityRadio.setOnCheckedChangeListener(this);
        provinceRadio.setOnCheckedChangeListener(this);

        // The cover and address inputs stay disabled until their feature boxes are checked.
        coverImage.setEnabled(false);
        addressEdit.setEnabled(false);

        // homePageCheck has its own listener instead of this. Checking it shows the credit notice
        // and forces the picture box on, because home page display goes with a cover image.
        // Unchecking it leaves the picture box as it is.
        homePageCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(ActCampusActivitiesCreate.this, R.string.campus_activities_create_need_credit, Toast.LENGTH_LONG).show();
                    pictureCheck.setChecked(true);
                }
            }
        });
    }

    /**
     * Builds a styled checkbox in code, because these boxes are added to the grid rather than
     * inflated from a layout. Padding is applied on the left only, separating the text from the
     * custom button drawable.
     */
    private CheckBox createCheckBox(int txtRid) {
        int padding = getResources().getDimensionPixelSize(R.dimen.campus_create_grid_item_check_padding);
        CheckBox checkBox = new CheckBox(this);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.campus_create_grid_item_font_size));
        checkBox.setTextColor(getResources().getColor(R.color.message_text));
        checkBox.setButtonDrawable(R.drawable.bg_campus_activity_checkbox);
        checkBox.setSingleLine(true);
        checkBox.setPadding(padding, 0, 0, 0);
        checkBox.setText(txtRid);
        return checkBox;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_campus_activities_create_button) {
            submitActivity();
        } else if (v.getId() == R.id.id_campus_activities_create_front_cover_imageview) {
            // The result comes back in onActivityResult as request 5. The output file name
            // includes the current millisecond time, so each pick gets a new file in the photo
            // directory.
            CameraUtils.pickImage(this, 5, null,
                    new File(LoochaCookie.photoDir, "photo" + new Date().getTime() + ".jpg").getPath(), 435, 157, 435, 157,
                    false, false);
        } else if (v.getId() == R.id.id_campus_activities_create_start_date) {
            onDateClick(v);
        } else if (v.getId() == R.id.id_campus_activities_create_end_date) {
            onDateClick(v);
        } else if (v.getId() == R.id.id_campus_activities_create_organizers_value) {
            Intent intent = new Intent(this, ActCampusSelfGroupSelect.class);
            // Request 52 is handled in onActivityResult, which fills the organizer name and
            // groupId.
            startActivityForResult(intent, 52);
        } else {
            // Any other click, such as the head buttons registered with the base class, is left to
            // the base class.
            super.onClick(v);
        }
    }

    /**
     * The button's tag holds the millisecond time of an earlier choice. With no tag yet, the
     * picker opens at the current time from SntpTimeService.
     */
    private void onDateClick(View view) {
        String tag = (String) view.getTag();
        currentDateButton = (Button) view;
        showDatePicker(tag == null ? SntpTimeService.getInstance().getCurrentTime() : Long.parseLong(tag));
    }

    @Override
    protected boolean switchToBodyView(int bodyViewId, Object attachment) {
        if (bodyView != null) {
            bodyView.setVisibility(View.GONE);
        }
        if (bodyView == null) {
            initBodyView();
            addBodyView(bodyView);
        }
        bodyView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Runs only after validateInput passes, so both date tags are set. Dates are read from the
     * tags, not from the button text. Boolean features are sent as "1" or "0".
     */
    private void submitActivity() {
        if (validateInput()) {
            ActivityInfo activityInfo = new ActivityInfo();
            // validateInput rejects address text when the address box is unchecked. An unchecked
            // box therefore sends an empty string here, and a checked box sends the typed address.
            activityInfo.setAddress(addressEdit.getText().toString());
            activityInfo.setName(nameEdit.getText().toString());
            activityInfo.setStart_time((String) startDateButton.getTag());
            activityInfo.setEnd_time((String) endDateButton.getTag());
            activityInfo.setScope_flag(getScopeFlag());
            activityInfo.setDescription(descriptionEdit.getText().toString());
            if (addressCheck.isChecked()) {
                activityInfo.setAddress(addressEdit.getText().toString());
            }
            if (pictureCheck.isChecked()) {
                activityInfo.setLogo(coverPath);
            }
            // Signup, result and home page flags are always set, so later code can call equals on
            // them without a null check.
            activityInfo.setResult_flag(resultCheck.isChecked() ? "1" : "0");
            activityInfo.setEnroll_flag(signupCheck.isChecked() ? "1" : "0");
            if (contestantCheck.isChecked()) {
                activityInfo.setPlay_flag("1");
                // Vote settings are only sent when contestants are enabled; the vote box keeps its
                // checked state while hidden but is ignored otherwise.
                if (voteCheck.isChecked()) {
                    activityInfo.setVoting(String.valueOf(1));
                    activityInfo.setTicketcount(voteEdit.getText().toString());
                }
            } else {
                activityInfo.setPlay_flag("0");
            }
            // createActivity reads this flag to decide whether credit is charged.
            activityInfo.setHome_page(homePageCheck.isChecked() ? "1" : "0");
            activityInfo.setType(20);
            new ActivityCreateTask(this, groupId).start(2, new ActivityInfo[]{activityInfo});
        }
    }

    /**
     * Maps school to "0", city to "1" and province to "2". It returns null when no radio is
     * checked.
     */
    private String getScopeFlag() {
        return schoolRadio.isChecked() ? "0" : cityRadio.isChecked() ? "1" : provinceRadio.isChecked() ? "2" : null;
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. Each optional
     * feature must be consistent: a checked box needs a value, and an unchecked box must have
     * none. For votes, a count of "0" or "-3" parses to a value at most 0 and is rejected.
     */
    private boolean validateInput() {
        boolean result = false;
        if (StringUtils.isEmpty(nameEdit.getText().toString())) {
            showToast(R.string.campus_activities_warning_subject_not_null);
        } else if (StringUtils.isEmpty(startDateButton.getText().toString())) {
            showToast(R.string.campus_activities_warning_start_time_not_null);
        } else if (StringUtils.isEmpty(endDateButton.getText().toString())) {
            showToast(R.string.campus_activities_warning_end_time_not_null);
        } else if (StringUtils.isEmpty(descriptionEdit.getText().toString())) {
            showToast(R.string.campus_activities_warning_detial_not_null);
        } else if (pictureCheck.isChecked() && StringUtils.isEmpty(coverPath)) {
            showToast(R.string.campus_activities_warning_conver_not_null);
        } else if (!pictureCheck.isChecked() && StringUtils.isNotEmpty(coverPath)) {
            showToast(R.string.campus_activities_warning_picture_not_check);
        } else if (addressCheck.isChecked() && StringUtils.isEmpty(addressEdit.getText().toString())) {
            showToast(R.string.campus_activities_warning_address_not_null);
        } else if (!addressCheck.isChecked() && StringUtils.isNotEmpty(addressEdit.getText().toString())) {
            showToast(R.string.campus_activities_warning_address_not_check);
        } else if (contestantCheck.isChecked() && voteCheck.isChecked() && IdParser.parseInt(voteEdit.getText().toString()) <= 0) {
            showToast(R.string.campus_activities_warning_vote_count_not_check);
        } else {
            // These tags are non-null here because onDateSet sets a button's text and tag
            // together, and both texts were checked as non-empty above.
            String startTime = (String) startDateButton.getTag();
            String endTime = (String) endDateButton.getTag();
            // For example, a start on day 10 at the current clock time against an end on day 9 at
            // 23:59 gives start greater than end and is rejected.
            if (Long.parseLong(startTime) > Long.parseLong(endTime)) {
                showToast(R.string.campus_activities_warning_time_not_valid);
            } else if ((DateUtil.formatDayKey(Long.parseLong(startTime)).compareTo(DateUtil.formatDayKey(SntpTimeService.getInstance().getCurrentTime())) < 0)) {
                showToast(R.string.campus_activities_warning_start_time_not_valid);
            } else result = true;
        }
        return result;
    }

    private void showToast(int str_id) {
        Toast.makeText(this, str_id, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handled before the resultCode check, because a cancelled pick must also reset the
        // organizer state. setChecked only notifies its listener when the state actually changes,
        // so confirming while the box is already checked does not reopen the picker.
        if (requestCode == 52 && organizersCheck != null) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("group")) {
                Group group = (Group) data.getSerializableExtra("group");
                groupId = group.getId();
                organizersText.setText(group.getName());
                organizersCheck.setChecked(true);
            } else {
                organizersText.setText("");
                organizersGroup.setVisibility(View.GONE);
                groupId = null;
                // If the box was checked, this call fires onCheckedChanged, which repeats the same
                // clearing.
                organizersCheck.setChecked(false);
                // just cancel
            }
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5:
                // CameraUtils turns the returned URI into a file path, which is kept for
                // validation and submission.
                coverPath = CameraUtils.getImagePath(data.getData());
                coverImage.load(coverPath);
                break;
            case 19:
                // the friend pick returns the chosen friends (CacheFriend), kept as id and avatar
                if (data.hasExtra("chat_friend_list")) {
                    // Each chosen friend becomes a RecordPair: server holds the friend id as a
                    // string, and relative holds the avatar shown in the grid.
                    ArrayList<RecordPair> list = new ArrayList<RecordPair>();
                    for (CacheFriend friend : (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list")) {
                        RecordPair pair = new RecordPair();
                        pair.server = String.valueOf(friend.getFriend_id());
                        pair.relative = friend.avatar;
                        list.add(pair);
                    }
                    refreshFriendList(list);
                    // The grid is re-measured so that newly added rows are visible.
                    adjustGridHeight();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for an empty list or when the adapter has not been created yet, which happens
     * when the contestant box was never checked.
     */
    private void refreshFriendList(ArrayList<RecordPair> list) {
        if (list == null || list.size() == 0) return;
        if (friendAdapter == null) return;
        friendAdapter.addRecords(list);
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking the picture box clears the cover path and image and unchecks the home page
        // box. After this, validateInput's case of a path without a checked box cannot come from
        // this screen's own toggling.
        if (buttonView == pictureCheck) {
            coverImage.setEnabled(isChecked);
            if (!isChecked) {
                coverGroup.setVisibility(View.GONE);
                blackboardGroup.setVisibility(View.GONE);
                coverImage.setImageResource(R.drawable.transparent);
                coverPath = null;
                if (homePageCheck.isChecked())
                    homePageCheck.setChecked(false);
            } else {
                coverGroup.setVisibility(View.VISIBLE);
                blackboardGroup.setVisibility(View.VISIBLE);
            }
        } else if (buttonView == addressCheck) {
            // Unchecking clears the text, which keeps validateInput's address-without-box rule
            // satisfied.
            addressEdit.setFocusableInTouchMode(isChecked);
            if (!isChecked) {
                addressEdit.setText("");
                // The focus change is posted 100 ms later instead of being called directly, so it
                // runs after this callback returns and after the visibility change.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addressEdit.clearFocus();
                    }
                }, 100);
                addressGroup.setVisibility(View.GONE);
            } else {
                addressGroup.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addressEdit.requestFocus();
                    }
                }, 100);
            }
            addressEdit.setEnabled(isChecked);
        } else if (buttonView == contestantCheck) {
            if (isChecked) {
                // The adapter is created once, on the first check, with the application context
                // and the page. Later checks reuse it, so chosen friends survive unchecking and
                // rechecking.
                if (friendAdapter == null) {
                    friendAdapter = new FriendGridAdapter(this.getApplicationContext(), this);
                    contestantGrid.setAdapter(friendAdapter);
                    // ColorDrawable(0) is fully transparent, which hides the grid's press
                    // highlight.
                    contestantGrid.setSelector(new ColorDrawable(0));
                    contestantGrid.setOnItemClickListener(friendAdapter);
                }
                contestantGrid.setVisibility(View.VISIBLE);
                contestantGroup.setVisibility(View.VISIBLE);
                // Index 5 places the vote box right after the contestant box at index 4 and before
                // the organizers box when that box exists. Without an organizers box, the list has
                // five entries and the vote box is appended.
                boxes.add(5, voteCheck);
                ((BaseAdapter) boxGrid.getAdapter()).notifyDataSetChanged();
                // The vote box keeps its state while hidden, so its input group comes back if it
                // was checked before.
                if (voteCheck.isChecked())
                    voteGroup.setVisibility(View.VISIBLE);
            } else {
                contestantGrid.setVisibility(View.GONE);
                contestantGroup.setVisibility(View.GONE);
                boxes.remove(voteCheck);
                ((BaseAdapter) boxGrid.getAdapter()).notifyDataSetChanged();
                if (voteGroup.getVisibility() == View.VISIBLE)
                    voteGroup.setVisibility(View.GONE);
            }
        } else if (buttonView.getId() == R.id.id_campus_activities_create_blackboard_show_checkbox) {
            if (isChecked) {
                pictureCheck.setChecked(isChecked);
            }
        } else if (buttonView == voteCheck) {
            voteGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        } else if (buttonView == organizersCheck) {
            // Checking opens the group picker (request 52). Its result either fills the organizer
            // or unchecks this box again.
            if (isChecked) {
                organizersGroup.setVisibility(View.VISIBLE);
                Intent intent = new Intent(this, ActCampusSelfGroupSelect.class);
                startActivityForResult(intent, 52);
            } else {
                organizersText.setText("");
                organizersGroup.setVisibility(View.GONE);
                groupId = null;
            }
        } else if (isChecked && (buttonView.getId() == R.id.id_campus_activities_radio_city
                || buttonView.getId() == R.id.id_campus_activities_radio_province)) {
            // a bound account without "_" counts as a bound phone number
            String[] phone_mail = AccountManager.getBindInfos();
            // Scope above school requires a bound phone number. Without one, the choice is
            // reverted and the binding screen is opened.
            boolean bindPhone = false;
            if (phone_mail != null) {
                for (String item : phone_mail) {
                    if (!item.contains("_")) {
                        bindPhone = true;
                        break;
                    }
                }
            }
            if (!bindPhone) {
                Toast.makeText(this, R.string.please_bind_phone_number_to_create_city_or_province_activity, Toast.LENGTH_SHORT).show();
                // The school radio has no listener, so reverting to it does not re-enter this
                // method.
                schoolRadio.setChecked(true);
                Intent intent = new Intent();
                intent.setClass(this, ActCampusBindAccounts.class);
                intent.putExtra("back", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Returns the CheckBox objects themselves as grid cells and ignores convertView. Each box
     * therefore keeps its own checked state and listener no matter how the grid recycles cells.
     */
    class SelectedBoxAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return boxes.size();
        }

        @Override
        public Object getItem(int position) {
            return boxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return boxes.get(position);
        }
    }

    /**
     * List order is grid order. Members are added in initBodyView, and the vote box is inserted
     * and removed by the contestant branch of onCheckedChanged.
     */
    List<CheckBox> boxes = new ArrayList<CheckBox>();

    /**
     * The task receives the page in each callback instead of storing it. groupId is copied at
     * construction, so organizer changes made after submit do not affect a running request.
     */
    public static class ActivityCreateTask extends WeakTargetTask<ActivityInfo, Void, ServerResponseActivity, ActCampusActivitiesCreate> {

        @Override
        protected ServerResponseActivity runInTarget(ActCampusActivitiesCreate page, ActivityInfo[] params) {
            return createActivity(page, params);
        }

        @Override
        protected void onPostTarget(ActCampusActivitiesCreate page, ServerResponseActivity result) {
            handleResult(page, result);
        }

        @Override
        protected void onPreTarget(ActCampusActivitiesCreate page) {
            super.onPreTarget(page);
            // The progress dialog is shown and the create button disabled before the request;
            // handleResult decides whether to re-enable the button.
            showProgress(page);
        }

        private String groupId;

        public ActivityCreateTask(ActCampusActivitiesCreate page, String groupId) {
            super(page);
            this.groupId = groupId;
        }

        protected void showProgress(ActCampusActivitiesCreate page) {
            if (page == null || page.isFinishing()) return;
            // The dialog can be cancelled with back but not by touching outside it.
            page.progressDialog = ProgressDialog.show(page, null, page.getString(R.string.campus_activities_create_progress), false, true);
            page.progressDialog.setCanceledOnTouchOutside(false);
            page.createButton.setEnabled(false);
        }

        /**
         * Sends the activity with a credit amount. On status "0", it adds contestants when
         * contestants were enabled and stores the activity locally when its verify state is "2".
         * The server response is returned unchanged, including null.
         */
        protected ServerResponseActivity createActivity(ActCampusActivitiesCreate page, ActivityInfo... params) {
            ServerResponseActivity activity = null;
            ActivityInfo info = params[0];
            long credit = 0;
            // Only a home page listing is charged: with home_page "0" the credit stays 0, and with
            // "1" it is the maximum from ActionCreditProcessor for action "1006".
            if (info.getHome_page().equals("1")) {
                credit = ActionCreditProcessor.getInstance().getDecreaseCreditMax("1006");
            }
            activity = CampusActivityProcessor.getInstance().createActivity(info, credit, groupId);
            if (activity != null) {
                if (String.valueOf(0).equals(activity.getStatus())) {
                    ActivityInfo activityInfo = activity.getInfo();
                    if (activityInfo != null) {
                        if (info.getPlay_flag().equals("1")) {// 开通了参赛通道
                            // getSelectedIds needs friendAdapter, which exists because play_flag
                            // "1" is only set when the contestant box is checked, and checking
                            // that box creates the adapter.
                            IdList idList = page.getSelectedIds();
                            // A contestant failure is only logged, so the created activity is
                            // still reported as created.
                            try {
                                ContestantProcessor.getInstance().addContestants(activityInfo.getId(), idList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Only activities in verify state "2" are saved to the local database.
                            // When there is a group id, it is attached before saving.
                            if (activityInfo.getVerifyState().equals("2")) {
                                ActivityInfoes activityInfoes = new ActivityInfoes();
                                if (!StringUtils.isEmpty(groupId))
                                    activityInfo.setCommunity_group_id(groupId);
                                activityInfoes.getInfoes().add(activityInfo);
                                DatabaseHelper.getInstance().execute(new CampusActivityProcessor.SaveActivitiesTask(activityInfoes));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return activity;
        }

        /**
         * Maps the response to a toast and a button state. A disabled button afterwards means the
         * outcome is final, and the page closes with RESULT_OK.
         */
        protected void handleResult(ActCampusActivitiesCreate page, ServerResponseActivity result) {
            if (page != null) {
                page.progressDialog.dismiss();
                int msgId = R.string.campus_activities_create_fail;
                // A null response re-enables the button and shows the failure message; the screen
                // stays open for another try.
                if (result == null) {
                    page.createButton.setEnabled(true);
                    Toast.makeText(page, R.string.campus_activities_create_fail, Toast.LENGTH_LONG).show();
                } else {
                    if (String.valueOf(0).equals(result.getStatus())) {
                        ActivityInfo info = result.getInfo();
                        // Verify states "3" and "0" keep the default failure message and re-enable
                        // the button, so the user can submit again.
                        if ("3".equals(info.getVerifyState())) {
                            page.createButton.setEnabled(true);
                        } else if ("1".equals(info.getVerifyState())) {
                            msgId = R.string.campus_activities_create_check;
                            page.createButton.setEnabled(false);
                        } else if ("2".equals(info.getVerifyState())) {
                            msgId = R.string.campus_activities_create_sucess;
                            page.createButton.setEnabled(false);
                        } else if ("0".equals(info.getVerifyState())) {
                            page.createButton.setEnabled(true);
                        } else {
                            // For any other verify state, no toast is shown and the button stays
                            // disabled from showProgress, so the page finishes below.
                            msgId = 0;
                        }
                    } else {
                        // A non-zero status always re-enables the button. Codes 96, 57 and 1002
                        // get their own messages. Code 98 refreshes credit data and keeps the
                        // generic failure message, as does any unlisted code.
                        switch (Integer.parseInt(result.getStatus())) {
                            case 96:
                                msgId = R.string.campus_activities_create_no_enough_credit;
                                break;
                            case 57:
                                msgId = R.string.campus_activities_create_time_out;
                                break;
                            case 98:
                                ActionCreditProcessor.getInstance().refresh();
                                break;
                            case 1002:
                                msgId = R.string.campus_activities_create_invalid_words;
                                break;
                        }
                        page.createButton.setEnabled(true);
                    }
                    if (msgId != 0) {
                        Toast.makeText(page, msgId, Toast.LENGTH_LONG).show();
                    }
                    // This is reached for verify states "1", "2" and unknown states, which all
                    // leave the button disabled.
                    if (!page.createButton.isEnabled()) {
                        page.setResult(Activity.RESULT_OK);
                        page.finish();
                    }
                }
            }
        }
    }

    /**
     * Wraps the friend ids from the contestant adapter in an IdList for ContestantProcessor.
     */
    public IdList getSelectedIds() {
        ArrayList<Long> list = friendAdapter.getIds();
        IdList ret = new IdList();
        ret.setIds(list);
        return ret;
    }

    private OnDateSetListener dateSetListener = new OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            long serverTime = SntpTimeService.getInstance().getCurrentTime();
            Calendar currentCalendar = calendar;
            if (currentDateButton == startDateButton) {
                // For the start date, the calendar is reset to server time first, so the time of
                // day stays the current one; only the year, month and day change. monthOfYear is
                // zero-based, as Calendar expects.
                currentCalendar.setTimeInMillis(serverTime);
                currentCalendar.set(year, monthOfYear, dayOfMonth);
            } else {
                // For the end date, the time is 23:59 of the chosen day, so an end on the same day
                // as the start passes the start-before-end check.
                currentCalendar.set(year, monthOfYear, dayOfMonth, 23, 59);
            }
            long selectedTime = currentCalendar.getTimeInMillis();
            // The button shows only the date, while the tag keeps the full millisecond time that
            // validation and submission parse.
            String dateString = DateUtil.formatWithPattern(selectedTime, "yyyy-MM-dd");
            currentDateButton.setText(dateString);
            currentDateButton.setTag(String.valueOf(selectedTime));
        }
    };

    /**
     * Also moves the shared calendar to the given time, which the end-date branch of onDateSet
     * builds on.
     */
    private void showDatePicker(long time) {
        Calendar currentCalendar = calendar;
        currentCalendar.setTimeInMillis(time);
        datePickerDialog = new DatePickerDialog(this,
                dateSetListener, currentCalendar.get(Calendar.YEAR),
                currentCalendar.get(Calendar.MONTH),
                currentCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    protected boolean hasNavigationBar() {
        return false;
    }

    /**
     * Sizes the grid to its full content height so that every friend row is shown. The height spec
     * uses AT_MOST with Integer.MAX_VALUE >> 2, because MeasureSpec stores the mode in the top two
     * bits and this is the largest size that still fits. A width spec of 0 means UNSPECIFIED.
     */
    private void adjustGridHeight() {
        LayoutParams lp = contestantGrid.getLayoutParams();
        int int_max_height = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        contestantGrid.measure(0, int_max_height);
        lp.height = contestantGrid.getMeasuredHeight();
        contestantGrid.setLayoutParams(lp);
    }

    /**
     * Shows the chosen friends' avatars followed by one extra "add" cell. Tapping the add cell
     * opens the friend picker, and tapping an avatar removes that friend.
     */
    public static class FriendGridAdapter extends RecordPairAdapter implements OnItemClickListener {

        /**
         * Held weakly so that the adapter does not keep the page alive.
         */
        private WeakReference<ActCampusActivitiesCreate> activityRef;

        public FriendGridAdapter(Context context, ActCampusActivitiesCreate page) {
            super(context);
            activityRef = new WeakReference<ActCampusActivitiesCreate>(page);
        }

        @Override
        public int getCount() {
            // The extra cell is the add button, so the count is 1 even when no friend is chosen.
            return items.size() + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_campus_at_news_send_item, null);
                holder = new ViewHolder();
                holder.imageView = (LoadableImageView) convertView.findViewById(R.id.id_campus_main_photo_wall_item);
                convertView.setTag(holder);
                // The position tag is updated on every bind, including recycled cells, so it
                // always matches the cell's current position.
                convertView.setTag(R.id.position, position);
            } else {
                holder = (ViewHolder) convertView.getTag();
                convertView.setTag(R.id.position, position);
            }
            if (position < items.size()) {
                // Loading null first clears whatever image a recycled cell showed before the
                // avatar stored in relative is loaded.
                holder.imageView.load(null);
                holder.imageView.load(items.get(position).getRelative());
            } else {
                holder.imageView.load(null);
                holder.imageView.setImageResource(R.drawable.btn_at_add);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ActCampusActivitiesCreate activity = activityRef.get();
            // The position equal to the item count is the trailing add cell.
            if (position == items.size()) {
                if (activity != null) {
                    openFriendSelect(activity);
                }
            } else {
                // After removal, the grid is re-measured so that it shrinks when a row empties.
                removeItem(position);
                this.notifyDataSetChanged();
                if (activity != null)
                    activity.adjustGridHeight();
            }
        }
    }

    /**
     * Opens the friend picker with request code 19, whose result onActivityResult turns into grid
     * entries.
     */
    public static void openFriendSelect(Activity context) {
        Intent intent = new Intent(context, ActCampusFriendsSelect.class);
        intent.putExtra("select_type", 0);
        context.startActivityForResult(intent, 19);
    }
}
