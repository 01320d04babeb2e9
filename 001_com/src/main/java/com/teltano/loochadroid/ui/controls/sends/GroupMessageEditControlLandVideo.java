/*
 * Gives the group message editor a landscape video layout. initView inflates that layout and gets
 * the input method service without running the parent's setup.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.teltano.loochadroid.college.R;

public class GroupMessageEditControlLandVideo extends GroupMessageEditControl {

	public GroupMessageEditControlLandVideo(Context context) {
		super(context);
	}

	public GroupMessageEditControlLandVideo(Context context,AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView() {
		LayoutInflater.from(getContext()).inflate(getLayout(), this, true);
		inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes every touch away from the child views, so none of them receives
		// touch events directly.
		return true;
	}

	@Override
	protected int getLayout() {
		return R.layout.layout_loocha_message_edit_controls_landvideo;
	}
}
