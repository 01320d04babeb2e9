/*
 * A titled campus header with an extra text button. The button stays as the layout defines it
 * until setButtonText makes it visible with a label.
 */
package com.teltano.loochadroid.college.ui.control;

import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class CampusTitledButtonHead extends CampusTitledHead {

	protected TextView button;

	public CampusTitledButtonHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusTitledButtonHead(Context context) {
		super(context);
	}

	/**
	 * super.initView inflates the overridden layout, so that layout must contain the button id.
	 */
	@Override
	public void initView() {
		super.initView();
		button = (TextView) findViewById(R.id.id_campus_head_button);
	}
	
	@Override
	protected int getInflateLayout(){
		return R.layout.layout_campus_head_video;
	}

	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	public void setButtonText(int buttonTextId, View.OnClickListener clickListener) {
		setButtonText(getResources().getString(buttonTextId), clickListener);
	}

	public void setButtonText(String buttonText, View.OnClickListener clickListener) {
		if (button != null) {
			// The button is shown only once text is set. A null listener leaves any earlier
			// listener in place, and nothing happens if initView has not found the button.
			button.setVisibility(View.VISIBLE);
			button.setText(buttonText);
			if (clickListener != null) {
				button.setOnClickListener(clickListener);
			}
		}
	}
	public TextView getHeadBtn(){
		return button;
	}
}
