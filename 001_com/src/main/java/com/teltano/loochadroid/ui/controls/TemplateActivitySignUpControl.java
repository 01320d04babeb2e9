/*
 * A sign-up form view for a template activity. It shows the user's avatar, name, school, faculty
 * and phone number, an optional media attachment and an agreement checkbox, then opens the next
 * sign-up screen. Pickers and sub-screens are started through the hosting Activity, and their
 * results come back through onActivityResult, which stores the pending avatar, faculty and media
 * choices in fields. Pressing next runs validateTel and then submit, which validates the form,
 * copies pending edits into the shared student object and raises change flags. continueSubmit then
 * pushes the avatar, name and faculty changes one at a time, and each success clears its flag and
 * calls continueSubmit again. When no flag is left, submit runs once more and goNext opens the
 * next screen.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFacultySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUpNext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.sync.EmptyStatusListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.campus.CampusDepartment;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.AvatarEditableControl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.a.RemoteTextLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LengthInputFilter;
import com.teltano.loochadroid.util.SpecialCharInputFilter;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.MediaPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for all of its own buttons, and as the TextLoadListener through which
 * RemoteTextLoader fills the add-image hint.
 */
public class TemplateActivitySignUpControl extends RCRelativeLayout implements View.OnClickListener,RemoteTextLoader.TextLoadListener{
	private EditText nameInput;
	private EditText schoolInput;
	private View facultyLabel;
	private EditText facultyInput;
	private EditText telInput;
	private AvatarEditableControl avatarControl;
	private Button changeAvatarButton;
	private CustomProgressDialog progressDialog;
	/**
	 * Avatar path picked through avatarControl under request 5. While set, it is shown instead of
	 * student.avatar; submit copies it into student, and continueSubmit clears it once all updates
	 * have finished.
	 */
	private String avatarPath;
	/**
	 * Faculty picked under request 15. Only used when student.topEduType is 5, and cleared by
	 * continueSubmit after the update chain.
	 */
	private String facultyName;
	private String facultyId;

	/**
	 * Used for the remote hint text, the agreement page path and the next screen's "type" extra.
	 */
	protected String type;
	protected int template;
	protected boolean allowPicture;
	protected boolean allowVideo;
	/**
	 * The single attached media file. It is saved across instance state and forwarded to the next
	 * screen as "cacheContent".
	 */
	protected CacheFile selectedFile;

	protected TextView remindText;
	Button nextButton;
	protected View imageArea;
	protected View imageGroup;
	protected View imageGroupAdd;
	protected TextView addImageText;
	protected ImageView imageDelete;
	protected ImageView videoPlay;
	/**
	 * Built lazily, and only when both pictures and videos are allowed; once built it is shown
	 * again on later taps instead of being rebuilt.
	 */
	CustomDialog fetchDialog;
	private CheckBox agreeCheck;
	private TextView checkAgreeText;

	// 20M的视频限制
	private final long maxVideoSize = 20 * 1024 * 1024l;
	/**
	 * The trimmed name when it differs from student.name; UpdateNameTask sends it and copies it
	 * into student.name on success.
	 */
	String newName;
	/**
	 * Edited in place by submit and by the update callbacks, and passed whole to
	 * UploadManager.updateMessage for the avatar and faculty steps.
	 */
	CacheStudent student = CampusSettings.getSelfProfile();
	/**
	 * Set by submit when any field differs. Cleared by getPendingType once no change flag is left,
	 * and again in the -1 branch of continueSubmit.
	 */
	boolean dirty = false;
	boolean avatarChanged = false; // 头像是否改变
	boolean nameChanged = false; // 昵称是否改变
	boolean facultyChanged = false; // 院系是否改变
	
    public void setType(String type) {
		this.type = type;
	}
    
    /**
     * Template 2 turns on both flags, so the picker offers both choices. For other values each
     * flag depends only on its ActivityProcessor check.
     */
    public void setTemplate(int template){
		this.template = template;
		allowPicture = ActivityProcessor.isPictureTemplate(this.template) || this.template == 2;
    	allowVideo = ActivityProcessor.isVideoTemplate(this.template) || this.template == 2;
	} 

