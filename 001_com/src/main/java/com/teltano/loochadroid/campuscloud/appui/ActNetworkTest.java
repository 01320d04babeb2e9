/*
 * Drives a network diagnostic screen whose step rows are set up in initViews from the "type"
 * intent extra. Type 0 labels five rows and uses a WifiTelecomCheckPresenter. Type 1 labels four
 * rows, hides row five and uses a NetworkCheckPresenter. Tapping the one-key button logs an event
 * and asks the presenter to start its checks; results come back through the ProgressView
 * callbacks. showProgressMessage updates one row, setVisibleFlag fills the one-key banner,
 * setLoading fills the overall banner and re-enables the button, and showRetry hides all three
 * banners.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NetworkCheckContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.NetworkCheckPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WifiTelecomCheckPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ProgressView;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.io.InputStream;
import java.util.Properties;

/**
 * The type parameter ties the presenter to ProgressView, so getPresenter() returns a
 * NetworkCheckContract whose callbacks land in this activity.
 */
public class ActNetworkTest extends ActSlidingBase<NetworkCheckContract<ProgressView>> implements View.OnClickListener,
		ProgressView {
	TextView oneKeyResultView;
	TextView allResultView;
	TextView errorResultView;

	Button oneKeyButton;
	View line1, line2, line3, line4, line5;

	/**
	 * Read once in onCreate from the "type" extra, which defaults to 0. It selects the row labels,
	 * the presenter and the page name.
	 */
	int testType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_test_network);
		// Must be read before initViews, because initViews branches on testType to pick the rows
		// and the presenter.
		testType = getIntent().getIntExtra("type", 0);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.id_one_key_test:
			StatisticsAgentUtil.onEvent(this,"E_8_7_1");
			// Starts the presenter's check sequence. Results arrive later through
			// showProgressMessage, setVisibleFlag and setLoading.
			getPresenter().startChecks();
			break;
		default:
			break;
		}
	}

	@Override
	public void setLoading(boolean isLoading) {
		setClickable(true);
		if (isLoading){
			String cityName = "";
			InputStream inStream = null;
			try {
				// Names are read from a properties asset keyed by CampusSettings.currentRole.
				// Properties.load reads the stream as ISO-8859-1, so re-encoding those bytes and
				// decoding them as UTF-8 recovers text stored as UTF-8. Any exception here, such
				// as a missing file or a missing key, leaves cityName as "". The success text is
				// then formatted with an empty name.
				inStream = getAssets().open("text/province.properties");
				Properties ps = new Properties();
				ps.load(inStream);
				String name = ps.getProperty(String.valueOf(CampusSettings.currentRole));
				cityName = new String(name.getBytes("ISO-8859-1"), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (Exception ignored) {
					}
				}
			}
			if(cityName == null)
				cityName = "";
			allResultView.setBackgroundResource(R.drawable.bg_check_wifi_success);
			// Premium users get the telecom variant of the success text. Both variants take
			// cityName as their format argument.
			if (CampusSettings.isPremiumUser()) {
				allResultView.setText(getString(R.string.test_all_success_telecom, cityName));
			}else {
				allResultView.setText(getString(R.string.test_all_success, cityName));
			}
			allResultView.setTextColor(Color.parseColor("#7bd2d6"));
		}else{
			allResultView.setBackgroundResource(R.drawable.bg_check_wifi_fail);
			if (CampusSettings.isPremiumUser()) {
				allResultView.setText(R.string.test_all_fail_telecom);
			}else {
				allResultView.setText(R.string.test_all_fail);
			}
			allResultView.setTextColor(Color.parseColor("#e54d5b"));
		}
		allResultView.setVisibility(View.VISIBLE);

	}

	@Override
	public void setVisibleFlag(boolean isSuccess) {
		if (isSuccess){
			oneKeyResultView.setBackgroundResource(R.drawable.bg_check_wifi_success);
			oneKeyResultView.setText(R.string.test_one_key_success);
			oneKeyResultView.setTextColor(Color.parseColor("#7bd2d6"));
			errorResultView.setVisibility(View.GONE);
		}else{
			oneKeyResultView.setBackgroundResource(R.drawable.bg_check_wifi_fail);
			oneKeyResultView.setText(R.string.test_one_key_fail);
			oneKeyResultView.setTextColor(Color.parseColor("#e54d5b"));
			errorResultView.setVisibility(View.VISIBLE);
			errorResultView.setText(getPresenter().getErrorMessage());
		}
		oneKeyResultView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setClickable(boolean clickable) {
		// Setting both enabled and clickable means that with false the button neither looks active
		// nor reacts.
		oneKeyButton.setEnabled(clickable);
		oneKeyButton.setClickable(clickable);
	}

	@Override
	public void showRetry() {
		// Only the three result banners are hidden. The step rows keep their last icons until the
		// next progress update.
		allResultView.setVisibility(View.GONE);
		oneKeyResultView.setVisibility(View.GONE);
		errorResultView.setVisibility(View.GONE);
	}

	@Override
	public void showProgress(int resid, int errorType) {
		// Passes a null note, so the row's note text ends up hidden.
		showProgressMessage(resid,errorType,null);
	}

	@Override
	public void showProgressMessage(int resid, int errorType, String s) {
		// resid is the row number: 1 to 5 select line1 to line5.
		View itemView = null;
		if (resid == 1 || resid == 1){
			itemView = line1;
		}else if (resid == 2 || resid == 2){
			itemView = line2;
		}else if (resid == 3 || resid == 3){
			itemView = line3;
		}else if (resid == 4 || resid == 4){
			itemView = line4;
		}else if (resid == 5){
			itemView = line5;
		}
		TextView tvResult = (TextView)itemView.findViewById(R.id.id_result);
		// A null or empty note hides the row's text. Otherwise the note is shown in red, and a
		// success (errorType 0) later turns it grey.
		if (TextUtils.isEmpty(s)){
			tvResult.setVisibility(View.GONE);
		}else {
			tvResult.setText(s);
			tvResult.setTextColor(Color.RED);
			tvResult.setVisibility(View.VISIBLE);
		}
		// errorType 0 shows the success point and icon, and 1 shows the failure ones. 3 clears the
		// point and makes the icon INVISIBLE, so it keeps its space. Any other value shows a
		// rotating in-progress drawable. For example, showProgress(2, 2) puts a spinner on row 2
		// with no note.
		if (errorType == 0){
			itemView.findViewById(R.id.id_test_point).setBackgroundResource(R.drawable.bg_test_wifi_point_success);
			itemView.findViewById(R.id.id_test_result).setVisibility(View.VISIBLE);
			((ImageView)itemView.findViewById(R.id.id_test_result)).setImageResource(R.drawable.ic_check_wifi_success);
			if (!TextUtils.isEmpty(s)){

				tvResult.setTextColor(0xFF949494);
			}
		}else if (errorType == 1){
			itemView.findViewById(R.id.id_test_point).setBackgroundResource(R.drawable.bg_test_wifi_point_fail);
			itemView.findViewById(R.id.id_test_result).setVisibility(View.VISIBLE);
			((ImageView)itemView.findViewById(R.id.id_test_result)).setImageResource(R.drawable.ic_check_wifi_fail);
		}else if (errorType == 3){
			itemView.findViewById(R.id.id_test_point).setBackgroundResource(R.color.transparent);
			itemView.findViewById(R.id.id_test_result).setVisibility(View.INVISIBLE);
		}else {
			// A fresh rotating drawable is built from bg_checking on each call and started at
			// once, so the row animates while its check runs.
			com.aviary.android.feather.graphics.AnimatedRotateDrawable cRes = new com.aviary.android.feather.graphics.AnimatedRotateDrawable(getResources(),
					R.drawable.bg_checking);
			itemView.findViewById(R.id.id_test_point).setBackgroundResource(R.color.transparent);
			itemView.findViewById(R.id.id_test_result).setVisibility(View.VISIBLE);
			((ImageView)itemView.findViewById(R.id.id_test_result)).setImageDrawable(cRes);
			cRes.start();
		}
	}

	@Override
	public String getPageName() {
		String act;
		// Type 0 reports a fixed page name. Every other type falls back to the base class's name.
		if (testType == 0) {
			act = "P_8_7";
		} else {
			act = super.getPageName();
		}
		return act;
	}

	public void initViews(){
		((ScrollView) findViewById(R.id.id_temp_line1)).smoothScrollTo(0, 0);
		oneKeyButton = (Button) findViewById(R.id.id_one_key_test);
		oneKeyButton.setOnClickListener(this);

		line1 = findViewById(R.id.id_line1);
		line2 = findViewById(R.id.id_line2);
		line3 = findViewById(R.id.id_line3);
		line4 = findViewById(R.id.id_line4);
		line5 = findViewById(R.id.id_line5);
		oneKeyResultView = (TextView) findViewById(R.id.id_check_result_one_key_online);
		allResultView = (TextView) findViewById(R.id.id_check_result_all);
		errorResultView = (TextView) findViewById(R.id.id_check_result_error);
		if (testType == 0){ //一键排查联网：
			setTitleResource(R.string.str_one_key_test_title);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			// Row four's connector line is shown here because row five follows it. In the four-row
			// mode it is hidden, since row four is the last row.
			line4.findViewById(R.id.id_item_line).setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);
			((TextView)line1.findViewById(R.id.id_test_content)).setText(R.string.str_one_key_test_step1);
			((TextView)line2.findViewById(R.id.id_test_content)).setText(R.string.str_one_key_test_step2);
			((TextView)line3.findViewById(R.id.id_test_content)).setText(R.string.str_one_key_test_step3);
			((TextView)line4.findViewById(R.id.id_test_content)).setText(R.string.str_one_key_test_step4);
			((TextView)line5.findViewById(R.id.id_test_content)).setText(R.string.str_one_key_test_step5_new);
			// The presenter is set after the rows are labelled. onClick relies on getPresenter(),
			// so the presenter has to exist before the button is tapped.
			setPresenter(new WifiTelecomCheckPresenter());
		}else if (testType == 1){ //联网检测：
			setTitleResource(R.string.network_check);
			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			line4.findViewById(R.id.id_item_line).setVisibility(View.GONE);
			line5.setVisibility(View.GONE);
			((TextView)line1.findViewById(R.id.id_test_content)).setText(R.string.str_check_web_server);
			((TextView)line2.findViewById(R.id.id_test_content)).setText(R.string.str_check_file_server);
			((TextView)line3.findViewById(R.id.id_test_content)).setText(R.string.str_check_wifi_server);
			((TextView)line4.findViewById(R.id.id_test_content)).setText(R.string.str_is_login);
			setPresenter(new NetworkCheckPresenter());
		}
	}
}
