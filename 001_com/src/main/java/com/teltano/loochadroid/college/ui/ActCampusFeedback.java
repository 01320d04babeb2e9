/*
 * Collects a free-text suggestion and sends it as a Support record through UploadManager. onClick
 * first checks that the text is non-empty, then that a network is connected. If either check
 * fails, it shows a toast and stays on the screen. Otherwise it fills the record, hands it to
 * sendContents, shows a success toast and finishes.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.Support;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActCampusFeedback extends ActSlidingBase implements
		View.OnClickListener {
	private View container;
	private View sendButton;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.softwareSuggest);
		container = getLayoutInflater().inflate(
				R.layout.layout_campus_feedback_send, null);
		sendButton = container.findViewById(R.id.id_campus_friend_send);
		sendButton.setOnClickListener(this);
		contentEdit = (EditText) container
				.findViewById(R.id.id_campus_et_feedback);
		setBody(container);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_campus_friend_send:
			String desc = contentEdit.getText().toString();
			// A failed check breaks out of the switch without sending, so the user can correct the
			// input and try again.
			if (StringUtils.isEmpty(desc)) {
				ToastUtil.showToast(getApplicationContext(), getApplicationContext()
						.getString(R.string.settings_feedback_none),
						Toast.LENGTH_SHORT);
				break;
			}
			if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
				ToastUtil.show(getApplicationContext(), R.string.network_error_try_later,
						Toast.LENGTH_SHORT);
				break;
			}
			Support support = new Support();
			support.desc = desc;
			// Without a signed-in user, the record is named with the anonymous-name string.
			if (AccountManager.getUser() != null) {
				support.name = AccountManager.getUser().name;
			}  else {
				support.name = getString(R.string.anonymous_name);
			}
			support.uid = AccountManager.getUserId();
			// The send time, in milliseconds since the epoch.
			support.utime = System.currentTimeMillis();
			support.env = DeviceUtils.getImeiAndSubscriberId(getApplicationContext());
			// sendContents takes a list, so the single record is wrapped in one.
			List<Object> list = new ArrayList<Object>();
			list.add(support);
			UploadManager.getInstance().sendContents(list, null);

			// The success toast and finish follow as soon as sendContents returns, without waiting
			// for any upload result.
			ToastUtil.show(getApplicationContext(), getApplicationContext().getString(
					R.string.str_send_success), Toast.LENGTH_SHORT,
					Toast.LENGTH_LONG);
			finish();
			break;
		}
	}
}
