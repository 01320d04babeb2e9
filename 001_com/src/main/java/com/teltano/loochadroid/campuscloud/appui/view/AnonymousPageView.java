/*
 * The first page of the anonymous flow, where the user picks a gender. Tapping the man image
 * stores 2 and tapping the girl image stores 1. Either tap then reports `id_anony_page` through
 * the IndexCallback so the owner can move on and read `getMyGender`.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.IndexCallback;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UploadResultContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarUploadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.BaseActionView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class AnonymousPageView extends BaseLayout<UploadResultContract<BaseActionView>> implements View.OnClickListener,BaseActionView{
	private View rootView;
	IndexCallback listener;

	/**
	 * Stays 0 until an image is tapped. AnonymousProgressView uses the same values: 1 loads the
	 * girl resources and 2 loads the boy resources.
	 */
	int gender = 0;
	private ImageView manImage;
	private ImageView girlImage;


	public AnonymousPageView(Context context) {
		super(context);
		initViews(context);
	}

	public AnonymousPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public AnonymousPageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context){
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_anonymouse_page,this);
		manImage = (ImageView)findViewById(R.id.id_img_sex_man);
		girlImage = (ImageView)findViewById(R.id.id_img_sex_girl);
		manImage.setOnClickListener(this);
		girlImage.setOnClickListener(this);

		setPresenter(new AvatarUploadPresenter<>());
	}

	public int getMyGender(){
		return gender;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.id_img_sex_man:{
				gender = 2;
				finishView();
				break;
			}
			case R.id.id_img_sex_girl:{
				gender = 1;
				finishView();
				break;
			}
			default:{
				break;
			}
		}
	}

	public void setListener(IndexCallback listener){
		this.listener = listener;
	}

	@Override
	public void finishView() {
		// With no listener set, the gender is still stored but the page does not change.
		if(listener!=null){
			listener.onIndexChanged(R.id.id_anony_page);
		}
	}
}
