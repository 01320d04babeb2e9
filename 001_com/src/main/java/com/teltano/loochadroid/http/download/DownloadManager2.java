/*
 * Runs file downloads one at a time, saving each one's progress in the _file_download table and
 * showing it in a status-bar notification. enqueue stores a WAITING row, adds a DownloadJob to a
 * sorted queue and wakes the DownloadScheduler thread. That thread waits until no job is LOADING,
 * submits the earliest queued job to a single-thread executor and blocks until the job ends. Each
 * read step goes through updateStatus, which refreshes the rate, the notification, the database on
 * status changes and the registered DownloadPresenter listeners. pause, cancel, finish and error
 * all end in release, which closes the connection and takes the job out of the queue.
 */
package com.teltano.loochadroid.http.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.ActFileDownloadTaskList;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DownloadPresenter;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.model.server.FileDownload;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.HashUtil;
import com.teltano.loochadroid.vr.R;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class DownloadManager2 {

	public static final String TAG = DownloadManager2.class.getSimpleName();

	private static DownloadManager2 instance = null;

	DownloadScheduler scheduler = null;

	DownloadJobQueue jobQueue = new DownloadJobQueue();

	ExecutorService executor;

	/**
	 * A copy-on-write set, so iterating it from the download thread is not disturbed by adds or
	 * removes on other threads.
	 */
	private Set<DownloadPresenter> listeners;
	private NotificationManager notificationManager;
	private Notification notification;

	private DownloadManager2() {
		ensureDirectory(LoochaCookie.tmpDir);
		// The .nomedia file keeps the Android media scanner from indexing the temporary files.
		createNoMediaFile(LoochaCookie.tmpDir + ".nomedia");
		ensureDirectory(LoochaCookie.getAppCacheDir());
		listeners = new CopyOnWriteArraySet<DownloadPresenter>();

		executor = Executors.newFixedThreadPool(1, Executors.defaultThreadFactory());

		scheduler = new DownloadScheduler();
		// The scheduler loops forever, waiting on its own monitor for work.
		scheduler.start();
	}

	public static String buildLocalPath(String url) {
		String localPath = null;
		ensureDirectory(LoochaCookie.fileDir);
		// Keeps only what follows the last slash, so a/b/app.apk maps to fileDir plus app.apk; a
		// url with no slash is used whole, and any query string stays in the name.
		localPath = LoochaCookie.fileDir + url.substring(url.lastIndexOf("/") + 1);
		return localPath;
	}

	private static void ensureDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (!dir.isDirectory()) {
			dir.delete();
			dir.mkdirs();
		}
	}

	private void createNoMediaFile(String url) {
		try {
			File file = new File(url);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {

		}
	}

	public synchronized static DownloadManager2 getInstance() {
		if (instance == null) {
			instance = new DownloadManager2();
		}
		return instance;
	}

	public void addListener(DownloadPresenter l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(DownloadPresenter l) {
		listeners.remove(l);
	}

	public static ContentValues toContentValues(FileDownload download) {
		ContentValues cv = new ContentValues();
		cv.put("_url", download.url);
		cv.put("_status", download.status.toString());
		cv.put("_current", String.valueOf(download.current));
		cv.put("_size", String.valueOf(download.size));
		// The path is left out when empty, so an update does not overwrite a stored path.
		if (!TextUtils.isEmpty(download.localPath)) {
			cv.put("_local_path", download.localPath);
		}
		return cv;
	}

	public List<FileDownload> getAllDownloads() {

		List<FileDownload> result = new ArrayList<FileDownload>();

		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();

		Cursor cursor = db.query("_file_download", null, null, null, null, null, null);

		// An empty table gives an empty list.
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			return result;
		}
		do {
			FileDownload download = new FileDownload();
			download.id = cursor.getLong(cursor.getColumnIndex("_id"));
			download.url = cursor.getString(cursor.getColumnIndex("_url"));
			download.setStatus(cursor.getString(cursor.getColumnIndex("_status")));
			download.current = cursor.getLong(cursor.getColumnIndex("_current"));
			download.size = cursor.getLong(cursor.getColumnIndex("_size"));
			download.localPath = cursor.getString(cursor.getColumnIndex("_local_path"));
			result.add(download);
		} while (cursor.moveToNext());
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	private FileDownload queryByUrl(String url) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
		Cursor cursor = db.query("_file_download", null, "_url=?", new String[] { url }, null, null, null);
		FileDownload result = null;

		if (cursor != null && cursor.moveToFirst()) {
			result = new FileDownload();
			result.id = cursor.getLong(cursor.getColumnIndex("_id"));
			result.url = cursor.getString(cursor.getColumnIndex("_url"));
			result.setStatus(cursor.getString(cursor.getColumnIndex("_status")));
			result.current = cursor.getLong(cursor.getColumnIndex("_current"));
			result.size = cursor.getLong(cursor.getColumnIndex("_size"));
			result.localPath = cursor.getString(cursor.getColumnIndex("_local_path"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	private FileDownload insertDownload(String url) {
		FileDownload download = new FileDownload(url);
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		// insert returns -1 on failure, and that value becomes the id.
		download.id = db.insert("_file_download", null, toContentValues(download));
		return download;
	}

	int updateDownload(FileDownload download) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		return db.update("_file_download", toContentValues(download), "_id=?", new String[] { String.valueOf(download.id) });
	}

	public List<DownloadPresenter> getListenersForUrl(String url) {
		List<DownloadPresenter> result = new LinkedList<DownloadPresenter>();
		for (DownloadPresenter l : listeners) {
			// Gathered into a separate list so each notify method reaches only the listeners
			// tracking this url.
			if (l.isDownloading(url)) {
				result.add(l);
			}
		}
		return result;
	}

	public synchronized void enqueue(String url) {
		// Reuses the download object of a queued job, otherwise the stored row, otherwise a newly
		// inserted row, so enqueuing a known url adds no row.
		List<DownloadPresenter> listeners = getListenersForUrl(url);
		DownloadJob job = jobQueue.findByUrl(url);

		FileDownload download = null;

		if (job != null) {
			download = job.download;
		}

		if (download == null)

		{
			download = queryByUrl(url);
			if (download == null) {
				download = insertDownload(url);
			}
		}

		// Marked WAITING and saved before listeners are told, so they see the same state as the
		// database.
		download.status = FileDownload.Status.WAITING;
		updateDownload(download);

		for (DownloadPresenter l : listeners) {
			l.startDownload(download);
		}

		// notify needs the scheduler's monitor, which also guards the queue against the scheduler
		// thread reading it.
		synchronized (scheduler) {
			jobQueue.addOrReplace(download);
			scheduler.notify();
		}
	}

	public synchronized void notifyCurrentState(String url) {
		List<DownloadPresenter> listeners = getListenersForUrl(url);
		DownloadJob job = jobQueue.findByUrl(url);

		FileDownload download = null;

		if (job != null) {
			download = job.download;
		}

		if (download == null)
			download = queryByUrl(url);

		if (download == null) {
			// A url that was never enqueued is reported as a fresh, unsaved download.
			download = new FileDownload(url);
		}
		for (DownloadPresenter l : listeners) {
			l.startDownload(download);
		}
	}

	/**
	 * Called from updateStatus on every step, so listeners get each progress and status change
	 * through pauseDownload.
	 */
	public void notifyDownloadStart(String url, FileDownload download) {
		List<DownloadPresenter> listeners = getListenersForUrl(url);
		for (DownloadPresenter l : listeners) {
			l.pauseDownload(download);
		}
	}

	public void notifyDownloadStop(String url, FileDownload download) {
		List<DownloadPresenter> listeners = getListenersForUrl(url);
		for (DownloadPresenter l : listeners) {
			l.cancelDownload(download);
		}
	}

	public synchronized void pause(String url) {
		DownloadJob job = jobQueue.findByUrl(url);
		if (job != null) {
			// Only a LOADING job has a run loop to stop; clearing running makes it leave after the
			// current read.
			if (job.getStatus() == FileDownload.Status.LOADING) {
				job.setRunning(false);
				if (job.getFuture() != null) {
					job.setFuture(null);
				}
			}
			// PAUSE is saved and the job leaves the queue, so a later enqueue builds a fresh job
			// from the stored row.
			job.updateStatus(FileDownload.Status.PAUSE);
			job.release();
		}
	}

	/**
	 * Stops the url's job like pause, but marks it IDLE instead of PAUSE.
	 */
	public synchronized void cancel(String url) {
		DownloadJob job = jobQueue.findByUrl(url);
		if (job != null) {
			// When the run loop exits it sees IDLE and does not set PAUSE.
			job.setRunning(false);
			job.setFuture(null);
			job.updateStatus(FileDownload.Status.IDLE);
			job.release();
		}
	}

	/**
	 * Deletes a downloaded file and its record (new SQL takes the path as a parameter).
	 */
	public void deleteFile(String localPath) {
		if (TextUtils.isEmpty(localPath)) {
			return;
		}
		new File(localPath).delete();
		// Every record with this path is removed, even if deleting the file failed.
		DatabaseHelper2.getInstance().getWritableDatabase().delete("_file_download", "_local_path=?", new String[] { localPath });
	}

	public void installApk(String checkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the intent is started from the application context, not from
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(checkPath)), "application/vnd.android.package-archive");
		CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
	}

	/**
	 * Called by the scheduler while it holds its own monitor; any LOADING job makes the scheduler
	 * wait, which keeps one download running at a time.
	 */
	boolean hasActiveDownload() {
		for (DownloadJob job : jobQueue) {
			if (job.getStatus() == FileDownload.Status.LOADING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ordered by compareJobs, so first() is the job enqueued earliest; lookups by url scan every
	 * job.
	 */
	class DownloadJobQueue extends TreeSet<DownloadJob> {
		private static final long serialVersionUID = 2281795450637893279L;

		public synchronized DownloadJob addOrReplace(FileDownload download) {
			DownloadJob job = obtainJob(download);
			this.add(job);
			return job;
		}

		/**
		 * An existing job for the url is removed and re-added, which sorts it again and keeps its
		 * own download; the argument is used only for a new job.
		 */
		private DownloadJob obtainJob(FileDownload download) {
			DownloadJob job = findByUrl(download.url);
			if (job != null) {
				this.remove(job);
			} else {
				job = new DownloadJob(download);
			}
			return job;
		}

		public DownloadJob findByUrl(String url) {
			for (DownloadJob job : this) {
				if (job.download != null && job.download.url != null && job.download.url.equals(url)) {
					return job;
				}
			}
			return null;
		}
	}

	class DownloadJob implements Comparable, Runnable {

		private Future future;
		private boolean requeuePending = false;
		private long addedTime = 0;
		FileDownload download = null;
		private HttpClient2.DownloadTask connection;

		/**
		 * The byte count and time of the last rate sample; -1 means no sample has been taken yet.
		 */
		private long lastBytes = -1, lastTime = -1;
		/**
		 * Cleared by pause and cancel to stop the run loop; read and written under the job's own
		 * lock.
		 */
		private boolean running = true;
		/**
		 * The last percent shown, so the notification is redrawn only when it changes.
		 */
		private int lastPercent = -1;
		private Exception error;

		public DownloadJob(FileDownload download) {
			this.download = download;

			connection = HttpClient2.getInstance().createDownloadTask(download.url, download.localPath);
			addedTime = System.currentTimeMillis();
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("Job: \n").append("Url: ").append(download.url).append("\nStatus: ").append(download.status.name());
			return sb.toString();
		}

		public Future getFuture() {
			return future;
		}

		public void setFuture(Future future) {
			this.future = future;
		}

		/**
		 * Connects, records the total size, then reads until readNext reports the end (FINISH) or
		 * running is cleared (PAUSE, unless the job was set back to IDLE meanwhile).
		 */
		@Override
		public void run() {
			try {
				// release nulls the connection, so a job that runs again after release builds a
				// new one.
				if (connection == null) {
					connection = HttpClient2.getInstance().createDownloadTask(download.url, download.localPath);
				}

				connection.connect();

				download.size = connection.getTotalSize();

				updateStatus(FileDownload.Status.LOADING);

				showNotification(download.url, connection.getProgress(), true);
				// Resetting this makes the first updateStatus redraw the notification.
				lastPercent = -1;

				while (isRunning()) {
					if (!connection.readNext()) { // nothing left to read
						onFinished();
						return;
					}
					updateStatus(FileDownload.Status.LOADING);
					requeueIfNeeded();
				}

				// Locked on the manager like pause and cancel, so an IDLE set by cancel is not
				// overwritten with PAUSE.
				synchronized (DownloadManager2.this) {
					if (download.status != FileDownload.Status.IDLE) {
						updateStatus(FileDownload.Status.PAUSE);
						release();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				// A job stopped by pause or cancel may throw when its connection is closed under
				// it; that case is not reported as an error.
				if (isRunning()) {
					onError(ex);
				}
			}
		}

		/**
		 * Removing and re-adding makes the TreeSet place the job again by compareJobs.
		 */
		private void requeueIfNeeded() {
			if (requeuePending && !connection.isBusy()) {
				requeuePending = false;
				synchronized (scheduler) {
					jobQueue.remove(this);
					jobQueue.add(this);
				}
			}
		}

		private synchronized boolean isRunning() {
			return running;
		}

		public synchronized void setRunning(boolean running) {
			this.running = running;

		}

		public void updateStatus(FileDownload.Status status) {
			// After release the connection is null, so the last stored byte count is used.
			long current = download.current;
			if (connection != null) {
				current = connection.getDownloadedSize();
			}
			long now = System.currentTimeMillis();
			if (lastBytes == -1) {
				download.rate = 0;
				lastBytes = current;
				lastTime = now;
			} else if (now - lastTime > 999) {
				download.rate = (current - lastBytes) * 1000 / (now - lastTime);
				lastBytes = current;
				lastTime = now;
			}
			download.current = current;
			int percent = 0;
			if (FileDownload.Status.FINISH == status) {
				percent = 100;
			} else {
				// For 512 of 2048 bytes this is 25; with size 0 the float division gives Infinity,
				// or NaN when current is also 0, which the int cast turns into Integer.MAX_VALUE
				// or 0.
				percent = (int) (current * 100f / download.size);
			}
			// A percent of 100 or more passes true, so a new notification is built and its icon
			// switches to done.
			if (lastPercent != percent) {
				lastPercent = percent;
				boolean isFinish = percent >= 100;
				showNotification(download.url, percent, isFinish ? true : false);
			}
			// The row is written only when the status changes, not on every read.
			if (download.status != status) {
				download.status = status;
				updateDownload(download);
				// Clear the error so that it is not reported again.
				if (error != null && error instanceof IOException) {
					// ENOSPC is the system error for no space left on the device; such a failure
					// is recorded as failReason 1.
					if (error.getMessage() != null && error.getMessage().contains("ENOSPC")) {
						error = null;
						download.failReason = 1;
					}
				}
			}
			notifyDownloadStart(download.url, download);
		}

		private void onFinished() {
			try {
				connection.close();
			} catch (Exception ignore) {

			}
			// release runs before FINISH is set, so updateStatus takes the byte count from
			// download.current.
			release();
			future = null;
			updateStatus(FileDownload.Status.FINISH);
			notifyDownloadStop(download.url, download);
		}

		private void onError(Exception error2) {
			try {
				connection.abort();
			} catch (Exception ignore) {

			}
			// Connection and timeout failures also show a network error toast.
			if (error2 instanceof HttpHostConnectException || error2 instanceof ConnectTimeoutException || error2 instanceof SocketException
					|| error2 instanceof SocketTimeoutException) {
				ApplicationUtil.showToast(LoochaApplication.getInstance().getString(com.teltano.loochadroid.college.R.string.network_error_file_download_failed));
			}
			future = null;
			release();
			error = error2;
			updateStatus(FileDownload.Status.FAILED);
		}

		public void release() {
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// The queue is guarded by the scheduler monitor, as in enqueue.
			synchronized (scheduler) {
				jobQueue.remove(this);
			}
			connection = null;
		}

		@Override
		public int hashCode() {
			return HashUtil.appendHash(23, download);
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}

			if (obj instanceof DownloadJob) {
				FileDownload d = ((DownloadJob) obj).download;
				return d != null && d.equals(this.download);
			}
			return false;
		}

		/**
		 * A job with requeuePending sorts after one without it; otherwise the earlier addedTime
		 * comes first, so jobs added at 100 and 200 ms sort the 100 one first. Equal times fall
		 * back to url order and give 0 for the same url, which TreeSet add and remove rely on to
		 * find a job.
		 */
		public int compareJobs(DownloadJob another) {
			int result = 1;
			if (requeuePending && !another.requeuePending) {
				return result;
			}
			if (!requeuePending && another.requeuePending) {
				result = -1;
				return result;
			}
			if (addedTime <= another.addedTime) {
				if (addedTime < another.addedTime) {
					result = -1;
					return result;
				}
				if (download.current <= download.current) {
					result = TextUtils.equals(download.url, another.download.url) ? 0 : String.valueOf(download.url).compareTo(String.valueOf(another.download.url));
				}
			}
			return result;
		}

		@Override
		public int compareTo(Object another) {
			// An argument that is not a DownloadJob throws ClassCastException.
			return compareJobs((DownloadJob) another);
		}

		public FileDownload.Status getStatus() {
			return download.status;
		}
	}

	class DownloadScheduler extends Thread {

		public DownloadScheduler() {
			super("DownloadSchedulerWorker");
		}

		@Override
		public void run() {
			setPriority(Thread.MIN_PRIORITY);

			while (true) {
				DownloadJob job = null;
				synchronized (this) {
					// Sleeps while nothing is queued or a job is LOADING; the notify in enqueue
					// wakes it.
					while (jobQueue.size() <= 0 || hasActiveDownload()) {
						try {
							this.wait();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
					// The job stays queued while it runs; release removes it when it finishes,
					// pauses, is cancelled or fails.
					job = jobQueue.first();
					if (job == null) {
						continue;
					}

				}
				Future future = executor.submit(job);
				job.setFuture(future);
				try {
					// Blocking here runs jobs strictly one after another; a failure from get is
					// printed and the loop goes on.
					future.get();
				} catch (Exception e) {
					e.printStackTrace();
				}
				job.setFuture(null);
			}
		}
	}

	public void showNotification(String url, int progress, boolean isDismiss) {
		Context context = LoochaApplication.getInstance();
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		String titleString = context.getResources().getString(R.string.downloading, url);
		if (!CommonTextUtils.isBlank(url)) {
			// Takes the text between the last slash before any query and the query itself, so
			// a/b/app.apk?v=2 gives app.apk; a blank url keeps the formatted downloading string.
			int start = url.lastIndexOf("/", url.contains("?") ? url.indexOf("?") : url.length()) + 1;
			if (!url.contains("/")) {
				start = 0;
			}
			int end = url.indexOf("?");
			if (!url.contains("?")) {
				end = url.length();
			}
			CharSequence name = url.subSequence(start, end);
			if (null == name) {
				titleString = url;
			} else {
				titleString = name.toString();
			}
		}
		// One notification object is shared and rebuilt only when none exists yet or isDismiss is
		// set; otherwise its views are updated in place.
		if (notification == null || isDismiss) {
			int icon = progress == 100 ? android.R.drawable.stat_sys_download_done : android.R.drawable.stat_sys_download;
			long when = System.currentTimeMillis();
			notification = new Notification(icon, titleString, when);
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_content_view);
			Intent activityIntent = new Intent(context, ActFileDownloadTaskList.class);
			notification.contentIntent = PendingIntent.getActivity(context, 30001, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		notification.contentView.setTextViewText(R.id.id_notification_title_text, titleString);
		notification.contentView.setTextViewText(R.id.id_notification_text, progress + "%");
		notification.contentView.setProgressBar(R.id.id_notification_progressbar, 100, progress, false);
		// Tagged by url with a fixed id, so each url keeps its own status-bar entry.
		notificationManager.notify(url, 256, notification);
	}
}
