/*
 * Watches the external audio, video and image stores and the network connection, and turns changes
 * into sync passes run on ThreadPool. Each observer sets its dirty flag and schedules one shared
 * task. A network connect marks a sync as pending; if sync is not allowed and the user is logged
 * in, it broadcasts dataSyncPmAction instead. performSync, holding the instance lock, consumes the
 * pending flag through onSyncStarted, clears the media flags and calls onSmsSyncRequired when the
 * SMS flag and the login conditions allow. The hook methods are empty here for subclasses to fill
 * in. A single instance is kept in a static field through setInstance.
 */
package com.teltano.loochadroid.service;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.net.ConnectionService;
import com.teltano.loochadroid.net.NetworkNotificationListener;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.util.concurrent.TimeUnit;

public class LoochaObserver implements NetworkNotificationListener{
	protected static final String TAG = LoochaObserver.class.getSimpleName();
	public static final Uri SMS_URI = Uri.parse("content://sms/");
	protected static LoochaObserver instance;
	/**
	 * Static and set by the constructor, but getContext only returns it once an instance has been
	 * set.
	 */
	protected static Context appContext;
	protected ContentObserver smsObserver = null;
	protected AsyncHandler queryHandler;
	/**
	 * Set by requestSync and consumed once by performSync, so onSyncStarted runs once per request
	 * even when several passes follow.
	 */
	protected boolean syncPending = false;
	/**
	 * All flags start dirty. performSync clears the media flags on every pass and acts only on
	 * smsDirty.
	 */
	protected boolean smsDirty = true;
	protected boolean audioDirty = true;
	protected boolean videoDirty = true;
	protected boolean imageDirty = true;
	protected ContentObserver audioObserver;
	protected ContentObserver videoObserver;
	protected ContentObserver imageObserver;

	protected LoochaObserver(Context context) {
		appContext = context;
		queryHandler = new AsyncHandler(appContext);
		// The observers are built with queryHandler, so onChange is delivered on the looper of the
		// thread that constructed this object.
		smsObserver = new ContentObserver(queryHandler) {
			@Override
			public void onChange(boolean selfChange) {
				smsDirty = true;
				scheduleSyncTask();
			}
		};

		audioObserver = new ContentObserver(queryHandler) {
			@Override
			public void onChange(boolean selfChange) {
				audioDirty = true;
				scheduleSyncTask();
			}
		};
		videoObserver = new ContentObserver(queryHandler) {
			@Override
			public void onChange(boolean selfChange) {
				videoDirty = true;
				scheduleSyncTask();
			}
		};
		imageObserver = new ContentObserver(queryHandler) {
			@Override
			public void onChange(boolean selfChange) {
				imageDirty = true;
				scheduleSyncTask();
			}
		};
		registerMediaObservers();
		ConnectionService.getInstance().registerNetworkNotificationListener(this);
	}

	public static Context getContext() {
		return instance == null ? null : appContext;
	}

	public static LoochaObserver getInstance() {
		return instance;
	}

	public static void setInstance(LoochaObserver instance) {
		LoochaObserver.instance = instance;
		// getContext is non-null here because the instance was just set. A null instance clears
		// the field without scheduling anything.
		if (LoochaObserver.instance != null && ApplicationUtil.isSyncAllowed(getContext()))
			scheduleSync();
	}

	/**
	 * Unlike scheduleSyncTask, this path runs performSync on the current instance without checking
	 * isSyncAllowed, and it logs any exception instead of passing it on.
	 */
	public static void scheduleSync() {
		Runnable scheduledSync = new Runnable() {

			@Override
			public void run() {
				try {
					if (instance != null)
						instance.performSync();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadPool.getInstance().execute(scheduledSync);
	}

	public void onStart() {
	}

	@Override
	public void connect() {
		requestSync(true);
	}

	public void requestSync(boolean forced) {
		syncPending = true;
		// scheduleSyncTask returns false only when sync is not allowed; in that case a logged-in
		// user gets the dataSyncPmAction broadcast.
		if (!scheduleSyncTask()&&LoochaCookie.isLoggedIn()) {
			Intent internetStateChanged = new Intent();
			internetStateChanged.setAction(BroadcastActions.dataSyncPmAction);
			LoochaApplication.getInstance().sendBroadcast(internetStateChanged);
		}
	}

	@Override
	public void disconnect() {
	}

	private Runnable scheduledSync = new ThreadPool.PriorityTask() {

		@Override
		public boolean runRound() throws Exception {
			performSync();
			return false;
		}
	};

	protected boolean scheduleSyncTask() {
		if (!ApplicationUtil.isSyncAllowed(getContext()))
			return false;
		// The same task object is removed and then scheduled with zero delay each time, so a burst
		// of onChange calls reschedules one task rather than creating new ones.
		ThreadPool.getInstance().remove(scheduledSync);
		ThreadPool.getInstance().schedule(scheduledSync, 0, TimeUnit.MILLISECONDS);
		return true;
	}

	protected void performSync() {
		// Locking on the instance stops passes running at the same time on the pool from
		// interleaving their flag updates.
		synchronized (this) {
			if (syncPending) {
				syncPending = false;
				onSyncStarted();
			}
			audioDirty = false;
			imageDirty = false;
			videoDirty = false;
			// smsDirty is cleared only when the SMS hook actually runs, so a logged-out user or
			// postContacts being off leaves it set for a later pass.
			if (smsDirty && LoochaCookie.isLoggedIn() && LoochaCookie.postContacts) {
				// Campus admins whose profile needs completing are skipped. smsDirty stays set for them,
				// so every later sync checks again.
				if (!LoochaCookie.isCampusAdmin() || !LoochaCookie.needsProfileCompletion()) {
					smsDirty = false;
					onSmsSyncRequired();
				}
			}
		}
	}

	protected void onSyncStarted() {

	}

	protected void registerMediaObservers() {
		appContext.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, audioObserver);
		appContext.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);
		appContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
	}

	protected void onSmsSyncRequired() {
	}

	protected void onDataChanged() {
	}

	protected class AsyncHandler extends AsyncQueryHandler {

		public AsyncHandler(Context context) {
			super(context.getApplicationContext().getContentResolver());
		}

		@Override
		protected Handler createHandler(Looper looper) {
			// Supplies the worker handler used for AsyncQueryHandler's background queries.
			return new CatchingWorkerHandler(looper);
		}

		protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler {

			public CatchingWorkerHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				try {
					// SQLite disk I/O, full-database and corruption errors on the worker thread
					// are printed and dropped instead of ending the thread; any other exception
					// still propagates.
					super.handleMessage(msg);
				} catch (SQLiteDiskIOException ex) {
					ex.printStackTrace();
				} catch (SQLiteFullException ex) {
					ex.printStackTrace();
				} catch (SQLiteDatabaseCorruptException ex) {
					ex.printStackTrace();
				}
			}

		}

	}
}
