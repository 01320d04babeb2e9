/*
 * Dialog that shows a user's name and avatar, takes an optional short note, and records in
 * resultCode which button closed it. Callers open it with showWithUser, which stores the user and
 * clears the old result before showing. onCreate binds the views from the layout chosen by
 * getLayoutResId. onStart then refills them on every show from user, initialMessage,
 * messageEnabled and the two button labels. After dismissal the caller reads getResultCode or
 * isConfirmed together with getMessage, and subclasses can swap the layout and title through the
 * two resource-id hooks.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.picasso.BitmapCallback;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class AddFriendDialog extends Dialog implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * 0 means no button has been pressed since the last showWithUser. onClick sets 1 for send, 3
	 * for send while the anonymous check is on, and 2 for cancel, so isConfirmed is true only for
	 * the plain send.
	 */
	protected int resultCode = 0;
	protected CacheUser user;
	protected int maxMessageLength = 30;

	protected CropLoadableImageView avatarView;
	protected TextView nameView;
	protected EditText messageInput;
	protected TextView messageLimitView;
	protected Button sendButton;
	protected Button cancelButton;
	private String cancelText;
	private String sendText;
	private String initialMessage;
	private boolean messageEnabled = true;
	private boolean anonymous = false;
	private boolean needsRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(getLayoutResId());
		avatarView = (CropLoadableImageView)findViewById(R.id.id_campus_friend_add_avatar);
		nameView = (TextView)findViewById(R.id.id_campus_friend_add_name);
		messageInput = (EditText)findViewById(R.id.id_campus_message);
		// The counter text is rebuilt from the current length after every edit, e.g. typing
		// "hello" shows "5/30".
		messageInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				messageLimitView.setText(s.toString().length()+"/30");
			}
		});
		messageInput.setOnClickListener(this);
		messageLimitView = (TextView)findViewById(R.id.id_campus_message_limit);
		sendButton = (Button)findViewById(R.id.id_campus_send);
		cancelButton = (Button)findViewById(R.id.id_campus_cancel);
		if(needsRefresh){
		}
	}

	protected int getLayoutResId() {
		return R.layout.layout_campus_friends_add_dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Input and counter are cleared on every show so text from an earlier show does not carry
		// over. The setText call below also runs the watcher.
		messageLimitView.setText("0/"+maxMessageLength);
		messageInput.setText("");
		if(user!=null) {
			// The title resource is a format string filled with the user's display name.
			nameView.setText(getContext().getString(getTitleResId(), user.getDisplayName()));
			// A loaded bitmap is handed back to the avatar view itself, while a failed load leaves
			// the view unchanged.
			avatarView.loadWithCallback(user.avatar, new BitmapCallback() {
				@Override
				public void onSuccess(String url, Bitmap bitmap) {
					avatarView.onSuccess(url,bitmap);
				}
				@Override
				public void onError() {

				}
			});
		}
			// A preset message replaces the cleared text, and the cursor moves to its end.
			if(initialMessage != null) {
				messageInput.setText(initialMessage);
				messageInput.setSelection(messageInput.getText().length());
			}
		// With messages disabled the input is locked, its hint is cleared and the counter is
		// hidden.
		messageInput.setEnabled(messageEnabled);
		if(messageEnabled) {
			messageLimitView.setVisibility(View.VISIBLE);
		}else {
			messageInput.setHint("");
			messageLimitView.setVisibility(View.GONE);
		}
		// Custom labels apply only when non-blank; otherwise the layout's own button text stays.
		if(!CommonTextUtils.isBlank(sendText)) {
			sendButton.setText(sendText);
		}
		sendButton.setOnClickListener(this);
		if(!CommonTextUtils.isBlank(cancelText)) {
			cancelButton.setText(cancelText);
		}
		cancelButton.setOnClickListener(this);
	}

	public AddFriendDialog(Context context) {
		super(context, com.teltano.loochadroid.R.style.TransNoTitleBar);
	}

	public AddFriendDialog(Context context,int displayType) {
		super(context, displayType);
	}

	public int getTitleResId() {
		return R.string.add_friends_with_name;
	}

	/**
	 * Does nothing before onCreate has bound messageInput.
	 */
	public void setupHint(){
		if(messageInput != null) {
			messageInput.setHint(messageEnabled ? getContext().getResources().getString(R.string.campus_friend_add_message) : "");
		}
	}

	public CacheUser getUser() {
		return user;
	}

	/**
	 * A null user is ignored and the dialog stays hidden. resultCode is reset so that a reused
	 * dialog does not report how it was last closed.
	 */
	public void showWithUser(CacheUser user) {
		if(user != null)
		{
			this.user = user;
			resultCode = 0;
			super.show();
		}
	}

	public boolean isConfirmed() {
		return resultCode == 1;
	}

	/**
	 * Returns an empty string if called before the views exist.
	 */
	public String getMessage() {
		return messageInput != null ? messageInput.getText().toString() : "";
	}

	public int getResultCode(){
		return  this.resultCode;
	}
	/**
	 * Both send and cancel store their code before dismissing, so dismiss listeners already see
	 * the final resultCode. Tapping the input only clears its hint.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.id_campus_message:
				messageInput.setHint("");
				break;
			case R.id.id_campus_send:
					this.resultCode = anonymous ? 3 : 1;
					this.dismiss();
				break;
			case R.id.id_campus_cancel:
					this.resultCode = 2;
					this.dismiss();
				break;
		}
	}
	/**
	 * Stores the checked state that onClick reads to choose result code 3 or 1 on send.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		anonymous = isChecked;
	}

	public void markNeedsRefresh(){
		this.needsRefresh = true;
	}
}
