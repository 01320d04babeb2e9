/*
 * A File whose createNewFile, on any exception, prints it, trims cache files by ratio through
 * CacheClearReceiver and tries once more, letting a second failure propagate.
 */
package com.teltano.loochadroid.utils;

import com.teltano.loochadroid.receiver.CacheClearReceiver;

import java.io.File;
import java.io.IOException;

public class CacheAwareFile extends File {

	private static final long serialVersionUID = 1L;

	public CacheAwareFile(String fname) {
		super(fname);
	}

	@Override
	public boolean createNewFile() throws IOException {
		boolean flag;
		try {
			flag = super.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
			CacheClearReceiver.trimCacheFilesByRatio();

			flag = super.createNewFile();
		}
		return flag;
	}
}
