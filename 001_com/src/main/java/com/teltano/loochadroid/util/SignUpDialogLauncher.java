/*
 * Routes a sign-up request by mode: 0 shows a shared acknowledgement dialog, 1 opens the template
 * sign-up screen with the activity info, type, title and template, and 2 opens the judge sign-up
 * screen with the type. Modes 1 and 2 first check SystemUtil.isCookieInvalid; when it returns
 * false, they send a delayed bind-mobile toast broadcast and build the bind intent instead of
 * launching. Any other mode does nothing.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgeSignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.SystemUtil;

public class SignUpDialogLauncher {
	/**
	 * Built from the context passed and reused only while later calls pass the same context;
	 * cleared once it is dismissed.
	 */
	public static CustomDialog signUpAckDialog = null;

	public synchronized static void showSignUpDialog(final Context context, final String span, final String type, String activityName,int template ,int mode) {
		switch (mode) {
		case 0:{
			// The dialog is rebuilt when none exists or its owner differs from the context; a
			// non-Activity context sets no owner, so it never matches and each call rebuilds.
			if (signUpAckDialog == null || signUpAckDialog.getOwnerActivity() != context) {
				View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sign_up_ack_tip, null);
				TextView btnDownload = (TextView) contentView.findViewById(R.id.id_btn_1);
				btnDownload.setText(R.string.str_download_love_sing);
				btnDownload.setTag(false);
				btnDownload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(ConvertUtil.returnBoolean((Boolean)(v.getTag()))){
						}
						// Dismisses the shared dialog, which the dismiss listener then clears.
						signUpAckDialog.dismiss();
					}
				});
				signUpAckDialog = new CustomDialog.Builder(context).setIcon(R.drawable.ic_ack_tip)
						.setTitle(R.string.str_warm_warn).setTitleColor(Color.BLACK).setContentView(contentView).create();
				if (context instanceof Activity) {
					signUpAckDialog.setOwnerActivity((Activity) context);
				}
				signUpAckDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						// The field is cleared only if it still refers to this dialog, so
						// dismissing an older dialog does not drop a newer one.
						if (signUpAckDialog == d) {
							signUpAckDialog = null;
						}
					}
				});
			}
			signUpAckDialog.show();
			break;
		}
		case 1:{
			if (!SystemUtil.isCookieInvalid()) {
				// Toast.LENGTH_SHORT is passed as the priority and 1 as the type extra of the
				// delayed broadcast.
				BroadcastScheduler.sendDelayedResourceWithExtra(context, com.teltano.loochadroid.R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
				SystemUtil.buildBindIntent();
				break;
			}
			Intent intent = new Intent(context, ActCampusTemplateActivitySignUp.class);
			intent.putExtra("_activities_info", span);
			intent.putExtra("type", type);
			intent.putExtra("activity_title", activityName);
			intent.putExtra("_template", template);
			// From an Activity, the screen is started for a result with request code 2000; from
			// any other context, it is started plainly.
			if(context instanceof Activity){
				CampusActivityManager.launchIntentForResult((Activity) context, intent, 2000);
			}else{
				CampusActivityManager.launchIntent(context, intent);
			}
			break;
		}
		case 2:{
			if (!SystemUtil.isCookieInvalid()) {
				BroadcastScheduler.sendDelayedResourceWithExtra(context, com.teltano.loochadroid.R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
				SystemUtil.buildBindIntent();
				break;
			}
			Intent intent = new Intent(context,ActTemplateJudgeSignUp.class);
			intent.putExtra("type", type);
			if(context instanceof Activity){
				CampusActivityManager.launchIntentForResult((Activity) context, intent, 2000);
			}else{
				CampusActivityManager.launchIntent(context, intent);
			}
			break;
		}
		}
	}
}
