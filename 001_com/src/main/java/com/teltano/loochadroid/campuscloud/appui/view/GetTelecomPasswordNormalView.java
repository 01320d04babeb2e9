/*
 * A custom layout that inflates a container of six step panels and shows one panel at a time,
 * driven by a password presenter created in the constructor. The presenter calls back into the
 * view methods (status tips, progress, bind status, failure, hide loading). Those choose a panel
 * from the status code, the presenter's loading flag, requestMode and currentStep. Each showStep
 * method hides the other five panels, records currentStep and rewires that panel's buttons to the
 * single onClick, which calls presenter methods and updates requestMode. After most panel changes
 * the container is measured and its height is passed to the head change listener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ToggleStatePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WifiPasswordPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeFeedView;
import com.teltano.loochadroid.campuscloud.mvp.view.WifiPasswordView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.WxTelecomView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.utils.ToastCompat;

import java.util.Map;

public class GetTelecomPasswordNormalView extends BaseLayout<ToggleStatePresenter<WifiPasswordView>>
		implements View.OnClickListener, WifiPasswordView {

	/**
	 * Set to 0 by the step 1 confirm and to 2 by the step 2 and 3 confirms and by statuses 6 and
	 * 7; status 0 without loading shows step 3 instead of step 1 when it is above 0.
	 */
	private int requestMode = 0;
	/**
	 * Written by every showStep method; USELESS has no panel and is set by the step 5 rebind click
	 * so a later status 0 while loading does not reopen step 2.
	 */
	private PasswordStep currentStep = PasswordStep.STEP1;
	private HomeFeedView.HomeFeedListener replaceContentListener;
	/**
	 * Relative path handed to the presenter's setTitle when either help button is clicked.
	 */
	private static String helpUrl = "/telecom/wifi/help2.html";
	/**
	 * Written and read under the same monitor as isPasswordSet, since both are synchronized
	 * instance methods.
	 */
	private boolean autoGetPassword = false;
	private WxTelecomView.HeadChangeListener headChangeListener;
	/**
	 * Built on the first resetForm call and reused afterwards, so the FAQ layout is inflated only
	 * once.
	 */
	private CustomDialog bindFaqDialog;
	private CustomDialog czTipDialog;
	enum PasswordStep {
		USELESS, STEP1, STEP2, STEP3, STEP4, STEP5, STEP6
	};

	/**
	 * The step panel fields stay null until initView runs, so no view callback may run before
	 * construction finishes.
	 */
	public GetTelecomPasswordNormalView(Context context) {
		super(context);
		initView(context);


	}

	public void setHeadChangeListener(WxTelecomView.HeadChangeListener headChangeListener) {
		this.headChangeListener = headChangeListener;

	}

	public void setReplaceContentListener(HomeFeedView.HomeFeedListener replaceContentListener) {
		this.replaceContentListener = replaceContentListener;
	}

	/**
	 * Passes the flag to the presenter's setEnabledState; the view keeps no copy of its own.
	 */
	public void setIsJumpFromQRCodeScanner(boolean v) { getPresenter().setEnabledState(v); }
	/**
	 * Passes the flag to the presenter's setChecked; onClick separately reads isChecked before
	 * acting on the step 1, 2 and 3 confirm buttons.
	 */
	public void setIsJumpFromOneKeyOnline(boolean v) {
		getPresenter().setChecked(v);
	}

	@Override
	public synchronized void setAutoGetPassword(boolean flag) {
		this.autoGetPassword = flag;
	}

	/**
	 * Shows the bind FAQ dialog; its body text is parsed from an HTML string resource and its only
	 * button has a null listener.
	 */
	@Override
	public void resetForm() {
		if(bindFaqDialog == null) {
			View customView = LayoutInflater.from(getContext()).inflate(R.layout.layout_telecom_bind_faq_dialog_view, null);
			TextView tipView = (TextView)customView.findViewById(R.id.id_telecom_dialog_content_2);
			tipView.setText(Html.fromHtml(getContext().getString(R.string.str_bind_faq_dialog_2)));

			bindFaqDialog = new CustomDialog.Builder(getContext())
					.setCustomViewWithMargins(customView)
					.setPositiveButtonRes(R.string.ok, null)
					.build();
		}

		bindFaqDialog.show();
	}

	/**
	 * Returns true only when autoGetPassword is set and either provinceId equals 8 or isVersion109
	 * is true; for example, autoGetPassword false gives false whatever the province.
	 */
	@Override
	public synchronized boolean isPasswordSet() {
		if (autoGetPassword) {
			if (CampusSettings.provinceId == 8L || CampusSettings.isVersion109()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}

	}

	/**
	 * Inflating with this as the root attaches the layout, which is why the later findViewById
	 * calls on this view find the panels and the unbind buttons.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_china_telecom_password_normal, this);
		setPresenter(new WifiPasswordPresenter());
		initStepViews();
		unbindResultButton = findViewById(R.id.id_unbind_result);
		unbindButton = findViewById(R.id.id_unbind);
		unbindResultButton.setOnClickListener(this);
		unbindButton.setOnClickListener(this);
	}

	private void initStepViews() {
		step1View = findViewById(R.id.id_china_telecom_step_1);
		step2View = findViewById(R.id.id_china_telecom_step_2);
		step3View = findViewById(R.id.id_china_telecom_step_3);
		step4View = findViewById(R.id.id_china_telecom_step_4);
		step5View = findViewById(R.id.id_china_telecom_step_5);
		step6View = findViewById(R.id.id_china_telecom_step_6);
	}

	/**
	 * Rebuilds step 1 on every call, including when hideLoading finds the view already on step 1,
	 * so permission and QR code changes are picked up.
	 */
	private void showStep1() {
		currentStep = PasswordStep.STEP1;
		step2View.setVisibility(GONE);
		step3View.setVisibility(GONE);
		step4View.setVisibility(GONE);
		step5View.setVisibility(GONE);
		step6View.setVisibility(GONE);
		step1View.setVisibility(VISIBLE);
		View confirm = step1View.findViewById(R.id.id_confirm_button_step_1);
		// The confirm and kick-off buttons are shown or hidden from the self profile's permissions
		// each time the panel opens.
		if (!CampusSettings.getSelfProfile().canGetWifiPassword()) {
			confirm.setVisibility(View.GONE);
		} else {
			confirm.setVisibility(View.VISIBLE);
		}
		confirm.setOnClickListener(this);
		View kickoff = step1View.findViewById(R.id.id_kickoff_device);
		if (!CampusSettings.getSelfProfile().canManagerWifiDevice()) {
			kickoff.setVisibility(View.GONE);
		} else {
			kickoff.setVisibility(View.VISIBLE);
		}
		kickoff.setOnClickListener(this);
		View disconnect = step1View.findViewById(R.id.id_disconnect);
		disconnect.setOnClickListener(this);

		// The jump button's label depends on whether the user is premium.
		Button jumpToWifiStep1 = (Button) step1View.findViewById(R.id.id_jump_chinacn_wifi_step_1);
		if(CampusSettings.isPremiumUser()){
			jumpToWifiStep1.setText(R.string.str_chinacn_wifi_telecom);
		}else{
			jumpToWifiStep1.setText(R.string.str_chinacn_wifi);
		}
		jumpToWifiStep1.setOnClickListener(this);

		// A non-empty QR code id shows the disconnect button and always hides the jump button;
		// without one, the jump button follows canOneKeyOnLine and disconnect stays hidden.
		if (!TextUtils.isEmpty(CampusSettings.getQrCodeId())) {
			step1View.findViewById(R.id.id_disconnect).setVisibility(View.VISIBLE);
			jumpToWifiStep1.setVisibility(View.GONE);
		} else {
			step1View.findViewById(R.id.id_disconnect).setVisibility(View.GONE);

			if (!CampusSettings.getSelfProfile().canOneKeyOnLine()) {
				jumpToWifiStep1.setVisibility(View.GONE);
			} else {
				jumpToWifiStep1.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Resets the confirm label to start bind and re-enables both buttons, undoing an earlier
	 * setBtnEnable(false) or the rebind label set by showFailure.
	 */
	private void showStep2() {
		currentStep = PasswordStep.STEP2;
		step1View.setVisibility(GONE);
		step3View.setVisibility(GONE);
		step4View.setVisibility(GONE);
		step5View.setVisibility(GONE);
		step6View.setVisibility(GONE);
		step2View.setVisibility(VISIBLE);
		Button btn = (Button) step2View.findViewById(R.id.id_confirm_button_step_2);
		btn.setText(R.string.str_start_bind);
		btn.setOnClickListener(this);
		btn.setEnabled(true);
		btn.setClickable(true);
		Button textBtn = (Button) step2View.findViewById(R.id.id_text_step_2);
		textBtn.setOnClickListener(this);
		textBtn.setEnabled(true);
		textBtn.setClickable(true);
		TextView textView = (TextView) step2View.findViewById(R.id.id_description);
		textView.setLines(3);
		// The description is HTML whose middle string is wrapped in a red font tag, shown on three
		// lines.
		textView.setText(Html.fromHtml(getContext().getString(R.string.str_bind_wifi_1)
				+ "<font color='red'>" + getContext().getString(R.string.str_bind_wifi_2) + "</font>"
				+ getContext().getString(R.string.str_bind_wifi_3)));
	}

	/**
	 * Passes null as additional, and TextUtils.isEmpty(null) is true, so the button gets only the
	 * base "again" label.
	 */
	private void showStep3WithResult(int status, CharSequence msg) {
		showStep3(status, msg, null);
	}

	/**
	 * A null msg keeps the previous result text, which lets setProgress update only the button
	 * suffix.
	 */
	private void showStep3(int status, CharSequence msg , CharSequence additional) {
		currentStep = PasswordStep.STEP3;
		step1View.setVisibility(GONE);
		step2View.setVisibility(GONE);
		step4View.setVisibility(GONE);
		step5View.setVisibility(GONE);
		step6View.setVisibility(GONE);
		step3View.setVisibility(VISIBLE);
		setStep3Style(status);
		Button btnStep3 = (Button) step3View.findViewById(R.id.id_confirm_button_step_3);
		Button textBtnStep3 = (Button) step3View.findViewById(R.id.id_text);
		btnStep3.setOnClickListener(this);
		textBtnStep3.setOnClickListener(this);
		if (!CampusSettings.getSelfProfile().canGetWifiPassword()) {
			btnStep3.setVisibility(View.GONE);
			textBtnStep3.setVisibility(View.GONE);
			step3View.findViewById(R.id.id_hidden).setVisibility(GONE);
		} else {
			btnStep3.setVisibility(View.VISIBLE);
			textBtnStep3.setVisibility(View.VISIBLE);
			step3View.findViewById(R.id.id_hidden).setVisibility(VISIBLE);
		}
		View kickoff = step3View.findViewById(R.id.id_kickoff_device);
		if (!CampusSettings.getSelfProfile().canManagerWifiDevice()) {
			kickoff.setVisibility(View.GONE);
		} else {
			kickoff.setVisibility(View.VISIBLE);
		}
		kickoff.setOnClickListener(this);
		Button jumpToWifi = (Button) step3View.findViewById(R.id.id_jump_chinacn_wifi);
		if(CampusSettings.isPremiumUser()){
			jumpToWifi.setText(R.string.str_chinacn_wifi_telecom);
		}else{
			jumpToWifi.setText(R.string.str_chinacn_wifi);
		}
		jumpToWifi.setOnClickListener(this);
		step3View.findViewById(R.id.id_disconnect_step_3).setOnClickListener(this);
		if (!TextUtils.isEmpty(CampusSettings.getQrCodeId())) {
			jumpToWifi.setVisibility(View.GONE);
			step3View.findViewById(R.id.id_disconnect_step_3).setVisibility(View.VISIBLE);
		} else {
			if (!CampusSettings.getSelfProfile().canOneKeyOnLine()) {
				jumpToWifi.setVisibility(View.GONE);
			} else {
				jumpToWifi.setVisibility(View.VISIBLE);
			}
			step3View.findViewById(R.id.id_disconnect_step_3).setVisibility(View.GONE);
		}
		TextView textView = (TextView) step3View.findViewById(R.id.id_get_password_result);
		if (msg != null) {
			textView.setText(msg);
		}
		// additional is appended to the button label; for example, setProgress with index 4 passes
		// "(4)".
		String text = getContext().getString(R.string.str_get_china_telecom_password_again) + ( TextUtils.isEmpty(additional) ? "" : additional) ;
		btnStep3.setText(text );
	}

	/**
	 * Statuses 3 and 6 give one line, the password text size and a teal color; 2, 4, 8 and 9 give
	 * three lines, the tip size and grey. Any other status, such as -100 or 0, leaves both values
	 * at -1, so the current style is kept.
	 */
	private void setStep3Style(int status) {
		float textSize = -1;
		int textColor = -1;
		int line = 1;
		switch (status){
			case 3:
			case 6:
				textSize = getResources().getDimension(R.dimen.psw_get_psw);
				textColor = Color.parseColor("#0fb9ac");
				break;
			case 2:
			case 4:
			case 8:
			case 9:
				line = 3;
				textSize = getResources().getDimension(R.dimen.tip_get_psw);
				textColor = Color.parseColor("#ffafafaf");
			default:
				break;

		}
		if(textSize != -1|| textColor !=-1) {
			TextView view = (TextView) step3View.findViewById(R.id.id_get_password_result);
			view.setLines(line);
			// getDimension returns pixels, hence the PX unit.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			view.setTextColor(textColor);
		}
	}

	/**
	 * Acts only for status -100 with a non-negative index; an index of 0 or 1 goes straight to
	 * step 5 with -1002, which showStep5 treats as the rebind case.
	 */
	private void showStep4(int status, CharSequence msg,int index) {
		currentStep = PasswordStep.STEP4;
		step1View.setVisibility(GONE);
		step2View.setVisibility(GONE);
		step3View.setVisibility(GONE);
		step5View.setVisibility(GONE);
		step6View.setVisibility(GONE);
		step4View.setVisibility(VISIBLE);
		TextView textView = (TextView) step4View.findViewById(R.id.id_scanner_password_status);
			if (status == -100 && index >= 0) {
				if (index <= 1) {
					showStep5(-1002, "");
				} else {
					StringBuffer stringStatus = new StringBuffer(getContext().getString(R.string.binded_by_qrcode_waitting));
					// Dots plus spaces always total three characters, so the text width stays
					// fixed: index 4 gives 2 dots and 1 space, 5 gives 1 dot and 2 spaces, and 6
					// gives 3 dots and no spaces.
					int len = 3 - (index % 3);
					for (int i = 0; i < len; i++) {
						stringStatus.append(".");
					}
					for (int i = 0; i < index % 3; i++) {
						stringStatus.append(" ");
					}
					textView.setText(stringStatus.toString());
					textView.setVisibility(VISIBLE);

				}
			}
	}

	/**
	 * The status is stored as the button's tag, and onClick reads it back to pick the action.
	 * -1000 shows a next button, 4 or 9 show the message and hide the button, and any other status
	 * shows rebind.
	 */
	private void showStep5(int status, CharSequence msg) {
		currentStep = PasswordStep.STEP5;
		step1View.setVisibility(GONE);
		step2View.setVisibility(GONE);
		step3View.setVisibility(GONE);
		step4View.setVisibility(GONE);
		step6View.setVisibility(GONE);
		step5View.setVisibility(VISIBLE);

		TextView textView = (TextView) step5View.findViewById(R.id.id_scanner_password_result);
		Button btn = (Button) step5View.findViewById(R.id.id_confirm_button_step_5);
		btn.setOnClickListener(this);
		btn.setTag(status);
		if(status == -1000) {
			textView.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			btn.setText(R.string.next);
		} else if (status == 9
				|| status == 4) {
			textView.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			textView.setText(msg);
			textView.setLines(3);
		} else {
			textView.setVisibility(View.GONE);
			btn.setVisibility(View.VISIBLE);
			btn.setText(R.string.binded_by_qrcode_rebind);
		}
	}

	/**
	 * The message can contain links, so LinkMovementMethod is set to make them clickable; status 0
	 * colors it teal and any other status grey.
	 */
	private void showStep6(int status, CharSequence msg){
		currentStep = PasswordStep.STEP6;
		step1View.setVisibility(GONE);
		step2View.setVisibility(GONE);
		step3View.setVisibility(GONE);
		step4View.setVisibility(GONE);
		step5View.setVisibility(GONE);
		step6View.setVisibility(VISIBLE);
		TextView textView = (TextView) step6View.findViewById(R.id.id_upload_qrcode_status);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(msg);
		View view = step6View.findViewById(R.id.id_chinacn_wifi_step_6);
		if(CampusSettings.isPremiumUser()){
			((Button) view).setText(R.string.str_chinacn_wifi_telecom);
		}else{
			((Button) view).setText(R.string.str_chinacn_wifi);
		}
		view.setOnClickListener(this);
		// Visibility here follows canSimpleOneKeyOnLine, not canOneKeyOnLine as in steps 1 and 3.
		if (!CampusSettings.getSelfProfile().canSimpleOneKeyOnLine()) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
		if (status != 0) {
			textView.setTextColor(Color.parseColor("#737373"));
		}else{
			textView.setTextColor(Color.parseColor("#32bdb0"));
		}

	}


	private View step1View;
	private View step2View;
	private View step3View;
	private View step4View;
	private View step5View;
	private View step6View;
	private View unbindResultButton;
	private View unbindButton;

	/**
	 * On a first call, statuses are remapped: 3 to 6, 1 and 5 to 7, 2 to 8, and others unchanged.
	 * For example, a first status 1 becomes 7, which only sets requestMode to 2.
	 */
	@Override
	public void showTipWithAction(int status, String msg, boolean first) {
		if (first) {
			switch (status) {
			case 3:
				status = 6;
				break;
			case 1:
			case 5:
				status = 7;
				break;
			case 2:
				status = 8;
				break;
			default:
				break;
			}
		}
		handlePasswordStatus(status, msg);
	}


	/**
	 * When the presenter is not loading, step 3 shows the index in parentheses on its button, and
	 * an index of 1 or less shows none. When loading, step 4 animates unless step 5 or 6 is
	 * already showing, so a result panel is not replaced by progress.
	 */
	@Override
	public void setProgress(int status, int index) {
		if (!getPresenter().isLoading()) {
			if (index <= 1) {
				showStep3(-100, null,"");
			} else {
				showStep3(-100, null,"(" + String.valueOf(index) + ")");
			}
		} else if (currentStep != PasswordStep.STEP5 && currentStep != PasswordStep.STEP6) {
			if (index <= 1) {
				showStep4(-100, "", 0);
			} else {
				showStep4(-100, "", index);
			}
		}
		if (headChangeListener != null) {

			View localView = findViewById(R.id.id_telecom_contianer);
			// Measuring with zero parent specs means unspecified size, so the container reports
			// the height its content wants, and that height goes to the listener.
			measureChild(localView, 0, 0);
			headChangeListener.onHeadChange(localView.getMeasuredHeight());
		}
	}

	/**
	 * Toggles the step 2 and step 3 confirm buttons together; showStep2 later re-enables its own
	 * button.
	 */
	@Override
	public void setBtnEnable(boolean flag) {
		step2View.findViewById(R.id.id_confirm_button_step_2).setEnabled(flag);
		step3View.findViewById(R.id.id_confirm_button_step_3).setEnabled(flag);
	}

	@Override
	public void setBindedStatus(int status) {
		showStep5(status, "");
		if (headChangeListener != null) {

			View localView = findViewById(R.id.id_telecom_contianer);
			measureChild(localView, 0, 0);
			headChangeListener.onHeadChange(localView.getMeasuredHeight());
		}
	}

	@Override
	public void showTip(int status, String msg) {
		showStep6(status,msg);
		if (headChangeListener != null) {
			View localView = findViewById(R.id.id_telecom_contianer);
			measureChild(localView, 0, 0);
			headChangeListener.onHeadChange(localView.getMeasuredHeight());
		}
	}

	/**
	 * Every click except the kick-off and the two help buttons first calls the listener's
	 * onLoadMore, then the id picks the presenter action.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.id_kickoff_device && v.getId() != R.id.id_text
				 && v.getId() != R.id.id_text_step_2&& replaceContentListener != null) {
			replaceContentListener.onLoadMore();
		}
		if (v.getId() == R.id.id_confirm_button) {
			getPresenter().onResume3();
		}
		else if (v.getId() == R.id.id_disconnect) {
			getPresenter().onHide();
		} else if (v.getId() == R.id.id_get_password_close) {
			onBackPressed();
		} else if (v.getId() == R.id.id_text||v.getId() == R.id.id_text_step_2) {
			//帮助中心
			StatisticsAgentUtil.onEvent(getContext(),"E_27_1_4");
			getPresenter().setTitle(helpUrl);
		} else if (v.getId() == R.id.id_resend_sms) {
			getPresenter().setEnabledAndVisible(true, true);
		} else if (v.getId() == R.id.id_confirm_button_step_1) {
			if (getPresenter().isChecked()) {
				getPresenter().setLoading(false);
				requestMode = 0;

				StatisticsAgentUtil.onEvent(getContext(),"E_27_1_1");
			}
		} else if (v.getId() == R.id.id_confirm_button_step_2) {
			// Setting loading here makes later statuses take the step 5 branches of
			// handlePasswordStatus.
			if (getPresenter().isChecked()) {
				getPresenter().setLoading(true);
				requestMode = 2;
			}
		} else if (v.getId() == R.id.id_confirm_button_step_3) {
			if (getPresenter().isChecked()) {
				requestMode = 2;
				getPresenter().onResume3();
			}
		} else if (v.getId() == R.id.id_confirm_button_step_4) {
			getPresenter().setEnabledAndVisible(false, false);
		} else if (v.getId() == R.id.id_confirm_button_step_5) {
			// The tag is null if the button never went through showStep5, and then nothing
			// happens; 4 and 9 do nothing, since showStep5 hides the button for them.
			Integer status = (Integer) v.getTag();
			if(status !=  null){
				switch(status){
					case 9:
					case 4:
						break;
					case -1000:
						getPresenter().onShow();
						break;
					default:
						// Marking the step as USELESS stops a status 0 while loading from showing
						// step 2 again.
						currentStep = PasswordStep.USELESS;
						getPresenter().setEnabledAndVisible(false, false);
						break;
				}
			}
		} else if (v.getId() == R.id.id_disconnect_step_3) {
			getPresenter().onHide();
		} else if (v.getId() == R.id.id_kickoff_device) {
			StatisticsAgentUtil.onEvent(getContext(),"E_27_1_3");
			getPresenter().onRefresh();
		} else if(v.getId() == R.id.id_chinacn_wifi_step_6) {
			((Activity)getContext()).getIntent().removeExtra("from_qrcode_scanner");
			((Activity)getContext()).getIntent().putExtra("from_scanner_finish",true);
			((Activity)getContext()).getIntent().putExtra("force_refresh", true);
			// The host Activity's intent extras are changed before onCancel triggers the
			// listener's retry; the casts require the view's context to be an Activity.
			onCancel();
		} else if (v.getId() == R.id.id_jump_chinacn_wifi || v.getId() == R.id.id_jump_chinacn_wifi_step_1) {
			// When hasMore is true, the QR code extras are dropped and the listener is told about
			// tab 2; otherwise a high-priority toast is shown.
			if (getPresenter().hasMore()) {
				if (((Activity) getContext()).getIntent() != null) {
					Intent intent = ((Activity) getContext()).getIntent();
					intent.removeExtra("qrcode");
					intent.removeExtra("qrcode_id");
					if (replaceContentListener != null) {
						replaceContentListener.onStatisticsChanged(2, null);
					}
				}
			}else{
				ToastHelper.showToastWithPriority(getContext(),
						R.string.sync_with_server, Toast.LENGTH_LONG,
						ToastCompat.ToastPriority.HIGH);
			}
		}else if (v.getId() == R.id.id_unbind || v.getId() == R.id.id_unbind_result) {

			getPresenter().onLoadMore();

		}
	}

	private CustomDialog getCZTipDialog() {
		return czTipDialog;
	}

	/**
	 * Statuses 1 and 5 change no panel. Status 0 shows step 2 while loading (unless the step is
	 * USELESS), step 3 with the confirm text when requestMode is above 0, and step 1 otherwise.
	 * Statuses 2 and 8 act only when not loading. 3, 4, 6 and 9 go to step 5 while loading and to
	 * step 3 otherwise. Every path, including unknown statuses, ends with the height report.
	 */
	private void handlePasswordStatus(int status, String errorMsg) {
		switch (status) {
		case 1:
		case 5:
			break;
		case 0:
			if (getPresenter().isLoading()) {
				if (currentStep != PasswordStep.USELESS) {
					showStep2();
				}
			} else if (requestMode > 0) {
				// For example, after a step 3 confirm, requestMode is 2 and loading is unchanged,
				// so a status 0 shows step 3 with the confirm message.
				showStep3(status,getContext().getString(R.string.str_get_china_telecom_password_confirm), "");
			} else {
				showStep1();
			}
			break;
		case 2:
			if (!getPresenter().isLoading()) {
				showStep3WithResult(status, getContext().getString(R.string.str_get_china_telecom_password_status_timeout));
			}
			break;
		case 3:
			if (getPresenter().isLoading()) {
				showStep5(-1000, "");
			} else {
				showStep3WithResult(status, errorMsg);
			}
			break;
		case 4:
			if (getPresenter().isLoading()) {
				showStep5(status, getContext().getString(R.string.str_get_china_telecom_password_status_bind_error));
			} else {
				showStep3WithResult(status,(getContext().getString(R.string.str_get_china_telecom_password_status_bind_error)));
			}
			break;
		case 6:
			// requestMode is set before the panel choice, so a later status 0 without loading
			// shows step 3 rather than step 1.
			requestMode = 2;
			if (getPresenter().isLoading()) {
				showStep5(-1000, "");
			} else {
				showStep3WithResult(status, errorMsg);
			}
			break;
		case 7:
			requestMode = 2;
			break;
		case 8:
			if (!getPresenter().isLoading())
				showStep3WithResult(status, (getContext().getString(R.string.str_get_china_telecom_password_binded_getting_timeout)));
			break;
		case 9:
			if (getPresenter().isLoading()) {
				// errorMsg is parsed as HTML for status 9 only; the other cases pass plain
				// strings.
				showStep5(status, (Html.fromHtml(errorMsg)));
			} else {
				showStep3WithResult(status, (Html.fromHtml(errorMsg)));
			}
		}

		if (headChangeListener != null) {
			View localView = findViewById(R.id.id_telecom_contianer);
			measureChild(localView, 0, 0);
			headChangeListener.onHeadChange(localView.getMeasuredHeight());
		}
	}

	@Override
	public void showTipData(int tabId,Map<String,Object> data) {
		if (replaceContentListener != null) {
			replaceContentListener.onStatisticsChanged(tabId,data);
		}
	}

	/**
	 * Clearing the listener first makes any later callback skip every listener call, since each
	 * one checks for null.
	 */
	@Override
	public void onDestroy() {
		replaceContentListener = null;
		super.onDestroy();
	}
	
	@Override
	public void showLoading() {
	}

	/**
	 * Step 1 is fully rebuilt. Step 3 only refreshes the jump and disconnect buttons from the QR
	 * code id and keeps its result text and button label. Other steps are left as they are.
	 */
	@Override
	public void hideLoading() {
		if(currentStep == PasswordStep.STEP1) {
			showStep1();
		}else if(currentStep == PasswordStep.STEP3){

			View disconnect = step3View.findViewById(R.id.id_disconnect_step_3);
			View jumpToWifi = step3View.findViewById(R.id.id_jump_chinacn_wifi);

			disconnect.setOnClickListener(this);
			jumpToWifi.setOnClickListener(this);
			if (TextUtils.isEmpty(CampusSettings.getQrCodeId())) {
				if (!CampusSettings.getSelfProfile().canOneKeyOnLine()) {
					jumpToWifi.setVisibility(View.GONE);
				} else {
					jumpToWifi.setVisibility(View.VISIBLE);
				}
				disconnect.setVisibility(View.GONE);
			}else{
				jumpToWifi.setVisibility(View.GONE);
				disconnect.setVisibility(View.VISIBLE);
			}

		}

		if (headChangeListener != null) {
			View localView = findViewById(R.id.id_telecom_contianer);
			measureChild(localView, 0, 0);
			headChangeListener.onHeadChange(localView.getMeasuredHeight());
		}
	}
	@Override
	public void onCancel() {
		if (replaceContentListener != null) {
			replaceContentListener.onRetry();
		}
	}

	/**
	 * showStep2 must run first, because it sets the start bind label that the next line replaces
	 * with rebind.
	 */
	@Override
	public void showFailure() {
		showStep2();
		Button btn = (Button)step2View.findViewById(R.id.id_confirm_button_step_2);
		btn.setText(R.string.str_bind_wifi_rebind);
		if (headChangeListener != null) {
			View localView = findViewById(R.id.id_telecom_contianer);
			measureChild(localView, 0, 0);
			headChangeListener.onHeadChange(localView.getMeasuredHeight());
		}
	}

	/**
	 * Forwards the flag to the listener's onRefreshChanged; with no listener set, the call does
	 * nothing.
	 */
	@Override
	public void setVisibleFlag(boolean flag) {
		if (replaceContentListener != null) {
			replaceContentListener.onRefreshChanged(flag);
		}
	}

}
