/*
 * A group chat input that opens a member picker whenever the text ends with "@", and turns the
 * picked member into a mention followed by the separator character spaceChar. Pressing Backspace
 * right after that separator deletes the whole mention back to its "@". The picker dialog is
 * created once, using the group id held at that moment, and this view is registered as its
 * selection listener on each show.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ChatSendPresenter;
import com.teltano.loochadroid.ui.view.PMSendEditorView;

public class ChatRoomSendEditorView extends PMSendEditorView implements View.OnKeyListener, ChatRoomAtSelectListView.OnMemberSelectListener {

	AtSelectDialog atDialog;
	String groupId;
	/**
	 * Written after each inserted name and used by onKey to recognise where a mention ends.
	 */
	private char spaceChar=(char)160;

	public ChatRoomSendEditorView(Context context) {
		super(context);
		showKeyboard();
	}

	public ChatRoomSendEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		showKeyboard();
	}

	public ChatRoomSendEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		showKeyboard();
	}


	/**
	 * Called from every constructor. Installs the "@" watcher and the Backspace listener on
	 * editor.
	 */
	private void showKeyboard() {
		editor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checked after every change, including ones made by setText, so any edit that
				// leaves "@" as the last character opens the picker.
				if(s!=null && s.toString().endsWith("@")) {
					if(atDialog == null) {
						// groupId is read only here, so setGroupId must be called before the first
						// "@" for the dialog to receive it.
						atDialog = new AtSelectDialog(getContext(), R.style.dialog_fullscreen,groupId);
					}
					atDialog.show();
					atDialog.setSelectListener(ChatRoomSendEditorView.this);
				}
			}
		});
		editor.setOnKeyListener(this);
	}


	/**
	 * Also passes the id to the presenter, which must be a ChatSendPresenter or the cast throws;
	 * setGroupName has the same requirement.
	 */
	public void setGroupId(long id) {
		groupId=String.valueOf(id);
		((ChatSendPresenter)getPresenter()).setOwnerId(id);
	}
	public void setGroupName(String name){
		((ChatSendPresenter)getPresenter()).setUserName(name);
	}

	@Override
	public void onMemberSelected(CacheChatRoomMember member) {
		// The nick is preferred, and the plain name is used when the nick is empty.
		String name = TextUtils.isEmpty(member.nick) ? member.name : member.nick;
		// Appends to the end of the whole text, after the typed "@", not at the cursor. Because
		// the new text ends with spaceChar, the watcher does not reopen the dialog. Example: "hi
		// @" with nick "Bob" becomes "hi @Bob" followed by spaceChar.
		editor.setText(editor.getText() + name + spaceChar);
		atDialog.dismiss();
		// Moves the cursor to the end, after the inserted separator.
		editor.setSelection(editor.getText().length());
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Backspace is handled.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
			String text = editor.getText().toString();
			if (!TextUtils.isEmpty(text)) {
				int cursorPosition = editor.getSelectionStart();
				// deleting the separator after an inserted @name removes the whole mention
				if (cursorPosition > 1 && spaceChar == text.charAt(cursorPosition - 1)) {
					String queryText = text.substring(0,cursorPosition);
					// The last "@" before the cursor marks the mention's start. Example: "hi
					// @Bob", then spaceChar, then "!", with the cursor right after spaceChar at 8:
					// atPosition is 3, the text becomes "hi !" and the cursor goes to 3.
					int atPosition = queryText.lastIndexOf("@");
					if(atPosition != -1) {
						String newText = "";
						String textBeforeAt = "";
						String textAfterAt = text.substring(cursorPosition);
						if(atPosition>0) {
							textBeforeAt = queryText.substring(0, atPosition);
						}
						newText = textBeforeAt + textAfterAt;
						editor.setText(newText);
						editor.setSelection(atPosition);
						// Returning true consumes the key so the default delete does not also
						// remove a character.
						return true;
					}
				}
			}
		}
		// Every other key, and a Backspace that is not right after a mention, gets the default
		// handling.
		return false;
	}
}
