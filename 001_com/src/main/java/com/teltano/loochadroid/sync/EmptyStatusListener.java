/*
 * No-op upload listener whose progress and result callbacks both do nothing, so subclasses
 * override only the callbacks they need.
 */
package com.teltano.loochadroid.sync;

public class EmptyStatusListener implements UploadListener {
	@Override
	public void onResult(int resultCode) {
	}

	@Override
	public void onProgress(int percent) {
	}
}
