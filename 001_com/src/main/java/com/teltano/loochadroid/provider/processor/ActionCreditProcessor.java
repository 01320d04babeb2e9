/*
 * Keeps the per-action credit table in step with the server and answers price lookups from it. The
 * refresh call, throttled to one per second, runs a reusable paged loader on the thread pool. That
 * loader fetches the user's credit actions, stores each ActionCredit row in _action_credit through
 * saveEntity, and clears the in-memory price map when it reports a change. fetchActionCredits also
 * fires app events from the returned totals, and sendCredit posts a credit amount for a message
 * id. getDecreaseCreditMax reads _decrease_credit_max for an action type, first from the map and
 * otherwise from the database, so a cached price lasts until the loader clears it.
 */
package com.teltano.loochadroid.provider.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ActionCredit;
import com.teltano.loochadroid.model.server.ActionCredits;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.ServerResponseCredit;
import com.teltano.loochadroid.provider.PlainPageLoader;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ThreadPools.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionCreditProcessor extends EntityProcessor2<ActionCredit> {
	private static final String TAG = ActionCreditProcessor.class.getSimpleName();
	/**
	 * Set on every refresh call, whether or not that call started the task, so it measures the gap
	 * since the last call and not since the last run.
	 */
	private long lastRefreshTime;
	private static ActionCreditProcessor instance;
	/**
	 * One loader is kept and resubmitted on each refresh until resetRefreshTask drops it; the next
	 * refresh then builds a new one.
	 */
	private ActionCreditQuery refreshTask;

	/**
	 * Synchronized on the class, so two threads that arrive at once cannot each build an instance.
	 */
	public synchronized static ActionCreditProcessor getInstance() {
		if (instance == null) {
			instance = new ActionCreditProcessor();
		}
		return instance;
	}

	private ActionCreditProcessor() {
	}

	public synchronized void refresh() {
		long now = System.currentTimeMillis();
		// Only calls more than 1000 ms after the previous call go through. Calls at t=0 and t=400
		// start one task, and because lastRefreshTime moves to 400, a call at t=1300 is skipped as
		// well (900 ms). Math.abs lets a clock moved back by more than a second through too.
		if (Math.abs(now - lastRefreshTime) > 1000) {
			if (refreshTask == null) {
				refreshTask = new ActionCreditQuery();
			}
			ThreadPool.getInstance().execute(refreshTask);
		}
		lastRefreshTime = now;
	}

	public synchronized void resetRefreshTask() {
		refreshTask = null;
	}

	/** The names callers use for refresh and resetRefreshTask. */
	public void scheduleRefresh() {
		refresh();
	}

	public void resetPendingTask() {
		resetRefreshTask();
	}

	/**
	 * Posts user_id and the paging fields to the credit endpoint through requestPaged. Returns
	 * null when the response or its actions block is missing. It is package-private so the nested
	 * loader can reach it through getInstance.
	 */
	ActionCredits fetchActionCredits(String after, String before, int limit)
			throws Exception {
		ActionCredits ac = null;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("user_id", LoochaCookie.getLoochaUserId());
		ServerResponseCredit entity = requestPaged(paramsMap,UrlConstant.credit, after, before, limit, ServerResponseCredit.class);
		if (null != entity && null != entity.actions) {
			ac = entity.actions;
			// The first event fires only when both now_credit and loginTimes are non-blank, while
			// event 1 is sent for any non-null actions block.
			if (!CommonTextUtils.isBlank(ac.now_credit) && !CommonTextUtils.isBlank(ac.loginTimes)) {
				AppDelegate.dispatchEvent(ac, ac.commos);
			}
			AppFramework.dispatchEvent(1, new Object[] {});
		}
		return ac;
	}

	/**
	 * Does nothing for a blank campusId. Otherwise it sends campusId as message_id and creditCount
	 * as the credit field, with no JSON body, to homepageTop, and dispatches event 1 when a
	 * response is parsed. Request errors reach the caller.
	 */
	public void sendCredit(String campusId, String creditCount) throws Exception {
		if (!CommonTextUtils.isBlank(campusId)) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("user_id", LoochaCookie.getLoochaUserId());
			paramsMap.put("message_id", campusId);
			List<ParamEntity> parameters = new ArrayList<ParamEntity>();
			ParamEntity entity =  new ParamSendEntity();
			entity.setParaName("credit");
			entity.setContenBody(creditCount);
			parameters.add(entity);
			BaseServerResponse response = requestWithBodyAndParams(paramsMap,UrlConstant.homepageTop,null,parameters,BaseServerResponse.class);
			if (null != response) {
				AppFramework.dispatchEvent(1, new Object[] {});
			}
		}
	}

	@Override
	public void saveEntity(final ActionCredit data, final SQLiteDatabase database) throws Exception {
		final ContentValues values = new ContentValues();
		values.put("_id", data.getId());
		values.put("_name", data.action_name);
		values.put("_type", data.action_type);
		values.put("_add_credit_max", data.add_credit_max);
		values.put("_add_credit_min", data.add_credit_min);
		values.put("_decrease_credit_max", data.decrease_credit_max);
		values.put("_decrease_credit_min", data.decrease_credit_min);
		// replace overwrites a row that clashes on a unique column instead of failing, so saving
		// the same action twice leaves one row.
		long result = database.replace("_action_credit", null, values);
		if (result != -1) {

		}

	}

	@Override
	public void deleteEntity(final ActionCredit data, final SQLiteDatabase database) throws Exception {
		database.delete("_action_credit", "_id=?",
				new String[] { data.getId() });
	}

	@Override
	protected Class<ActionCredit> getEntityClass() {
		return ActionCredit.class;
	}

	/**
	 * Static, so it holds no processor reference and goes through getInstance. Its results are
	 * stored under the key action_credit_price, and it is marked as needing a logged-in user.
	 */
	private static class ActionCreditQuery extends PlainPageLoader {
		@Override
		public QueryCollection queryPage(String after, String before,
				int limit) throws Exception {
			return fetchActionCredits(after, before, limit);
		}

		@Override
		public String getCacheKey() {
			return "action_credit_price";
		}

		@Override
		public boolean requiresLogin() {
			return true;
		}

		public ActionCredits fetchActionCredits(String after, String before,
				int limit) throws Exception {
			// The limit passed in is not used; every page request asks for 9 items.
			return ActionCreditProcessor.getInstance().fetchActionCredits(
					after, before, 9);
		}

		@Override
		public void storeItems(SQLiteDatabase database, List items)
				throws Exception {
			ActionCreditProcessor.getInstance().saveEntities(database, items);
		}

		@Override
		public void notifyChanged() throws Exception {
			// Clearing the price map here makes the next getDecreaseCreditMax read the freshly
			// stored rows.
			ActionCreditProcessor.getInstance().clearCache();
		}
	}


	/**
	 * Maps an action type to its _decrease_credit_max; filled by getDecreaseCreditMax and emptied
	 * by clearCache.
	 */
	private Map<String, Long> creditPriceCache = new HashMap<String, Long>(10);

	void clearCache() {
		creditPriceCache.clear();
	}

	/**
	 * Returns -1 when the cursor is null or no row has that type. That -1 is not cached, so an
	 * unknown type goes to the database on every call.
	 */
	public long getDecreaseCreditMax(String actionType) {
		long value = -1;
		if (creditPriceCache.containsKey(actionType)) {
			value = creditPriceCache.get(actionType);
		} else {
			Cursor cursor = OldDatabaseHelper.getInstance().rawQuery(
					"SELECT _decrease_credit_max FROM _action_credit WHERE _type = ?",
					new String[] { actionType });
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					value = cursor.getLong(0);
					// Eviction starts only when more than 10 keys are held, and it removes
					// whichever key the HashMap iterator yields first, not the oldest. Because the
					// check runs before put, the map can reach 11 entries.
					if (creditPriceCache.keySet().size() > 10) {
						creditPriceCache.remove(creditPriceCache.keySet()
								.iterator().next());
					}
					creditPriceCache.put(actionType, value);
				}
				cursor.close();
			}
		}

		return value;
	}
}
