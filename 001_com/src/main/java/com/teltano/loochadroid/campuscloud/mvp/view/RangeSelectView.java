/*
 * Declares a data-loading view for picking an int range. It has date and time pickers, an enabled
 * flag, reset and confirm calls, and a range getter.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.util.Pair;

import com.teltano.mvp.view.IViewDataLoading;

public interface RangeSelectView extends IViewDataLoading {

	public void setRange(int start, int end);

	public void resetRange();

	public void setSelectionEnabled(boolean enabled);

	public void showDatePicker();

	public void showTimePicker();

	/**
	 * Returns boxed Integers in android.util.Pair; unboxing a null first or second value throws
	 * NullPointerException.
	 */
	public Pair<Integer, Integer> getRange();

	public void confirmSelection();

}
