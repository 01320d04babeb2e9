/*
 * Base presenter for publish screens. initUIData reads the space type, message type, owner,
 * message id, need_waiting flag and result code from the Intent. submitShare then checks the
 * network and the input, builds a CacheSpaceMessage and a content list, and gives both to
 * UploadManager with this object as listener. With need_waiting, the screen stays open behind a
 * progress dialog until onResult reports the outcome; without it, the screen shows a toast and
 * finishes at once. Subclasses can override checkInput, createMessage, buildContents and the text
 * getters.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.model.PublishDraft;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ShareInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmptyDataLoadingView;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.UploadFilesUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

public class PublishPresenter<V extends EmptyDataLoadingView> extends BasePresenter2<V> implements ShareInfoPresenter<V>,UploadListener{

	final static String TAG = PublishPresenter.class.getSimpleName();
	protected String spaceType;
	protected String messageType;
	protected String ownerId;
	protected String messageId;
	/**
	 * When true, the screen waits for onResult instead of finishing right after sending.
	 */
	protected boolean needWaiting = false;
	/**
	 * Blocks a second submit until onResult or onDestroy clears it.
	 */
	protected boolean publishing = false;
	/**
	 * Tied to the looper of the thread that creates the presenter; onResult posts its dialog and
	 * finish steps through it.
	 */
	protected Handler handler = new Handler();
	/**
	 * Summed in submitShare and reset in onResult. It picks the progress dialog form and its
	 * message.
	 */
	protected int attachCount = 0;
	/**
	 * Defaults to -1, the value of Activity.RESULT_OK, and is passed to setResult after a waiting
	 * publish succeeds.
	 */
	int resultCode = -1;

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		if(intent != null){
			spaceType = intent.getStringExtra("space_type");
			messageType = intent.getStringExtra("message_type");
			ownerId = intent.getStringExtra("owner_id");
			messageId = intent.getStringExtra("message_id");
			needWaiting = intent.getBooleanExtra("need_waiting", false);
			resultCode = intent.getIntExtra("result_code", -1);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Uses the same keys as the Intent extras; resultCode and publishing are not written.
		if(spaceType != null)
			outState.putString("space_type", spaceType);
		if(messageType != null)
			outState.putString("message_type", messageType);
		if(ownerId != null)
			outState.putString("owner_id", ownerId);
		if(messageId != null)
			outState.putString("message_id", messageId);
		outState.putBoolean("need_waiting", needWaiting);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		publishing = false;
	}

	public String getSpaceType() {
		return spaceType;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getOwnerId() {
		return ownerId;
	}
	
	@Override
	public void submitShare(String recommendMessage,String textMessage,final PublishDraft draft) {
		// The network is checked before the publishing guard, so an offline tap shows its toast
		// even while a publish is running.
		if(!NetworkUtils.isNetworkConnected(getContext())){
			ApplicationUtil.showToast(getContext().getString(R.string.network_unavailable_cannot_write));
			return;
		}
		if(publishing) return;
		// Input is checked before publishing is set, so a rejected submit can be tried again.
		if(!checkInput(recommendMessage, textMessage, draft)) return;
		publishing = true;
		CacheSpaceMessage cacheSpaceMessage = createMessage(draft);
		List<Object> myContents = buildContents(recommendMessage, textMessage, draft);
		List<String> pathList = new ArrayList<>();
		// Only CacheFile entries add local paths; text, MContent and extraContent are skipped.
		for(Object myContent : myContents){
			if(myContent instanceof CacheFile){
				pathList.add(((CacheFile) myContent).localPath);
			}
		}
		// Home posts also start a separate upload of those paths, on top of sendMessage.
		if(cacheSpaceMessage.uploadInfo.isForHome){
			UploadFilesUtil.getInstance().startUpload(pathList);
		}
		UploadManager.getInstance().sendMessage(cacheSpaceMessage, myContents, this,needWaiting);
		// Example: 2 images and 1 video add 3 to attachCount, which selects the three-argument
		// dialog call and the attachment upload text.
		if(needWaiting){
			if(draft.files != null)
				attachCount += draft.files.size();
			if(draft.videos != null)
				attachCount += draft.videos.size();
			if(draft.images != null)
				attachCount += draft.images.size();
			if(draft.audios != null)
				attachCount += draft.audios.size();
			// Called after attachCount is summed, because the text depends on it.
			String text = getPublishingText();
			if(attachCount >0) {
				showInteractingProgressDialog(text,1,true);
			}else{
				showInteractingProgressDialog(text,true);
			}
		} else {
			ApplicationUtil.showToast(getContext().getString(R.string.publishing),0,1);
			// A hook for subclasses, empty here, that runs before the screen closes.
			onPublishStarted();
			getContext().finish();
		}

	}

	public void onPublishStarted(){

	}

	@Override
	protected void onInteractingDialogCancelled() {
		// Cancelling the dialog only closes the screen; nothing here touches the upload started in
		// submitShare.
		ToastUtil.show(getContext(), R.string.sending_in_background, 0);
		getContext().finish();
	}

	protected String getPublishingText(){
		String text = getContext().getString(R.string.publishing);
		if(attachCount > 0) {
			text = getContext().getString(R.string.uploading_attach_number);
		}
		return text;
	}

	@Override
	public void onProgress(int progress) {
	}

	@Override
	public void onResult(final int result) {
		// Reset before the needWaiting check, so a publish that does not wait is also unlocked
		// when its result arrives.
		publishing = false;
		attachCount = 0;
		if (needWaiting) {
			// 0 means success and any other code means failure.
			switch (result) {
			case 0:
				// UI work goes through handler, so it runs on that handler's looper whatever
				// thread calls onResult.
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateInteractingProgressDialogProgress(100);
						updateInteractingProgressDialogMessage(R.string.publish_ok);
						 // Shows 100% and the success message for 500 ms, then closes the screen
						 // with resultCode.
						 handler.postDelayed(new Runnable() {
							public void run() {
								dismissInteractingProgressDialog();
								getContext().setResult(resultCode);
								getContext().finish();
							};
						}, 500);
					}
				});
				break;
			default:
				handler.post(new Runnable() {
					@Override
					public void run() {
						dismissInteractingProgressDialog();
						// -1 signals a network failure
						if (result == -1) {
							ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.network_error_try_later));
						} else {
							ApplicationUtil.showToast(getPublishFailedText(), 0, 1);
						}
					}
				});
				break;
			}
		}
	}

	protected String getPublishFailedText(){
		return LoochaApplication.getInstance().getString(R.string.publish_failed);
	}

	protected boolean checkInput(String recommendMessage,String textMessage,final PublishDraft draft) {
		boolean bRet = true;
		// A non-empty draft or non-blank text is accepted; a recommendation on its own is not
		// enough.
		if((draft != null && !draft.isEmpty()) || !CommonTextUtils.isBlank(textMessage)){
			bRet = true;
		}else{
			ApplicationUtil.showToast(getContext().getString(R.string.pls_input_text), 0, 1);
			bRet = false;
		}
		return bRet;
	}
	protected CacheSpaceMessage createMessage(final PublishDraft draft){
		// A null draft passes false to the constructor; the space and message type strings are
		// turned into ints with ConvertUtil.
		CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage(draft !=null && draft.forHome);
		cacheSpaceMessage.setSpace_type(ConvertUtil.stringToInt(getSpaceType()));
		cacheSpaceMessage.setMessage_type(ConvertUtil.stringToInt(getMessageType()));
		cacheSpaceMessage.setOwner_id(getOwnerId());
		return cacheSpaceMessage;
	}

	protected List<Object> buildContents(String recommendMessage,String textMessage,PublishDraft draft){
		List<Object> myContents = new ArrayList<>();
		// The text always comes first, even when blank, and a non-blank recommendation follows as
		// an MContent of type 12.
		myContents.add(textMessage);
		if(!CommonTextUtils.isBlank(recommendMessage)){
			MContent mContent = new MContent();
			mContent.setType(String.valueOf(12));
			mContent.setMessage(recommendMessage);
			myContents.add(mContent);
		}
		// Attachments follow in the order files, images, videos, audios, with the extra content
		// added last.
		if(draft.files != null){
			myContents.addAll(draft.files);
		}
		if(draft.images != null){
			myContents.addAll(draft.images);
		}
		if(draft.videos != null){
			myContents.addAll(draft.videos);
		}
		if(draft.audios != null){
			myContents.addAll(draft.audios);
		}
		if(draft.extraContent != null){
			myContents.add(draft.extraContent);
		}
		return myContents;
	}
}
