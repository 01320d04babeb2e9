/*
 * Reads and writes campus activities through ActivityProcessor's request methods and keeps fetched
 * activity lists in the _activities table of OldDatabaseHelper's database. Home posters come back
 * as an in-memory MatrixCursor, which fromCursor reads by column position. Activity lists are
 * fetched page by page with updateActivities, which tags each row by scope, order and group and
 * then notifies CAMPUS_ACTIVITY_QUERY. queryActivities reads them back with the same three tags.
 * Reward claims and activity creation send form parameters, and server status errors become toasts
 * or returned responses. One shared instance is created eagerly.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCountService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.model.CampusActivityItem;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityInfoes;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.Reward;
import com.teltano.loochadroid.model.server.ScissorsInfo;
import com.teltano.loochadroid.model.server.ServerResponseActivity;
import com.teltano.loochadroid.model.server.ServerResponseCampusActivity;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CampusActivityProcessor {

	private static final CampusActivityProcessor instance = new CampusActivityProcessor();

	/**
	 * fromCursor reads these columns by index 0 to 4, so their order here must not change.
	 */
	private static final String[] HOME_COLUMNS = {"_name", "_logo", "_template", "_attribute", "_group_id"};

	/** The activities field's rows, each kept for the list it was fetched for (_scope_flag, _order_flag, _query_id). */
	private static final String TABLE = "_activities";
	/**
	 * Every caller binds the placeholders in the order type, order, groupId, which fill
	 * _scope_flag, _order_flag and _query_id.
	 */
	private static final String LIST = "_scope_flag = ? AND _order_flag = ? AND _query_id = ?";

	public static CampusActivityProcessor getInstance() {
		return instance;
	}

	/**
	 * The activities that the home page's posters show, as the server lists them for the user's
	 * school: one row each (name, poster, template, attribute flags, group); null when the server could not
	 * be asked.
	 */
	public Cursor queryHomeActivities(Context context, String campusId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		try {
			ServerResponseCampusActivity response = ActivityProcessor.getInstance().requestTyped(params,
					ApiUrlConstants.newActivityHome, null, ServerResponseCampusActivity.class);
			MatrixCursor cursor = new MatrixCursor(HOME_COLUMNS);
			// A missing response or list gives an empty cursor; only an exception gives null.
			if (response != null && response.activityNewInfoes != null && response.activityNewInfoes.getList() != null) {
				for (ActivityNewInfo info : response.activityNewInfoes.getList()) {
					cursor.addRow(new Object[]{info.name, info.logo, info.template, info.attribute, info.groupId});
				}
			}
			return cursor;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The activity of the cursor's row, from queryHomeActivities. */
	public static CampusActivityItem fromCursor(Cursor cursor) {
		CampusActivityItem item = new CampusActivityItem();
		item.title = cursor.getString(0);
		item.posterUrl = cursor.getString(1);
		// The template is read as an integer and turned back into text, so a stored 7 becomes "7".
		item.template = String.valueOf(cursor.getInt(2));
		// Read as a long and cast to int, which keeps the low 32 bits.
		item.attributes = (int) cursor.getLong(3);
		item.groupId = cursor.getString(4);
		return item;
	}
   
	/**
	 * Asks the commoditySum endpoint for the activity's ScissorsInfo. A blank activity returns
	 * null without a request, and any exception is logged and also gives null.
	 */
	public static ScissorsInfo getScissorsInfo(String activity){
		if(CommonTextUtils.isBlank(activity)){
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		params.put("title_id", activity);
		try {
			ServerResponseCampusActivity obj = ActivityProcessor.getInstance().requestTyped(params,UrlConstant.commoditySum,null,ServerResponseCampusActivity.class);
			if(obj!=null){
				return obj.scissorsInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Claims a reward: the activity is sent as title_id, the feed as message_id and the credit
	 * only when it is not blank. On success the feed's message entry is removed and the server's
	 * reward is returned, which may itself be null.
	 */
	public static Reward claimReward(String activity,String feed,String credit){
		if(CommonTextUtils.isBlank(activity)){
			return null;
		}
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaCookie.getLoochaUserId());
			params.put("title_id", activity);
			List<ParamEntity> strParams = new ArrayList<ParamEntity>();
			if(CommonTextUtils.isBlank(feed)){
				// A blank feed becomes "0", and this same id is used for the message entry removed
				// below.
				feed = "0";
			}
			ParamEntity messageParam = new ParamSendEntity();
			messageParam.setParaName("message_id");
			messageParam.setContenBody(feed);
			strParams.add(messageParam);
			if(!CommonTextUtils.isBlank(credit)){
				ParamEntity creditParam = new ParamSendEntity();
				creditParam.setParaName("credit");
				creditParam.setContenBody(credit);
				strParams.add(creditParam);
			}
			ServerResponseCampusActivity obj = ActivityProcessor.getInstance().requestWithBodyAndParams(params,UrlConstant.openCommodity,(Object) null, strParams,ServerResponseCampusActivity.class);
			if(obj!=null){
				// Framework event 1 is dispatched, with no arguments, only when the reward carries
				// a base credit.
				if(obj.reward!=null && obj.reward.base!=null && obj.reward.base.credit != null){
					AppFramework.dispatchEvent(1, new Object[]{});
				}
				SpaceMessage message = new SpaceMessage();
				message.setId(feed);
				// Removes the SpaceMessage whose id is the feed id through the processor
				// registered for SpaceMessageCountService.
				ProcessorFactory.getProcessor(SpaceMessageCountService.class).removeEntity(message);
				return obj.reward;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(e instanceof HttpRequestStatusException){
				final HttpRequestStatusException statusException = (HttpRequestStatusException)e;
				// The status code is compared as text. Status 19 also removes the message entry,
				// the same as a successful claim.
				if(String.valueOf(19).equals(statusException.getStatusCode())){
					SpaceMessage message = new SpaceMessage();
					message.setId(feed);
					ProcessorFactory.getProcessor(SpaceMessageCountService.class).removeEntity(message);
				}
				// The toast is posted to a Handler on the main looper so it shows on the UI
				// thread, whichever thread made the request. Status 19 shows activity_props_used,
				// 96 shows credit_not_enough, and any other status shows nothing.
				Handler h = new Handler(Looper.getMainLooper());
				h.post(new Runnable() {
					@Override
					public void run() {
						if(String.valueOf(19).equals(statusException.getStatusCode())){
							ToastHelper.showToast(LoochaApplication.getInstance(), R.string.activity_props_used , 0);
						}else if(String.valueOf(96).equals(statusException.getStatusCode())){
							ToastHelper.showToast(LoochaApplication.getInstance(), R.string.credit_not_enough , 0);
						}
					}
				});
			}
		}
		// Reached when the server gave no response or the request failed.
		return null;
	}

	/**
	 * The kept rows of one list of the activities field: its query type (0 school, 1 city, 2
	 * province, 3 country), its order (0 newest first, 1 oldest first) and its group ("0" for the
	 * user's own school, city or province).
	 */
	public Cursor queryActivities(String order, String type, String groupId) {
		// Order "1" sorts by _start_time ascending, and any other value sorts descending. For
		// example, order "1", type "0", group "0" lists the user's school activities oldest first.
		return OldDatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE " + LIST
				+ " ORDER BY _start_time " + ("1".equals(order) ? "ASC" : "DESC"), new String[]{type, order, groupId});
	}

	/**
	 * Fetches a page of one list of the activities field; page 0 replaces the rows kept for it.
	 * Returns how many came, -1 when the server could not be asked.
	 */
	public int updateActivities(String page, String order, String type, String groupId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		try {
			List<ParamEntity> query = new ArrayList<ParamEntity>();
			// index carries the page number, and limit is the shared page size from
			// NewBaseProcessor.
			String[][] values = {{"index", page}, {"limit", String.valueOf(NewBaseProcessor.getQueryLimitCount())},
					{"order", order}, {"type", type}, {"obj_id", groupId}};
			for (String[] value : values) {
				ParamEntity param = new ParamSendEntity();
				param.setParaName(value[0]);
				param.setContenBody(value[1]);
				query.add(param);
			}
			ServerResponseActivity response = ActivityProcessor.getInstance().requestTyped(params, UrlConstant.campusActivities,
					query, ServerResponseActivity.class);
			// Returns before touching the table, so a page 0 with no body keeps the old rows.
			if (response == null || response.getInfoes() == null) {
				return 0;
			}
			SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
			// The clear and the inserts form one transaction, so an exception before
			// setTransactionSuccessful leaves the list as it was, and the outer catch returns -1.
			db.beginTransaction();
			try {
				// Only the exact text "0" clears the list; later pages add to it.
				if ("0".equals(page)) {
					db.delete(TABLE, LIST, new String[]{type, order, groupId});
				}
				for (ActivityInfo info : response.getInfoes().getInfoes()) {
					saveActivity(db, info, type, order, groupId);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Observers are notified only after the transaction has ended, so a requery sees the
			// new rows.
			LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.CAMPUS_ACTIVITY_QUERY, null);
			return response.getInfoes().getInfoes().size();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * First deletes any row for this activity id within the same list, so fetching it again
	 * replaces it rather than duplicating it. The same activity can still sit in several lists,
	 * because the delete is scoped by type, order and group.
	 */
	private void saveActivity(SQLiteDatabase db, ActivityInfo info, String type, String order, String groupId) {
		db.delete(TABLE, LIST + " AND _activities_id = ?", new String[]{type, order, groupId, info.id});
		ContentValues values = new ContentValues();
		values.put("_activities_id", info.id);
		values.put("_school_group_id", info.school_group_id);
		values.put("_group_id", info.group_id);
		values.put("_name", info.name);
		values.put("_description", info.description);
		values.put("_type", info.type);
		values.put("_type_name", info.type_name);
		values.put("_address", info.address);
		values.put("_logo", info.logo);
		values.put("_start_time", info.start_time);
		values.put("_end_time", info.end_time);
		values.put("_praise_count", info.getPraise_count());
		values.put("_verifystate", info.getVerifyState());
		values.put("_enroll_flag", info.enroll_flag);
		values.put("_result_flag", info.result_flag);
		values.put("_play_flag", info.play_flag);
		values.put("_community_name", info.community_name);
		values.put("_community_group_id", info.community_group_id);
		values.put("_scope_flag", type);
		values.put("_order_flag", order);
		values.put("_query_id", groupId);
		db.insert(TABLE, null, values);
	}

	/**
	 * Sends a new activity (credit, what the home-page option costs; groupId, the organizer group
	 * or null). Returns the server's answer, with its status where the server refused it (96 too
	 * little credit, 98 credits to sync, 1002 words not allowed); null when it could not be asked.
	 */
	public ServerResponseActivity createActivity(ActivityInfo info, long credit, String groupId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", LoochaCookie.getLoochaUserId());
		try {
			List<ParamEntity> query = new ArrayList<ParamEntity>();
			ParamEntity creditParam = new ParamSendEntity();
			creditParam.setParaName("credit");
			creditParam.setContenBody(String.valueOf(credit));
			query.add(creditParam);
			// group_id is sent only when it is not blank.
			if (!CommonTextUtils.isBlank(groupId)) {
				ParamEntity groupParam = new ParamSendEntity();
				groupParam.setParaName("group_id");
				groupParam.setContenBody(groupId);
				query.add(groupParam);
			}
			return ActivityProcessor.getInstance().requestWithBodyAndParams(params, UrlConstant.createActivity, info, query,
					ServerResponseActivity.class);
		} catch (HttpRequestStatusException e) {
			// A refused request returns the server's response taken from the exception, so the
			// caller can read its status.
			return (ServerResponseActivity) e.getServerResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Keeps activities the user just made: each shows at once in the newest-first list of its scope
	 * (school, city or province).
	 */
	public static class SaveActivitiesTask implements Runnable {
		private final ActivityInfoes activityInfoes;

		public SaveActivitiesTask(ActivityInfoes activityInfoes) {
			this.activityInfoes = activityInfoes;
		}

		@Override
		public void run() {
			SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
			for (ActivityInfo info : activityInfoes.getInfoes()) {
				// A blank scope_flag is saved as scope "0". Order and group are always "0", which
				// places the activity in the newest-first list of the user's own scope.
				getInstance().saveActivity(db, info, CommonTextUtils.isBlank(info.scope_flag) ? "0" : info.scope_flag, "0", "0");
			}
			// One notification follows the whole batch rather than each row.
			LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.CAMPUS_ACTIVITY_QUERY, null);
		}
	}
}
