package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.CursorTreeAdapter;

import com.teltano.loochadroid.ui.controls.AbstractControl;

/**
 * Cursor-backed adapter of an expandable list control. The control hands itself and its fragment
 * in, and passes on its resume, pause and destroy.
 */
public abstract class AbstractLoochaExpandAdapter extends CursorTreeAdapter {

	protected Context mContext;
	protected AbstractControl control;
	protected Fragment fragment;

	public AbstractLoochaExpandAdapter(Context context) {
		super(null, context);
		mContext = context;
	}

	public void setControl(AbstractControl control) {
		this.control = control;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Lifecycle hooks for subclasses that hold live resources; the base holds none.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * Lets go of the control and the fragment; the control closes the cursor itself.
	 */
	public void onDestroy() {
		control = null;
		fragment = null;
	}
}
