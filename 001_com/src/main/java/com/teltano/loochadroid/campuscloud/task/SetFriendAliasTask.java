/*
 * Sends a friend's alias to the server in the background. When the server accepts it, the friend
 * is written to the local friend cache. It then shows a toast and tells an optional listener.
 * startSetAlias runs postAliasToServer off the UI thread, which returns a status string, and
 * showAliasResult maps that string to a message and callback. "0" means success, "-1" a connection
 * failure, "-2" no usable response, and any other value is the server's own status.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.HashMap;

public class SetFriendAliasTask extends AsyncTasks.LoochaAsyncTask {
	public interface AliasResultListener {
		void onAliasSet();

		void onAliasFailed();
	}

	/**
	 * Stays null when no listener is passed, and showAliasResult checks for that. Being weak, it
	 * does not keep the listener alive.
	 */
	private WeakReference<AliasResultListener> listenerRef;

	public SetFriendAliasTask(AliasResultListener listener) {
		if (listener != null) {
			listenerRef = new WeakReference<AliasResultListener>(listener);
		}
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return postAliasToServer((Friend[]) objects);
	}

	@Override
	protected void onPostExecute(Object o) {
		showAliasResult((String) o);
	}


	public AsyncTasks.LoochaAsyncTask<Friend, Void, String> startSetAlias(Friend... params) {
		return super.execute(2, params);
	}

	protected String postAliasToServer(Friend... params) {
		String result = "-2";
		// Only the first friend is sent, and an empty argument array throws.
		Friend friend = params[0];
		HashMap<String, String> postDataMap = new HashMap<String, String>();
		postDataMap.put("user_id", LoochaCookie.getLoochaUserId());
		// The record id is always "0". The friend is identified by friend.friend, and the whole
		// object is also passed to postToCloud.
		postDataMap.put("friend_record_id", "0");
		postDataMap.put("friend_user_id", friend.friend);

		ServerResponse response = null;
		try {
			response = NewBaseProcessor.postToCloud(postDataMap, UrlConstant.aliasFriend, friend);
		} catch (Exception e) {
			e.printStackTrace();
			// Only a connection failure returns "-1". Other exceptions leave response null, so the
			// result stays "-2".
			if (e instanceof ConnectException) {
				return "-1";
			}
		}

		if (response != null && response.getStatus() != null) {
			if (response.getStatus().equals("0")) {
				OldDatabaseHelper.getInstance().getWritableDatabase();
				// The cache copy has pinyin enabled and is filled from the same friend object that
				// was sent.
				CacheFriend cacheFriend = new CacheFriend().setFriendPinyinOn(true);
				cacheFriend.parserElement(friend);
				ProcessorFactory.getProcessor(FriendProcessor.class).saveCacheFriend(cacheFriend);
			}
			result = response.getStatus();
		}
		return result;
	}

	protected void showAliasResult(String result) {
		// "0" shows the success text, "-1" the network error text, and every other value,
		// including "-2", the failure text.
		String showText = TextUtils.equals("0", result) ? LoochaApplication.getInstance().getString(R.string.alias_modified_successfully) : TextUtils.equals("-1", result) ? LoochaApplication.getInstance().getString(R.string.network_error_failed) : LoochaApplication.getInstance().getString(R.string.alias_modified_fail);
		ToastHelper.showTextToast(LoochaApplication.getInstance(), showText, Toast.LENGTH_SHORT);

		if (listenerRef != null && listenerRef.get() != null) {
			// Any result other than "0" counts as failure for the listener.
			if (result.equals("0")) {
				listenerRef.get().onAliasSet();
			} else {
				listenerRef.get().onAliasFailed();
			}
		}
	}
}
