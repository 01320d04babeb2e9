/*
 * File part for a multipart upload. It copies the file to the request stream through a 16 KB
 * direct buffer and broadcasts the upload percent as it goes. Progress state belongs to the
 * instance and is reset at the start of each writeTo.
 */
package com.teltano.loochadroid.http.entity.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.exception.HttpRequestStatusException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.http.entity.mime.content.FileBody;

public class UploadFileBody extends FileBody {

	private long totalLength;
	private long lastPercent;
	/**
	 * Time of the last broadcast in milliseconds; it is not reset between writes.
	 */
	private long lastReportTime = 0;
	
	public UploadFileBody(File file, String mimeType) throws HttpRequestStatusException {
		super(file, mimeType, null);
		this.totalLength = file.length();
		// The length is read before the existence check, and a missing file reports length 0, so
		// both cases fail with -10001.
		if (!file.exists() || totalLength == 0) {
			throw new HttpRequestStatusException(String.valueOf(-10001));
		}
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        File f = getFile();
        String  filePath = f.getAbsolutePath();
        FileInputStream  fin   = new FileInputStream(f);
        FileChannel fc    = fin.getChannel();
        WritableByteChannel wbc = Channels.newChannel(outstream);
        try {
        	ByteBuffer      buffer= ByteBuffer.allocateDirect(16384);
        	long uploadSize = 0;
        	lastPercent = 0;
        	int     sz;
        	// compact keeps any bytes the channel did not write, and the loop after end of file
        	// drains them before the flush.
        	while ((sz = fc.read(buffer)) != -1) {
                buffer.flip();
                wbc.write(buffer);
                uploadSize += sz;
                reportProgress(filePath, uploadSize);
                buffer.compact();
            }
        	
        	buffer.flip();
        	while (buffer.hasRemaining()) {
        		wbc.write(buffer);
        	}
            buffer.clear();
            outstream.flush();
        } finally {
        	fc.close();
        	fin.close();
        }
	}
	
	private void reportProgress(String file, long uploadLen) {
		long percent = 0;
		if (totalLength > 0) {
			// Integer division rounds down, e.g. 40000 of 160000 bytes gives 25.
			percent = uploadLen * 100 / totalLength;
		}
		// A broadcast goes out only when the percent rises, and at most once per 500 ms, except
		// 100, which is always sent with status 0; the others carry -1.
		if (percent > lastPercent) {
			lastPercent = percent > 100 ? 100 : percent;
			long tmp = System.currentTimeMillis();
			if (lastPercent == 100 || tmp - lastReportTime > 500) {
				lastReportTime = tmp;
				broadcastProgress(file, lastPercent, lastPercent == 100 ? 0 : -1);
			}
		}
	}

    public static void broadcastProgress(String filePath, long percent, int status) {
        // An empty path sends no broadcast.
        if (TextUtils.isEmpty(filePath)) {
            return ;
        }
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.uploadFileAction);
        intent.putExtra("file_path", filePath);
        intent.putExtra("upload_percent", percent);
        intent.putExtra("upload_status", status);
        LoochaApplication.getInstance().sendBroadcast(intent);
    }
}
