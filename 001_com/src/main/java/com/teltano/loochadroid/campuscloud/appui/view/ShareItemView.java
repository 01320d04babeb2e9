/*
 * A TextView whose top compound drawable switches between a normal and a selected icon resource,
 * both read from the ShareItemView styleable.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.teltano.loochadroid.R;

public class ShareItemView extends TextView {
	int normalIconRes = 0, selectedIconRes = 0;

	public ShareItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShareItemView);
			normalIconRes = a.getResourceId(0, 0);
			selectedIconRes = a.getResourceId(1, 0);
			a.recycle();
		}
	}

	/**
	 * Resource id 0 clears the top drawable, which is what happens when an attribute was unset or
	 * attrs was null.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		setCompoundDrawablesWithIntrinsicBounds(0, selected ? selectedIconRes : normalIconRes, 0, 0);
	}
}
