/*
 * Turns incoming server notices into cached notices, with special handling for gift, group,
 * compete, space and rank types before falling back to the base processor. buildCacheNotice
 * switches on the numeric type. Some notices get a title and message fields and are returned to
 * the caller. Some are sent at once and dropped by returning null. Types 6 and 7 are only
 * collected into instance fields. onRefresh then sends each collected batch as one notice and
 * clears it, so those fields carry state from a run of buildCacheNotice calls to the next refresh.
 */
package com.teltano.loochadroid.provider.processor.notice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.cachebean.CacheSpaceGift;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.model.server.CompeteNotice;
import com.teltano.loochadroid.model.server.GamePropsNotice;
import com.teltano.loochadroid.model.server.GiftNotice;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.model.server.GroupNotice;
import com.teltano.loochadroid.model.server.GroupSpaceNotice;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.UserRankNotice;
import com.teltano.loochadroid.model.server.campus.SpaceRealtimeInfo;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.util.AppNotificationManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

public class CacheNoticeProcessor extends NoticeProcessor {
	/**
	 * Collects the ids of type 7 notices until onRefresh sends them together as one notice; null
	 * means nothing is waiting.
	 */
	private CacheNotice pendingNotice;
	/**
	 * The rank notice with the largest rank_time seen since the last flush; only this one is
	 * dispatched.
	 */
	private UserRankNotice latestRankNotice;
	/**
	 * Collects the ids of every type 6 notice since the last flush, whichever of them carries the
	 * latest rank_time.
	 */
	private CacheNotice rankNotice;

	@Override
	protected void onGroupChanged(CacheNotice enqueueNotice) {
		ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(false, 1);
	}

