/*
 * Appends log text to per-day files under external storage, in a folder named by the tag. write
 * with an exception records the message and then its stack trace as two separate entries, each
 * with its own timestamp header. All file errors are swallowed.
 */
package com.zalvilio.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GDLogger {

	public static void d(String TAG, String message) {
	}

	public static void write(String TAG, Exception e, String message) {
		write(TAG, message);
		write(TAG, getStackElement(e));
	}

	/**
	 * Returns the printed stack trace, or an empty string if printing fails.
	 */
	public static String getStackElement(Throwable e) {
		String result = "";
		try {
			StringWriter info = new StringWriter();
			PrintWriter printWriter = new PrintWriter(info);
			e.printStackTrace(printWriter);
			result = info.toString();
		} catch (Exception ignored) {
		}
		return result;
	}

	/**
	 * 日志写入文件
	 * @param TAG		:日志保存文件夹名称
	 * @param message
	 */
	public static void write(String TAG, String message) {
		// Messages under this one tag are dropped rather than written.
		if (!"CDCConfigLogsGDSDK".equals(TAG)) {
			writeToFile(TAG, message);
		}

	}

	private static void writeToFile(String TAG, String message) {
		// Nothing is written unless external storage is mounted; the path is the storage root,
		// then TAG, then yyyyMMdd.txt, so each day starts a new file that later calls append to.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String logsDir = Environment.getExternalStorageDirectory().getPath() + "/" + TAG + "/";
			try {
				Date date = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
				SimpleDateFormat filedateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
				String strDate = dateFormat.format(date);
				String strFileDate = filedateFormat.format(date);

				File dir = new File(logsDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File file = new File(logsDir + strFileDate + ".txt");
				if (!file.exists()) {
					file.createNewFile();
				}
				FileWriter fw = new FileWriter(file, true);// 追加记录
				try {
					String logText = "\r\n=============" + strDate + "=====================\r\n";
					fw.append(logText);
					fw.append(message);
					fw.flush();
				} finally {
					fw.close();
				}
			} catch (IOException e) {
			}
		}
	}

}
