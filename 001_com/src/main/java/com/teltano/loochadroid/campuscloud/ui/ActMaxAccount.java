/*
 * Shows a one-button notice built from values the launching intent supplies, and closes the
 * activity once the notice goes away. The intent carries an int count, a list of mobile strings
 * and a long. The mobiles are joined into one comma-separated string, and all four values fill the
 * placeholders of a formatted string resource. Either pressing confirm or any other dismissal
 * finishes the activity.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.List;

public class ActMaxAccount extends ActLoochaBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gift_empty_bottom_view);
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to 0 for both numbers.
			count = intent.getIntExtra("number", 0);
			userMobiles = (List<String>) intent.getSerializableExtra("userMobile");
			userId = intent.getLongExtra("1", 0);
		} else {
			finish();
		}
		// Each mobile is prefixed with a comma, so ["a","b"] builds ",a,b" and the first comma is
		// then stripped to give "a,b"; an empty list stays "".
		StringBuilder builder = new StringBuilder();
		for (String mobile :
				userMobiles) {
			builder.append(",").append(mobile);
		}
		// drop the leading separator
		String newMobiles=builder.toString().replaceFirst(",".toString(),"");
		// The placeholders receive the count, the number of mobiles, the joined mobiles, and the
		// long extra formatted by DateUtil.formatDurationShort, in that order.
		showMaxDialog(String.valueOf(count), String.valueOf(userMobiles.size()), newMobiles, String.valueOf( DateUtil.formatDurationShort(this,userId)));
	}

	Dialog dialog;
	int count;
	List<String> userMobiles;
	long userId;

	private void showMaxDialog(String number, String newPeople, String userMobile, String unfreeze) {
		String showText = getString(R.string.str_max_accost, number, newPeople, userMobile, unfreeze);
		dialog = new CustomDialog.Builder(this)
				.setTextContent(showText)
				.setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.build();
		// Outside touches cannot close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		// Any dismissal, such as the back key, also closes the activity, not just the confirm
		// button.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}


}
