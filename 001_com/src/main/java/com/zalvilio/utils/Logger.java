/*
 * Static logging helpers. Debug and trace calls do nothing, write appends timestamped entries to a
 * daily text file in a folder on external storage, and getStackElement turns a throwable's stack
 * trace into text that can be passed to write.
 */
package com.zalvilio.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	// Debug output is disabled.
	public static void d(String Tag, String msg) {
	}

	// The login helpers' trace, which goes the way of d.
	public static void xjhui_write(String tag, String msg) {
		d(tag, msg);
	}

	public static void write(String dir, String content) {
		// Entries for the "HNSDK" folder are dropped without being written.
		if( "HNSDK".equals( dir ) ) {
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return ;
		}
		String path = Environment.getExternalStorageDirectory().getPath() + "/" + dir + "/";
		try {
			Date date = new Date();
			SimpleDateFormat fmt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat fmt2 = new SimpleDateFormat("yyyyMMdd");
			String timeString = fmt1.format(date);
			// The file name holds only year, month and day, so every write on the same day goes to
			// one file.
			String fileName = fmt2.format(date);
			File pathFile = new File(path);
			if (!pathFile.exists()) {
				pathFile.mkdirs();
			}
			File file = new File(path + fileName + ".txt");
			if(!file.exists()) {
				file.createNewFile();
			}
			// Append mode keeps earlier entries, and each new one starts after a separator line
			// holding its time.
			FileWriter fw = new FileWriter(file, true);
			try {
				fw.append("\r\n============="+ timeString +"=====================\r\n");
				fw.append(content);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch (IOException e) {
			// write failures are ignored
		}
	}

	public static String getStackElement(Throwable e) {
		String excep = "";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// A null throwable throws here and is caught, so the method returns an empty string.
			e.printStackTrace(pw);
			excep = sw.toString();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return excep;
	}
}
