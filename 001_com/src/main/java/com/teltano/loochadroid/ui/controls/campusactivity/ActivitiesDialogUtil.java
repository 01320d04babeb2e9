/*
 * Builds the campus-activity prop dialogs and chains them through two background tasks.
 * showBuyDialog offers Buy, which runs PropsInfoTask to fetch the prop's ScissorsInfo. That result
 * feeds showPropsDialog, whose positive button runs PurchaseTask to claim the reward, and that
 * result feeds showRewardDialog. Each task shows a CustomProgressDialog before its request and
 * dismisses it when the result arrives. It opens the next dialog only if the result is usable and
 * the activity can still be reached. Every dialog is an ActivityDialog wrapping an ActivityView
 * filled from the server data.
 */
package com.teltano.loochadroid.ui.controls.campusactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGiftReturn;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.BaseReward;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.Reward;
import com.teltano.loochadroid.model.server.ScissorsInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.processor.CampusActivityProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.lang.ref.WeakReference;

public class ActivitiesDialogUtil {

	/**
	 * Fetches the ScissorsInfo for the commodity off the main thread, then opens the props dialog
	 * with it. The activity is held through a WeakReference so the pending request does not keep
	 * it from being collected, and every callback re-reads it and skips UI work when it is gone.
	 * payCode is passed through unchanged to showPropsDialog.
	 */
	public static class PropsInfoTask extends AsyncTask<String,Integer,ScissorsInfo> {

		WeakReference<Activity> activityRef;
		CacheCommodity commodity;
		String payCode;
		CustomProgressDialog progressDialog;
		public PropsInfoTask(Activity activity,CacheCommodity cacheCommodity,String code) {
			this.activityRef = new WeakReference<>(activity);
			this.commodity = cacheCommodity;
			this.payCode = code;
		}

		@Override
		protected ScissorsInfo doInBackground(String... params) {
			// The varargs params are ignored; the commodity id given to the constructor is the
			// only input.
			return CampusActivityProcessor.getScissorsInfo(commodity.id);
		}

		@Override
		protected void onPreExecute() {
			if(activityRef != null && activityRef.get() != null){
				progressDialog = new CustomProgressDialog(activityRef.get());
				progressDialog.setMessageRes(R.string.activity_props_condition);
				progressDialog.show();
			}
		}

		/**
		 * Runs on the main thread. The progress dialog is dismissed first in every case, so a null
		 * result only closes the spinner and shows nothing else.
		 */
		protected void showInfo(ScissorsInfo info){
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			if(info != null){
				if(activityRef != null && activityRef.get() != null){
					showPropsDialog(activityRef.get(),commodity,payCode,info);
				}
			}
		}

		@Override
		protected void onPostExecute(ScissorsInfo scissorsInfo) {
			showInfo(scissorsInfo);
		}
	}

	/**
	 * Claims the reward using the commodity id, the pay code and the commodity's self_credit, then
	 * shows the outcome in the reward dialog. The weak activity reference and progress dialog work
	 * as in PropsInfoTask.
	 */
	static class PurchaseTask extends AsyncTask<String,Integer,Reward> {

		WeakReference<Activity> activityRef;
		CacheCommodity commodity;
		String payCode;
		CustomProgressDialog progressDialog;
		public PurchaseTask(Activity activity,CacheCommodity cacheCommodity,String code) {
			this.activityRef = new WeakReference<>(activity);
			this.commodity = cacheCommodity;
			this.payCode = code;
		}

		@Override
		protected Reward doInBackground(String... params) {
			return CampusActivityProcessor.claimReward(commodity.id,payCode,commodity.self_credit);
		}

		@Override
		protected void onPreExecute() {
			if(activityRef != null && activityRef.get() != null){
				progressDialog = new CustomProgressDialog(activityRef.get());
				progressDialog.setMessageRes(R.string.please_wait);
				progressDialog.show();
			}
		}

		protected void showReward(Reward reward){
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// showRewardDialog dereferences base without a check, so a reward without base is
			// treated like a failed request and no dialog is shown.
			if(reward != null && reward.base != null){
				if(activityRef != null && activityRef.get() != null){
					showRewardDialog(activityRef.get(),reward,commodity);
				}
			}
		}

		@Override
		protected void onPostExecute(Reward info) {
			showReward(info);
		}
	}

