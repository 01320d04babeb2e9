/*
 * A horizontal bar of title items, each one fifth of the screen wide, padded by one item width on
 * each side. Every item built by getDefaultItem forwards its click to the listener as the clicked
 * view's id.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.view.TextImageView;

public class TitleButtons extends LinearLayout implements View.OnClickListener {

	private OnButtonClickListener listener;
	private int itemWidth;
	public TitleButtons(Context context) {
		super(context);
		init();
	}
	public TitleButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private void init(){
		// On a 1080 px screen, itemWidth is 216 and the padding is 216 on each side, which leaves
		// 648 px, or three items.
		itemWidth = AppContext.getInstance().getScreenWidth() / 5;
		setPadding(itemWidth, 0, itemWidth, 0);
	}
	
	/**
	 * Each item is white 14sp text on a translucent background, and this bar is its click
	 * listener.
	 */
	private TextImageView getDefaultItem(){
		TextImageView textImageView = new TextImageView(getContext(), null);
		textImageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		textImageView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
		textImageView.setTextColor(Color.WHITE);
		textImageView.setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
		textImageView.setBackgroundResource(R.drawable.bg_trans_black);
		textImageView.setOnClickListener(this);
		return  textImageView;
	}

	@Override
	public void onClick(View v) {
		// Clicks made before a listener is set are dropped.
		if(listener != null){
			listener.onButtonClick(v.getId());
		}
	}
	
	public OnButtonClickListener getListener() {
		return listener;
	}
	public void setListener(OnButtonClickListener listener) {
		this.listener = listener;
	}


	public static interface OnButtonClickListener{
		void onButtonClick(int id);
	}
}
