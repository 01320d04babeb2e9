/*
 * TextView whose setTextDelayed applies text at once when the end flag is set, or 600 ms later
 * when it is not; the flag is read and written under the view's lock.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字文字变化控件
 */
public class NumberStrChangeView extends TextView {

	private boolean isEnd = true;

	public NumberStrChangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置文字 -- 未结束时延时设置文本
	 */
	public void setTextDelayed(final String text) {
		if (!isEnd()) {
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setText(text);
				}
			}, 600);
		} else {
			setText(text);
		}
	}

	public synchronized boolean isEnd() {
		return isEnd;
	}

	public synchronized void setIsEnd(boolean isEnd) {
		this.isEnd = isEnd;
	}

}
