/*
 * A header view that inflates its layout into itself and exposes a home image, a telescope view,
 * and a count with a suffix.
 */
package com.teltano.loochadroid.college.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class CampusCountedHead extends RelativeLayout {

	private ImageView homeView;
	private TextView countView;
	private TextView countSuffixView;
	private View telescopeView;

	public CampusCountedHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusCountedHead(Context context) {
		super(context);
	}

	/**
	 * Must be called before the setters are used. Until then the fields are null, so the setters
	 * do nothing and the getters return null.
	 */
	public void initViews() {
		LayoutInflater.from(getContext()).inflate(getInflateLayout(), this, true);
		homeView = (ImageView) findViewById(R.id.id_campus_head_home);
		telescopeView = findViewById(R.id.id_campus_head_telescope);
		countView = (TextView) findViewById(R.id.id_campus_head_count);
		countSuffixView = (TextView) findViewById(R.id.id_campus_head_count_suffix);
		// Lets child views draw outside this layout's bounds and padding.
		setClipChildren(false);
		setClipToPadding(false);
	}

	/**
	 * Subclasses can override this to inflate another layout. That layout needs the same ids.
	 */
	protected int getInflateLayout() {
		return R.layout.layout_campus_counted_head_control;
	}

	public ImageView getHeadHomeView() {
		return homeView;
	}

	public void setCount(String value) {
		if (countView != null) {
			countView.setText(value);
		}
	}

	public void setCountSuffix(String countSuffix) {
		if (countSuffixView != null) {
			countSuffixView.setText(countSuffix);
		}
	}

	public void setCountSuffix(int countSuffixRes) {
		if (countSuffixView != null) {
			countSuffixView.setText(countSuffixRes);
		}
	}

	public View getHeadTeleScope() {
		return telescopeView;
	}
}
