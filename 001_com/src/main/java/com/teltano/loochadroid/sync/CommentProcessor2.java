/*
 * Sends a space comment, then routes the server's copy of the replied message to the service that
 * matches its space and message type. Before the upload, message type 14 clears that message's
 * cached copy. After the reply, handleResponse edits the returned message's info map and lets the
 * parent handle the response. When info key 20 is true and the comment replies to a message, it
 * queues a load of the stored replied message on the database thread, which then opens
 * ActCampusGetPairBoll with the user's credit.
 */
package com.teltano.loochadroid.sync;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFunnyTest;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.mvp.service.NewsService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCloudProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageStatService;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGetPairBoll;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class CommentProcessor2 extends SpaceCommentSender {

	@Override
	public Object uploadItems(CacheSpaceComment e, List<MContent> contents) throws Exception {
		// messageType is a string, so 14 is compared as text. The cache is cleared before the
		// upload starts, so it stays cleared even if the upload throws.
		if (String.valueOf(14).equals(e.spaceInfo.messageType)) {
			SpaceMessageCachePresenter spaceMessageCacheProcessor = ProcessorFactory
					.getProcessor(SpaceMessageCachePresenter.class);
			spaceMessageCacheProcessor.clearSpaceMessageCache(e.replied_msg_id);
		}
		return super.uploadItems(e, contents);
	}

	@Override
	protected void applyServerEntity(SpaceMessage spaceMessage, CacheSpaceComment pMsg) {
		// The checks run in order, so a pair matched by the signature check never reaches the
		// photo or funny-test checks. Only spaceType -1 that matches none of the three goes to the
		// news service.
		int spaceType = ConvertUtil.stringToInt(pMsg.spaceInfo.spaceType);
		int messageType = ConvertUtil.stringToInt(pMsg.spaceInfo.messageType);
		if (CacheSignature.isCommonType(spaceType, messageType)) {
			SpaceMessageService spaceMessageBaseProcessor = ProcessorFactory
					.getProcessor(SpaceMessageService.class);
			spaceMessageBaseProcessor.hasEntity(spaceMessage.getId());
		} else if (CachePhoto.isCommonType(spaceType, messageType)) {
			SpaceMessageStatService spaceMessageStatProcessor = ProcessorFactory
					.getProcessor(SpaceMessageStatService.class);
			spaceMessageStatProcessor.hasEntity(spaceMessage.getId());
		} else if (CacheFunnyTest.isCommonType(spaceType, messageType)) {
			SpaceMessageCloudProcessor cloudProcessor = ProcessorFactory
					.getProcessor(SpaceMessageCloudProcessor.class);
			cloudProcessor.hasEntity(spaceMessage.getId());
		} else if (spaceType == -1) {
			NewsService newsProcessor = ProcessorFactory
					.getProcessor(NewsService.class);
			newsProcessor.hasEntity(spaceMessage.getId());
			// Only the news branch also hands the whole message to onLoaded after hasEntity.
			newsProcessor.onLoaded(spaceMessage);
		} else {
			// Any other type falls back to the parent's handling.
			super.applyServerEntity(spaceMessage, pMsg);
		}
	}

	@Override
	protected void handleResponse(int r, ServerEntityResponse<SpaceMessage> response, CacheSpaceComment pMsg) {
		SpaceMessage spaceMessage = response.getServerEntity();
		MessageLoadTask popup = null;
		// Both the message and its info map must be present; otherwise no edits are made, no popup
		// is built, and only the parent handling runs.
		if (spaceMessage != null && spaceMessage.messageInfo != null) {
			if (String.valueOf(14).equals(spaceMessage.message_type))
				spaceMessage.messageInfo.put(21, String.valueOf(false));
			// When key 20 reads true, key 19 is set to true and the message is dropped from the
			// waterfall cache. The popup is built only when the comment has a replied id.
			if (ConvertUtil.stringToBoolean(spaceMessage.messageInfo.get(20))) {
				spaceMessage.messageInfo.put(19, String.valueOf(true));
				if(!TextUtils.isEmpty(pMsg.replied_msg_id)){
					// Credit stays "0" when the response carries no user credit.
					String credit = "0";
					if (spaceMessage.userCredit != null){
						credit = spaceMessage.userCredit.now_credit;
					}
					popup = new MessageLoadTask(credit);
				}
				ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).removeCache(spaceMessage.getMessageId());
			}
		}
		// The parent runs after the info map edits above, so it sees the edited map.
		super.handleResponse(r, response, pMsg);
		if (popup != null) {
			// read on the database thread's turn, after the answer's copy of the message has
			// replaced the stored one (deleted, then inserted), so the read never falls between
			final MessageLoadTask task = popup;
			final String repliedId = pMsg.replied_msg_id;
			DatabaseHelper2.execute(new Runnable() {
				@Override
				public void run() {
					task.execute(1, new String[] { repliedId });
				}
			});
		}
	}

	/**
	 * Loads one stored space message by id in doInBackground, then opens ActCampusGetPairBoll with
	 * that message and the credit captured at construction.
	 */
	private static class MessageLoadTask extends AsyncTasks.LoochaAsyncTask {

		private String credit = "0";

		public MessageLoadTask(String credit){
			this.credit = credit;
		}

		/**
		 * Returns null when the cursor is null, has no row, or reading it throws; a non-null
		 * cursor is closed in the finally block.
		 */
		protected CacheSpaceMessage loadMessage(String... args) {
			String messageId = args[0];
			CacheSpaceMessage cacheSpaceMessage = null;
			// Queries the space-message provider by _id with all columns, and only the first row
			// is read.
			Cursor cursor = LoochaApplication.getInstance().getContentResolver().query(ProviderUris.CONTENT_URI_SPACE_MESSAGE, null, "_id=?", new String[] { messageId }, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					cacheSpaceMessage = new CacheSpaceMessage();
					cacheSpaceMessage.fromCursor(cursor);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return cacheSpaceMessage;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The cast succeeds only if the caller's array really is a String[].
			return loadMessage((String[]) params);
		}

		protected void openMessage(CacheSpaceMessage cacheSpaceMessage) {
			// A null result, meaning the message was not found or could not be read, opens
			// nothing.
			if (cacheSpaceMessage != null) {
				Intent intent = new Intent(LoochaApplication.getInstance(),ActCampusGetPairBoll.class);
				intent.putExtra("cache_element", cacheSpaceMessage);
				intent.putExtra("credit",credit);
				// NEW_TASK is required because the activity is started from the application
				// context rather than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				LoochaApplication.getInstance().startActivity(intent);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			openMessage((CacheSpaceMessage) result);
		}
	}

}
