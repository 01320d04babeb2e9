/*
 * Lists phone contacts from a cursor as invite rows, each with a Glide-loaded contact photo, a
 * name cut to width 12, and the number. Tapping a row's arrow sends the invite straight away when
 * the stored "key_send_invite_no_dialog" flag is true. Otherwise it first shows one shared confirm
 * dialog, which can set that flag. SendInviteTask shows a shared spinner dialog and asks the
 * server to invite the number; only on success does it check for a ready SIM, send the invite SMS
 * and upload the number through InviteProcessor. getChoiceMode returns 0 here, so rows show the
 * arrow, and group clicks do nothing unless a subclass changes the mode.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.Invite;
import com.teltano.loochadroid.model.server.campus.InviteContact;
import com.teltano.loochadroid.provider.processor.ContactSyncable;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class AdapterFriendInvite extends CursorSelectAdapter {

	public static final String TAG = AdapterFriendInvite.class.getSimpleName();

	public AdapterFriendInvite(Context context) {
		this(context, R.layout.layout_loocha_contact_invite_item);
	}

	public AdapterFriendInvite(Context context, int layout) {
		super(context, layout);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The holder caches the child views once per inflated row, so bindView reads them from the
		// tag instead of searching the tree on every bind.
		View view = super.newView(context, cursor, parent);
		FriendInviteViewHolder viewHolder = new FriendInviteViewHolder();
		viewHolder.avatar = (LoadableImageView) view.findViewById(R.id.id_loocha_friends_item_avatar);
		viewHolder.group = view.findViewById(R.id.id_loocha_friends_item_group);
		viewHolder.group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGroupClick(v);
			}
		});
		viewHolder.check = (CheckBox) view.findViewById(R.id.id_loocha_friends_item_check);
		viewHolder.name = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
		viewHolder.title = (TextView) view.findViewById(R.id.id_loocha_friends_item_title);
		viewHolder.phone = (TextView) view.findViewById(R.id.id_loocha_friends_item_phone);
		viewHolder.reason = (TextView) view.findViewById(R.id.id_campus_friend_recommend_item_reason);
		viewHolder.arrow = view.findViewById(R.id.id_loocha_friends_item_arrow);
		// The arrow's tag is the phone number written in bindView, so a click always acts on the
		// number of the row the view is currently bound to, even after recycling.
		viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mobile = v.getTag().toString();
				// Once the user has ticked "do not prompt again" in the confirm dialog, this flag
				// is true and every later tap skips the dialog.
				boolean d = ApplicationUtil.getLoochaBoolean(getHostContext(), "key_send_invite_no_dialog");
				if (d) {
					new SendInviteTask(mobile).execute();
				} else {
					final CustomDialog di = buildInviteDialog(mobile);
					di.show();
				}
			}
		});
		view.setTag(viewHolder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final FriendInviteViewHolder viewHolder = (FriendInviteViewHolder) view.getTag();

		String photoId = cursor.getString(cursor.getColumnIndex("_photo_id"));
		String name = cursor.getString(cursor.getColumnIndex("_display_name"));
		String number = cursor.getString(cursor.getColumnIndex("_number"));
		String contactId = cursor.getString(cursor.getColumnIndex("_contact_id"));

		// The name is cut to a width of 12 with the ellipsis string before it is shown.
		name = CommonTextUtils.truncateByWidth(name, 12, getHostContext().getResources().getString(com.teltano.loochadroid.R.string.one_char_with_three_dot), false);

		InviteContact contact = new InviteContact();
		contact.contactId = contactId;
		contact.name = name;
		contact.number = number;

		// The cursor position is stored on the group view under the position id, so onGroupClick
		// can toggle the right row after the view is recycled.
		final int position = cursor.getPosition();
		viewHolder.group.setTag(com.teltano.loochadroid.vr.R.id.position, position);
		bindSelection(viewHolder, position);
		loadAvatar(viewHolder.avatar, contactId);
		viewHolder.name.setText(name);
		viewHolder.phone.setText(number);
		viewHolder.arrow.setTag(number);
		// The title view is optional in the layout; when present it is made INVISIBLE, which hides
		// it but keeps its space.
		if (viewHolder.title != null) {
			viewHolder.title.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Choice mode 0 shows the arrow and hides the checkbox; any other mode swaps them and ticks
	 * the checkbox from the selection state of this position.
	 */
	protected void bindSelection(FriendInviteViewHolder viewHolder, int position) {
		if (getChoiceMode() == 0) {
			viewHolder.check.setVisibility(View.GONE);
			viewHolder.arrow.setVisibility(View.VISIBLE);
		} else {
			viewHolder.arrow.setVisibility(View.GONE);
			viewHolder.check.setVisibility(View.VISIBLE);
			viewHolder.check.setChecked(isSelected(position));
		}
	}

	/**
	 * Fixed at 0, so this adapter stays in arrow mode unless a subclass overrides it.
	 */
	@Override
	public int getChoiceMode() {
		return 0;
	}

	/**
	 * The dialog and its checkbox are built once and reused, while pendingMobile is rewritten on
	 * each request, so Confirm always sends to the most recently tapped number.
	 */
	private CustomDialog inviteDialog;
	CheckBox doNotPromptCheck;
	String pendingMobile;

	CustomDialog buildInviteDialog(String mobile) {
		pendingMobile = mobile;
		if (inviteDialog == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(getHostContext());
			LinearLayout ll = new LinearLayout(getHostContext());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(20, 20, 20, 20);
			TextView tv = new TextView(getHostContext());
			tv.setText(getHostContext().getString(R.string.str_invite_sms_charge, getHostContext().getString(cn.sylenix.push.R.string.app_name)));
			tv.setTextColor(0xff888888);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			doNotPromptCheck = new CheckBox(getHostContext());
			doNotPromptCheck.setButtonDrawable(R.drawable.cb_close_friend);
			doNotPromptCheck.setTextColor(0xff888888);
			doNotPromptCheck.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			doNotPromptCheck.setText(getHostContext().getString(R.string.do_not_prompt_again));
			ll.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.addView(doNotPromptCheck);
			builder.setCustomViewWithMargins(ll);
			builder.setPositiveButton(getHostContext().getString(com.teltano.loochadroid.vr.R.string.confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The task starts before the preference is saved, and the flag is
							// stored only when the checkbox is ticked; once stored, later taps
							// bypass this dialog.
							new SendInviteTask(pendingMobile).execute();
							if (doNotPromptCheck.isChecked()) {
								ApplicationUtil.setLoochaBoolean(getHostContext(), "key_send_invite_no_dialog", true);
							}
						}
					});
			builder.setNegativeButton(getHostContext().getString(com.teltano.loochashareutil.R.string.cancel), null);
			inviteDialog = builder.build();
		}
		return inviteDialog;
	}

	/**
	 * A single spinner dialog is shared by all send tasks of this adapter and is created lazily in
	 * notifySelectionChanged.
	 */
	private CustomProgressDialog progressDialog;

	/**
	 * Static, so it applies to every instance; when true, the SMS is attempted even without a
	 * ready SIM.
	 */
	static boolean skipSimCheck = false;

	class SendInviteTask extends AsyncTask<Void, Void, String> {
		String mobile;

		public SendInviteTask(String _mobile) {
			mobile = _mobile;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so the spinner is showing while
			// the invite is sent.
			notifySelectionChanged().show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return sendInvite(params);
		}

		/**
		 * The server invite comes first, and the SIM check and SMS run only if it succeeds. An
		 * exception from sendSms is printed and the number is still uploaded. Only a missing ready
		 * SIM returns "no sim card", which skips both the SMS and the upload.
		 */
		protected String sendInvite(Void... v) {

			List<String> mobileList = new ArrayList<String>();
			Invite invite = new Invite();
			invite.mobiles = new ArrayList<String>(1);
			invite.mobiles.add(mobile);
			boolean success = false;
			try {
				// ConnectException or HttpException gives a network-error toast and
				// HttpRequestStatusException gives an invite-failed toast; in both cases success
				// stays false.
				success = ProcessorFactory.getProcessor(ContactSyncable.class).inviteMobiles(invite);
			} catch (ConnectException | HttpException e) {
				ApplicationUtil.showToast(LoochaApplication.getInstance().getString(com.teltano.loochadroid.vr.R.string.network_error_try_later));
			} catch (HttpRequestStatusException e) {
				ApplicationUtil.showToast(LoochaApplication.getInstance().getString(com.teltano.loochadroid.R.string.invite_fail), 0, 1);
			}

			// Failure returns the same empty string as success, so onSendFinished can only single
			// out the no-SIM case; the failure toasts were already shown above.
			if (!success) {
				return "";
			}

			try {

				if (!hasSimCard() && !skipSimCheck) {
					return "no sim card";
				}

				LoochaNavigation.sendSms(getHostContext(), mobile, LoochaCookie.formatInviteSms(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
			mobileList.add(mobile);
			InviteProcessor.getInstance().uploadMobiles(mobileList);
			return "";
		}

		/**
		 * Only SIM_STATE_READY counts as having a card; any other state, or any exception while
		 * reading it, gives false.
		 */
		public boolean hasSimCard() {
			try {
				TelephonyManager tm = (TelephonyManager) getHostContext().getSystemService(Context.TELEPHONY_SERVICE);
				int simState = tm.getSimState();
				if ((simState == TelephonyManager.SIM_STATE_READY)) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(String result) {
			onSendFinished(result);
		}

		/**
		 * Dismisses the same shared spinner shown in onPreExecute, and shows a toast only for the
		 * no-SIM result.
		 */
		protected void onSendFinished(String success) {
			notifySelectionChanged().dismiss();
			super.onPostExecute(success);
			if ("no sim card".equals(success)) {
				ToastHelper.showTextToastWithDuration(LoochaApplication.getInstance(), LoochaApplication.getInstance().getString(R.string.send_invite_sms_failure_no_card), Toast.LENGTH_SHORT, 1);
			}
		}
	}

	/**
	 * Lazily builds the spinner with the "sending SMS" message and returns the same instance each
	 * time, so show and dismiss from different tasks act on one dialog.
	 */
	protected CustomProgressDialog notifySelectionChanged() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getHostContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(LoochaApplication.getInstance().getString(R.string.sending_sms_now));

		}
		return progressDialog;
	}

	private void loadAvatar(LoadableImageView view, String contactId) {
		long id = ConvertUtil.stringToLong(contactId);
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

		com.bumptech.glide.Glide.with(view.getContext()).load(contactUri).placeholder(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar).error(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar).into(view);
	}

	class FriendInviteViewHolder {
		public LoadableImageView avatar;
		public View group;
		public CheckBox check;
		public TextView name;
		public TextView title;
		public TextView phone;
		public TextView reason;
		public View arrow;
	}

	/**
	 * Acts only when choice mode is non-zero, toggling the position stored on the view by
	 * bindView.
	 */
	protected void onGroupClick(View v) {
		if (getChoiceMode() != 0) {
			final Integer position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
			toggleSelection(position);
		}
	}

	/**
	 * Rebuilds an InviteContact for each selected position in the order given, moving the
	 * adapter's cursor. The loop stops at the first position the cursor cannot reach, so later
	 * selections are dropped.
	 */
	public List<Object> getSelectedContacts() {
		List<Integer> selects = getSelectedPositions();
		Cursor cursor = getCursor();
		List<Object> contacts = new ArrayList<Object>();
		for (Integer i : selects) {
			if (!cursor.moveToPosition(i)) {
				break;
			}
			String contactId = cursor.getString(cursor.getColumnIndex("_contact_id"));
			String name = cursor.getString(cursor.getColumnIndex("_display_name"));
			String number = cursor.getString(cursor.getColumnIndex("_number"));

			name = CommonTextUtils.truncateByWidth(name, 12, getHostContext().getResources().getString(com.teltano.loochadroid.R.string.one_char_with_three_dot), false);

			InviteContact contact = new InviteContact();
			contact.contactId = contactId;
			contact.name = name;
			contact.number = number;
			contacts.add(contact);
		}
		return contacts;
	}

	private String keyword;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

}
