/*
 * Keeps the difference between a server clock and the device clock and uses it to return corrected
 * time. getCurrentTime starts a background resync on the shared thread pool when the last
 * successful sync is more than ten minutes old or lies in the future. It checks and sets the
 * syncing flag under the class lock, so it queues at most one sync task at a time. RequestThread
 * clears that flag in its finally block. syncTime stores the new offset, and a failed request
 * leaves the previous offset in place.
 */
package com.teltano.loochadroid.service;

import android.util.Log;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.utils.executor.ThreadPool;

public class SntpTimeService {
	private static SntpTimeService instance = new SntpTimeService();
	static volatile boolean syncing = false;
	public static SntpTimeService getInstance() {
		return instance;
	}
	volatile long lastSyncTime = 0L;
	private volatile long timeOffset = 0L;
	private SntpTimeService() {
		Log.i("SntpClient", "Constuctor runs");
	}
	public boolean syncTime(int timeoutInMillis) {
		boolean result = false;
		try {
			String sntpserver = LoochaCookie.getNtpSyncAddress();
			long now = System.currentTimeMillis();
			long serverTime = HttpClient2.getInstance().requestServerTime(sntpserver);
			// The offset is taken against the clock after the request returns. Any exception skips
			// this line, so the old offset and a false result remain.
			timeOffset = serverTime - System.currentTimeMillis();
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	public long fetchServerTime() {
		long now = -1L;
		try {
			now = HttpClient2.getInstance().requestServerTime(LoochaCookie.getNtpSyncAddress());
		} catch (Exception e) {
		}
		return now;
	}

	private boolean isValidMillis(long millis){
		// Accepts only positive values with exactly thirteen digits, that is 1000000000000 to
		// 9999999999999.
		return millis > 0 && String.valueOf(millis).length() == 13;
	}
	public long getCurrentTime() {
		synchronized (SntpTimeService.class) {
			if(syncing == false){
				long timespan = System.currentTimeMillis() - lastSyncTime;
				// A negative span means the device clock moved back past the last sync, which also
				// forces a resync.
				if(timespan < 0 || timespan > 600000){ // 10 minutes
					syncing = true;
					RequestThread win = new RequestThread();
					ThreadPool.getInstance().submit(win);
				}
			}
		}
		long returnTime = System.currentTimeMillis() + timeOffset;
		// If the corrected time fails the thirteen-digit check, the raw device time is returned
		// instead.
		if(!isValidMillis(returnTime))
			returnTime = System.currentTimeMillis();
		return  returnTime;
	}

	class RequestThread implements Runnable{
		@Override
		public void run() {
			try {
				// lastSyncTime advances only on success, so a failed sync is retried on the next
				// getCurrentTime call.
				if(syncTime(20000)){
					lastSyncTime = System.currentTimeMillis();
				}
			}finally {
				syncing = false;
			}
		}
	}
}