	@Override
	protected void onGroupMemberRemoved(CacheNotice enqueueNotice) {
		DatabaseHelper2.getInstance().getWritableDatabase();
		try {
			// The group is looked up by the notice's groupId; if no cached group matches, nothing
			// is saved.
			CacheGroup query = ProcessorFactory.getProcessor(GroupProcessor.class).findGroupById(enqueueNotice.groupId);
			if (query != null) {
				ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(query.id);
				CampusSettings.saveGroupSetting(query);
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, so a removal notice never stops the caller.
			e.printStackTrace();
		}
	}

	@Override
	public boolean notifyChanged(Notice notice) throws Exception {
		// The else branch runs for type 9 and also for a null notice, so the pending gift flush
		// happens in both cases.
		if (notice != null && !TextUtils.equals(notice.getType(),String.valueOf(9))) {
			if (notice != null && TextUtils.equals(notice.getType(), String.valueOf(400))) {
				AppNotificationManager mManager = (AppNotificationManager) NotificationUtils.getInstance();
				mManager.showServerNotice(notice);
			}
		}else{
			AppNotificationManager mManager = (AppNotificationManager) NotificationUtils.getInstance();
			mManager.flushPendingGift();
		}
		// Delegation happens after the notification side effects, whatever the type.
		return super.notifyChanged(notice);
	}

	@Override
	protected boolean isSystemNotice(Object obj) {
		// Game props notices and space gifts count as system notices on top of whatever the base
		// class accepts; null is never one.
		return obj != null && (obj instanceof GamePropsNotice || obj instanceof CacheSpaceGift || super.isSystemNotice(obj));
	}

	@Override
	protected CacheNotice buildCacheNotice(Notice notice, CacheNotice enqueueNotice, SQLiteDatabase db) {
		try {
			String tip = null;
			SpaceRealtimeInfo realtimeInfo = null;
			// A non-numeric type throws here and is caught by the outer catch, which returns the
			// notice unchanged.
			int type = Integer.parseInt(enqueueNotice.getType());
			// Type 31 has no case in the switch, so after the duration is recorded it still goes
			// through the default branch to the base builder.
			if(type==31){
				GroupSpaceNotice groupSpaceNotice = (GroupSpaceNotice)enqueueNotice.getBase();
				// Duration is only added for notices that did not arrive by push.
				if(!notice.isFromPush()) {
					LoochaCookie.addDuration(groupSpaceNotice.group_id, 1l);
				}
			}
			switch (type) {
				case 9:
					// The gift is built from the sender in the raw notice and the gift details in
					// the payload, then handed to the notification manager; returning null keeps
					// it out of the normal notice flow.
					GiftNotice giftNotice = (GiftNotice) enqueueNotice.getBase();
					CacheSpaceGift spaceGift = new CacheSpaceGift();
					spaceGift.setOwner_id(LoochaCookie.getLoochaUserId());
					spaceGift.getPublisher().publisher_id = notice.getUser_id();
					spaceGift.getPublisher().publisher_name = notice.getUser_name();
					spaceGift.getPublisher().publisher_avatar = notice.getAvatar();
					spaceGift.getMessage_content().text_message = giftNotice.message;
					GoodsItem giftItem = new GoodsItem();
					giftItem.name = giftNotice.name;
					giftItem.animation_data = giftNotice.metadata;
					giftItem.src = giftNotice.src;
					spaceGift.getMessage_content().setGiftItem(giftItem);
					AppNotificationManager mManager = (AppNotificationManager) NotificationUtils.getInstance();
					mManager.addGiftPublisher(spaceGift);
					sendNoticeWithRelated(enqueueNotice,(ArrayList<String>)null);
					enqueueNotice = null;
					break;
				case 10: //退出群组
					setGroupInfo(enqueueNotice, (GroupNotice) enqueueNotice.getBase());
					ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(false, 1);
					tip = LoochaApplication.getInstance().getString(R.string.notice_group_quit,enqueueNotice.groupName);
					break;
				case 20: // 加入群
					setGroupInfo(enqueueNotice, (GroupNotice) enqueueNotice.getBase());
					ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(false, 1);
					tip = LoochaApplication.getInstance().getString(R.string.notice_group_new_join,enqueueNotice.groupName);
					break;
				case 19: // 同意加入群
					setGroupInfo(enqueueNotice, (GroupNotice) enqueueNotice.getBase());
					ProcessorFactory.getProcessor(GroupProcessor.class).notifyGroupChange(false, 1);
					tip = LoochaApplication.getInstance().getString(R.string.notice_group_response_owner_invite,enqueueNotice.groupName);
					// The message field holds the credit amount here; only a positive value adds
					// the credit line, after two spaces.
					int credit=ConvertUtil.stringToInt(enqueueNotice.message);
					if(credit>0){
						tip+="  "+LoochaApplication.getInstance().getString(R.string.notice_credit_increase,credit);
					}

					break;
				case 105:
					// A persisted counter of game props notices goes up by one for each type 105
					// notice, e.g. 3 becomes 4.
					int newCount = ApplicationUtil.getLoochaInt(LoochaApplication.getInstance(), "cookie_game_props_notice_count") + 1;
					ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "cookie_game_props_notice_count", newCount);
					showNotification(enqueueNotice.getBase());
					sendNoticeWithRelated(enqueueNotice,(ArrayList<String>)null);
					enqueueNotice = null;
					break;
				case 100:
					CompeteNotice competeNotice = (CompeteNotice)enqueueNotice.getBase();
					tip = LoochaApplication.getInstance().getString(R.string.notice_comment_at);
					// applyCompete runs first, so the lookup below matches on the compete id
					// stored in messageId.
					applyCompete(enqueueNotice, competeNotice);
					// If the matching type 101 notice is already stored, this notice is sent
					// through the upload manager and not returned for normal handling.
					if(hasNotice(enqueueNotice.getUser_id(),enqueueNotice.messageId,String.valueOf(101))){
						List<Object> list = new ArrayList<Object>();
						list.add(enqueueNotice);
						UploadManager.getInstance().sendContents(list);
						return null;
					}
					break;
				case 101:
					CompeteNotice archiveNotice = (CompeteNotice)enqueueNotice.getBase();
					tip = LoochaApplication.getInstance().getString(R.string.notice_comment_at);
					applyCompete(enqueueNotice, archiveNotice);
					// The reverse lookup: a stored type 100 notice with the same compete id is
					// rebuilt and sent, while this type 101 notice is still returned.
					Notice archive = queryNotice(enqueueNotice.getUser_id(),enqueueNotice.messageId,String.valueOf(100));
					if(archive!=null){
						List<Object> list = new ArrayList<Object>();
						CacheNotice pending = new CacheNotice(archive);
						// The rebuilt notice gets messageId set explicitly, since its constructor
						// takes it from the stored row data.
						pending.messageId = archiveNotice.compete_id;
						list.add(pending);
						UploadManager.getInstance().sendContents(list);
					}
					break;
				case 102:
					CompeteNotice inviteNotice = (CompeteNotice)enqueueNotice.getBase();
					tip = LoochaApplication.getInstance().getString(R.string.notice_accept_challenge_without_name);
					applyCompete(enqueueNotice, inviteNotice);
					break;
				case 103:
					CompeteNotice successNotice = (CompeteNotice)enqueueNotice.getBase();
					tip = LoochaApplication.getInstance().getString(R.string.notice_compete_success);
					applyCompete(enqueueNotice, successNotice);
					// For success and fail results the sender fields are replaced with the
					// logged-in user.
					fillCurrentUser(enqueueNotice);
					break;
				case 110:
					CompeteNotice failNotice = (CompeteNotice)enqueueNotice.getBase();
					tip = LoochaApplication.getInstance().getString(R.string.notice_compete_fail);
					applyCompete(enqueueNotice, failNotice);
					fillCurrentUser(enqueueNotice);
					break;
				case 104:
					CompeteNotice cancelNotice = (CompeteNotice)enqueueNotice.getBase();
					tip = LoochaApplication.getInstance().getString(R.string.notice_compete_challenge_delete);
					applyCompete(enqueueNotice, cancelNotice);
					break;
				case 115:
					SpaceNotice noticeCommend = (SpaceNotice) enqueueNotice.getBase();
					String message = noticeCommend.message;
					String messageId = noticeCommend.message_id;
					StringBuilder builder = new StringBuilder(LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.notice_get_boll));
					// A credit of exactly "0" gets the see-reward wording; any other value,
					// including an empty one, is put into the reward text.
					if(!TextUtils.equals(noticeCommend.boll_credit, "0")){
						builder.append(LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.notice_get_pair_reward,noticeCommend.boll_credit));
					} else{
						builder.append(LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.notice_get_reward_to_see));
					}
					tip = builder.toString();
					// A missing object type defaults to 1.
					int objtype = TextUtils.isEmpty(noticeCommend.objType)?1:Integer.valueOf(noticeCommend.objType);
					realtimeInfo = noticeCommend.realtimeInfo;
					setMessage(enqueueNotice, message, messageId,objtype);
					break;
				case 117:
					CompeteNotice spaceNotice = (CompeteNotice)enqueueNotice.getBase();
					tip = LoochaApplication.getInstance().getString(R.string.notice_comment_at);
					applyCompete(enqueueNotice, spaceNotice);
					break;
				case 116:
					CompeteNotice pairCompeteNotice = (CompeteNotice)enqueueNotice.getBase();
					// The title is only built for object type "8" with a non-empty message;
					// otherwise tip stays null and the existing title is kept.
					if(pairCompeteNotice.objType.equals(String.valueOf(8)) && !TextUtils.isEmpty(pairCompeteNotice.message)){
						StringBuilder builderSend = new StringBuilder(LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.notice_get_pair_send_boll));
						if(!TextUtils.equals(pairCompeteNotice.message, "0")){
							builderSend.append(LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.notice_get_pair_reward,pairCompeteNotice.message));
						} else {
							builderSend.append(LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.notice_get_reward_to_see));
						}
						tip = builderSend.toString();
					}
					applyCompete(enqueueNotice, pairCompeteNotice);
					break;
				case 400:
					// Type 400 is returned untouched; notifyChanged shows it as a server notice.
					break;
				default:
					enqueueNotice = super.buildCacheNotice(notice, enqueueNotice, db);
					break;
				case 7:
					// The first type 7 notice after a refresh creates the aggregate; later ones
					// only add their ids.
					if(pendingNotice==null) {
						pendingNotice = new CacheNotice();
						pendingNotice.relatedIdList=new ArrayList<String>();
					}
					pendingNotice.relatedIdList.add(enqueueNotice.getId());
					ProcessorFactory.getProcessor(StudentService.class).refreshStudent();
					// Returning null keeps individual type 7 notices out of the normal flow; they
					// go out together in onRefresh.
					return null;
				case 6:
					// The rank payload comes from the raw notice, not from the cached copy.
					applyRank(enqueueNotice, (UserRankNotice)notice.getBase());
					enqueueNotice = null;
					break;
			}
			// Only type 115 sets realtimeInfo, and that case always leaves enqueueNotice set.
			if(realtimeInfo!=null){
				try {
					enqueueNotice.praiseCount=Long.valueOf(realtimeInfo.commendation_count);
					enqueueNotice.commentCount=Long.valueOf(realtimeInfo.comment_count);
					enqueueNotice.shareCount=Long.valueOf(realtimeInfo.share_count);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Cases that set enqueueNotice to null leave tip null, so this never writes to a null
			// notice.
			if(!TextUtils.isEmpty(tip)){
				enqueueNotice.title = tip;
			}
			return enqueueNotice;
		} catch (Exception e) {
			e.printStackTrace();
		}//end try
		// After an exception, the notice is returned as far as it had been filled in.
		return enqueueNotice;
	}

	/**
	 * Returns true if at least one stored notice matches the user, type and message id; the cursor
	 * is closed even if the query throws.
	 */
	private boolean hasNotice(String currentUserId,String messageId,String type) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// queryByMessage takes type before message id, unlike this method's own parameter
			// order.
			cursor = queryByMessage(currentUserId, type, messageId);
			if (cursor != null && cursor.moveToFirst())
				result = true;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	/**
	 * Rebuilds a minimal Notice from the first matching row: its id, its raw JSON payload, the
	 * given user and the given type. Returns null when no row matches.
	 */
	private Notice queryNotice(String currentUserId,String messageId,String type) {
		Notice notice = null;
		Cursor cursor = null;
		try {
			cursor = queryByMessage(currentUserId, type, messageId);
			if (cursor != null && cursor.moveToFirst()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String object_data = cursor.getString(cursor.getColumnIndex("_object_json"));
				notice = new Notice();
				notice.setUser_id(currentUserId);
				notice.setType(String.valueOf(type));
				notice.setObject_data(object_data);
				notice.setId(id);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return notice;
	}
	/**
	 * Uses the login user from the cookie for name and avatar.
	 */
	private void fillCurrentUser(CacheNotice enqueueNotice){
		enqueueNotice.setUser_id(LoochaCookie.getLoochaUserId());
		enqueueNotice.setUser_name(LoochaCookie.getLoginUser().name);
		enqueueNotice.setAvatar(LoochaCookie.getLoginUser().avatar);
	}

	/**
	 * A null compete payload leaves the notice unchanged. An empty objType keeps the existing
	 * messageObjType, and a non-numeric one throws to the caller's catch.
	 */
	private void applyCompete(CacheNotice enqueueNotice,CompeteNotice competeNotice){
		if(competeNotice!=null){
			enqueueNotice.message = competeNotice.message;
			if(!TextUtils.isEmpty(competeNotice.objType)) {
				enqueueNotice.messageObjType = Integer.valueOf(competeNotice.objType);
			}
			enqueueNotice.messageId = competeNotice.compete_id;
			enqueueNotice.owner_pic = competeNotice.owner_pic;
			enqueueNotice.other_pic = competeNotice.other_pic;
		}
	}
	/**
	 * Notices without a rank_time are ignored entirely and their ids are not collected.
	 */
	private void applyRank(CacheNotice enqueueNotice,UserRankNotice rankNotice){
		if(rankNotice!=null&&!TextUtils.isEmpty(rankNotice.rank_time)) {
			long rankTime=latestRankNotice!=null?Long.valueOf(latestRankNotice.rank_time):0l;
			// Only a strictly later time replaces the kept notice: with a kept time of 100, a new
			// 150 replaces it and a new 90 or 100 does not. Either way the id is still collected
			// below.
			if(Long.valueOf(rankNotice.rank_time)>rankTime) {
				latestRankNotice=rankNotice;
			}
			if(this.rankNotice==null) {
				this.rankNotice = new CacheNotice();
				this.rankNotice.relatedIdList=new ArrayList<String>();
			}
			this.rankNotice.relatedIdList.add(enqueueNotice.getId());
		}
	}
	private void flushRank() {
		// Dispatch needs both a kept rank notice and collected ids, plus a non-empty rank and
		// message.
		if(latestRankNotice!=null&&rankNotice!=null) {
			if(!TextUtils.isEmpty(latestRankNotice.rank)&&!TextUtils.isEmpty(latestRankNotice.message)) {
				AppDelegate.dispatchEvent(latestRankNotice, null);
				AppFramework.dispatchEvent(4, new Object[]{});
				sendNotice(new CacheNotice(rankNotice));
			}
		}
		// Both fields are cleared even when nothing was dispatched, so ids collected for an
		// incomplete rank notice are dropped.
		latestRankNotice = null;
		rankNotice = null;
	}
	@Override
	protected void onRefresh() {
		// Ranks are flushed before the type 7 batch, and each batch goes out as at most one notice
		// per refresh.
		flushRank();

		if(pendingNotice!=null) {
			sendNotice(new CacheNotice(pendingNotice));
		}
		pendingNotice=null;
	}
}
