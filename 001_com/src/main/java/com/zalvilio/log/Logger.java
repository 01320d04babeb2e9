/*
 * Writes log messages to logcat at info level, appends them to a per-day text file on external
 * storage, or both. The file goes in a directory named after the tag. The two shorter overloads
 * call the four-argument write. The exception overload keeps only e.toString(), so no stack trace
 * reaches the log.
 */
package com.zalvilio.log;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录器
 * 
 * 
 */
@SuppressLint("SimpleDateFormat")
public class Logger {
	/**
	 * 写日志到文件（文件存放在/sdcard/LOGTAG/yyyyMMdd.txt）
	 * 
	 * @param TAG
	 *            日志标签
	 * @param msg
	 *            日志消息
	 */
	public static void write(String TAG, String msg) {
		// Both logcat and file output are turned on.
		write(TAG, msg, true, true);
	}

	/**
	 * 写日志到文件（文件存放在/sdcard/LOGTAG/yyyyMMdd.txt）
	 * 
	 * @param TAG
	 *            日志标签
	 * @param e
	 *            异常
	 * @param writeToFile
	 *            是否写到文件
	 */
	public static void write(String TAG, Exception e, boolean writeToFile) {
		String msg = e.toString();
		write(TAG, msg, true, writeToFile);
	}

	/**
	 * 写日志到文件（文件存放在/sdcard/LOGTAG/yyyyMMdd.txt）
	 * 
	 * @param TAG
	 *            日志标签
	 * @param msg
	 *            日志消息
	 * @param logcat
	 *            是否写LogCat
	 * @param logfile
	 *            是否把日志写文件
	 */
	public static void write(String TAG, String msg, boolean logcat,
			boolean logfile) {
		if (logcat) {
			Log.i(TAG, msg);
		}

		if (logfile) {
			// The file is written only when external storage is mounted; otherwise only an error
			// line goes to logcat.
			if (android.os.Environment.MEDIA_MOUNTED.equals(
					Environment.getExternalStorageState())) {
				try {
					// One Date feeds both formats, so an entry's timestamp and the file it lands
					// in always name the same day.
					Date cnTime = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sdf.format(cnTime);
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
					String fileTime = sdf1.format(cnTime);

					// The tag becomes a folder under the storage root, and the file inside it is
					// named with eight yyyyMMdd digits plus .txt.
					String LOG_DIR = Environment.getExternalStorageDirectory()
							.getPath() + "/" + TAG + "/";
					File LOG_F = new File(LOG_DIR);
					if (!LOG_F.exists()) {
						LOG_F.mkdirs();
					}

					File LOG_FILE = new File(LOG_DIR + fileTime + ".txt");
					if (!LOG_FILE.exists()) {
						LOG_FILE.createNewFile();
					}

					// Append mode lets entries from the same day build up in one file, each
					// between two separator lines. The finally block closes the writer even if an
					// append fails.
					FileWriter os = new FileWriter(LOG_FILE, true);
					try {
						os.append("\n==================================\n");
						os.append(date);
						os.append("\n");
						os.append(msg);
						os.append("\n==================================\n");
						os.flush();
					} finally {
						os.close();
					}
				} catch (IOException e) {
					// I/O failures are only reported to logcat and are not rethrown to the caller.
					Log.e(TAG, e.getLocalizedMessage());
				}
			} else {
				Log.e(TAG, "没有存储空间。");
			}
		}
	}

}
