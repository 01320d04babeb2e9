/*
 * Shows and edits the signed-in student's profile in place, one tappable row per field. initViews
 * binds the rows, registers a content observer on the photo URI and calls refreshProfile, which
 * loads the stored profile into the shared profile object and fills every row. Taps either open a
 * dialog that edits profile directly or start a picker screen with a request code. The picker's
 * answer returns through onActivityResult, which writes into profile, refreshes that row and calls
 * saveProfile to upload. Saves of school fields first pass checkIncompleteField. onDestroy
 * unregisters the observer and dismisses the progress dialog.
 */
package com.teltano.loochadroid.ui.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheProfileStudent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.model.Constellation;
import com.teltano.loochadroid.campuscloud.appui.ActCampusPhotoWallEdit;
import com.teltano.loochadroid.campuscloud.appui.ActMyQrCode;
import com.teltano.loochadroid.college.mvp.model.PhotoWallRecord;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusClassSelect;
import com.teltano.loochadroid.college.ui.ActCampusDateSelect;
import com.teltano.loochadroid.college.ui.ActCampusEdit;
import com.teltano.loochadroid.college.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.college.ui.ActCampusPasswdModify;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProfile;
import com.teltano.loochadroid.college.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusRealName;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.logic.ProfileConverter;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.Student;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CollegeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.ProfileChangeProcessor;
import com.teltano.loochadroid.provider.processor.ProfileProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the click listener for every row handed to setClickListeners. The profile field is the
 * one in-memory copy that every dialog and picker result changes before saveProfile uploads it.
 */
public class ProfileEditControl extends AbstractAsyncControl implements View.OnClickListener {

	private View avatarItem;
	private View nicknameItem;
	private View nameItem;
	private View namePrivacyItem;
	private View genderItem;
	private View qrCodeItem;
	private View photoWallItem;
	private View spaceItem;
	private View birthdayItem;
	private View constellationItem;
	private View addressItem;
	private View birthdayPrivacyItem;
	private View schoolTypeItem;
	private View collegeItem;
	private View facultyItem;
	private View facultyLine;
	private View classItem;
	private View yearItem;
	private View facultyPrivacyItem;
	private View mobileItem;
	private View mobilePrivacyItem;
	private View changePasswordItem;

	private View businessCardItem;

	/**
	 * Holds the school type chosen in the type dialog until applyPendingEduType copies it into
	 * profile, either at once or after the tips dialog is confirmed.
	 */
	protected int pendingEduType;

	/**
	 * Created empty so the refresh methods have an object to read before refreshProfile fills it
	 * through ProfileProcessor.loadProfile.
	 */
	protected CacheProfileStudent profile = new CacheProfileStudent();
	private CustomDialog tipsDialog;
	private CustomDialog incompleteDialog;
	private CustomProgressDialog progressDialog;
    private CustomDialog privacyDialog;
	private CustomDialog spaceDialog;
	private DatePickerDialog birthdayDialog;

	private AvatarEditableControl avatarControl;
	private TextView nicknameText;
	private TextView nameText;
	private TextView namePrivacyText;
	private ImageView genderIcon;
	private TextView spaceText;
	private TextView birthdayText;
	private TextView constellationText;
	private TextView addressText;
	private TextView birthdayPrivacyText;
	private TextView schoolTypeText;
	private TextView collegeText;
	private TextView facultyText;
	private TextView classText;
	private TextView yearText;
	private TextView facultyPrivacyText;
	private TextView mobileText;
	private TextView mobilePrivacyText;

    /**
     * Passed as editLimit to the free-text class editor, which is used only when no class list is
     * available.
     */
    private int collegeClassMaxLength = 30;

    /**
     * The province and city chosen in one picker screen are kept here because later request codes
     * reuse them. collegeProvince is read back under requests 27 and 14, and birthProvince under
     * request 24.
     */
    private Province collegeProvince;
    private Province birthProvince;
    private City collegeCity;
    private City birthCity;
    private School school;

	/**
	 * Tells setPrivacy which field the open privacy dialog edits: 1 birthday, 2 faculty, 3 mobile,
	 * 4 real name. -1 means none, and setPrivacy resets it to -1 after every choice.
	 */
	private int privacyTarget = -1;
    private LoadableImageView firstPhoto;
    private LoadableImageView secondPhoto;
    private LoadableImageView thirdPhoto;

    /**
     * A resource string of province names; refreshAddress leaves out the birth city when the birth
     * province appears in it.
     */
    private String provinceCityNames;

    /**
     * Labels for space visibility, indexed by profile.visible. Both the space dialog and
     * refreshSpaceVisible use this array, so a dialog position and a stored value are the same
     * number.
     */
    private String[] spaceOptions;

    {
        // Instance initializer; it runs in both constructors after the superclass constructor
        // returns.
        spaceOptions = getContext().getResources().getStringArray(R.array.space_visible_array);
    }

	public ProfileEditControl(Context context) {
		super(context);
	}

