/*
 * Backs a school group's message list. It takes the group id from the launching intent and uses it
 * both to filter a local database query, sorted newest first, and to request pages from the
 * speak-message processor. The query's cursor goes to the view, and on the first page the network
 * result is read as a String and shown as a banner. A receiver registered in initUIData and
 * unregistered in onDestroy reacts to resend broadcasts by refreshing the list or showing or
 * hiding a progress dialog. The id is kept in instance state so the query still targets the same
 * group after recreation.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MemeGroupPresenter;
import com.teltano.loochadroid.campuscloud.mvp.processor.SpeakMessageProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeGroupView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class CampusSchoolGroupPresenter extends BasePresenter3<MemeGroupView>
		implements MemeGroupPresenter<MemeGroupView> {
	/**
	 * Group id from the intent extra or saved state, used as a query argument and as the network
	 * parameter; it stays null if the intent lacks the extra.
	 */
	String schoolGroupId;

	@Override
	public void initUIData() {
		// The group comes first: the local query and the first load that super starts need it.
		Intent intent = getContext().getIntent();
		if (intent != null) {
			schoolGroupId = intent.getStringExtra("school_group_id");
		}
		super.initUIData();

		// A failed registration is only printed, and onDestroy wraps the matching unregister the
		// same way, so neither step can crash the screen.
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastActions.resendMemedaMessageAction);
			getContext().registerReceiver(uploadReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
		return ProcessorFactory.getProcessor(SpeakMessageProcessor.class).syncSchoolSpeaks(getPageIndex(), schoolGroupId);
	}
	
	@Override
	public void onNetDataLoadFinished(EntityWrapper<Object> entity) {
		// A null entity is ignored, and only page "0" sets the banner. The entity must be a String
		// here, or the cast throws ClassCastException.
		if (entity !=null){
			String dateline =(String)entity.getEntity();
			if (TextUtils.equals(getPageIndex(), "0")){
			getView().showBanner(dateline);
			}
		}	
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("school_group_id", schoolGroupId);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Set before calling super, the same order initUIData uses.
		schoolGroupId = savedInstanceState.getString("school_group_id");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Uri getLocalDBQueryUri() {
		return FeatureUris.memeSecondaryQuery;
	}

	@Override
	public String getLocalDBQuerySelection() {
		// The two placeholders are bound in order by getLocalDBQuerySelectionArgs: the group id,
		// then a message type left out of the list.
		return "_school_group_id=? AND _mtype !=? ";
	}

	@Override
	public String[] getLocalDBQuerySelectionArgs() {
		// Order must match the placeholders in the selection.
		return new String[] { schoolGroupId, String.valueOf(40001609), };
	}

	@Override
	public String getLocalDBQuerySortOrder() {
		return "_time DESC ";
	}

	@Override
	public void onLocalDBQueryFinished(Cursor cursor) {
		getView().setCursor(cursor);
	}

	@Override
	public void handleTitleButtonClick(int buttonId) {
		if (buttonId == R.id.id_campus_send_btn) {
			StatisticsAgentUtil.onEvent(getContext(), "E_38_4_1");
			// Logged-out users go to register and login instead of the editor; other button ids do
			// nothing.
			if (LoochaCookie.isLoggedIn()) {
				PublishDialog.openRichEditorWithTitle(getContext(), schoolGroupId,
						String.valueOf(4), String.valueOf(0), false, "", true);
			} else {
				Intent intent = new Intent(getContext(), ActCampusRegisterAndLogin.class);
				CampusActivityManager.launchIntent(getContext(), intent);
			}
		}
	}

	BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), BroadcastActions.resendMemedaMessageAction)) {
				// Status 0, which is also the default when the extra is missing, refreshes if
				// online and hides the dialog. Status 1 only hides it, and any other value shows
				// the please-wait dialog.
				int uploadStatus = intent.getIntExtra("upload_status", 0);
				if (uploadStatus == 0) {
					if (NetworkUtils.isNetworkConnected(context)) {
						refreshData();
					}
					// Hidden even when offline, so the dialog never stays up after a status 0
					// broadcast.
					dismissInteractingProgressDialog();
				} else if (uploadStatus == 1) {
					dismissInteractingProgressDialog();
				} else {
					showInteractingProgressDialog(R.string.please_wait);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		try {
			getContext().unregisterReceiver(uploadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

}
