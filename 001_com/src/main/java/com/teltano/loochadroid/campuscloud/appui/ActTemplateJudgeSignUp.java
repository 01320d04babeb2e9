/*
 * Collects the fields and two images needed to sign up as a judge and hands them to the presenter
 * as an ActivityJudgeInfo. Every tappable row, the second image and the two buttons forward only
 * their view id to the presenter. The presenter drives the flow back through the ActivityJudgeView
 * callbacks. The four text setters fill the name, work, company or school and ID-card fields;
 * setJudgeAuthor and setJudgeStatus store and show the two image URLs; setJudgeEnabled opens the
 * image cropper. Before submitting, isJudgeSelected checks the form, and getJudgeInfo and
 * getJudgeText read it back out.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IntListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.JudgeSignUpPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityJudgeView;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.MediaPicker;

public class ActTemplateJudgeSignUp extends ActSlidingBase<IntListPresenter<ActivityJudgeView>> implements View.OnClickListener, ActivityJudgeView {


	private View realNameRow;
	private View workRow;
	private View companyRow;
	private View idCardRow;
	private View coverUploadRow;
	private View contentUploadRow;
	private View personalDetailRow;

	private Button commitButton;
	private Button cancelButton;
	private TextView nameText;
	private TextView workText;
	private TextView companyText;
	private TextView idCardText;
	private EditText detailEdit;
	private LoadableImageView coverImage;
	private LoadableImageView contentImage;

	/**
	 * Hold the two image URLs passed to setJudgeAuthor and setJudgeStatus. They stay null until an
	 * image is set, and isJudgeSelected treats null or empty as missing.
	 */
	private String coverUrl;
	private String contentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_template_judge_sign_up);
		setPresenter(new JudgeSignUpPresenter());
		setTitleText((CharSequence) getString(R.string.singer_competition_judge_sign_up));
		initViews();
		// Runs after initViews, so the views exist even when the user is turned away and the
		// screen finishes.
		ensureMobileBound();
	}

	@Override
	public String getPageName() {
		return "P_22_7";
	}

	/**
	 * Without a bound mobile number, shows a toast, calls prepareBindIntent and finishes. finish()
	 * does not stop the caller, so onCreate still returns normally.
	 */
	public void ensureMobileBound() {
		if (!ApplicationUtil.isMobileBound()) {
			ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
			ApplicationUtil.prepareBindIntent();
			finish();
		}
	}

	private void initViews() {
		realNameRow = findViewById(R.id.id_campus_real_name);
		workRow = findViewById(R.id.id_campus_real_work);
		companyRow = findViewById(R.id.id_campus_real_company_or_school);
		idCardRow = findViewById(R.id.id_campus_real_id_card);
		coverUploadRow = findViewById(R.id.id_upload_cover);
		contentUploadRow = findViewById(R.id.id_upload_content);
		personalDetailRow = findViewById(R.id.id_campus_real_personal_detail);
		commitButton = (Button) findViewById(R.id.id_real_name_upload_commit);
		cancelButton = (Button) findViewById(R.id.id_real_name_upload_cancel);
		nameText = (TextView) findViewById(R.id.id_campus_real_name_text);
		workText = (TextView) findViewById(R.id.id_campus_real_work_text);
		companyText = (TextView) findViewById(R.id.id_campus_real_company_or_school_text);
		idCardText = (TextView) findViewById(R.id.id_campus_real_id_card_text);
		detailEdit = (EditText) findViewById(R.id.id_campus_real_personal_detail_text);
		coverImage = (LoadableImageView) findViewById(R.id.id_image_show1);
		contentImage = (LoadableImageView) findViewById(R.id.id_image_show2);

		realNameRow.setOnClickListener(this);
		workRow.setOnClickListener(this);
		companyRow.setOnClickListener(this);
		idCardRow.setOnClickListener(this);
		coverUploadRow.setOnClickListener(this);
		// The content upload row gets no listener here; the second image is reached by tapping
		// contentImage instead.
		personalDetailRow.setOnClickListener(this);
		contentImage.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		getPresenter().setIndex(v.getId());
	}

	@Override
	public void setJudgeTitle(String title) {
		// Whitespace-only input counts as empty. "  Ann " is shown as "Ann" with the required-item
		// marker removed, while "   " clears the field, shows a toast and puts the marker back at
		// the right end.
		if (nameText != null) {
			if (!TextUtils.isEmpty(title) && title.trim().length() > 0) {
				nameText.setText(title.trim());
				nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				ToastHelper.showToastWithDuration(this, R.string.name_not_null, Toast.LENGTH_SHORT, 1);
				nameText.setText("");
				nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_must_item), null);
			}
		}
	}

	/**
	 * Same trim-or-mark rule as setJudgeTitle, applied to the work field.
	 */
	@Override
	public void setJudgeScore(String score) {
		if (workText != null) {
			if (!TextUtils.isEmpty(score) && score.trim().length() > 0) {
				workText.setText(score.trim());
				workText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				ToastHelper.showToastWithDuration(this, R.string.work_not_null, Toast.LENGTH_SHORT, 1);
				workText.setText("");
				workText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_must_item), null);
			}
		}
	}

	/**
	 * Same trim-or-mark rule, applied to the company or school field.
	 */
	@Override
	public void setJudgeComment(String comment) {
		if (companyText != null) {
			if (!TextUtils.isEmpty(comment) && comment.trim().length() > 0) {
				companyText.setText(comment.trim());
				companyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				ToastHelper.showToastWithDuration(this, R.string.company_or_scholl_not_null, Toast.LENGTH_SHORT, 1);
				companyText.setText("");
				companyText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_must_item), null);
			}
		}
	}

	/**
	 * Same trim-or-mark rule, applied to the ID-card field.
	 */
	@Override
	public void setJudgeDate(String date) {
		if (idCardText != null) {
			if (!TextUtils.isEmpty(date) && date.trim().length() > 0) {
				idCardText.setText(date.trim());
				idCardText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			} else {
				ToastHelper.showToastWithDuration(this, R.string.id_card_not_null, Toast.LENGTH_SHORT, 1);
				idCardText.setText("");
				idCardText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_must_item), null);
			}
		}
	}

	@Override
	public void setJudgeAuthor(String authorPath) {
		// The URL is stored even when blank; in that case the image view is left unchanged. A null
		// or empty value still fails the check in isJudgeSelected.
		coverUrl = authorPath;
		if (coverImage != null && !CommonTextUtils.isBlank(coverUrl)) {
			coverImage.load(coverUrl);
			coverImage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setJudgeStatus(String statusPath) {
		contentUrl = statusPath;
		if (contentImage != null && !CommonTextUtils.isBlank(contentUrl)) {
			contentImage.load(contentUrl);
			// Loading the second image hides its upload row; contentImage stays the tap target for
			// choosing again.
			contentUploadRow.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isJudgeSelected() {
		// Checks the fields in a fixed order and shows a toast only for the first failure. The
		// order is cover image, name, work, company or school, ID-card text, second image, then
		// the description. The result is true only when every check passes.
		boolean result = false;
		if (TextUtils.isEmpty(coverUrl)) {
			ToastHelper.showToastWithDuration(this, R.string.personal_photo_not_null, Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.isEmpty(nameText.getText())) {
			ToastHelper.showToastWithDuration(this, R.string.name_not_null, Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.isEmpty(workText.getText())) {
			ToastHelper.showToastWithDuration(this, R.string.work_not_null, Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.isEmpty(companyText.getText())) {
			ToastHelper.showToastWithDuration(this, R.string.company_or_scholl_not_null, Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.isEmpty(idCardText.getText())) {
			ToastHelper.showToastWithDuration(this, R.string.id_card_not_null, Toast.LENGTH_SHORT, 1);
		} else if (TextUtils.isEmpty(contentUrl)) {
			ToastHelper.showToastWithDuration(this, R.string.id_card_photo_not_null, Toast.LENGTH_SHORT, 1);
		} else if (detailEdit.getText() == null) {
			ToastHelper.showToastWithDuration(this, R.string.personal_detail_explain_error, Toast.LENGTH_SHORT, 1);
		} else if (detailEdit.getText().toString().trim().length() < 3) {
			ToastHelper.showToastWithDuration(this, R.string.personal_detail_explain_error, Toast.LENGTH_SHORT, 1);
		} else {
			result = true;
		}
		return result;
	}

	@Override
	public void setJudgeEnabled(boolean value) {
		// True and false open the crop picker with different argument sets: 1, 1, 67 against 3, 2,
		// 68.
		if (value) {
			MediaPicker.openCropImageSelect(this, 1, 1, null, 67);
		} else {
			MediaPicker.openCropImageSelect(this, 3, 2, null, 68);
		}
	}

	@Override
	public ActivityJudgeInfo getJudgeInfo() {
		// Builds a new record from the current field text on each call. It does no validation of
		// its own; that is left to isJudgeSelected.
		ActivityJudgeInfo judgeInfo = new ActivityJudgeInfo();
		judgeInfo.avatar = coverUrl;
		judgeInfo.name = nameText.getText().toString();
		judgeInfo.job = workText.getText().toString();
		judgeInfo.school = companyText.getText().toString();
		judgeInfo.number = idCardText.getText().toString();
		judgeInfo.desc = detailEdit.getText().toString();
		return judgeInfo;
	}

	@Override
	public String getJudgeText() {
		// The second image's URL travels separately from the record built by getJudgeInfo.
		return contentUrl;
	}
}