	public ProfileEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds every row and its value view by id, then fills them from the stored profile. Layouts
	 * may lack some rows, which is why many later uses check for null.
	 */
	@Override
	public void initViews(Context context) {
		super.initViews(context);
        // Registered with notifyForDescendants set to true, so changes to any URI under the photo
        // URI also reload the thumbnails. onDestroy removes it.
        context.getContentResolver().registerContentObserver(ProviderUris.URI_PHOTO, true, contentObserver);

		avatarItem = findViewById(R.id.id_campus_setting_avatar);
		avatarControl = (AvatarEditableControl) findViewById(R.id.id_loocha_item_avatar);
		avatarControl.setDefaultImage(com.xinli.portalclient.R.drawable.ic_face_avatar);

		nicknameItem = findViewById(R.id.id_campus_setting_nickname);
		nicknameText = (TextView) findViewById(R.id.id_campus_nickname);

		nameItem = findViewById(R.id.id_campus_setting_name);
		nameText = (TextView) findViewById(R.id.id_campus_name);

		namePrivacyItem = findViewById(R.id.id_campus_setting_name_privacy);
		namePrivacyText = (TextView) findViewById(R.id.id_campus_name_privacy);

		genderItem = findViewById(R.id.id_campus_setting_gender);
		qrCodeItem = findViewById(R.id.id_campus_my_qrcode);
		genderIcon = (ImageView) findViewById(R.id.id_campus_gender);
		photoWallItem = findViewById(R.id.id_campus_profile_edit_photo_wall);
		spaceItem = findViewById(R.id.id_campus_setting_space);
		spaceText = (TextView) findViewById(R.id.id_campus_space_pr);

		birthdayItem = findViewById(R.id.id_campus_setting_birthday);
		birthdayText = (TextView) findViewById(R.id.id_campus_birthday);

        constellationItem = findViewById(R.id.id_campus_setting_constellation);
        constellationText = (TextView) findViewById(R.id.id_campus_constellation);

		birthdayPrivacyItem = findViewById(R.id.id_campus_setting_birthday_pri);
		birthdayPrivacyText = (TextView) findViewById(R.id.id_campus_birthday_pr);

		addressItem = findViewById(R.id.id_campus_setting_address);
		addressText = (TextView) findViewById(R.id.id_campus_address);

		schoolTypeItem = findViewById(R.id.id_campus_setting_school_type);
		schoolTypeText = (TextView) findViewById(R.id.id_campus_type);

		collegeItem = findViewById(R.id.id_campus_setting_college);
		collegeText = (TextView) findViewById(R.id.id_campus_college);

		facultyItem = findViewById(R.id.id_campus_setting_college_faculty);
		facultyLine = findViewById(R.id.id_campus_setting_college_faculty_line);
		facultyText = (TextView) findViewById(R.id.id_campus_college_faculty);

		classItem = findViewById(R.id.id_campus_setting_college_faculty_class);
		classText = (TextView) findViewById(R.id.id_campus_college_faculty_class);

		yearItem = findViewById(R.id.id_campus_setting_college_faculty_year);
		yearText = (TextView) findViewById(R.id.id_campus_college_faculty_year);

		facultyPrivacyItem = findViewById(R.id.id_campus_setting_college_faculty_pr);
		facultyPrivacyText = (TextView) findViewById(R.id.id_campus_college_faculty_pr);

		mobileItem = findViewById(R.id.id_campus_setting_mobile);
		mobileText = (TextView) findViewById(R.id.id_campus_mobile);

		mobilePrivacyItem = findViewById(R.id.id_campus_setting_mobile_pr);

		changePasswordItem = findViewById(R.id.id_campus_change_pwd);
        // Without a bound mobile number the change-password row and its divider are hidden. The
        // divider may be missing from the layout, so it is checked for null.
        if(!ApplicationUtil.isMobileBound()){
            changePasswordItem.setVisibility(GONE);
			View divider = findViewById(com.teltano.loochadroid.R.id.id_divider);
			if(divider!=null){
				divider.setVisibility(GONE);
			}
        }
		mobilePrivacyText = (TextView) findViewById(R.id.id_campus_mobile_pr);

        firstPhoto = (LoadableImageView) findViewById(R.id.id_loocha_photo_first);
        secondPhoto = (LoadableImageView) findViewById(R.id.id_loocha_photo_second);
        thirdPhoto = (LoadableImageView) findViewById(R.id.id_loocha_photo_third);

		businessCardItem = findViewById(R.id.id_campus_business_card);
        provinceCityNames = getResources().getString(R.string.provincity_names);

		// The profile is loaded before the listeners are attached, so every row already shows
		// stored values when it becomes tappable.
		refreshProfile();
		setClickListeners(avatarItem, nicknameItem, nameItem, namePrivacyItem,
				genderItem, qrCodeItem, photoWallItem, spaceItem, birthdayItem, constellationItem, birthdayPrivacyItem, addressItem, schoolTypeItem,
                collegeItem, facultyItem, classItem, yearItem,
				facultyPrivacyItem, mobileItem,mobilePrivacyItem, changePasswordItem,businessCardItem);
	}

