/*
 * Shows a two-image gender chooser and records the pick. Tapping the girl image stores 1 and the
 * man image stores 2. Either tap then reports this page's id to the registered IndexCallback so
 * the host can move on. getMyGender is read afterwards and stays 0 until one image has been
 * tapped.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.IndexCallback;
import com.teltano.loochadroid.campuscloud.mvp.view.BaseActionView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UploadResultContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarUploadPresenter;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class AnonymousPageView extends BaseLayout<UploadResultContract<BaseActionView>> implements View.OnClickListener, BaseActionView{
	
	/**
	 * 0 means no choice yet; onClick sets 1 or 2, the two values
	 * AnonymousProgressView.setGenderAndStartAnimation acts on.
	 */
	int gender = 0;
	private ImageView manImage;
	private ImageView girlImage;
	@SuppressWarnings("unused")
	private View contentView;
	IndexCallback listener;
	
	public AnonymousPageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public AnonymousPageView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView(context);
	}
	
	public AnonymousPageView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		contentView = LayoutInflater.from(context).inflate(R.layout.layout_anonymouse_page, this);
		manImage = (ImageView)findViewById(R.id.id_img_sex_man);
		girlImage = (ImageView)findViewById(R.id.id_img_sex_girl);
		manImage.setOnClickListener(this);
		girlImage.setOnClickListener(this);
		setPresenter(new AvatarUploadPresenter<>());
	}
	
	public int getMyGender() {
		return gender;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.id_img_sex_girl:
			gender = 1;
			// gender is set before finishView, so a host that reads getMyGender inside the
			// callback sees the new value.
			finishView();
			break;
		case R.id.id_img_sex_man:
			gender = 2;
			finishView();
			break;
		default:
			break;
		}
	}

	public void setListener(IndexCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void finishView(){
		// With no listener set, the tap still records the gender but nothing moves on.
		if(listener != null){
			listener.onIndexChanged(R.id.id_anony_page);
		}
	}
}
