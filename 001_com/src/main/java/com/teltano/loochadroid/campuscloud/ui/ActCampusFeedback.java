/*
 * Sends feedback text typed by the user, then closes the screen. A tap on send logs a statistics
 * event and refuses blank text or a missing network with a toast. Otherwise it builds a Support
 * record with the text, the user's name or an anonymous label, the user id, the current time and
 * device identifiers, and hands it to UploadManager. A success toast follows and the activity
 * finishes.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.Support;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActCampusFeedback extends ActSlidingBase implements android.view.View.OnClickListener {

	private View contentView;
	private View sendButton;
	private EditText feedbackText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.softwareSuggest);
		contentView = getLayoutInflater().inflate(R.layout.layout_campus_feedback_send, null);
		sendButton = contentView.findViewById(R.id.id_campus_friend_send);
		sendButton.setOnClickListener(this);
		feedbackText = (EditText) contentView.findViewById(R.id.id_campus_et_feedback);
		setBody(contentView);
	}

	@Override
	public String getPageId() {
		return "P_8_5";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_campus_friend_send:

			// The event is logged on every tap, including taps later refused for blank text or no
			// network.
			StatisticsAgentUtil.onEvent(this, "E_8_5_1");
			String feedback = feedbackText.getText().toString();

			if (CommonTextUtils.isBlank(feedback)) {
				ToastHelper.showTextToast(getApplicationContext(), getApplicationContext().getString(R.string.settings_feedback_none),
						Toast.LENGTH_SHORT);
				// break leaves the switch without finishing, so the user can correct the text.
				break;
			}
			if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
				ToastHelper.showToast(getApplicationContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
				break;
			}
			Support support = new Support();
			support.desc = feedback;

			// Falls back to an anonymous name when no user is logged in.
			if (LoochaCookie.getLoginUser() != null) {
				support.name = LoochaCookie.getLoginUser().name;
			} else {
				support.name = getString(R.string.anonymous_name);
			}

			support.uid = LoochaCookie.getLoochaUserId();
			// Milliseconds since the epoch, taken at send time.
			support.utime = System.currentTimeMillis();
			support.env = DeviceUtils.getImeiAndSubscriberId(getApplicationContext());
			// No callback is passed, so this screen does not follow the upload after handing it
			// off.
			UploadManager.getInstance().sendMessage(support, null);
			ToastHelper.showTextToastWithDuration(getApplicationContext(), getApplicationContext().getString(R.string.str_send_success),
					Toast.LENGTH_SHORT, 1);
			finish();
			break;
		}

	}
}
