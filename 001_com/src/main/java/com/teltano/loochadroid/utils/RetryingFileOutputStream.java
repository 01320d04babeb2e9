/*
 * Writes like FileOutputStream, but when a write fails with the message "No space left on device"
 * it trims cache files through CacheClearReceiver and retries the same write once; a second
 * failure propagates to the caller.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.receiver.CacheClearReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class is to overcome the occasional exception of no space errors.
 */
public class RetryingFileOutputStream extends FileOutputStream {

	public RetryingFileOutputStream(File file) throws FileNotFoundException {
		super(file);
	}	

	@Override
	public void write(byte[] buffer, int offset, int count) throws IOException {
		try {
			super.write(buffer, offset, count);
		} catch (IOException ex) {
			ex.printStackTrace();
			String errorMessage = ex.getMessage();
			// The match is on the exact message text, ignoring case; any other IOException is
			// rethrown unchanged.
			if (errorMessage.equalsIgnoreCase("No space left on device")) {
				CacheClearReceiver.trimCacheFilesByRatio();
				super.write(buffer, offset, count);
			} else {
				throw ex;
			}
		}
	}
}
