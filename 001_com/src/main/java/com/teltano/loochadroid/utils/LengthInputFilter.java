/*
 * An Android input filter that rejects an edit by returning an empty string when the text would
 * grow past maxLength, showing a toast with the limit.
 */
package com.teltano.loochadroid.utils;

import android.text.InputFilter;
import android.text.Spanned;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaBaseModel.R;

public class LengthInputFilter implements InputFilter {
	private final int placeholder = -1;
	private int maxLength = placeholder;

	public LengthInputFilter(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// A maxLength of -1 rejects every edit.
		if (maxLength == placeholder) {
			source = "";
		} else if (source.length() <= 0) {
			source = "";
		} else if (dest.length() - (dend - dstart) + (end - start) > maxLength) {
			source = "";
			ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.string_abs_length_filter, maxLength), 0, 1);
		}
		return source;
	}
}
