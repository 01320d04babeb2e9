/*
 * A compose bar for one-to-one anonymous chat. Its nested presenter builds a CacheGpChat record
 * addressed to the first entry of the inherited `friends` list, hands it to UploadManager, and
 * then refreshes `resultPresenter`. `setUserId` sets the id messages are sent as and rebuilds the
 * panel buttons, so it has to run before anything is sent. Text goes through a sensitive-word
 * check that can stop the send behind a confirmation dialog. Files picked through MediaPicker come
 * back in `onActivityResult` under request code 74 and are sent as file attachments.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import com.teltano.mvp.presenter.PullToRefreshPresenter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SendPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FriendSharePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.MAttach;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.ui.view.SensitiveWordView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.view.CommentPanelView.PanelButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 匿名聊天发送文件UI<br>
 */
public class AnonymousChatSendEditorView extends PMSendEditorView {

	public AnonymousChatSendEditorView(Context context) {
		super(context);
	}

	public AnonymousChatSendEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnonymousChatSendEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static class AnonymousChatPresenter extends FriendSharePresenter implements SendPresenterContract{
		/**
		 * Id the messages are sent as. It decides whether the VCARD button shows in `initOptions`
		 * and whether `doSend` sets the anonymous flag. It stays null until `setUserId` is called.
		 */
		private String userId;
		/** Refreshed after each message goes out, so the list that shows the chat picks it up. */
		private PullToRefreshPresenter resultPresenter;
		@Override
		protected void initOptions() {
			getView().showEmotionPanel();
			getView().showButtons(PanelButton.VOICE,PanelButton.PHOTO,PanelButton.VIDEO,PanelButton.MUSIC);
			if(TextUtils.equals(userId,LoochaCookie.getLoochaUserId())){
				getView().showButtons(PanelButton.VCARD);
			}
			getView().showFunctionPanel();
			getView().setAnimationEmojiEnabled(true);
		}

		@Override
		public void sendChat() {
			StatisticsAgentUtil.onEvent(getContext(), "E_10_6_12");
			// A visitor who is not logged in gets only a dialog offering the login page, and no
			// message is built.
			if (!LoochaCookie.isLoggedIn()) {
				new CustomDialog.Builder(getContext()).setTextContentRes(R.string.only_login_user_use_vcard).setPositiveButtonRes(R.string.login_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CampusActivityManager.startLoginPage(getContext());
					}
				}).setNegativeButtonRes(R.string.cancel, null).build().show();
			} else {
				// When `friends` is empty, nothing is sent and the user sees no feedback.
				if(friends.size()>0) {
					CacheGpChat cacheGpChat = new CacheGpChat();
					CacheUser to_friend = friends.get(0);
					cacheGpChat.otherMid = to_friend.userId;
					cacheGpChat.otherName = to_friend.getDisplayName();
					cacheGpChat.otherAvatar = to_friend.avatar;
					// `myAvatar` gets the key that buildGpChatKey makes from userId with a null
					// second argument, the same way as in `doSend` and `sendFileChat`.
					cacheGpChat.myAvatar = ProcessorFactory.getProcessor(GpChatPresenter.class).buildGpChatKey(userId,null);
					cacheGpChat.myMid = userId;
					MAttach mAttach = new MAttach();
					// vcard attachment
					mAttach.type = 1024L;
					cacheGpChat.attach = mAttach;
					// The message carries only the vcard attachment, with no text list.
					UploadManager.getInstance().sendMessage(cacheGpChat, null);
					if(resultPresenter!=null) {
						resultPresenter.refresh();
					}
				}
			}
		}

		@Override
		public void pickImage() {
			StatisticsAgentUtil.onEvent(getContext(), "E_10_6_13");
			// Request code 74 matches the case in `onActivityResult` that sends the first picked
			// file.
			MediaPicker.openImageSelectAspect((Activity) getContext(), 1,0, 0, 74);
		}

		@Override
		public void sendRedPacket() {

		}

		/**
		 * Re-running `initOptions` here keeps the VCARD button in step with the new id.
		 */
		public void setUserId(String userId) {
			this.userId = userId;
			initOptions();
		}

		@Override
		public void send(final List mms, final boolean isFinishSend) {
			StatisticsAgentUtil.onEvent(getContext(),"E_10_6_14");
			if(friends.size()>0) {
				for (int i = 0; i < mms.size(); i++) {
					if (mms.get(i) instanceof String) {
						if (ConvertUtil.isContainSensitiveWord((String) mms.get(i))) {
							SensitiveWordView view = new SensitiveWordView(getContext());
							final CustomPureDialog dialog = new CustomPureDialog.Builder(getContext()).addContent(view).create();
							dialog.setCanceledOnTouchOutside(true);
							view.setOnChatConfirmListener(new SensitiveWordView.OnChatConfirmListener() {
								@Override
								public void onConfirm() {
									doSend(mms, isFinishSend);
									dialog.dismiss();
								}
								@Override
								public void onCancel() {
									dialog.dismiss();
								}
							});
							dialog.show();
							return;
						}
					}
				}
				// This is reached only when no String entry was flagged.
				doSend(mms, isFinishSend);
			}
		}

		/**
		 * Reads `friends.get(0)` without checking the size, so it relies on `send` having checked
		 * that `friends` is non-empty.
		 */
		private void doSend(List mms, boolean isFinishSend){
			CacheGpChat cacheGpChat = new CacheGpChat();
			CacheUser to_friend = friends.get(0);
			cacheGpChat.otherMid = to_friend.userId;
			cacheGpChat.otherName = to_friend.getDisplayName();
			cacheGpChat.otherAvatar = to_friend.avatar;
			cacheGpChat.myAvatar = ProcessorFactory.getProcessor(GpChatPresenter.class).buildGpChatKey(userId,null);
			cacheGpChat.myMid = userId;
			// The message is sent as anonymous only when the sending id equals the visitor
			// anonymous id.
			boolean isAnonymous = TextUtils.equals(userId, LoochaCookie.getVisitorAnonymousId());
			UploadManager.getInstance().sendMessage(cacheGpChat, mms, isAnonymous, null);
			if(resultPresenter!=null) {
				resultPresenter.refresh();
			}
			// `finishSending` runs only when the caller asked for it, after the refresh.
			if (isFinishSend) {
				finishSending();
			}
		}

		@Override
		public void sendFiles(List<CacheFile> files, boolean immediately) {
			if(immediately){
				for(CacheFile file : files){
					sendFileChat(file);
				}
			}else {
				super.sendFiles(files,immediately);
			}
		}

		@Override
		public void sendFileWithFlag(CacheFile cacheFile, boolean immediately) {
			if(immediately){
				sendFileChat(cacheFile);
			}else {
				super.sendFileWithFlag(cacheFile,immediately);
			}
		}

		/**
		 * Like `sendChat`, this sends nothing when `friends` is empty.
		 */
		void sendFileChat(CacheFile cacheFile){
			if(friends.size()>0) {
				CacheGpChat cacheGpChat = new CacheGpChat();
				CacheUser to_friend = friends.get(0);
				cacheGpChat.otherMid = to_friend.userId;
				cacheGpChat.otherName = to_friend.getDisplayName();
				cacheGpChat.otherAvatar = to_friend.avatar;
				cacheGpChat.myMid = userId;
				cacheGpChat.myAvatar = ProcessorFactory.getProcessor(GpChatPresenter.class).buildGpChatKey(userId, null);
				MAttach mAttach = new MAttach();
				// file attachment
				mAttach.type = 16384L;
				// The file's local path is copied into `localUri`, `src` and `link` alike.
				mAttach.localUri = cacheFile.localPath;
				mAttach.src = mAttach.localUri;
				mAttach.link = mAttach.localUri;
				cacheGpChat.attach = mAttach;
				UploadManager.getInstance().sendMessage(cacheGpChat, null);
				if(resultPresenter!=null) {
					resultPresenter.refresh();
				}
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == android.app.Activity.RESULT_OK) {
				switch (requestCode) {
					case 74:
						// A null or empty list sends nothing. Only the first file is sent, and any
						// others are ignored.
						List<CacheFile> cacheFilesList = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
						if (cacheFilesList != null && !cacheFilesList.isEmpty()) {
							CacheFile cacheFile = cacheFilesList.get(0);
							sendFileChat(cacheFile);
						}
						break;
					default:
						break;
				}
			}
		}

	}
}
