/*
 * Presents one space message in detail and maps the view's actions to navigation, gallery,
 * clipboard and server work. Most methods read the message through current() or the cacheData
 * field, then either hand an Intent to CampusActivityManager or open the gallery. like() starts
 * the only loader shown here, a DigMessageLoader under id_dig_message. Its result comes back
 * through onDigLoadFinished, and showDigResult shows it as a toast or a credit dialog. Unlike the
 * bet presenter, this class's createMessage starts no loading; it only returns an empty message.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheDigMessage;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheNewsContents;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.CampusCloudDelegate;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAcquireRedPacket;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessagePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.actions.CopyMessageCommand;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class SpaceMessageDetailPresenter2 extends SpaceMessagePresenter3<CacheSpaceMessage, SpaceBaseView<CacheSpaceMessage>> implements SpaceMessagePresenter2<CacheSpaceMessage,SpaceBaseView<CacheSpaceMessage>> {
	@Override
	protected CacheSpaceMessage createCacheData() {
		return createMessage();
	}

	@Override
	public void bindActions(View view) {
		// Opens the gallery over the whole content list from position 0. With no current message
		// or no message content, nothing happens.
		CacheSpaceMessage cacheSpaceMessage = current();
		if (cacheSpaceMessage != null) {
			SpaceContent cacheMessageContents = cacheSpaceMessage.getMessage_content();
			if (cacheMessageContents != null) {
				GalleryLauncher.openContents(getContext(), cacheMessageContents.mMContents, 0, view);
			}
		}
	}

	@Override
	public void playFile(SyncFile syncFile, View view) {
		CacheSpaceMessage cacheSpaceMessage = current();
		if (cacheSpaceMessage != null) {
			SpaceContent cacheMessageContents = cacheSpaceMessage.getMessage_content();
			if (cacheMessageContents != null) {
				MContents mContents = cacheMessageContents.mMContents;
				// Gallery items are collected in content order: type 7 entries whose SyncFile type
				// is 3 or 5, and every type 34 entry. startIndex is the list position of the entry
				// whose file_id equals the tapped file's. For example, contents [7 with type 3 and
				// id a, 34, 7 with type 5 and id b] with b tapped give three items and startIndex
				// 2. With no match startIndex stays 0, and with several matches the last one wins.
				int startIndex = 0;
				if (mContents != null) {
					List<MContent> contentList = mContents.contentList;
					if (contentList != null && !contentList.isEmpty()) {
						ArrayList<CacheFile> cacheFileList = new ArrayList<>();
						for (MContent content : contentList) {
							int type = ConvertUtil.stringToInt(content.getType());
							if (7 == type) {
								SyncFile syncFileContent = (SyncFile) content.getBase();
								// only file types 3 and 5 are shown in the gallery
								if (syncFileContent != null &&
										((3 == ConvertUtil.stringToInt(syncFileContent.type))
												|| 5 == ConvertUtil.stringToInt(syncFileContent.type))) {
									CacheFile cacheFileContent = new CacheFile(syncFileContent.local_uri, syncFileContent);
									cacheFileList.add(cacheFileContent);
									if (TextUtils.equals(cacheFileContent.syncFile.file_id, syncFile.file_id)) {
										startIndex = cacheFileList.size() - 1;
									}
								}
							} else if (34 == type) {
								// A type 34 entry is built from content.getMessage() and added
								// without a file_id check, so it never moves startIndex.
								CacheFile cacheFileContent = CacheFile.createLocalCacheFile(content.getMessage(), 3, null);
								cacheFileList.add(cacheFileContent);
							}
						}
						// The gallery starts only when at least one item was collected.
						if (!cacheFileList.isEmpty()) {
							GalleryLauncher.startGallery(getContext(), view, cacheFileList, null, startIndex, 0, true);
						}
					}
				}
			}
		}
	}

	@Override
	public void replyTo(String messageType) {
		// The copied text is messageType when that is non-empty, otherwise the message's
		// text_message. NBSP characters are removed first, and an empty result copies nothing.
		String text="";
		if (!TextUtils.isEmpty(messageType)){
			text = messageType;
		} else if (cacheData!=null && cacheData.getMessage_content()!=null){
			text = cacheData.getMessage_content().text_message;
		}
		if (!TextUtils.isEmpty(text)){
			text = text.replace(CommonTextUtils.NBSP,"");
			CopyMessageCommand.copyText(getContext(), text);
		}
	}

	@Override
	protected Uri getQueryUri() {
		return ProviderUris.SPACE_MESSAGE_URI;
	}
	/**
	 * Returns an empty message without loading anything; createCacheData relies on it.
	 */
	protected CacheSpaceMessage createMessage() {
		return new CacheSpaceMessage();
	}

	@Override
	public void save() {
		// A logged-out user is sent to the login page, and nothing is saved.
		if(!LoochaCookie.isLoggedIn()){
			CampusActivityManager.startLoginPage(getContext());
		}else{
			// The save is blocked, with the rush_pair_already toast, for a pair message owned by
			// another user when extraInfo reports neither isPair nor canRush. Every other case,
			// including a null cacheData, goes on to super.save().
			if (cacheData != null && cacheData.isPairMessage()
					&& !TextUtils.equals(cacheData.getOwner_id(), LoochaCookie.getLoochaUserId()) && !cacheData.extraInfo.isPair() && !cacheData.extraInfo.canRush()) {

				ApplicationUtil.showToast(getContext().getString(R.string.rush_pair_already), 0, 1);
			}else{
				super.save();
			}
		}
	}

	@Override
	public void deleteMessage() {
		// Opens the original message a share points to; nothing happens when cacheData or
		// shareInfo is null. The checks run in order, so a share that is both tucao and topic
		// opens as tucao, with type_detail 3.
		if (cacheData!=null && cacheData.shareInfo!=null) {
			if(cacheData.shareInfo.isTucaoMessage()){
				Intent intent = new Intent(getContext(), ActCommonDetail.class);
				intent.putExtra("message_id",cacheData.shareInfo.originId);
				intent.putExtra("_from",11);
				intent.putExtra("type_detail",3);
				// _v_f carries "commonDetail," followed by this message's id, and every branch
				// that launches a screen sets it the same way.
				intent.putExtra("_v_f","commonDetail,"+messageId);
				CampusActivityManager.launchIntent(getContext(), intent);
			}else if (cacheData.shareInfo.isTopicMessage()) {
				Intent intent = new Intent(getContext(), ActCommonDetail.class);
				intent.putExtra("message_id",cacheData.shareInfo.originId);
				intent.putExtra("_from",11);
				intent.putExtra("type_detail",1);
				intent.putExtra("_v_f","commonDetail,"+messageId);
				CampusActivityManager.launchIntent(getContext(), intent);
			}else if (cacheData.shareInfo.isValidShare()) {
				Intent intent = new Intent();
				// Share messageType 14 opens the space detail screen; any other type opens the
				// common detail with type_detail 0.
				if (14 == ConvertUtil.stringToInt(cacheData.shareInfo.messageType)) {
					intent.setClass(getContext(), ActCampusSpaceDetail.class);
				} else {
					intent.setClass(getContext(), ActCommonDetail.class);
					intent.putExtra("type_detail", 0);
				}
				intent.putExtra("_v_f","commonDetail,"+messageId);
				intent.putExtra("is_home_space", false);
				intent.putExtra("owner_id", cacheData.shareInfo.ownerId);
				intent.putExtra("message_id", cacheData.shareInfo.originId);
				CampusActivityManager.launchIntent(getContext(), intent);
			} else {
				// With no valid share, the message contents are searched for a type 17 and a type
				// 16 entry. The item of 17 becomes the news id and the item of 16 its message
				// type. Both must be present, or the deleted-message toast shows instead.
				MessageContent content = cacheData.getCache_content().message_content;
				MContent newsIdContent = content.getMContentByType(17);
				MContent newsTypeContent = content.getMContentByType(16);
				if (newsIdContent != null && newsTypeContent != null) {
					Intent intent = new Intent();
					intent.setClass(getContext(), ActCampusContentInfoDetail.class);
					CacheNewsContents newsContents = new CacheNewsContents();
					newsContents.id = String.valueOf(newsIdContent.getItem());
					newsContents.setMessageType(ConvertUtil.stringToInt(newsTypeContent.getItem()));
					intent.putExtra("_v_f", "commonDetail," + messageId);
					newsContents.image_url = content.thumb_1_url;
					newsContents.setImage_w(content.getThumb_1_w());
					newsContents.setImage_h(content.getThumb_1_h());
					intent.putExtra("cache_element", newsContents);
					CampusActivityManager.launchIntent(getContext(), intent);
				} else {
					ToastHelper.showToastWithDuration(getContext(), R.string.space_message_has_deleted, 0, 1);
				}
			}
		}
	}


	@Override
	protected Class getProcessorClass() {
		return SpaceMessageProcessor.class;
	}


	@Override
	public void like(){
		// Logs the statistics event, then restarts the dig loader with this messageId; the outcome
		// arrives in onDigLoadFinished.
		StatisticsAgentUtil.onEvent(getContext(),"E_13_4_1");
		DigMessageLoader digMessageLoader = new DigMessageLoader(getContext(),this);
		Bundle args = new Bundle();
		args.putString("message_id",this.messageId);
		restartLoader(R.id.id_dig_message,args,digMessageLoader);
	}

	public void onDigLoadFinished(Loader<EntityWrapper<CacheDigMessage>> loader, EntityWrapper<CacheDigMessage> data) {
		// Status "0" with an entity shows the result, "19" shows the dig-self toast, and any other
		// status shows nothing. The loader is destroyed in every case, which frees id_dig_message
		// for the next like().
		if ("0".equals(data.getStatusCode()) && data.getEntity()!=null) {
			showDigResult(data.getEntity());
		}else if("19".equals(data.getStatusCode())){
			ToastHelper.showTextToast(getContext(), getContext().getString(R.string.toast_dig_self), 0);
		}
		destroyLoader(loader.getId());
	}

	public void showDigResult(final CacheDigMessage cacheDigMessage){
		// Shows nothing unless both now_credit and all_credit are non-empty. now_credit "0" gives
		// the duplicated toast. Otherwise, for example with now_credit "5" and all_credit "120",
		// the dialog shows the dig_credit text with 120 and the description "+5".
		if (cacheDigMessage!=null
				&& !TextUtils.isEmpty(cacheDigMessage.now_credit)
				&& !TextUtils.isEmpty(cacheDigMessage.all_credit)) {
			if("0".equals(cacheDigMessage.now_credit)) {
				Context context = LoochaApplication.getInstance().getApplicationContext();
				ToastHelper.showTextToastWithDuration(context,context.getString(R.string.toast_dig_duplicated),
						0, 1);
			} else {
				CustomDialog dialog = new CustomDialog.Builder(getContext())
						.setTextContent((CharSequence) getContext()
								.getString(R.string.dig_credit, cacheDigMessage.all_credit))
						.setDescription("+" + cacheDigMessage.now_credit)
						.setDescriptionColor(getContext().getResources()
								.getColor(R.color.dialog_money_color))
						.setDescriptionIcon(R.drawable.ic_sliding_pane_score)
						.setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming passes now_credit, "5" in the example above, to
								// showCreditAddition.
								CampusCloudDelegate.showCreditAddition(getContext(), cacheDigMessage.now_credit, null);
							}
						})
						.setNegativeButtonRes(R.string.cancel, null)
						.build();
				dialog.show();
			}
		}
	}

	/**
	 * Its result is the CacheDigMessage from getDigMessage. onLoadFinished hands the whole wrapper
	 * on, so onDigLoadFinished can check the status code.
	 */
	static class DigMessageLoader extends HTTPDataLoader {
		public DigMessageLoader(Context context, SpaceMessageDetailPresenter2 presenter) {
			super(context, presenter);
		}

		public CacheDigMessage requestDig() throws ConnectException, HttpException, HttpRequestStatusException{
			Bundle bundleArgs = getBundleArgs();
			String messageId = bundleArgs.getString("message_id");
			SpaceMessageCachePresenter cacheResolver = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
			return cacheResolver.getDigMessage(messageId);
		}
		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestDig();
		}
		@Override
		public void onLoadFinished(Loader loader,EntityWrapper entity){
			((SpaceMessageDetailPresenter2)getPresenter()).onDigLoadFinished(loader,entity);
		}
	}
	@Override
	public void unlike(){
		// Without a network connection only a toast shows, and no screen opens.
		if (!NetworkUtils.isNetworkConnected(getContext())){
			ToastHelper.showToast(getContext(),R.string.network_error_try_later, 0);
			return;
		}
		CacheSpaceMessage cacheSpaceMessage = current();
		if (cacheSpaceMessage != null) {
			SpaceContent cacheMessageContents = cacheSpaceMessage.getMessage_content();
			if (cacheMessageContents != null) {
				// The item of the type 63 content becomes bonus_id, and the publisher's user
				// becomes cache_user, for ActAcquireRedPacket. With no current message or no
				// message content, nothing opens.
				MContent mContent = cacheMessageContents.getMContentByType(63);
				Intent intent = new Intent(getContext(), ActAcquireRedPacket.class);
				intent.putExtra("bonus_id",mContent.getItem());
				intent.putExtra("cache_user",cacheSpaceMessage.getPublisher().getCacheUser());
				CampusActivityManager.launchIntent(getContext(),intent);
			}
		}
	}
}
