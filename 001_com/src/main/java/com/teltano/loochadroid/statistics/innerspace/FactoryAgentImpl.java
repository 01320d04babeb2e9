package com.teltano.loochadroid.statistics.innerspace;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.teltano.loochadroid.statistics.outerspace.BaseAgent;
import com.teltano.loochadroid.statistics.outerspace.FactoryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics SDK behind the loochastatistics plug-in (no analytics server is reached):
 * the agent counts each event (and event:label) and sums the milliseconds spent on each page in the
 * preferences file "statistics_<appKey>", where the app can read them.
 */
public class FactoryAgentImpl implements FactoryAgent {

	@Override
	public BaseAgent initAgent(Context context, String type, String appKey, String channel) {
		return new CountingAgent(context.getSharedPreferences("statistics_" + appKey, Context.MODE_PRIVATE));
	}

	static class CountingAgent implements BaseAgent {
		private final SharedPreferences store;
		private final Map<String, Long> pageStarts = new HashMap<String, Long>();

		CountingAgent(SharedPreferences store) {
			this.store = store;
		}

		private synchronized void add(String key, long value) {
			store.edit().putLong(key, store.getLong(key, 0) + value).apply();
		}

		@Override
		public void initParamsAtMainActivity(Context context, boolean autoEvent, boolean debug, boolean times) {
		}

		@Override
		public void onResume(Activity activity) {
			onPageStart(activity, activity.getClass().getSimpleName());
		}

		@Override
		public void onPause(Activity activity) {
			onPageEnd(activity, activity.getClass().getSimpleName());
		}

		@Override
		public synchronized void onPageStart(Context context, String pageName) {
			pageStarts.put(pageName, SystemClock.elapsedRealtime());
		}

		@Override
		public synchronized void onPageEnd(Context context, String pageName) {
			Long start = pageStarts.remove(pageName);
			if (start != null) {
				add("page:" + pageName, SystemClock.elapsedRealtime() - start);
			}
		}

		@Override
		public void onProfileSignIn(String userId) {
			store.edit().putString("user", userId).apply();
		}

		@Override
		public void onProfileSignOff() {
			store.edit().remove("user").apply();
		}

		@Override
		public void onKillProcess(Context context) {
			pageStarts.clear();
		}

		@Override
		public void onEvent(Context context, String eventId) {
			add("event:" + eventId, 1);
		}

		@Override
		public void onEvent(Context context, String eventId, String label, HashMap<String, String> valueMap) {
			add("event:" + eventId, 1);
			if (label != null) {
				add("event:" + eventId + ":" + label, 1);
			}
		}
	}
}
