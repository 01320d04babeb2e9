/*
 * Shows the sign-up step chosen by dialogType. 0 shows a shared tip dialog, 1 opens the template
 * sign-up screen with activity info, type, title and template extras, and 2 opens the judge
 * sign-up screen with only the type. Cases 1 and 2 first require a bound mobile number; without
 * one they show a toast, call ApplicationUtil.prepareBindIntent and return. Any other dialogType
 * does nothing.
 */
package com.teltano.loochadroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.appui.ActTemplateJudgeSignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;

public class SignUpHelper{
	/**
	 * Built once, from the context of the first call, and then reused by every later call. Later
	 * contexts do not rebuild it.
	 */
	public static CustomDialog dialog ;
	/**
	 * Being synchronized on the class makes the null check and the building of the shared dialog
	 * run for one caller at a time.
	 */
	public synchronized static void showSignUp(final Context context, final String activitiesInfo, final String type, final String activityTitle, final int templateType, int dialogType){
		switch (dialogType) {
		case 0:
			if (dialog == null) {
				View view = LayoutInflater.from(context).inflate(R.layout.dialog_sign_up_ack_tip, null);
				TextView tvJoin = (TextView) view.findViewById(R.id.id_btn_1);
				tvJoin.setText(R.string.str_download_love_sing);
				tvJoin.setTag(Boolean.valueOf(false));
				tvJoin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Boolean tag = (Boolean) v.getTag();
						if(ConvertUtil.returnBoolean(tag)){

						}
						// A click dismisses the shared dialog but keeps it, so the next case-0
						// call shows the same instance.
						dialog.dismiss();
					}
				});
				dialog = new CustomDialog.Builder(context).setCustomViewWithMargins(view).build();
			}
			dialog.show();
			break;

		case 1:
			if(!ApplicationUtil.isMobileBound()){
                ToastHelper.showToastWithDuration(context, com.teltano.loochadroid.R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
				ApplicationUtil.prepareBindIntent();
				return;
			}
			
			Intent intent = new Intent(context, ActCampusTemplateActivitySignUp.class);
			intent.putExtra("_activities_info", activitiesInfo);
			intent.putExtra("type", type);
			intent.putExtra("activity_title", activityTitle);
			intent.putExtra("_template", templateType);
			// An Activity context launches with request code 2000 so that it can receive a result.
			// Other contexts get a plain launch.
			if(context instanceof Activity){
				CampusActivityManager.launchIntentForResult((Activity)context, intent, 2000);	
			} else {
				CampusActivityManager.launchIntent(context, intent);
			}
			break;
			
		case 2:
			if(!ApplicationUtil.isMobileBound()){
                ToastHelper.showToastWithDuration(context, com.teltano.loochadroid.R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
				ApplicationUtil.prepareBindIntent();
				return;
			}
			
			Intent intent2 = new Intent(context, ActTemplateJudgeSignUp.class);
			intent2.putExtra("type", type);
			if(context instanceof Activity){
				CampusActivityManager.launchIntentForResult((Activity)context, intent2, 2000);	
			} else {
				CampusActivityManager.launchIntent(context, intent2);
			}
			break;
		default:
			break;
		}
	}
}