	/**
	 * Picks image, title, buttons and texts from the numeric reward type; reward.base must be
	 * non-null. The negative button defaults to the confirm text. The positive button is added
	 * only when a case sets a click listener, so types 1, 2, 6, 7, 8 and the default case get a
	 * single button.
	 */
	public static void showRewardDialog(final Context context,final Reward reward,final CacheCommodity commodity){
		BaseReward base = reward.base;
		ActivityView view = new ActivityView(context);
		String negativeText = context.getResources().getString(com.teltano.loochadroid.vr.R.string.string_campus_confirm);
		String positiveText = null;
		DialogInterface.OnClickListener clickListener = null;

		// parseInt throws NumberFormatException for a null or non-numeric type. Type 0 skips the
		// switch and the type label, leaving only the background and description.
		int type = Integer.parseInt(reward.type);
		if(type != 0){
			switch (type){
				case 4:
				case 5:
					// Types 4 and 5 show a user; with no user attached the method returns early
					// and no dialog appears at all.
					if(base.user != null){
						final UserEntity user = base.user;
						view.setName(base.user.avatar,base.user.name);
						view.setTitle(base.name,
								context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
						positiveText = context.getResources().getString(R.string.str_campus_look_ta);
						clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								// Only the ChatFriend's friend id is passed on, as the userId
								// extra for the user space screen.
								ChatFriend chatFriend = new ChatFriend(user.id,
										user.name, user.avatar);
								Intent intent = new Intent(context, ActUserSpace.class);
								intent.putExtra("userId",chatFriend.friendId);
								CampusActivityManager.launchIntent(context, intent);
							}
						};
					} else {
						return;
					}
					break;
				case 2:
				case 6:
				case 7:
				case 8:
					view.setSrc(base.rewardImg, true);
					view.setTitle(base.name,
							context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
					break;
				// Type 3 rewards a gift item. It is copied into a CacheCommodity so the positive
				// button can hand it to the gift return screen as cache_element. The negative text
				// switches to the throw string even when item is null.
				case 3:
					if(base.item != null){
						Commodity item = base.item;
						final CacheCommodity giftCommodity = new CacheCommodity();
						giftCommodity.parserElement(item);
						// false makes setSrc load the item image through LoadableImageView.load
						// instead of the listener-driven drawable loader.
						view.setSrc(item.src, false);
						view.setTitle(item.name,
								context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
						positiveText = context.getResources().getString(R.string.str_campus_gift_send);
						clickListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int i) {
								Intent intent = new Intent(context, ActCampusCommdityGiftReturn.class);
								intent.putExtra("cache_element", giftCommodity);
								CampusActivityManager.launchIntent(context, intent);
							}
						};
					}
					negativeText = context.getResources().getString(R.string.str_campus_throw);
					break;
				case 11:
					view.setSrc(base.rewardImg, true);
					view.setTitle(base.name,
							context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
					positiveText = context.getResources().getString(R.string.str_campus_get_look);
					clickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							// Navigates only when andRedir is non-blank; otherwise the click just
							// closes the dialog, because ActivityDialog dismisses after every
							// button listener.
							if(!CommonTextUtils.isBlank(reward.andRedir)) {
								CampusActivityManager.openAppUiPage(context,reward.andRedir,reward.andParam,false,false);
							}
						}
					};
					break;
				// With a null item, type 1 leaves both image and title unset.
				case 1:
					if(base.item != null){
						view.setSrc(base.item.src,true);
						view.setTitle(base.item.name,
								context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
					}
					break;
				default:
					view.setSrc(base.rewardImg, true);
					view.setTitle(base.name,
							context.getResources().getDrawable(R.drawable.ic_campus_activity_props_success));
					break;
			}
			view.setTypeName(base.title);
		}
		view.setBackground(base.bgImg);
		view.setMessage(base.desc);
		ActivityDialog dialog = new ActivityDialog(context);
		dialog.setContent(view);
		if(clickListener != null){
			dialog.setPositiveButton(positiveText, clickListener);
		}
		dialog.setNegativeButton(negativeText,null);
		dialog.show();
	}

	/**
	 * Shows how many props are needed and lets the user buy or open them; scissorsInfo must be
	 * non-null and its sum a decimal integer. Example: sum "3" with a blank payCode shows the
	 * credit price message with Buy and Cancel. The same sum with a payCode shows desc with only
	 * Open. Sum "0" shows desc with only Cancel.
	 */
	public static void showPropsDialog(final Activity activity,final CacheCommodity commodity,
									   final String payCode, ScissorsInfo scissorsInfo){
		if(activity != null){
			ActivityView view = new ActivityView(activity);
			view.setBackground(scissorsInfo.bgImg);
			int needCount = Integer.parseInt(scissorsInfo.sum);
			// selfCount equals needCount, so every branch below depends only on the parsed sum.
			int selfCount = needCount;
			if(selfCount<=0 || !CommonTextUtils.isBlank(payCode) ){
				view.setMessage(scissorsInfo.desc);
			} else {
				// The credit value is wrapped in HTML markup, which ActivityView.setMessage
				// renders through Html.fromHtml.
				view.setMessage(activity.getResources().getString(
						R.string.str_campus_consume_buy,"<big><font color=\"#00ff00\">"+commodity.self_credit+"</font></big>"));
			}
			view.setCount(scissorsInfo.img, needCount);
			ActivityDialog dialog = new ActivityDialog(activity);
			dialog.setContent(view);
			if(selfCount > 0 ){
				int resId = CommonTextUtils.isBlank(payCode) ?
						R.string.campus_buy : R.string.str_campus_open;
				dialog.setPositiveButton(resId,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Checked at click time because the activity may have started
								// finishing while the dialog was open.
								if(!activity.isFinishing()) {
									PurchaseTask purchaseTask = new PurchaseTask(activity, commodity, payCode);
									purchaseTask.execute();
								}
							}
						});
				if(CommonTextUtils.isBlank(payCode)){
					dialog.setNegativeButton(R.string.string_campus_cancel, null);
				}
			} else {
				dialog.setNegativeButton(R.string.string_campus_cancel, null);
			}
			dialog.show();
		}
	}

	/**
	 * Entry dialog for a prop commodity. Buy starts PropsInfoTask with no pay code, and the send
	 * button runs the caller's listener before dismissing. Does nothing if activity or commodity
	 * is null.
	 */
	public static void showBuyDialog(final Activity activity,CacheCommodity commodity,
									 DialogInterface.OnClickListener clickListener){
		if(activity != null && commodity != null){
			ActivityView view = new ActivityView(activity);
			view.setBackground(commodity.self_bg);
			// A null message hides the message view.
			view.setMessage(null);
			final ActivityDialog dialog = new ActivityDialog(activity);
			dialog.setContent(view);
			final CacheCommodity propsCommodity = commodity;
			dialog.setPositiveButton(R.string.campus_buy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface,int i) {
					if(!activity.isFinishing()) {
						PropsInfoTask task = new PropsInfoTask(activity, propsCommodity,
								null);
						task.execute();
					}
				}
			});
			dialog.setNegativeButton(R.string.campus_send,clickListener);
			dialog.show();
		}
	}


	/**
	 * Dialog with a replaceable content area and up to two text buttons. Each button and the
	 * divider line are made visible by the matching setter, so a button that is never set keeps
	 * its layout visibility.
	 */
	public static class ActivityDialog extends Dialog {

		private Context context;
		private View view;
		private LinearLayout contentLayout ;
		private TextView positiveButton ;
		private TextView negativeButton ;
		private ImageView buttonLine ;

		public ActivityDialog(Context context) {
			super(context, com.teltano.loochadroid.vr.R.style.CustomDialog);
			this.context = context;
			// Inflated in the constructor rather than in onCreate so setContent and the button
			// setters work before show is called.
			view = LayoutInflater.
					from(context).inflate(R.layout.layout_activity_dialog, null);
			contentLayout = (LinearLayout)view.findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_custom_content_layout);
			positiveButton = (TextView)view.findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_custom_positive_btn);
			negativeButton = (TextView)view.findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_custom_negative_btn);
			buttonLine = (ImageView) view.findViewById(R.id.id_dialog_custom_button_line);
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(view);
		}

		public void setContent(View contentView){

			contentLayout.removeAllViews();
			contentLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

		}

		/**
		 * Looks the button up again on every call; any value other than BUTTON_NEGATIVE or
		 * BUTTON_POSITIVE yields null.
		 */
		public TextView getButton(int which){
			if(view != null){
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						return (TextView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_custom_negative_btn);
					case DialogInterface.BUTTON_POSITIVE:
						return (TextView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_dialog_custom_positive_btn);
				}
			}
			return null;
		}

		public void setPositiveButton(int resId,DialogInterface.OnClickListener listener){
			setPositiveButton(getContext().getResources().getString(resId),listener);
		}

		/**
		 * Each click runs the listener, if any, with BUTTON_POSITIVE and then dismisses the
		 * dialog. A null title keeps the text from the layout.
		 */
		public void setPositiveButton(String title,final DialogInterface.OnClickListener listener){
			buttonLine.setVisibility(View.VISIBLE);
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onClick(ActivityDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
					dismiss();
				}
			});
			if(title != null) {
				positiveButton.setText(title);
			}
		}

		public void setNegativeButton(int resId,DialogInterface.OnClickListener listener){
			setNegativeButton(getContext().getResources().getString(resId),listener);
		}

		/**
		 * Same as setPositiveButton, but reports BUTTON_NEGATIVE to the listener.
		 */
		public void setNegativeButton(String title,final DialogInterface.OnClickListener listener){
			buttonLine.setVisibility(View.VISIBLE);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listener != null) {
						listener.onClick(ActivityDialog.this, DialogInterface.BUTTON_NEGATIVE);
					}
					dismiss();
				}
			});
			if(title != null) {
				negativeButton.setText(title);
			}
		}

		/**
		 * Shows only for an Activity context that is not finishing; with any other context show
		 * does nothing, so the dialog never appears.
		 */
		@Override
		public void show() {
			if(context instanceof Activity){
				Activity activity = (Activity) context;
				if(!activity.isFinishing()) {
					super.show();
				}
			}
		}
	}

}
