/*
 * Writes messages to the Android log, each level behind its own switch. trace also queues them for
 * one background thread, which appends timestamped lines to files under the app's logs directory.
 * formatMessage turns the varargs of every call into one string. The singleton is created on the
 * first getInstance call, which trace makes, and its constructor starts the writer thread.
 * readLogLines reads back a separate request/response log, newest line first.
 */
package com.teltano.loochadroid.utils;

import android.os.Process;
import android.util.Log;

import com.teltano.loochadroid.LoochaCookie;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class Logger2 {

	/**
	 * Level switches read by debug, info and error; only error output starts enabled.
	 */
	private static boolean errorEnabled = true;
	private static boolean debugEnabled = false;
	private static boolean traceEnabled = false;
	private static boolean infoEnabled = false;

	//是否写文件
	private static boolean fileLogEnabled = false;

	public static void debug(String title, Object... params) {
		if (debugEnabled) {
			Log.d(title, formatMessage(params));
		}
	}

	// Debug output without a tag of its own: every value, a leading tag included, goes into the line.
	public static void log(Object... params) {
		debug(Logger2.class.getSimpleName(), params);
	}

	public static void info(String title, Object... params) {
		if (infoEnabled) {
			Log.i(title, formatMessage(params));
		}
	}

	public static void error(String title, Object... params) {
		if (errorEnabled) {
			Log.e(title, formatMessage(params));
		}
	}

	/**
	 * Formats once, so info receives a single string that formatMessage returns unchanged; the
	 * record is queued whatever infoEnabled says.
	 */
	public static void trace(String title, Object... params) {
		String message = formatMessage(params);
		info(title, message);
		Logger2.getInstance().enqueue(false, title, message);
	}

	public static void logToFile(String title, Object... params) {
	}

	public static class LogRecord {
		public boolean toFile = false;
		public long timestamp;
		public String tag;
		public String message;

		/**
		 * The timestamp is taken here, so the file shows when the record was queued, not when the
		 * writer reached it.
		 */
		public LogRecord(boolean toFile, String tag, String message) {
			this.toFile = toFile;
			this.timestamp = System.currentTimeMillis();
			this.tag = tag;
			this.message = message;
		}
	}

	public static List<String> readLogLines() {
		File file = new File(LoochaCookie.appDir + "/logs/log_req_resp.txt");
		FileReader fr = null;
		BufferedReader bufferedReader;
		String line;
		List<String> list = new ArrayList<String>();
		if (file.exists()) {
			try {
				fr = new FileReader(file);
				bufferedReader = new BufferedReader(fr);
				while ((line = bufferedReader.readLine()) != null) {
					// Inserting at the front reverses the file, giving newest lines first; a
					// missing or unreadable file yields an empty or partial list.
					list.add(0, line);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fr != null)
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (fr != null)
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
		return list;
	}

	public static String formatMessage(Object... params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// Values are joined with no separator, e.g. ("id=", 5) gives "id=5"; a null element
			// becomes "null" and a null array gives "".
			for (Object object : params) {
				// An exception expands to its message plus one line per stack frame.
				if (object instanceof Exception) {
					sb.append("Exception: ");
					sb.append(((Exception) object).getMessage()).append("\n");

					for (StackTraceElement alem : ((Exception) object)
							.getStackTrace()) {
						sb.append(alem.toString()).append("\n");
					}
				} else {
					sb.append(object);
				}
			}
		}
		return sb.toString();
	}

	private static Object lock = new Object();

	private static volatile Logger2 instance;

	public static Logger2 getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new Logger2();
			}
			return instance;
		}
	}

	/**
	 * Unbounded queue shared between callers of enqueue and the writer thread, which blocks on
	 * take until a record arrives.
	 */
	LinkedBlockingQueue<LogRecord> pendingLogs = new LinkedBlockingQueue<LogRecord>();

	private Logger2() {
		LogWriterThread t = new LogWriterThread();
		t.start();
	}

	public void enqueue(boolean toFile, String tag, String message) {
		LogRecord r = new LogRecord(toFile, tag, message);
		pendingLogs.add(r);
	}

	class LogWriterThread extends Thread {
		private File logFile;
		private SimpleDateFormat dateFormat;

		public LogWriterThread() {
			dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
			try {
				// The date in the file name is fixed when the thread is built, so every record not
				// marked toFile goes to the file of that day.
				logFile = FileUtils.createFile(LoochaCookie.appDir + "/logs/log_" + new SimpleDateFormat("yy-MM-dd").format(new Date(System.currentTimeMillis())) + ".txt");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (true) {
				try {
					LogRecord r = pendingLogs.take();
					StringBuilder sb = new StringBuilder();
					sb.append(dateFormat.format(new Date(r.timestamp)))
							.append(" ");

					if (!r.toFile) {
						sb.append(r.tag).append (" ");
					}
					sb.append(r.message).append("\n");
					// File records drop the tag from the line and use it in the file name instead,
					// as logs/log_<tag>.txt.
					if (r.toFile) {
						File file1 = FileUtils.createFile(LoochaCookie.appDir + "/logs/log_" + r.tag + ".txt");
						appendToFile(file1, sb.toString());
					} else {
						writeLine(sb.toString());
					}
				} catch (Exception e) {
					// Catching per record keeps the loop alive after a failed write.
					e.printStackTrace();
				}
			}
		}

		private void writeLine(String line) {
			appendToFile(logFile, line);
		}

		private void appendToFile(File file, String line) {
			BufferedOutputStream bos = null;
			try {
				// Opens in append mode for each line and closes the stream in finally, so nothing
				// stays open between records; the bytes use the platform default charset.
				bos = new BufferedOutputStream(new FileOutputStream(file,
						true));
				bos.write(line.getBytes());
				bos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
