/*
 * Lists address-book contacts under a search header and a select-all checkbox, and sends SMS
 * invitations to the contacts the user ticks. The base control queries contactQueryUri through the
 * adapter from getLoadContentAdapter, and onSearch narrows that query by placing the search key in
 * selectionArgs. Tapping confirm opens a dialog, built once, that warns about SMS charges.
 * Confirming it runs SendInviteTask, which asks the contact processor to register the invite,
 * opens the SMS composer for the selected numbers when that succeeds, and then uploads the
 * numbers. A progress dialog stays up from the start of the task until it completes.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.campus.InviteContact;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ContactSyncable;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.AdapterFriendInvite;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录邀请联系人控件
 */
public class CampusInviteControl extends AbstractControl implements SearchPanelListener {

	protected AdapterFriendInvite friendAdapter;
	protected AutoSearchWithAdd searchView;
	private View confirmView;
	private CheckBox selectAllBox;
	private CustomProgressDialog progressDialog;
	private CustomDialog tipsDialog;
	private String smsContent;

	public CampusInviteControl(Context context) {
		super(context);
	}

	public CampusInviteControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_contact_invite_body_control;
	}

	@Override
	public int getAsyncQueryToken() {
		return 90012;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.contactQueryUri;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 90013;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.contactUpdateUri;
	}

	@Override
	public CursorSelectAdapter getLoadContentAdapter() {
		if (friendAdapter == null) {
			friendAdapter = new AdapterFriendInvite(getContext());
			// The keyword is copied only when the adapter is first created, so setSmsContent has
			// to be called before that point to have any effect.
			friendAdapter.setKeyword(smsContent);
		}
		return friendAdapter;
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		listView.setHeaderDividersEnabled(false);
		selectAllBox = (CheckBox) findViewById(R.id.id_campus_select_all);
		selectAllBox.setChecked(false);
		selectAllBox.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A CheckBox toggles its checked state before the click listener fires, so
				// onSelectAllClick reads the state the user just chose.
				onSelectAllClick();
			}
		});
		confirmView = findViewById(R.id.id_campus_confirm);
		confirmView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTipsDialog();
			}
		});

		// This line uses searchView and friendAdapter directly, so getHeadView and
		// getLoadContentAdapter must already have created them by now, or it throws
		// NullPointerException.
		searchView.setAddVisibility(View.GONE);
		friendAdapter.setChoiceMode(2);
	}

	@Override
	public View getHeadView() {
		if (searchView == null) {
			searchView = new AutoSearchWithAdd(getContext());
			searchView.setSearchPanelListener(this);
			searchView.setSearchHint(R.string.hint_search_contact_list);
			searchView.setAddVisibility(getVisibilityAdd());
		}
		return searchView;
	}

	@Override
	public void onSearch(String key) {
		// Clearing first makes each search replace the previous filter, and a blank key leaves no
		// argument at all before the requery.
		selectionArgs.clear();
		if (!CommonTextUtils.isBlank(key)) {
			selectionArgs.add(key);
		}
		startQuery();
	}

	@Override
	public void resetSelectionArgs() {

	}

	public void onSelectAllClick() {
		// Mirrors the checkbox: when ticked, every row in the adapter is selected, and when
		// unticked, the selection is cleared.
		if (selectAllBox.isChecked()) {
			contentAdapter.selectAll(true);
		} else {
			contentAdapter.selectAll(false);
		}
	}

	public void showTipsDialog() {
		getTipsDialog().show();
	}

	protected int getVisibilityAdd() {
		return View.VISIBLE;
	}

	@Override
	protected int getEmptyString() {
		return R.string.str_no_data_contact_invite;
	}

	public void setSelectAllMode(boolean selectAll) {
		// setChecked fires no click listener, so this changes only the checkbox and leaves the
		// adapter's selection as it is.
		selectAllBox.setChecked(selectAll);
	}

	protected CustomProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(LoochaApplication.getInstance().getString(R.string.sending_sms_now));
		}
		return progressDialog;
	}

	private CustomDialog getTipsDialog() {
		// The dialog is built once and reused, and each confirm starts a fresh SendInviteTask
		// because an AsyncTask instance can execute only once.
		if (tipsDialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
			builder.setTextContent(getContext().getString(R.string.str_invite_sms_charge, getContext().getString(cn.sylenix.push.R.string.app_name)));
			builder.setPositiveButton(getContext().getString(com.teltano.loochadroid.vr.R.string.confirm), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					new SendInviteTask().execute();
				}
			});
			// A null listener means that cancel only dismisses the dialog.
			builder.setNegativeButton(getContext().getString(com.teltano.loochashareutil.R.string.cancel), null);
			tipsDialog = builder.build();
		}
		return tipsDialog;
	}

	public void setSmsContent(String smsContent) {
		this.smsContent = smsContent;
	}

	/**
	 * Runs the invite off the UI thread. The progress dialog is shown in onPreExecute and
	 * dismissed in onPostExecute, and the result is always null.
	 */
	class SendInviteTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			getProgressDialog().show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			if (getLoadContentAdapter() != null) {
				// The double cast through a raw List treats the adapter's selection as
				// InviteContact without any conversion, so an element of another type fails only
				// when the loop reads it.
				List<InviteContact> contacts = (List<InviteContact>) (List) ((AdapterFriendInvite) getLoadContentAdapter()).getSelectedContacts();
				int count = contacts.size();
				List<String> mobiles = new ArrayList<>();
				Invite invite = new Invite();
				invite.mobiles = new ArrayList<>(count);
				for (InviteContact contact : contacts) {
					invite.mobiles.add(contact.number);
				}
				// A network error or a status error leaves ret false, so the SMS composer is
				// skipped.
				boolean ret = false;
				try {
					ret = ProcessorFactory.getProcessor(ContactSyncable.class).sendInvite(invite);
				} catch (ConnectException | HttpException e) {
					ToastHelper.showToast(getContext(), com.teltano.loochadroid.vr.R.string.network_error_try_later, Toast.LENGTH_SHORT);
					ret = false;
				} catch (HttpRequestStatusException e) {
					ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.R.string.invite_fail, Toast.LENGTH_SHORT, 1);
					ret = false;
				}
				// Example: selected numbers A and B give "A;B;", which sendSms receives as the
				// recipient list together with the formatted invite text.
				String numbers = "";
				if (ret) {
					for (InviteContact contact : contacts) {
						mobiles.add(contact.number);
						numbers += contact.number;
						numbers += ";";
					}
					LoochaNavigation.sendSms(getContext(), numbers, LoochaCookie.formatInviteSms(null));
				}
				// Runs whether or not the invite succeeded; after a failure mobiles is still
				// empty, so an empty list is uploaded.
				InviteProcessor.getInstance().uploadMobiles(mobiles);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			getProgressDialog().dismiss();
			super.onPostExecute(result);
		}

	}

	@Override
	public void showLoading() {
	}

	@Override
	protected boolean shouldUseEmptyView() {
		return false;
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(com.teltano.loochadroid.R.drawable.sc_space_message_divider);
	}
}
