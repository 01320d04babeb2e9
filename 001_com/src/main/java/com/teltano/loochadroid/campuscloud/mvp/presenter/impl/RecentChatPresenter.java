/*
 * Shows the recent-chat list and manages message notifications while the screen is visible. The
 * local query methods feed the base class's database load, which hands its cursor to the view, and
 * doNetDataLoadingTask gives the network work the base class runs. onResume and onPause switch one
 * notification type off and on around the visible period, and initUIData may ask once whether
 * contacts may be uploaded.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RecentChatContract;
import com.teltano.loochadroid.campuscloud.mvp.view.RecentChatView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class RecentChatPresenter extends BasePresenter3<RecentChatView> implements RecentChatContract<RecentChatView> {

	@Override
	public Uri getLocalDBQueryUri() {
		return ProviderUris.recentChatUri;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// The condition is always true and carries a GROUP BY clause, so when placed into a WHERE
		// clause it groups the rows by _other_id.
		return "1 = 1 GROUP BY _other_id";
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_time DESC";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		return null;
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().onCursorLoaded(cursor, false);
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		// The base class's page index is a string and is converted to int before the processor
		// call.
		return ProcessorFactory.getProcessor(PersonalMessageProcessor.class).countMessages(
				ConvertUtil.stringToInt(getPageIndex()), String.valueOf(1));
	}

	@Override
	public void onResume() {
		// Notifications of this type are cleared and flagged before the base resume, so none for
		// it are raised while the list is on screen.
		NotifyManager.getInstance().cancelNotifications(new int[] { NotifyManager.INotification.NOTIFY_TYPE_1 });
		NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_TYPE_1, null);
		super.onResume();
		MessageNoticeManager.getInstance().disableTypes(
				new int[] { 11 });
	}

	@Override
	public void onPause() {
		MessageNoticeManager.getInstance().disableTypes(
				new int[] { 11 });
		// Message state is reset when the screen leaves, after notice type 11 is disabled and
		// before the base pause runs.
		ProcessorFactory.getProcessor(PersonalMessageProcessor.class).resetMessages();
		super.onPause();
		// Undoes the onResume flag, and any notifications of this type are cancelled again.
		NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_1, null);
		NotifyManager.getInstance().cancelNotifications(new int[] { NotifyManager.INotification.NOTIFY_TYPE_1 });
	}

	@Override
	public void initUIData() {
		super.initUIData();
		// ask once whether contacts may be uploaded, unless already allowed
		if (ApplicationUtil.getBoolean(LoochaApplication.getInstance(),
				"need_notify_contacts", "user_setting_" + LoochaCookie.getLoochaUserId(), true)){
			// Only asks when contact upload is off; if it is already on, the dialog is skipped
			// without touching the stored setting.
			if(!LoochaCookie.postContacts) {
				new CustomDialog.Builder(getContext()).setTextContentRes(R.string.new_contacts_toips)
						.setPositiveButtonRes(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// A yes turns upload on, marks the contact data as changed and
								// starts a background sync; the stored ask-flag stays true, so the
								// prompt is skipped later only while upload stays on.
								LoochaCookie.setPostContacts(true);
								InviteProcessor.getInstance().setChangeFlag(true);
								if(LoochaCookie.postContacts){
									InviteProcessor.getInstance().syncContactsAsync();
								}
								dialog.dismiss();
							}
						}).setNegativeButtonRes(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InviteProcessor.getInstance().setChangeFlag(false);
						LoochaCookie.setPostContacts(false);
						// A no stores the per-user ask-flag as false, keyed by the user id, so
						// this prompt is not shown again for this user.
						ApplicationUtil.setBoolean(LoochaApplication.getInstance(),
								"need_notify_contacts", false, "user_setting_" + LoochaCookie.getLoochaUserId());
						dialog.dismiss();
					}
				}).build().show();
			}
		}
	}
}
