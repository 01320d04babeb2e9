/*
 * Limits an EditText's content by a weighted length in which a character whose default-charset
 * encoding needs more than one byte counts as 2 and any other character counts as 1. Each edit is
 * applied to a copy of the current text and the whole result is measured. An optional callback
 * decides whether an over-limit edit shows a toast or is reported through onLimitReached, and it
 * hears onInputCleared for edits that stay within the limit.
 */
package com.teltano.loochadroid.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;

public class LengthInputFilter implements InputFilter {
	public interface LengthFilterCallback {
		boolean isLimitShown();

		public void onLimitReached();

        public void onInputCleared();
	}

	private final int defaultLimit = -1; // -1 unlimited

	private LengthFilterCallback callback;
	private int maxLength;

	public LengthInputFilter(int max) {
		maxLength = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		if (maxLength == defaultLimit) {
			return null;
		}
		if (source.length() > 0) {
			// Builds the text as it would look after the edit, so the full result is measured
			// rather than only the inserted part.
			StringBuilder builder = new StringBuilder(dest.toString());
			builder.replace(dstart, dend, source.subSequence(start, end).toString());
			// 一个中文按两个字符计算
			int length = 0;
			// Only used as a flag: any value other than -1 means the limit was passed. With
			// maxLength 10 and "abcdefghi" already present, inserting one wide character raises
			// the count from 9 to 11 and stops the loop.
			int cutPose = -1;
			for (int i = 0; i < builder.length(); i++) {
				byte[] unit = builder.subSequence(i, i + 1).toString()
						.getBytes();
				if (unit.length > 1) {
					length += 2;
					if (length > maxLength) {
						cutPose = length - 2;
						break;
					}
				} else {
					length += 1;
					if (length > maxLength) {
						cutPose = length - 1;
						break;
					}
				}
			}
			if (cutPose != -1) {
				if (callback != null && callback.isLimitShown()) {
					ToastHelper
							.showTextToastWithDuration(
                                    LoochaApplication.getInstance().getApplicationContext(),
									LoochaApplication.getInstance().getApplicationContext()
											.getString(R.string.string_length_filter_max, maxLength, maxLength/2), Toast.LENGTH_SHORT, 1);
					return null;
				} else if (callback != null && !callback.isLimitShown()) {
					callback.onLimitReached();
					return null;
				} else if (callback == null) {
					ToastHelper
							.showTextToastWithDuration(
                                    LoochaApplication.getInstance().getApplicationContext(),
									LoochaApplication.getInstance().getApplicationContext()
											.getString(R.string.string_length_filter_max, maxLength, maxLength/2), Toast.LENGTH_SHORT, 1);
				}
				// Reached only without a callback: the empty string drops the whole insertion,
				// whereas the branches above return null, which keeps the source as typed.
				return "";
			} else {
				if(callback != null){
                    callback.onInputCleared();
                }
				return null;
			}
		} else {
            if(callback != null){
                callback.onInputCleared();
            }
			return null;
		}
	}

	public void setCallback(LengthFilterCallback callback) {
		this.callback = callback;
	}
}
