/*
 * Maps model names to long ids read from a JSON asset and reports usage timings for them to
 * ClientFuncNewProcessor. A session spans startSession to endSession. It counts markStart calls
 * and reports the total time along with that count. markStart records when an id first starts, and
 * onEnd removes that record and reports the elapsed time. The same id travels between screens as
 * the "fr" intent extra and is kept on a stack of "&fr=" fragments.
 */
package com.teltano.loochadroid.statistic;

import android.content.Intent;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.ClientFuncNewProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.FileUtils;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager {

	public static final String TAG = StatisticManager.class.getSimpleName();
	public static Map<String, Long> modelIntervals = new ConcurrentHashMap<String, Long>();

	/**
	 * Each key is a model name and each value a long id. Entries with the same key are replaced
	 * and others are kept. If parsing fails partway, entries already put remain.
	 */
	public static void loadModelIntervals() {
		try {
			long start = System.currentTimeMillis();
			String body = FileUtils.getStringFromAssets("text/statistics.txt");
			JSONObject jo = new JSONObject(body);
			Iterator<String> keys = jo.keys();
			while (keys.hasNext()) {
				String model = keys.next();
				long interval = jo.getLong(model);
				modelIntervals.put(model, interval);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static class InstanceHolder {
		/**
		 * Created when getInstance first loads this holder class.
		 */
		static StatisticManager INSTANCE = new StatisticManager();
	}

	public static StatisticManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private StatisticManager() {
		startTimes = new HashMap<Long, Long>();
	}

	public void startSession() {
		// Repeated calls keep the first start time until endSession resets it to 0.
		if (sessionStart == 0) {
			sessionStart = System.currentTimeMillis();
		}
	}

	public void endSession() {
		// Without a prior startSession, sessionStart is 0 and totalTime equals the current epoch
		// milliseconds.
		long totalTime = System.currentTimeMillis() - sessionStart;
		ProcessorFactory.getProcessor(ClientFuncNewProcessor.class).updateNewInfoCount(totalTime, eventCount);

		sessionStart = 0;
		eventCount = 0;
	}

	private Stack<String> frParamStack = new Stack<String>();
	private Map<Long, Long> startTimes = null;
	private long sessionStart = 0;
	private int eventCount = 0;

	public void markStart(ModelProvider model) {
		Long interval = modelIntervals.get(model.getModel());
		if (interval != null) {
			// Only the earliest start per id is kept until onEnd removes it, so repeated starts
			// measure from the first.
			if (startTimes.containsKey(interval) == false) {
				startTimes.put(interval, System.currentTimeMillis());
			}
			onBegin(model);
			// Counted for every known model, even when a start time already existed.
			++eventCount;
		}
	}

	public void onBegin(ModelProvider model) {
		Long interval = modelIntervals.get(model.getModel());
		if (interval != null) {
			ProcessorFactory.getProcessor(ClientFuncNewProcessor.class).markNewInfoRead(interval.longValue());
		}
	}

	public void onEnd(ModelProvider model) {
		long now = System.currentTimeMillis();
		Long interval = modelIntervals.get(model.getModel());
		if (interval != null) {
			Long t = startTimes.remove(interval);
			// A duration is reported only for a positive start earlier than now and is capped at
			// 72 h (259200000 ms). For example, a start five days ago reports 259200000.
			if (t != null && t > 0 && t < now) {
				long duration = Math.min(72 * 3600 * 1000l, now - t);
				ProcessorFactory.getProcessor(ClientFuncNewProcessor.class).setNewInfoTime(interval.longValue(), duration);
			}
		}
	}

	public Intent attachToIntent(ModelProvider model, Intent intent) {
		Long interval = modelIntervals.get(model.getModel());
		if (interval != null) {
			if (intent == null) {
				intent = new Intent();
			}
			// Unknown models leave the intent untouched, so a null intent comes back null.
			intent.putExtra("fr", interval.longValue());
		}
		return intent;
	}

	public boolean pushFrParam(Intent intent) {
		if (intent != null) {
			// A missing or non-positive fr pushes nothing and returns false; only a true result
			// has an entry for popFrParam to remove.
			long fr = intent.getLongExtra("fr", 0);
			if (fr > 0) {
				frParamStack.push("&fr=" + fr);
				return true;
			}
		}
		return false;
	}

	public void popFrParam() {
		try {
			// Popping an empty stack throws, and the exception is ignored.
			frParamStack.pop();
		} catch (Exception e) {
		}
	}

	public String peekFrParam() {
		String r = "";
		try {
			// An empty stack yields the empty string.
			r = frParamStack.peek();
		} catch (Exception e) {}
		return r;
	}

	/**
	 * Synchronized so flushes do not interleave; clearNewInfos runs only if fetchNewInfos did not
	 * throw.
	 */
	public synchronized void flushStatistics() {
		try {
			ClientFuncNewProcessor processor = ProcessorFactory.getProcessor(ClientFuncNewProcessor.class);
			processor.fetchNewInfos();
			processor.clearNewInfos();
		} catch (ConnectException e) {
			e.printStackTrace();
		} catch (HttpRequestStatusException e) {
			e.printStackTrace();
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
}
