/*
 * Sends chat content typed in the shared editor panel. sendContent tags a new CacheChatRoomMessage
 * with the ownerId given to setOwnerId, and checkSensitiveWords screens its String parts.
 * sendMessage then hands the message and parts to UploadManager, tells sendListener, and can
 * reopen the keyboard. sendRedPackage opens the red package screen for the same ownerId and the
 * userName given to setUserName, so both setters must run before these actions.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.cachebean.CacheChatRoomMessage;
import com.teltano.loochadroid.campuscloud.appui.ActRedPackageSend;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.ui.view.SensitiveWordView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.SendBasePresenter;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.SendEditorView;

import java.util.List;

/**
 * 聊天 content send presenter
 * 
 */
public class ChatSendPresenter extends SendBasePresenter<Context, SendEditorView>{

	private long ownerId;
	private String userName;

	public ChatSendPresenter() {
	}

	@Override
	protected void initView() {
		//设置按钮显示
		getView().showEmotionPanel();
		getView().showButtons(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO, CommentPanelView.PanelButton.VIDEO, CommentPanelView.PanelButton.MUSIC, CommentPanelView.PanelButton.REDPACKAGE);
		getView().showFunctionPanel();
        getView().setAnimationEmojiEnabled(true);
	}
	
	public void setOwnerId(long ownerId){
		this.ownerId = ownerId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public void sendContent(final List list , final boolean needKeyboard) {
		StatisticsAgentUtil.onEvent(getContext(),"E_10_8_11");
		final CacheChatRoomMessage message = new CacheChatRoomMessage();
		message.setOwnerId(ownerId);
		checkSensitiveWords(message,list,needKeyboard);
	}

	private void checkSensitiveWords(final CacheChatRoomMessage message,final List list , final boolean needKeyboard){
		// Only String parts are scanned; any other part passes unchecked. An empty list, or one
		// with no hit, falls through to sendMessage at once.
		for(int i = 0;i<list.size();i++) {
			if(list.get(i) instanceof String) {
				if(ConvertUtil.isContainSensitiveWord((String) list.get(i))) {
					SensitiveWordView dialogView = new SensitiveWordView(getContext());
					final CustomPureDialog dialog = new CustomPureDialog.Builder(getContext()).addContent(dialogView).create();
					dialog.setCanceledOnTouchOutside(true);
					dialogView.setOnChatConfirmListener(new SensitiveWordView.OnChatConfirmListener() {
						@Override
						public void onConfirm() {
							// Confirming sends the unchanged message anyway. Cancelling only
							// closes the dialog, so nothing is sent and sendListener is not told.
							sendMessage(message,list,needKeyboard);
							dialog.dismiss();
						}

						@Override
						public void onCancel() {
							dialog.dismiss();
						}
					});

					dialog.show();
					// Stops at the first part with a sensitive word, so only one dialog appears
					// and the message is not also sent straight away.
					return;
				}
			}
		}

		sendMessage(message,list,needKeyboard);
	}

	public void sendMessage(CacheChatRoomMessage message,List list , boolean needKeyboard) {
		UploadManager.getInstance().sendMessage(message, list);
		if (sendListener != null) {
			sendListener.onSent();
		}
		if (needKeyboard) {
			showKeyboard();
		}
	}

	@Override
	public void sendRedPackage() {
		StatisticsAgentUtil.onEvent(getContext(),"E_10_8_6");
		Intent intent = new Intent(getContext(), ActRedPackageSend.class);
		// The owner id travels as a String extra. userName stays null if setUserName was never
		// called.
		intent.putExtra("other_user", String.valueOf(ownerId));
		intent.putExtra("name", userName);
		intent.putExtra("type", 3);
		CampusActivityManager.launchIntent(getContext(), intent);
	}
}
