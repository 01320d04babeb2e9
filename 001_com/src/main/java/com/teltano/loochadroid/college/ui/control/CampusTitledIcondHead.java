package com.teltano.loochadroid.college.ui.control;

import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A titled head with an icon and an icon text on its right. Both are hidden until set.
 */
public class CampusTitledIcondHead extends CampusTitledHead {

	protected ImageView rightHeadIcon;
	protected TextView rightHeadIconText;

	public CampusTitledIcondHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CampusTitledIcondHead(Context context) {
		super(context);
	}

	/**
	 * Adds the right icon and text after super.initView has inflated the head.
	 */
	@Override
	public void initView() {
		super.initView();
		rightHeadIcon = new ImageView(getContext());
		rightHeadIcon.setId(View.generateViewId());
		rightHeadIcon.setVisibility(View.GONE);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(rightHeadIcon, iconParams);
		rightHeadIconText = new TextView(getContext());
		rightHeadIconText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(rightHeadIconText, textParams);
	}

	public ImageView getRightHeadIcon() {
		return rightHeadIcon;
	}

	public TextView getRightHeadIconText() {
		return rightHeadIconText;
	}

	/**
	 * Shows the icon when iconRes is not 0, and the text when it is not null; the text is the
	 * clickable part.
	 */
	public void setRightHeadIcon(int iconRes, String text) {
		if (iconRes != 0) {
			rightHeadIcon.setImageResource(iconRes);
			rightHeadIcon.setVisibility(View.VISIBLE);
		} else {
			rightHeadIcon.setVisibility(View.GONE);
		}
		if (text != null) {
			rightHeadIconText.setText(text);
			rightHeadIconText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the text with the drawable on its left, in place of the icon.
	 */
	public void setRightIconText(int drawableRes, String text) {
		rightHeadIcon.setVisibility(View.GONE);
		rightHeadIconText.setText(text);
		rightHeadIconText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
		rightHeadIconText.setVisibility(View.VISIBLE);
	}
}
