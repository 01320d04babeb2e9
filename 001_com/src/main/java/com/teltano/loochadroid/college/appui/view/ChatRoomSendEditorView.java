/*
 * Adds chat-room mentions to the message editor it extends. Typing text that ends in @ opens a
 * member picker dialog. The chosen member's nick, or name when the nick is empty, is appended with
 * a non-breaking space after it. Backspace right after that space deletes the whole mention back
 * to its @ in one step. setGroupId must be called before the first @, because the dialog is
 * created once with the group id held at that moment.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheChatRoomMember;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.impl.ChatRoomSendPresenterImpl;
import com.teltano.loochadroid.ui.view.PMSendEditorView;

public class ChatRoomSendEditorView extends PMSendEditorView implements View.OnKeyListener,ChatRoomAtSelectListView.MemberSelectListener{

	String groupIdText;
	AtSelectDialog atDialog;

    /**
     * Char 160 is the non-breaking space that marks where a mention ends, so that onKey can tell
     * it apart from a typed space.
     */
    private char nbsp = (char) 160;

	public ChatRoomSendEditorView(Context context) {
		super(context);
		initListeners();
	}

	public ChatRoomSendEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListeners();
	}

	public ChatRoomSendEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initListeners();
	}

	private void initListeners() {
        inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				if(text!=null && text.toString().endsWith("@")){
					if(atDialog == null){
						atDialog = new AtSelectDialog(getContext(), R.style.dialog_fullscreen, groupIdText);
					}
					atDialog.show();
					atDialog.setOnMemberSelectListener(ChatRoomSendEditorView.this);
				}
			}
		});
        inputEditText.setOnKeyListener(this);
	}

	public void setGroupId(long groupId){
		groupIdText = String.valueOf(groupId);
		((ChatRoomSendPresenterImpl)getPresenter()).setGroupId(groupId);
	}

	@Override
	public void onMemberSelected(CacheChatRoomMember member) {
		String name = TextUtils.isEmpty(member.nick)?member.name:member.nick;
        // The new text ends with the marker space rather than @, so afterTextChanged does not
        // reopen the dialog.
        inputEditText.setText(inputEditText.getText() + name+nbsp);
		atDialog.dismiss();
        inputEditText.setSelection(inputEditText.getText().length());
	}

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_DEL){
            String text = inputEditText.getText().toString();
            if(TextUtils.isEmpty(text)){
                return false;
            }
            int start = inputEditText.getSelectionStart();
            // Example: the text is "hi @Ann" plus the marker, with the cursor after it at 8. The
            // last @ before the cursor is at 3, so the text becomes "hi " plus whatever followed
            // the cursor. The cursor moves to 3, and returning true consumes the key.
            if(start>1 && nbsp == text.charAt(start-1)){
                String preText = text.substring(0,start);
                int lastAtPosition = preText.lastIndexOf("@");
                if(lastAtPosition!=-1){
                    String name;
                    if(lastAtPosition>0){
                        name = preText.substring(0,lastAtPosition);
                    }else {
                        name = "";
                    }
                    name += text.substring(start);
                    inputEditText.setText(name);
                    inputEditText.setSelection(lastAtPosition);
                    return true;
                }
            }
        }
        return false;
    }
}