	/**
	 * Null views are skipped, so a subclass layout that lacks some rows can still pass the full
	 * list.
	 */
	protected void setClickListeners(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

    /** 个人设置修改 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_campus_setting_avatar) {
			// The avatar control runs the picking itself; its result comes back under request code
			// 1 or 5 and is saved in onActivityResult.
			avatarControl.pickAvatar(v);
		} else if (v.getId() == R.id.id_campus_setting_nickname) {
			// The editor is limited to 12 characters, refuses spaces and rejects empty input. Its
			// result arrives as request 12, which sends the name to the server through
			// NicknameUpdateTask instead of saveProfile.
			Intent intent = new Intent(getContext(),ActCampusEdit.class);
			intent.putExtra("editLimit",12);
			intent.putExtra("data",profile.name);
			intent.putExtra("title",getResources().getString(R.string.modify_nickname));
			intent.putExtra("emptyTip",getResources().getString(R.string.nickname_can_not_empty));
			intent.putExtra("nospace",true);
			startActivityForResult(intent,12);
		} else if (v.getId() == R.id.id_campus_setting_name) {
			// checkRealNameVerified returns true for a verified user, so only users who are not
			// yet verified reach the real-name screen.
			if (!checkRealNameVerified()) {
				Intent intent = new Intent(getContext(), ActCampusRealName.class);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		} else if (v.getId() == R.id.id_campus_setting_name_privacy) {
			// verifyState 2 opens the privacy dialog, but only when a real name exists. State 1
			// does nothing. Any other state sends the user to verification.
			if(profile.verifyState == 2) {
				if(profile != null && !TextUtils.isEmpty(profile.realName)) {
					privacyTarget = 4;
					createPrivacyDialog(profile.realNamePr).show();
				}
			} else if(profile.verifyState != 1) {
				Intent intent = new Intent(getContext(), ActCampusRealName.class);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		} else if (v.getId() == R.id.id_campus_setting_gender) {
			// 性别不能修改
			ApplicationUtil.showToast(getContext().getString(R.string.str_gender_can_not_change), 0, 1);
		} else if (v.getId() == R.id.id_campus_my_qrcode) {
			Intent intent = new Intent(getContext(),ActMyQrCode.class);
			getContext().startActivity(intent);
		} else if (v.getId() == R.id.id_campus_profile_edit_photo_wall) {
			Intent intent = new Intent(getContext(), ActCampusPhotoWallEdit.class);
			getContext().startActivity(intent);
		} else if (v.getId() == R.id.id_campus_setting_space) {
			// The dialog preselects the current visibility index and saves as soon as an item is
			// picked.
			createSpaceDialog(profile.visible).show();
		} else if (v.getId() == R.id.id_campus_setting_birthday) {
			showBirthdayPicker();
        }  else if (v.getId() == R.id.id_campus_setting_constellation) {
            // 未设置生日时才可手动选择星座
            if(StringUtils.isEmpty(profile.birthday)){
                showConstellationPicker();
            }
        } else if (v.getId() == R.id.id_campus_setting_birthday_pri) {
			// Privacy can be set only once a birthday exists; otherwise a toast asks for one.
			if(profile != null && !TextUtils.isEmpty(profile.birthday)) {
				privacyTarget = 1;
				createPrivacyDialog(profile.birthdayPr).show();
			} else {
				ToastUtil.show(getContext(), R.string.plz_set_birsday, 0, 1);
			}
		} else if (v.getId() == R.id.id_campus_setting_address) {
            // First step of the birth address: the province choice returns as request 23, which
            // then opens the city picker as request 24.
            Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
            intent.putExtra("title", getContext().getString(R.string.edit_address));
            startActivityForResult(intent, 23);
		} else if (v.getId() == R.id.id_campus_setting_school_type) {
			onSchoolTypeClick();
		} else if (v.getId() == R.id.id_campus_setting_college) {
			onCollegeClick();
		} else if (v.getId() == R.id.id_campus_setting_college_faculty) {
			onFacultyClick();
		} else if (v.getId() == R.id.id_campus_setting_college_faculty_class) {
            // With a class list available the user picks a class; otherwise they type it, limited
            // to collegeClassMaxLength characters. Both screens return the text in the "data"
            // extra under request 16.
            Intent intent = null;
            if(AppDelegate.getInstance()!=null && AppDelegate.getInstance().hasClassList()){
                intent = new Intent(getContext(), ActCampusClassSelect.class);
            }else {
                intent = new Intent(getContext(), ActCampusEdit.class);
                intent.putExtra("editLimit", collegeClassMaxLength);
                intent.putExtra("title", getContext().getString(R.string.profile_edit_college_faculty_class_title));
                intent.putExtra("data", profile.college_faculty_class);
            }
            startActivityForResult(intent, 16);
		} else if (v.getId() == R.id.id_campus_setting_college_faculty_year) {
			// Returns the start year in the "edu_start_date" extra under request 17.
			Intent intent = new Intent(getContext(), ActCampusDateSelect.class);
			startActivityForResult(intent, 17);
		} else if (v.getId() == R.id.id_campus_setting_college_faculty_pr) {
			if(profile != null && !TextUtils.isEmpty(profile.college_faculty)) {
				privacyTarget = 2;
				createPrivacyDialog(profile.collegePr).show();
			} else {
				ToastUtil.show(getContext(), R.string.plz_set_school, 0, 1);
			}
		} else if (v.getId() == R.id.id_campus_setting_mobile) {
			// Mobile editor limited to 12 characters; its result arrives as request 18.
			Intent intent = new Intent(getContext(),ActCampusEdit.class);
			intent.putExtra("editLimit",12);
			intent.putExtra("title",getContext().getString(R.string.profile_edit_mobile_title));
			intent.putExtra("data",profile.mobile);
			intent.putExtra("isMobile",true);
			startActivityForResult(intent,18);
		} else if (v.getId() == R.id.id_campus_setting_mobile_pr) {
			if(profile != null && !TextUtils.isEmpty(profile.mobile)) {
				privacyTarget = 3;
				createPrivacyDialog(profile.mobilePr).show();
			} else {
				ToastUtil.show(getContext(), R.string.plz_set_mobile, 0, 1);
			}
		}else if (v.getId() == R.id.id_campus_change_pwd) {
			Intent intent = new Intent(getContext(), ActCampusPasswdModify.class);
			CampusActivityManager.launchIntent(getContext(), intent);
		} else if (v.getId() == R.id.id_campus_business_card) {
			// Started from the hosting fragment when there is one; otherwise the context is cast
			// to Activity.
			Intent intent = new Intent(getContext(), ActCampusProfile.class);
			if(getFragment()!=null) {
				getFragment().startActivity(intent);
			}else{
				((Activity)getContext()).startActivity(intent);
			}
		}

    }

	/**
	 * Protected hooks so subclasses can change the school flows. All three are blocked for
	 * real-name verified users.
	 */
	protected void onSchoolTypeClick() {
		if (!checkRealNameVerified()) {
			showSchoolTypeDialog();
		}
	}

	protected void onCollegeClick() {
		if (!checkRealNameVerified()) {
			Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
			intent.putExtra("title", getContext().getString(R.string.search_school));
			startActivityForResult(intent, 13);
		}
	}

	/**
	 * Faculties are listed per school, so the school's server id must be set first; without it a
	 * toast asks the user to pick a school.
	 */
	protected void onFacultyClick() {
		if (!checkRealNameVerified()) {
			if(!StringUtils.isEmpty(profile.college_server_id)) {
				Intent intent = new Intent(getContext(), ActCampusFacultySelect.class);
				intent.putExtra("title", getContext().getString(R.string.search_faculty));
				intent.putExtra("school", profile.college_server_id);
				startActivityForResult(intent, 15);
			}else{
				ToastUtil.show(getContext(), R.string.campus_select_school, 0, 1);
			}
		}
	}

	/**
	 * Returns true and shows a toast when verifyState is 2. Callers treat true as "stop here", so
	 * verified users cannot change their name or school data.
	 */
	protected boolean checkRealNameVerified() {
		if (profile.verifyState == 2) {
			ToastUtil.show(getContext(), R.string.toast_already_real_name_user, 0, 1);
			return true;
		}
		return false;
	}

	@SuppressLint("NewApi")
	private void showBirthdayPicker() {
		Calendar calendar = Calendar.getInstance();
		if(!TextUtils.isEmpty(profile.birthday) && !TextUtils.equals(profile.birthday, "0")) {
			calendar.setTimeInMillis(Long.parseLong(profile.birthday));
            birthdayDialog = new DatePickerDialog(getContext(), birthdaySetListener,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
		} else {
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 18);
			birthdayDialog = new DatePickerDialog(getContext(), birthdaySetListener,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));
		}
		// Disables every TextView inside the picker; EditText is a TextView, so the date fields
		// cannot be typed into, only changed with the picker's own controls.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setDisabledTextViews(birthdayDialog.getDatePicker());
		}
		birthdayDialog.show();
	}

	/**
	 * Calendar.set changes only year, month and day, so the stored millis keep the current time of
	 * day. A date after now is refused with a toast. Otherwise the birthday is stored, the
	 * constellation is derived from it, and the profile is saved without the completeness check.
	 */
	private DatePickerDialog.OnDateSetListener birthdaySetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, monthOfYear, dayOfMonth);
            long timeInMillis = calendar.getTimeInMillis();
            if(timeInMillis > System.currentTimeMillis()) {
                String text = getContext().getString(R.string.birthday_set_wrong);
                ToastUtil.show(getContext(), text, 0, 1);
            } else {
                profile.birthday = String.valueOf(calendar.getTimeInMillis());
                int constellationId = Constellation.fromTimeMillis(calendar.getTimeInMillis()).getIndex();
                profile.constellation = String.valueOf(constellationId);
                refreshBirthday();
                saveProfile(false);
            }
        }
    };

	/**
	 * Walks the view tree depth-first and disables each TextView it finds, descending into nested
	 * ViewGroups.
	 */
	private void setDisabledTextViews(ViewGroup rootView) {
		int childCount = rootView.getChildCount();
		for(int i = 0; i < childCount; i ++) {
			View child = rootView.getChildAt(i);
			if(child instanceof TextView) {
				child.setEnabled(false);
				child.setFocusable(false);
				child.setFocusableInTouchMode(false);
			} else if(child instanceof ViewGroup) {
				setDisabledTextViews((ViewGroup) child);
			}
		}
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_student_profile_edit;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3200;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return ProviderUris.URI_STUDENT_PROFILE;
	}

	@Override
	public void onDataLoaded() {
	}

	/**
	 * Reloads profile from storage and refreshes every row, so it also undoes in-memory edits that
	 * were never saved. Rows that only editable profiles show are filled only when
	 * isProfileEditable is true. A non-editable profile refreshes only the constellation among its
	 * personal rows.
	 */
	public void refreshProfile() {
        ProfileProcessor.loadProfile(profile);
        if(isProfileEditable()){
            refreshName();
            refreshSchoolTypeAvatar();
            refreshGender();
            refreshSpaceVisible();
            // The name text is set in every case. Verifying and unverified users get a hint
            // instead, which shows only while their real name is empty.
            if(profile.verifyState == 2) {
                refreshName();
            } else if(profile.verifyState == 1) {
                nameText.setHint(R.string.str_real_name_varifying);
            } else {
                nameText.setHint(R.string.str_please_varify_real_name);
            }
            refreshNamePrivacy();
            refreshBirthday();
            refreshBirthdayPrivacy();
            refreshAddress();
        } else {
            refreshConstellation();
        }
        refreshCollege();
        refreshFaculty();
        refreshClass();
        refreshYear();
        refreshFacultyPrivacy();
        refreshSchoolType();
        if(isProfileEditable()) {
            refreshMobile();
            refreshMobilePrivacy();
        }
        if(isProfileEditable()) {
            getPhotoImage();
        }
		// Matches the guard in onClick: the constellation row accepts taps only while no birthday
		// is stored.
		if(constellationItem != null) {
			constellationItem.setClickable(StringUtils.isEmpty(profile.birthday));
		}
	}

	/**
	 * Shows the photos cached now, and separately starts a network load of the photo wall.
	 * Whenever the photo URI changes, the content observer loads the thumbnails again.
	 */
	private void getPhotoImage() {
        new PhotoLoadTask().start(1, new Void[0]);
        new PhotoWallSyncTask().start(2, new Void[0]);
    }

    /**
     * The Handler binds to the looper of the thread that constructs this view, so onChange is
     * delivered on that thread.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            new PhotoLoadTask().start(1, new Void[0]);
        }
    };

    /**
     * Reads, off the main thread, every cached photo whose publisher is the current user, in the
     * provider's default order. onResult then passes the list to showPhotos. A null cursor gives
     * an empty list, which hides all three thumbnails.
     */
    private class PhotoLoadTask extends AsyncLoadTask<Void, Void, List<CachePhoto>> {

        @Override
        protected List<CachePhoto> runInBackground(Void... params) {
            List<CachePhoto> result = new ArrayList<CachePhoto>();
            Cursor cursor = AppContext.getInstance().getContentResolver().query(ProviderUris.URI_PHOTO, null,
                    "_publisher_id=?", new String[]{AccountManager.getUserId()}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        CachePhoto item = new CachePhoto();
                        item.fromCursor(cursor);
                        result.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return result;
        }

        @Override
        protected void onResult(List<CachePhoto> photos) {
            showPhotos(photos);
        }
    }

    /**
     * Static, so it holds no reference to this view. Connection, status and HTTP errors are
     * printed and swallowed, and nothing is shown to the user.
     */
    private static class PhotoWallSyncTask extends AsyncLoadTask<Void, Void, Void> {

        @Override
        protected Void runInBackground(Void... params) {
            try {
                ProcessorFactory.get(PhotoWallRecord.class).load("0", AccountManager.getUserId(), 2);
            } catch (ConnectException e1) {
                e1.printStackTrace();
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * All three views are hidden first, so a list that got shorter leaves no stale thumbnail. Only
     * the first three photos are used; for example, 5 photos show 3. Each photo's content is cast
     * to PhotoContent to read its thumb_1_url.
     */
    void showPhotos(List<CachePhoto> result) {
        firstPhoto.setVisibility(GONE);
        secondPhoto.setVisibility(GONE);
        thirdPhoto.setVisibility(GONE);
        switch (Math.min(result.size(), 3)) {
            // Case 3 falls through into case 2 and case 2 into case 1, so up to three photos show
            // their thumbnails. Zero leaves all three views hidden.
            case 3:
                CachePhoto third = result.get(2);
                thirdPhoto.setVisibility(VISIBLE);
                thirdPhoto.load(((CachePhoto.PhotoContent) third.getMessage_content()).thumb_1_url);
            case 2:
                CachePhoto second = result.get(1);
                secondPhoto.setVisibility(VISIBLE);
                secondPhoto.load(((CachePhoto.PhotoContent) second.getMessage_content()).thumb_1_url);
            case 1:
                CachePhoto first = result.get(0);
                firstPhoto.setVisibility(VISIBLE);
                firstPhoto.load(((CachePhoto.PhotoContent) first.getMessage_content()).thumb_1_url);
                break;
        }
    }

	/**
	 * Created on first use and reused afterwards; hideProgress and onDestroy dismiss the same
	 * instance.
	 */
	private void showProgress() {
		if(progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setMessage(R.string.str_campus_handling);
		}
		progressDialog.show();
	}

	void hideProgress() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Sends the new nickname to StudentService on a background thread. Its result is a string
	 * code: "0" for success, the server status code from an HttpRequestStatusException, or "-1"
	 * for any other failure.
	 */
	private class NicknameUpdateTask extends AsyncTask<Void,Void,String> {
		String oldName;
		String newName;
		public NicknameUpdateTask(String oldName, String newName) {
			this.oldName = oldName;
			this.newName = newName;
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Stays "-1" when a non-status exception is thrown, which onNicknameResult shows as a
			// network error.
			String result = "-1";
			try {
				ProcessorFactory.getProcessor(StudentService.class).followStudent(newName);
				result = "0";
			} catch (HttpRequestStatusException se) {
				se.printStackTrace();
				result = se.getStatusCode();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String s) {
			onNicknameResult(s);
		}

		/**
		 * Runs on the main thread through onPostExecute. Only "0" stores the new name in profile
		 * and writes it locally through ProfileProcessor. "1002" reports a sensitive word, and
		 * other codes report a general failure. refreshNickname always runs, so the row shows the
		 * new name after success and the old one otherwise.
		 */
		protected void onNicknameResult(String result){

			hideProgress();
			if(TextUtils.equals(result,"0")){
					profile.name = newName;
					Student student = ProfileConverter.toStudent(profile);
					ProfileProcessor.getInstance().saveStudent(student, AccountManager.getUserId());
			}else if (TextUtils.equals(result,"-1")) {
				ToastUtil.show(getContext(), com.xinli.portalclient.R.string.network_error_try_later, 0);
			} else if (TextUtils.equals(result,"1002")) {
				ToastUtil.show(getContext(), R.string.nick_has_sensitive_word, 0, 1);
			} else {
				ToastUtil.show(getContext(), R.string.nick_modify_fail, 0, 1);
			}
			refreshNickname();
		}
	}
	/**
	 * Only RESULT_OK is handled; cancelled pickers change nothing. Saves with true (school,
	 * faculty, class, year) require a complete school record, while personal fields save with
	 * false.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Codes 1 and 5 come from the avatar control. Its new path goes into both avatar and
			// savatar, and updateAvatar is set before the upload.
			case 1:
			case 5:
				if (avatarControl != null) {
					avatarControl.onActivityResult(requestCode, resultCode, data);
					String changePath = avatarControl.getChangePath();
					profile.avatar = changePath;
					profile.savatar = changePath;
					profile.updateAvatar = true;
					saveProfile(false);
				}
				break;
				// Nothing happens when the name is unchanged. Otherwise the progress dialog stays
				// up until NicknameUpdateTask finishes.
				case 12:
                    if(data!=null) {
                        String newName = data.getStringExtra("data");
                        if(!TextUtils.equals(newName, profile.name)) {
                            showProgress();
                            new NicknameUpdateTask(profile.name,newName).execute();
                        }
                    }
                    break;
			// The province picked for the school decides the next step. Provinces with provinCity
			// set, and college-type profiles, go straight to the school list (request 14). Other
			// profiles choose a city first (request 27), which then leads to request 14.
			case 13:
				if (data != null) {
                    collegeProvince = (Province) data.getSerializableExtra("province");
                    new ProvinceSchoolCountTask(collegeProvince.getId()).execute();
                    if (collegeProvince != null && collegeProvince.getId() != null) {
                        if (collegeProvince.provinCity || profile.isTopEduTypeCollege()) {
                            Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                            intent.putExtra("title", getContext().getString(R.string.search_school));
                            intent.putExtra("province", collegeProvince.getId());
                            intent.putExtra("type", profile.topEduType);
                            startActivityForResult(intent, 14);
                        } else {
                            Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                            intent.putExtra("province", collegeProvince.getId());
                            intent.putExtra("title", getContext().getString(R.string.search_school));
                            startActivityForResult(intent, 27);
                        }
                    }
				}
				break;
            // Reuses collegeProvince from request 13, so the school list is filtered by both
            // province and city.
            case 27:
                if (data != null) {
                    collegeCity = (City) data.getSerializableExtra("city");
                    if (collegeCity != null && !StringUtils.isEmpty(collegeCity.getId())) {
                        Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                        intent.putExtra("title", getContext().getString(R.string.search_school));
                        intent.putExtra("province", collegeProvince.getId());
                        intent.putExtra("city", collegeCity.getId());
                        intent.putExtra("type", profile.topEduType);
                        startActivityForResult(intent, 14);
                    }
                }
                break;
            // A school is applied only when its group differs from the current one and a province
            // is known. For a college-type profile the faculty is then cleared, because faculties
            // belong to a school. With the faculty empty, saveProfile(true) finds code 2 in
            // checkIncompleteField and shows the incomplete dialog instead of uploading.
            case 14:
                if (data != null) {
                    school = (School) data.getSerializableExtra("school");
                    if (school != null && school.group_id != null
                            && !school.group_id.equals(profile.schoolGroupId)
                            && collegeProvince != null && collegeProvince.getId() != null) {
                        profile.college_address = collegeProvince.name;
                        profile.college_address_province_id = collegeProvince.getId();
                        refreshAddress();

                        profile.college = school.name;
                        profile.college_server_id = school.getId();
                        profile.schoolGroupId = school.group_id;
                        profile.college_address_city_id = school.city_id;
                        refreshCollege();

                        if (profile.isTopEduTypeCollege()) {
                            clearFaculty();
                        }
                        saveProfile(true);
                    }
                }
                break;
			// Stores the chosen faculty's name and server id, then saves with the completeness
			// check.
			case 15:
				if (data != null) {
					CampusDepartment department = (CampusDepartment) data.getSerializableExtra("faculty");
						profile.college_faculty = department.name;
						profile.college_faculty_server_id = department.getId();
						refreshFaculty();
						saveProfile(true);
				}
				break;
			// Empty text and the current class are ignored.
			case 16:
				if (data != null) {
					String className = data.getStringExtra("data");
					if (!StringUtils.isEmpty(className) && !className.equals(profile.college_faculty_class)) {
						profile.college_faculty_class  = className;
						refreshClass();
						saveProfile(true);
					}
				}
				break;
			// An empty number and the current number are ignored. Mobile saves skip the
			// completeness check.
			case 18:
				if (data != null) {
					String mobile = data.getStringExtra("data");
					if (!StringUtils.isEmpty(mobile) && !mobile.equals(profile.mobile)) {
						profile.mobile = mobile;
						refreshMobile();
						saveProfile(false);
					}
				}
				break;
			// -1 is the default when the extra is missing, so only a real year that differs from
			// the current one is saved.
			case 17:
				if (data != null) {
					int year = data.getIntExtra("edu_start_date", -1);
					if (year != -1 && !String.valueOf(year).equals(profile.college_year)) {
                        profile.college_year = String.valueOf(year);
						refreshYear();
						saveProfile(true);
					}
				}
				break;
            // An empty real name and the current one are ignored.
            case 61:
                if(data!=null) {
                    String realName = data.getStringExtra("data");
                    if (!StringUtils.isEmpty(realName) && !realName.equals(profile.realName)) {
                        profile.realName = realName;
                        refreshName();
                        saveProfile(false);
                    }
                }
                break;
            // Second step of the birth address: a valid province opens the city picker, whose
            // result comes back as request 24.
            case 23:
                if(data != null) {
                    birthProvince = (Province) data.getSerializableExtra("province");
                    if(birthProvince != null && !StringUtils.isEmpty(birthProvince.getId())) {
                        Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                        intent.putExtra("province", birthProvince.getId());
                        startActivityForResult(intent, 24);
                    }
                }
            break;
            // Province fields are written only if birthProvince from request 23 is still held. The
            // city is always written, and both are saved together.
            case 24:
                if(data != null) {
                    birthCity = (City) data.getSerializableExtra("city");
                    if(birthCity != null && !StringUtils.isEmpty(birthCity.getId())) {
                        if(birthProvince != null) {
                            profile.birth_province_id = birthProvince.getId();
							profile.birth_province = birthProvince.name;
                        }
                        profile.birth_city_id = birthCity.getId();
						profile.birth_city = birthCity.name;
						refreshAddress();
						saveProfile(false);
                    }
                }
            break;
			}
		}
	}

	/**
	 * Dismisses the progress dialog so it is not left showing. The observer registered in
	 * initViews is removed.
	 */
	@Override
	public void onDestroy() {
		hideProgress();
		super.onDestroy();
        if(contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
	}

	/**
	 * A new dialog is built on each call. Picking an item stores its index as profile.visible,
	 * updates the row and saves with no completeness check.
	 */
	protected CustomDialog createSpaceDialog(int which) {
		spaceDialog = (CustomDialog) new CustomDialog.Builder(getContext())
				.setTitleRes(R.string.profile_my_space_setting)
				.setSingleChoiceItems(spaceOptions,
						which, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								profile.visible = which;
								refreshSpaceVisible();
								dialog.dismiss();
								saveProfile(false);
							}
						}).create();
		return spaceDialog;
	}

	/**
	 * Picking the current type does nothing. A different type is kept in pendingEduType and
	 * applied at once, or only after the tips dialog is confirmed when isTipsRequired is true;
	 * cancelling leaves profile unchanged.
	 */
	protected void changeEduType(int newEduType) {
		pendingEduType = profile.topEduType;
		if (pendingEduType != newEduType) {
			pendingEduType = newEduType;
			if (isTipsRequired()) {
				getTipsDialog().show();
			} else {
				applyPendingEduType();
			}
		}
	}

	/**
	 * Maps stored types to dialog positions: 5 is position 0 (college), 4 is 1 (technical school),
	 * 3 is 2 (middle school). Any other stored type preselects position 0.
	 */
	protected void showSchoolTypeDialog() {
		int checkedItem = 0;
		switch (profile.topEduType) {
			case 5:
				checkedItem = 0;
				break;
			case 4:
				checkedItem = 1;
				break;
			case 3:
				checkedItem = 2;
				break;
		}

		new CustomDialog.Builder(getContext())
			.setTitleRes(R.string.school_type)
			.setSingleChoiceItems(new String[] { getContext().getString(R.string.type_college), getContext().getString(R.string.type_technical_school), getContext().getString(R.string.campus_search_middle) },
					checkedItem, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
								case 0:
									changeEduType(5);
									break;
								case 1:
									changeEduType(4);
									break;
								case 2:
									changeEduType(3);
									break;
								default:
									break;
							}
						}
					}).create().show();
	}

	/**
	 * Hook for subclasses; here every type change asks for confirmation.
	 */
	protected boolean isTipsRequired() {
		return true;
	}

	/**
	 * Built once and reused; the message is set again on every call.
	 */
	private CustomDialog getTipsDialog() {
		if (tipsDialog == null) {
			this.tipsDialog = (CustomDialog) new CustomDialog.Builder(getContext())
					.setTitle(getContext().getString(R.string.edit_profile))
					.setMessageRes(R.string.profile_edit_college_tips)
					.setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									applyPendingEduType();
								}
							}).setNegativeButton(getContext().getString(com.xinli.portalclient.R.string.cancel), null).create();
		}
		this.tipsDialog.setMessage(getContext().getString(R.string.profile_edit_college_tips));
		return tipsDialog;
	}

	/**
	 * Changes profile only in memory. Nothing is uploaded here; the cleared school fields go out
	 * with the next saveProfile call, for example once a new school is chosen.
	 */
	protected void applyPendingEduType() {
		profile.topEduType = pendingEduType;
		applyEduType();
		refreshSchoolType();
		clearCollegeInfo();
	}

	/**
	 * Clears the school and its province so the user must pick a school of the new type. The
	 * faculty is handled separately by applyEduType.
	 */
	private void clearCollegeInfo() {
		profile.college_address = "";//地址
		profile.college_address_province_id = "";//地址
		refreshAddress();

		profile.college = "";//学校
		profile.college_server_id = "";
		profile.schoolGroupId = "";
		refreshCollege();
	}

	private void refreshSchoolTypeAvatar() {
		avatarControl.load(profile.avatar);
	}

	/**
	 * Sets both the real-name row and the nickname row.
	 */
	private void refreshName() {
        nameText.setText(profile.realName);
		nicknameText.setText(profile.name);
	}

	void refreshNickname() {
		nicknameText.setText(profile.name);
	}

	/**
	 * 1 shows the boy icon, 2 the girl icon, and any other value clears the icon.
	 */
	private void refreshGender() {
	    int gender = profile.gender;
		if (gender == 1){
			genderIcon.setImageResource(R.drawable.ic_gender_boy_checked);
		}else if (gender == 2){
			genderIcon.setImageResource(R.drawable.ic_gender_girl_checked);
		}else{
			genderIcon.setImageBitmap(null);
		}
	}

	/**
	 * profile.visible must be a valid index into spaceOptions.
	 */
	void refreshSpaceVisible() {
		int privacy = profile.visible;
		spaceText.setText(spaceOptions[privacy]);
	}

    /**
     * An empty birthday leaves the text as it is. A value that cannot be formatted is printed and
     * also leaves it unchanged. The constellation row is refreshed in every case.
     */
    void refreshBirthday() {
		String birthday = profile.birthday;
        if(!StringUtils.isEmpty(birthday)) {
            try {
                birthdayText.setText(DateUtil.formatWithPattern(Long.valueOf(birthday), "yyyy/MM/dd"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		refreshConstellation();
    }

	/**
	 * A stored constellation index wins over one derived from the birthday; a birthday of "0"
	 * counts as unset. Unparsable numbers are ignored, and when nothing is found the text keeps
	 * its current value.
	 */
	private void refreshConstellation() {
		try {
			Constellation constellation = null;
			if(!StringUtils.isEmpty(profile.constellation)) {
				constellation = Constellation.fromIndex(Integer.parseInt(profile.constellation));
			} else if(!StringUtils.isEmpty(profile.birthday) && !"0".equals(profile.birthday)) {
				constellation = Constellation.fromTimeMillis(Long.parseLong(profile.birthday));
			}
			if(constellation != null && constellationText != null) {
				constellationText.setText(constellation.getName());
			}
		} catch(NumberFormatException e) {

		}
	}

	private void refreshBirthdayPrivacy() {
		setPrivacyText(profile.birthdayPr, birthdayPrivacyText);
	}

    /**
     * A province "P" and city "C", with P not among provinceCityNames, show as "P C". If P is
     * among those names, only "P " shows.
     */
    protected void refreshAddress() {
        String address = "";
        if(!StringUtils.isEmpty(profile.birth_province)) {
            address += profile.birth_province + " ";
        }
        if(!provinceCityNames.contains(profile.birth_province) && !StringUtils.isEmpty(profile.birth_city)) {
            address += profile.birth_city;
        }
        addressText.setText(address);
    }

	protected void refreshCollege() {
		collegeText.setText(profile.college);
	}

	/**
	 * The divider's visibility changes only when shouldShowFacultyLine returns true; otherwise it
	 * keeps its layout visibility.
	 */
	private void showFacultyViews() {
		if (facultyItem != null) {
			facultyItem.setVisibility(View.VISIBLE);
		}
		if (shouldShowFacultyLine() && facultyLine != null) {
			facultyLine.setVisibility(View.VISIBLE);
		}
	}

	private void hideFacultyViews() {
		if (facultyItem != null) {
			facultyItem.setVisibility(View.GONE);
		}
		if (shouldShowFacultyLine() && facultyLine != null) {
			facultyLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Hook for subclasses that handle the faculty divider themselves.
	 */
	protected boolean shouldShowFacultyLine() {
		return true;
	}

	protected void refreshFaculty() {
		facultyText.setText(profile.college_faculty);
	}

	private void refreshClass() {
		classText.setText(profile.college_faculty_class);
	}

	/**
	 * A non-empty year is inserted into the year_suffix string; an empty year leaves the text
	 * empty.
	 */
	private void refreshYear() {
		String year = profile.college_year;
		if (!StringUtils.isEmpty(year)) {
			year = getContext().getString(R.string.year_suffix, year);
		}
		yearText.setText(year);
	}

	private void refreshFacultyPrivacy() {
		setPrivacyText(profile.collegePr, facultyPrivacyText);
	}

	private void refreshMobile() {
		mobileText.setText(profile.mobile);
	}

	private void refreshMobilePrivacy() {
		setPrivacyText(profile.mobilePr, mobilePrivacyText);
	}

    private void refreshNamePrivacy() {
        setPrivacyText(profile.realNamePr, namePrivacyText);
    }

    /**
     * 0 is public, 1 friends and 2 private, the same order as the privacy dialog items, so a
     * dialog position can be stored as is. Unknown values show as public.
     */
    void setPrivacyText(int privacy, TextView targetView) {
        switch (privacy) {
            case 0:
                targetView.setText(R.string.pri_public);
                break;
            case 1:
                targetView.setText(R.string.pri_friend);
                break;
            case 2:
                targetView.setText(R.string.pri_private);
                break;
            default:
                targetView.setText(R.string.pri_public);
                break;
        }
    }

	/**
	 * Type 5 (college) shows the faculty rows, while 4 and 3 hide them. Other values change
	 * neither the text nor the rows.
	 */
	private void refreshSchoolType() {
		if (schoolTypeText != null) {
			switch (profile.topEduType) {
				case 5:
					schoolTypeText.setText(getContext().getString(R.string.type_college));
					showFacultyViews();
					break;
				case 4:
					schoolTypeText.setText(getContext().getString(R.string.type_technical_school));
					hideFacultyViews();
					break;
				case 3:
					schoolTypeText.setText(getContext().getString(R.string.campus_search_middle));
					hideFacultyViews();
					break;
			}
		}
	}

	/**
	 * Hook for subclasses. When false, refreshProfile skips the personal rows, mobile and photos.
	 */
	protected boolean isProfileEditable() {
		return true;
	}


	/**
	 * When save is true and a school field is missing, only the incomplete dialog appears and
	 * nothing is uploaded; the edit stays in profile. When save is false the upload always starts.
	 * The callback always notifies the profile-updated URI. Result 0 refreshes profile changes
	 * only for save-true uploads. 1002 reports an illegal name and reloads the stored profile,
	 * dropping unsaved edits. Any other result shows a network error.
	 */
	protected void saveProfile(final boolean save) {
		int result = checkIncompleteField();
		if (save && result != 0) {
			createIncompleteDialog(result).show();
		} else {
            UploadManager.getInstance().updateMessage(profile, null, new EmptyStatusListener() {
                @Override
                public void onResult(int result) {
                    getContext().getContentResolver().notifyChange(ProviderUris.URI_PROFILE_UPDATED, null);
                    if(result == 0) {
                        if(save) {
                            ProfileChangeProcessor.getInstance().refresh(false, 1);
                        }
                    }  else if(result == 1002) {
                        // Posted to the view's handler so the toast and the reload run on the
                        // thread that owns the view.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(AppContext.getInstance(), R.string.profile_illege_name, 0, 1);
                                refreshProfile();
                            }
                        });
                    } else {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(AppContext.getInstance(), com.teltano.loochadroid.R.string.network_error_failed, 0);
                            }
                        });
                    }
                }
            });
		}
	}

	/**
	 * Colleges clear the faculty so one must be chosen. Other types get the default faculty name
	 * with server id "0", so checkIncompleteField never stops them at the faculty step.
	 */
	public void applyEduType() {
		if (profile.isTopEduTypeCollege()) {
			clearFaculty();
		} else {
			profile.college_faculty = getContext().getString(R.string.faculty_default);
			profile.college_faculty_server_id = String.valueOf(0);
			refreshFaculty();
		}
	}

	public void clearFaculty() {
		profile.college_faculty = "";
		profile.college_faculty_server_id = "";
		refreshFaculty();
	}

	/**
	 * Checks college, faculty and year in that order and returns the first gap: college set with
	 * faculty and year empty gives 2, all set gives 0.
	 */
	public int checkIncompleteField() {
		if (StringUtils.isEmpty(profile.college)) {
			return 1;
		} else if (StringUtils.isEmpty(profile.college_faculty)) {
			return 2;
		} else if (StringUtils.isEmpty(profile.college_year)) {
			return 3;
		}
		return 0;
	}

	public CacheProfileStudent getCacheProfileStudent() {
		return profile;
	}

	/**
	 * Built once; the message is replaced on every call. A code other than 1 to 3 sets a null
	 * message. The confirm button only closes the dialog.
	 */
	public CustomDialog createIncompleteDialog(int whichField) {
		String summary = null;
		switch (whichField) {
			case 1:
				summary = getContext().getString(R.string.profile_not_complete_college);
				break;
			case 2:
				summary = getContext().getString(R.string.profile_not_complete_faculty);
				break;
			case 3:
				summary = getContext().getString(R.string.profile_not_complete_year);
				break;
		}
		if (incompleteDialog == null) {
			incompleteDialog = (CustomDialog) new CustomDialog.Builder(getContext())
					.setTitle(getContext().getString(R.string.edit_profile))
					.setMessageRes(R.string.profile_not_complete_college)
					.setPositiveButton(getContext().getString(com.teltano.loochashareutil.R.string.confirm),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).create();
		}
		incompleteDialog.setMessage(summary);
		return incompleteDialog;
	}

    /**
     * The start index is 12 unless a stored constellation or a usable birthday gives another
     * index. Parse errors keep the start index. The picked position becomes the constellation
     * through setConstellation.
     */
    private void showConstellationPicker() {
		int constellationId = 12;
		try {
			if(!StringUtils.isEmpty(profile.constellation)) {
				constellationId = Integer.parseInt(profile.constellation);
			} else if(!StringUtils.isEmpty(profile.birthday) && !"0".equals(profile.birthday)) {
				constellationId = Constellation.fromTimeMillis(Long.parseLong(profile.birthday)).getIndex();
			}
		} catch(NumberFormatException e) {

		}
        new CustomDialog.Builder(getContext())
                .setTitle(getContext().getString(R.string.title_select_constellation))
                .setSingleChoiceItems(Constellation.getNames(true), constellationId, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Constellation constellation = Constellation.fromIndex(which);
                        setConstellation(constellation);
                        dialog.dismiss();
                    }
                }).create().show();
	}

	/**
	 * Any privacy dialog still showing is dismissed before a new one is built. The preselected
	 * item is the field's current value, and the choice goes to setPrivacy.
	 */
	private CustomDialog createPrivacyDialog(int defItem) {
		if(privacyDialog != null && privacyDialog.isShowing()) {
			privacyDialog.dismiss();
		}
		privacyDialog = (CustomDialog) new CustomDialog.Builder(getContext())
				.setTitle(getContext().getString(R.string.pri_range)).setSingleChoiceItems(
						new String[] { getContext().getString(R.string.pri_public), getContext().getString(R.string.pri_friend),  getContext().getString(R.string.pri_private)},defItem,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setPrivacy(which);
								dialog.dismiss();
							}
						}).create();
		return privacyDialog;
	}

	/**
	 * Saves only when the index differs from the stored one, so reselecting the same constellation
	 * uploads nothing.
	 */
	void setConstellation(Constellation constellation) {
		if(constellation != null && !String.valueOf(constellation.getIndex()).equals(profile.constellation)) {
			profile.constellation = String.valueOf(constellation.getIndex());
			refreshConstellation();
			saveProfile(false);
		}
	}

	/**
	 * Writes the choice into the field named by privacyTarget, saving only when it changed. The
	 * target then returns to -1, so a later dialog cannot write to an old field.
	 */
	void setPrivacy(int privacy) {
		switch (privacyTarget) {
			case 1:
				if (profile.birthdayPr != privacy) {
					profile.birthdayPr = privacy;
					refreshBirthdayPrivacy();
					saveProfile(false);
				}
				break;
			case 2:
				if (profile.collegePr != privacy) {
					profile.collegePr = privacy;
					refreshFacultyPrivacy();
					saveProfile(false);
				}
				break;
			case 3:
				if (profile.mobilePr != privacy) {
					profile.mobilePr = privacy;
					refreshMobilePrivacy();
					saveProfile(false);
				}
				break;
            case 4:
                if (profile.realNamePr != privacy) {
                    profile.realNamePr = privacy;
                    refreshNamePrivacy();
                    saveProfile(false);
                }
                break;
		}
		privacyTarget = -1;
	}

	/**
	 * Counts the colleges of the chosen province through CollegeProcessor on a background thread;
	 * it is started under request 13.
	 */
	private class ProvinceSchoolCountTask extends AsyncTask<Void, Void, Integer> {
		String provinceId;
		public ProvinceSchoolCountTask(String provinceId) {
			this.provinceId = provinceId;
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			return queryCollegeCount(new Void[0]);
		}

		@Override
		protected void onPostExecute(Integer integer) {
			onCollegeCount(integer);
		}

		protected Integer queryCollegeCount(Void... params) {
			return CollegeProcessor.getInstance().queryCollegeCount(getContext(),
					provinceId);
		}

		protected void onCollegeCount(Integer result) {
			super.onPostExecute(result);
			switch (result) {
				default:
					return;
			}
		}
	}
}