	private String activityId;
	
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	private String activityTitle;
	
	public void setActivityTitle(String activityTitle) {
		this.activityTitle = activityTitle;
	}
	
	/**
	 * selectedFile is kept under the "CacheFile" key so that a chosen attachment survives
	 * recreation; the restore step only reads it back when that key is present.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("CacheFile", selectedFile);
	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("CacheFile")) {
			selectedFile = (CacheFile) savedInstanceState.getSerializable("CacheFile");
		}
	}

	public TemplateActivitySignUpControl(Context context) {
		super(context);
	}
	public TemplateActivitySignUpControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public TemplateActivitySignUpControl(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public int getInflateLayout() {
		return R.layout.layout_campus_learn_pa_sign_up;
	}

	/**
	 * bindViews must run before populate, because populate writes into the views that bindViews
	 * looks up.
	 */
	@Override
	public void setup(Context context) {
		super.setup(context);
		bindViews();
		populate();
	}

	private void bindViews() {
		imageArea = findViewById(com.teltano.loochadroid.R.id.id_image_area);
		imageGroup = findViewById(R.id.id_image_group);
		imageGroupAdd = findViewById(R.id.id_image_group_add);
		addImageText = (TextView) findViewById(R.id.id_textview_add_image);
		imageDelete = (ImageView) imageGroup.findViewById(com.teltano.loochadroid.vr.R.id.id_image_delete);
		videoPlay = (ImageView) findViewById(com.teltano.loochadroid.R.id.id_video_play);

		avatarControl = (AvatarEditableControl) findViewById(R.id.id_space_message_item_avatar);
		avatarControl.setDefaultImage(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
		changeAvatarButton = (Button) findViewById(R.id.id_change_avatar);
		nameInput = (EditText) findViewById(com.teltano.loochadroid.vr.R.id.id_name);
		schoolInput = (EditText) findViewById(R.id.id_school);
		facultyLabel = findViewById(R.id.id_faculty_label);
		facultyInput = (EditText) findViewById(R.id.id_faculty);
		telInput = (EditText) findViewById(R.id.id_tel);
		agreeCheck = (CheckBox) findViewById(R.id.id_agree);
		checkAgreeText = (TextView) findViewById(R.id.id_check_agree);

		remindText = (TextView) findViewById(R.id.id_next_remind);
		nextButton = (Button) findViewById(R.id.id_next_step);

		imageGroupAdd.setOnClickListener(this);
		imageDelete.setOnClickListener(this);
		changeAvatarButton.setOnClickListener(this);
		facultyInput.setOnClickListener(this);
		checkAgreeText.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		videoPlay.setOnClickListener(this);
		
		// Only recolours the next button. The agreement itself is enforced by validateInput.
		agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(isChecked){
					nextButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_green);
				}else{
					nextButton.setBackgroundResource(com.teltano.loochadroid.R.drawable.theme_button_gray);
				}
			}
		});
		
		// Names are capped at 12 characters by LengthInputFilter, and SpecialCharInputFilter is applied
		// as well.
		nameInput.setFilters(new InputFilter[] { new LengthInputFilter(12), new SpecialCharInputFilter() });
	}

	/**
	 * Reads allowPicture, allowVideo and type as they are at this moment, so the image area and
	 * the remote hint follow the values set before setup runs.
	 */
	private void populate() {
		imageArea.setVisibility(allowPicture || allowVideo ? View.VISIBLE : View.GONE);
		loadAvatar();
		loadName();
		schoolInput.setText(student.school);
		loadFaculty();
		loadTel();
		loadRemindText();
		new RemoteTextLoader(this).load(type,6);
	}

	/**
	 * A pending avatarPath takes precedence over the stored avatar, so a newly picked image shows
	 * before it has been uploaded.
	 */
	private void loadAvatar() {
		avatarControl.load(CommonTextUtils.isBlank(avatarPath) ? student.avatar : avatarPath);
	}
	private void loadName() {
		nameInput.setText(student.name);
		// Verified users cannot edit their name, and the faculty click handler blocks faculty
		// changes for them as well.
		nameInput.setEnabled(!LoochaCookie.isVerified());
	}
	/**
	 * The faculty row is shown only when topEduType is 5 and is hidden otherwise. A picked
	 * facultyName overrides the stored faculty on screen.
	 */
	private void loadFaculty() {
		if (student.topEduType == 5) {
			facultyInput.setText(CommonTextUtils.isBlank(facultyName) ? student.faculty : facultyName);
		} else {
			facultyLabel.setVisibility(View.GONE);
			facultyInput.setVisibility(View.GONE);
		}
	}
	/**
	 * student.mobile is used only when it is exactly 11 digits. Otherwise the cookie mobile is
	 * used, unless it contains "_" or starts with "0"; in that case the first non-empty bound
	 * account without "_" is used. If none qualifies, the field stays empty.
	 */
	private void loadTel() {
		//校验手机
		if(!TextUtils.isEmpty(student.mobile) && Pattern.compile("^\\d{11}$").matcher(student.mobile).matches()){
			telInput.setText(student.mobile);
			return;
		}
		String tel = LoochaCookie.getUserMobile();
		if (tel.contains("_") || tel.startsWith("0")) {
			String[] accounts = LoochaCookie.getBindAccounts();
			if (accounts != null) {
				for (String account : accounts) {
					if (account.indexOf("_") == -1 && !TextUtils.isEmpty(account)) {
						telInput.setText(account);
						return;
					}
				}
			}
		} else telInput.setText(tel);
	}

	/**
	 * Builds HTML in which the school name and the activity_area string are wrapped in a coloured
	 * font tag, and Html.fromHtml renders it.
	 */
	private void loadRemindText() {
		String text = getContext().getString(R.string.sign_up_remind) + "<font color=\"#f86e6c\">"
				+ student.school + getContext().getString(R.string.activity_area) + "</font>";
		remindText.setText(Html.fromHtml(text));
	}

	/**
	 * A syncFile type of "3" shows the local path with no play button, and type "5" shows
	 * getSubUri with the play overlay. Any other type is treated like no selection and brings the
	 * add tile back.
	 */
	protected void refreshImage() {
		if (selectedFile == null) {
			imageGroupAdd.setVisibility(View.VISIBLE);
			imageGroup.setVisibility(View.GONE);
			videoPlay.setVisibility(GONE);
		} else {
			String url;
			if (TextUtils.equals(selectedFile.syncFile.type, String.valueOf(3))) {
				videoPlay.setVisibility(GONE);
				url = selectedFile.localPath;
			} else if (TextUtils.equals(selectedFile.syncFile.type, String.valueOf(5))) {
				videoPlay.setVisibility(VISIBLE);
				url = selectedFile.getSubUri();
			} else {
				videoPlay.setVisibility(GONE);
				imageGroupAdd.setVisibility(View.VISIBLE);
				imageGroup.setVisibility(View.GONE);
				return;
			}
			imageGroupAdd.setVisibility(View.GONE);
			imageGroup.setVisibility(View.VISIBLE);
			LoadableImageView imageView = (LoadableImageView) imageGroup.findViewById(com.teltano.loochadroid.vr.R.id.id_image_show);
			imageView.load(url);
		}
	}

	/**
	 * Checks run in a fixed order: media (only when some media is allowed), name, avatar, faculty
	 * (only when topEduType is 5), non-blank phone, then agreement. Only the first failure shows
	 * its toast. With neither media kind allowed, a missing file is not an error.
	 */
	protected boolean validateInput() {
		boolean result = true;
		if (selectedFile == null && (allowPicture || allowVideo)) {
			int hintId = R.string.template_activity_sign_select_picture_video;
			if (allowPicture && allowVideo) {

			} else if (allowPicture) {
				hintId = R.string.template_activity_sign_select_picture;
			} else if (allowVideo) {
				hintId = R.string.template_activity_sign_select_video;
			}
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(hintId), 0, 1);
			result = false;
		} else if (CommonTextUtils.isBlank(nameInput.getText().toString().trim())) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.top_ten_sign_up_input_name),
					0, 1);
			result = false;
		} else if (CommonTextUtils.isBlank(student.avatar) && CommonTextUtils.isBlank(avatarPath)) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.top_ten_sign_up_set_avatar),
					0, 1);
			result = false;
		} else if (student.topEduType == 5 && CommonTextUtils.isBlank(facultyInput.getText().toString().trim())) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.top_ten_sign_up_select_faculty),
					0, 1);
			result = false;
		} else if (CommonTextUtils.isBlank(telInput.getText().toString().trim())) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.top_ten_sign_up_tel_not_match),
					0, 1);
			result = false;
		} else if (!agreeCheck.isChecked()) {
			ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.top_ten_sign_up_tel_sure_agree),
					0, 1);
			result = false;
		}
		return result;
	}
	/**
	 * The trimmed phone number must be "1" followed by exactly ten digits. For example,
	 * "10000000000" passes, while the ten-digit "1000000000" and anything starting with "0" fail
	 * and show a toast.
	 */
	protected boolean validateTel() {
		boolean result = false;
		try {
			String tel = telInput.getText().toString().trim();
			Matcher m = Pattern.compile("^1\\d{10}").matcher(tel);
			if (m.matches()) {
				result = true;
			} else {
				ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.top_ten_sign_up_tel_not_match),
						0, 1);
			}
		} catch (Exception e) {
			result = true;
		}
		return result;
	}

	/**
	 * getContext() is cast to Activity here, so this view must be hosted directly by an Activity.
	 * When only one media kind is allowed, the matching picker opens straight away and no dialog
	 * is built, so fetchDialog stays null and every tap goes straight to the picker.
	 */
	protected void showPickerDialog() {
		if (fetchDialog == null) {
			LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
			// Each dialog entry opens its picker through the hosting Activity and then dismisses
			// the dialog, so a cancelled picker leaves no dialog on screen.
			galleryClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.learn_pa_photo_gallery) {
						MediaPicker.openCropImageSelect(((Activity) getContext()), 6,
								5, null, 54);
					} else if (v.getId() == R.id.learn_pa_upload_from_file) {
						MediaPicker.openImageSelect(((Activity) getContext()), 6);
					}
					fetchDialog.dismiss();
				}
			};
			View layout = inflater.inflate(R.layout.layout_campus_learn_pa_fetcg_dialog, null);
			layout.findViewById(R.id.learn_pa_photo_divide);
			View photoGallery = layout.findViewById(R.id.learn_pa_photo_gallery);
			layout.findViewById(R.id.learn_pa_divide);
			View videoDivide = layout.findViewById(R.id.learn_pa_video_divide);
			View uploadFromFile = layout.findViewById(R.id.learn_pa_upload_from_file);

			photoGallery.setOnClickListener(galleryClickListener);
			uploadFromFile.setOnClickListener(galleryClickListener);
			if (allowPicture) {
				if(!allowVideo){
					MediaPicker.openCropImageSelect(((Activity) getContext()), 6,
							5, null, 54);
					return;
				}else{
					photoGallery.setVisibility(View.VISIBLE);	
				}
			}
			if (allowVideo) {
				if(!allowPicture){
					MediaPicker.openImageSelect(((Activity) getContext()), 6);
					return;
				}
				videoDivide.setVisibility(View.VISIBLE);	
				uploadFromFile.setVisibility(View.VISIBLE);
			}
			if (allowPicture && allowVideo) {

			}
			fetchDialog = new CustomDialog.Builder(getContext()).setCustomViewWithMargins(layout).build();
		}
		fetchDialog.show();
	}
	private View.OnClickListener galleryClickListener;

	/**
	 * All of the view's click handlers are dispatched here by view id.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == com.teltano.loochadroid.R.id.id_video_play) {
			// The video is played only if the selected file's local copy still exists on disk.
			File file = new File(selectedFile.localPath);
			if (file.exists()) {
				GalleryLauncher.playVideo(getContext(), Uri.fromFile(file), selectedFile.getUri(), false);
			}
		} else if (view.getId() == R.id.id_image_group_add) {
			showPickerDialog();
		} else if (view.getId() == R.id.id_change_avatar) {
			StatisticsAgentUtil.onEvent(getContext(), "E_22_6_1");
			avatarControl.onClickAvatar(null);
		} else if (view.getId() == R.id.id_next_step) {
			// The phone format is checked before the button is disabled. The button stays
			// unclickable until the chain ends or fails, which stops repeated submits.
			if (validateTel()) {
				nextButton.setClickable(false);
				submit();
			}
		} else if (view.getId() == com.teltano.loochadroid.vr.R.id.id_image_delete) {
			selectedFile = null;
			refreshImage();
		}
		else if(view.getId() == R.id.id_check_agree){
            Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
            intent.putExtra("title",getContext().getString(R.string.top_ten_agreement));
			intent.putExtra("intent_url", "/telecom/"+type+"/rule/rule.html");
			CampusActivityManager.launchIntent(getContext(),intent);
		} else if(view.getId() ==R.id.id_faculty){
			// Verified users and users with no school server id are stopped with a toast.
			// Otherwise the faculty list for the school opens under request 15.
			if(LoochaCookie.isVerified()){
				ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.toast_already_real_name_user),
						0, 1);
				return;
			}
			if(CommonTextUtils.isBlank(student.school_server_id)){
				ToastHelper.showTextToastWithDuration(getContext(),getContext().getString(R.string.campus_select_school),
						0, 1);
				return;
			}
            Intent intent = new Intent(getContext(),ActCampusFacultySelect.class);
            intent.putExtra("title",getContext().getString(R.string.search_faculty));
            intent.putExtra("school",student.school_server_id);
            CampusActivityManager.launchIntentForResult((Activity) getContext(),intent, 15);
		}
	}

	/**
	 * Lazily creates one spinner dialog and reuses it, replacing its message on each call.
	 */
	protected void showProgress(int message) {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.setMessage(LoochaApplication.getInstance().getString(message));
		progressDialog.show();
	}

	protected void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Result handling depends on both the result code and the request code. Every branch except
	 * request 55 needs RESULT_OK and non-null data.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 1) {
				if (avatarControl != null) {
					avatarControl.onActivityResult(requestCode, resultCode, data);
				}
			} else if(requestCode == 5){
				if (avatarControl != null) {
					avatarControl.onActivityResult(requestCode, resultCode, data);
					avatarPath = avatarControl.getChangePath();
				}
			}else if ((requestCode == 53) || (requestCode == 54)) {
				ArrayList<CacheFile> files = ((ArrayList<CacheFile>) data
						.getSerializableExtra("_result_file_list"));
				if (files != null && !files.isEmpty()) {
					selectedFile = files.get(0);
					refreshImage();
				}
			} else if (requestCode == 15){
				// Stores the chosen faculty as pending and redraws the faculty field. It is sent
				// to the server only on submit.
				if(data!=null){
					CampusDepartment department = (CampusDepartment) data.getSerializableExtra("faculty");
					facultyName = department.name;
					facultyId = department.getId();
          loadFaculty();
				}
			}else if (requestCode == 3 || requestCode == 6) {
				showProgress(R.string.sending_sms_now);
				ArrayList<CacheFile> files = ((ArrayList<CacheFile>) data
						.getSerializableExtra("_result_file_list"));
				if (files != null && !files.isEmpty()) {
					CacheFile file = files.get(0);
					if (FileUtils.getFileSize(file.localPath) > maxVideoSize) {
						ToastHelper.showTextToastWithDuration(getContext(),
				        getContext().getString(R.string.learn_pa_video_too_lardge), 0, 1);
						hideProgress();
						return;
					}
					selectedFile = file;
					refreshImage();
				}
				hideProgress();
			}
		}
		// This runs whatever the result code is, so the next button is always re-enabled when the
		// next screen returns. The host Activity finishes with the same result code unless data is
		// null or carries "top_ten_sign_up_need_finish".
		if (requestCode == 55) {
			if (nextButton != null) {
				nextButton.setClickable(true);
			}
			if (data != null && !data.hasExtra("top_ten_sign_up_need_finish")) {
				((Activity) getContext()).setResult(resultCode);
				((Activity) getContext()).finish();
			}
		}
	}


	/**
	 * First pass: it validates, copies pending edits into student and sets change flags. After
	 * continueSubmit's -1 branch it is called again; nothing differs by then, so that pass goes
	 * straight to goNext.
	 */
	private void submit() {
		if (!validateInput()) {
			nextButton.setClickable(true);
			return;
		}
		if (!CommonTextUtils.isBlank(avatarPath)) {
			student.avatar = avatarPath;
			student.savatar = avatarPath;
			dirty = true;
			avatarChanged = true;
		}
		if (student.topEduType == 5) {
			if (!CommonTextUtils.isBlank(facultyName)) {
				student.faculty = facultyName;
				dirty = true;
				facultyChanged = true;
			}
			if (!CommonTextUtils.isBlank(facultyId)) {
				student.faculty_server_id = facultyId;
				dirty = true;
				facultyChanged = true;
			}
		}
		String name = nameInput.getText().toString().trim();
		if (!name.equals(student.name)) {
			newName = name;
			dirty = true;
			nameChanged = true;
		}
		// A phone change sets only dirty and no change flag, so no server call is made for it. The
		// new number reaches the next screen through the "mobile" extra.
		String tel = telInput.getText().toString().trim();
		if (!tel.equals(student.mobile)){
			student.mobile = tel;
			dirty = true;
		}
		if (dirty) {
			showProgress(R.string.please_wait);
			continueSubmit();
		} else {
			goNext();
		}

	}

	/**
	 * The result comes back through onActivityResult under request 55.
	 */
	protected void goNext(){
		Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUpNext.class);
		intent.putExtra("cacheContent", selectedFile);
		intent.putExtra("_activities_info", activityId);
		intent.putExtra("activity_title", activityTitle);
		intent.putExtra("type", type);
		intent.putExtra("_template", template);
		intent.putExtra("mobile", student.mobile);
		CampusActivityManager.launchIntentForResult((Activity) getContext(),intent, 55);
	}
	
	/**
	 * Handles one pending change per call, in the order chosen by getPendingType. Each successful
	 * step clears its flag and calls this method again, and each failure hides the progress dialog
	 * and re-enables the next button.
	 */
	void continueSubmit() {
		switch (getPendingType()) {
		// Nothing is pending any more, so the pending values are cleared and dirty is reset before
		// calling submit again. That call then finds no differences and goes to goNext.
		case -1:
			hideProgress();
			if (nextButton != null) {
				nextButton.setClickable(true);
			}
			avatarPath = null;
			facultyName = null;
			facultyId = null;
			dirty = false;
			submit();
			break;
		case 0:
			// Sends the whole student object with its new avatar. The listener may not run on the
			// main thread, so the result is handled on the main looper before any views are
			// touched.
			UploadManager.getInstance().updateMessage(student, null, new EmptyStatusListener() {
				
				@Override
				public void onResult(final int result) {
					// UI work after the upload result is posted to the main looper.
					new Handler(Looper.getMainLooper()).post(new  Runnable() {
						
						@Override
						public void run() {
							if (result ==0){
			                    avatarChanged = false;
			                    continueSubmit();
							} else {
								hideProgress();
								if (nextButton != null) {
									nextButton.setClickable(true);
								}
								ToastHelper.showTextToast(getContext(), 
                                        getContext().getString(com.teltano.loochadroid.R.string.network_error_failed),0);

							}
						}
					});
					
				}
			});
			break;
		case 1:
			// The name goes through its own background task instead of updateMessage.
			new UpdateNameTask(student.name,newName).execute(new Void[0]);
			break;
		case 2:
			// The same upload as the avatar step, but success clears facultyChanged.
			UploadManager.getInstance().updateMessage(student, null,  new EmptyStatusListener() {
				
				@Override
				public void onResult(final int result) {
					new Handler(Looper.getMainLooper()).post(new  Runnable() {
						
						@Override
						public void run() {
							if (result ==0){
			                    facultyChanged = false;
			                    continueSubmit();
							} else {
								hideProgress();
								if (nextButton != null) {
									nextButton.setClickable(true);
								}
								ToastHelper.showTextToast(getContext(), 
                                        getContext().getString(com.teltano.loochadroid.R.string.network_error_failed),0);

							}
						}
					});
					
				}
			});
			break;
		} 
	}


	/**
	 * The order is avatar, then name, then faculty. For example, if both avatarChanged and
	 * nameChanged are true, it returns 0 first and returns 1 once the avatar step has cleared its
	 * flag. A return of -1 also clears dirty.
	 */
	public int getPendingType() {
		
        int result = -1;
        if (avatarChanged) {
            result = 0;
        } else if (nameChanged) {
            result = 1;
        } else if (facultyChanged) {
            result = 2;
        } 
        if (result == -1) {
            dirty = false;
        }
        
        return result;
	}


	public Context getViewContext() {
		return getContext();
	}

	/**
	 * A raw AsyncTask: doInBackground runs the network call off the main thread, and onPostExecute
	 * passes the result string to onUpdated on the main thread.
	 */
	private class UpdateNameTask extends AsyncTask {

		String name;
		String newName;

		public UpdateNameTask(String name, String newName) {
			this.name = name;
			this.newName = newName;
		}

		@Override
		protected Object doInBackground(Object[] params) {

			String result = updateNickname((Void[]) params);

			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			onUpdated((String) result);
		}

		/**
		 * Returns "0" on success, the HTTP status code from HttpRequestStatusException, or "-1"
		 * for any other exception.
		 */
		protected String updateNickname(Void... args) {
			String result = "0";

			try {
				StudentService processor = ProcessorFactory.getProcessor(StudentService.class);
				processor.followStudent(newName);
			}catch (HttpRequestStatusException e) {
				e.printStackTrace();
				result = e.getStatusCode();
			} catch (Exception e) {
				e.printStackTrace();
				result = "-1";
			}
			return result;
		}

		/**
		 * Only "0" commits newName into student.name and continues the chain. "-1", "1002" and any
		 * other code each show their own toast and end the chain, re-enabling the next button.
		 */
		protected void onUpdated(String result) {
			if (TextUtils.equals(result, String.valueOf(0))) {
				student.name = TemplateActivitySignUpControl.this.newName;
				nameChanged = false;
				continueSubmit();
			} else if (TextUtils.equals(result, String.valueOf(-1))){
				
				ToastHelper.showToast(getContext(),com.teltano.loochadroid.vr.R.string.network_error_try_later, 0);
				hideProgress();
				if (nextButton != null) {
					nextButton.setClickable(true);
				}
			} else if (TextUtils.equals(result, String.valueOf(1002))){
				ToastHelper.showToastWithDuration(getContext(),R.string.nick_has_sensitive_word, 0, 1);
				hideProgress();
				if (nextButton != null) {
					nextButton.setClickable(true);
				}
			} else {
				ToastHelper.showToastWithDuration(getContext(),R.string.nick_modify_fail, 0, 1);
				hideProgress();
				if (nextButton != null) {
					nextButton.setClickable(true);
				}
			} 
		}
	}

	/**
	 * viewId and object are ignored; any loaded text becomes the add-image hint.
	 */
	@Override
	public void onTextLoaded(int viewId, String content,Object object) {
		addImageText.setText(content);
	}
	
}
