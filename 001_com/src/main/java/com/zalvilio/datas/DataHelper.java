/*
 * Provides a SQLite database that ships as a raw resource. openDatabase computes a file path under
 * the app's data directory and, on first use, copies the raw resource there through initDatabase.
 * It then opens the file read-write. Any failure is printed and yields a null database.
 */
package com.zalvilio.datas;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataHelper {
	
	private Context _Context;

	/**
	 * DataHelper 构造方法
	 * @param context
	 */
	public DataHelper(Context context) {
		_Context = context;
	}

	/**
	 * 加载数据库文件
	 * @param databaseName	数据库文件名
	 * @param db	RAW目录
	 * @return	SQLiteDatabase对象
	 */
	public SQLiteDatabase openDatabase(String databaseName, int db) {
		SQLiteDatabase sqlite = null;
		try {
			String databasepath = getDataPath(_Context, databaseName);
			// The copy happens only when the file is missing, so later calls reuse the existing
			// file.
			if (!(new File(databasepath).exists())) {
				initDatabase(_Context, databasepath, db);
			}
			sqlite = SQLiteDatabase.openDatabase(databasepath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sqlite;
	}

	/**
	 * 获得数据库文件路径名
	 * @param context	上下文
	 * @param filename	数据库文件名
	 * @return	数据库文件路径名
	 */
	private String getDataPath(Context context, String filename) {
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("/");
		// If the data directory is /data, the result is /data/data/<package name>/<filename>.
		strbuf.append("data").append(Environment.getDataDirectory().getAbsolutePath()).append("/");
		strbuf.append(context.getPackageName());	//获取包名
		strbuf.append("/").append(filename);
		return strbuf.toString();
	}

	/**
	 * 初始化数据库文件
	 * @param context	上下文
	 * @param filename	数据库文件名
	 * @param db	RAW目录
	 */
	private void initDatabase(Context context, String filename, int db) {
		InputStream inpstream = null;
		FileOutputStream outstream = null;
		boolean copied = false;
		try {
			inpstream = context.getResources().openRawResource(db);
			outstream = new FileOutputStream(filename);
			int rowcnt = 0;
			// A 512000-byte buffer; read returns -1 at end of stream, which ends the loop.
			byte[] buffer = new byte[512000];
			while ((rowcnt = inpstream.read(buffer)) > 0) {
				// 写入buffer,从0开始写,读到多少写多少
				outstream.write(buffer, 0, rowcnt);
			}
			outstream.close();
			// Set only after every chunk is written and the output is closed. The finally block
			// uses it to delete a partial file, so the next openDatabase call retries the copy.
			copied = true;
			inpstream.close();
		} catch (Resources.NotFoundException ex1) {
			ex1.printStackTrace();
		} catch (FileNotFoundException ex2) {
			ex2.printStackTrace();
		} catch (IOException ex3) {
			ex3.printStackTrace();
		} finally {
			try {
				if (outstream != null) outstream.close();
			} catch (IOException ex4) {
				ex4.printStackTrace();
			}
			try {
				if (inpstream != null) inpstream.close();
			} catch (IOException ex5) {
				ex5.printStackTrace();
			}
			if (!copied) {
				new File(filename).delete();
			}
		}
	
	}

}
