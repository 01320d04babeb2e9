/*
 * Downloads one byte range of a URL and writes it at the same offset in a target file, so the file
 * fills in as chunk-sized pieces. The 1-based index and the chunk size pick the range. Callers on
 * other threads read progress and outcome through volatile fields: the byte count grows while run
 * reads, and exactly one of finished or failed is set when run ends.
 */
package com.teltano.loochadroid.ui;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class RangeDownloadTask implements Runnable {
	/**
	 * URL to get file
	 */
	private URL url;
	/**
	 * File the downloaded chunk is written into
	 */
	private File target;
	private int index;// 从1开始
	private long chunkSize;// 每一块的大小
	private long totalLength;// 文件总大小

	private volatile boolean finished = false;
	private volatile long bytesDownloaded = 0;
	private volatile boolean failed;

    private static final String TAG = RangeDownloadTask.class.getSimpleName();

	public RangeDownloadTask(URL url, File target, long chunkLength,
			int index, long totalLength) {
		this.url = url;
		this.target = target;
		this.index = index;
		this.chunkSize = chunkLength;
		this.totalLength = totalLength;
	}

	@Override
	public void run() {
		BufferedInputStream bis = null;
		RandomAccessFile raf = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(600 * 1000);
			// For example, a chunk size of 1000 and index 3 request bytes 2000-2999; the end is
			// capped at totalLength.
			long startPos = chunkSize * (index - 1);
			long endPos = chunkSize * (index) - 1;
			if (endPos > totalLength) {
				endPos = totalLength;
			}
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			int len = 0;
			byte[] buf = new byte[4096];
			// A reply other than 206 is accepted only when the request covers the whole file from
			// offset 0, since a full body then matches the range asked for.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL
					&& !(startPos == 0 && endPos >= totalLength - 1)) {
				throw new IOException("Range not honoured, response code " + conn.getResponseCode());
			}
			bis = new BufferedInputStream(conn.getInputStream());
			// The "rwd" mode writes file content to the device as it goes, and the seek puts this
			// chunk at its own offset.
			raf = new RandomAccessFile(target, "rwd");
			raf.seek(startPos);
			while ((len = bis.read(buf, 0, buf.length)) != -1) {
				raf.write(buf, 0, len);
				// Only the thread running this task updates the count, so readers on other threads
				// see a steadily rising value.
				bytesDownloaded += len;
			}
			finished = true;
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public long getBytesDownloaded() {
		return bytesDownloaded;
	}

	public boolean isFailed() {
		return failed;
	}
}
