/*
 * A translucent activity with no header, whose body layout is chosen by the presenter. Calling
 * scrollToPosition loads that layout and binds its apply and close buttons. Both buttons report
 * their view id to setApplyState. The apply button's bottom margin and height scale with the
 * screen width.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ApplyChatContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ApplyChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ListPositionView;

public class ActAnonymousChatUnmasked extends ActSlidingBase<ApplyChatContract<ListPositionView>> implements View.OnClickListener, ListPositionView{
	private TextView applyView;
	private ImageView closeView;
	/**
	 * Display width in pixels, read once in onCreate and used for the apply button's size.
	 */
	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		hideHead();
		setForegroundColor(0);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);/*背景透明*/
		setPresenter(new ApplyChatPresenter());
	}

	@Override
	public int getThemeResId() {
		return android.R.style.Theme_Translucent_NoTitleBar;
	}

	/**
	 * Must run after each new body layout, because the views are looked up again in it.
	 */
	private void bindViews() {
		applyView = (TextView) findViewById(R.id.id_apply);
		closeView = (ImageView) findViewById(R.id.id_close);
		applyView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		setMargin(applyView);
		setHeight(applyView);

	}

	public void setMargin(View v) {
		// The cast requires the view's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		// The bottom margin is 3/64 of the width. For example, 1080 * 3 = 3240, divided by 64f
		// gives 50.625, truncated to 50 px.
		params.setMargins(0, 0, 0, (int) (screenWidth * 3 / 64f));
		v.setLayoutParams(params);
	}

	public void setHeight(View v) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
		// The height is 6/64 of the width. For example, 1080 * 6 / 64f = 101.25, truncated to 101
		// px.
		params.height = (int) (screenWidth * 6 / 64f);
		v.setLayoutParams(params);
	}

	@Override
	protected int[] getPadding() {
		return new int[] {0, 0};
	}

	@Override
	protected int[] getMargins() {
		return new int[] {0, 0};
	}

	@Override
	public void onClick(View view) {
		// Apply and close share this handler, and the presenter tells them apart by view id.
		getPresenter().setApplyState(view.getId());
	}

	@Override
	public void scrollToPosition(int position) {
		// The position argument is used as a layout resource id for the body. bindViews then
		// rebinds the new layout's views and sizes.
		setBodyLayout(position);
		bindViews();
	}
}
