/*
 * Previews a result image fetched by a presenter from two stored parameters, with a "try again"
 * and a "send" action. submit saves the parameters, disables both actions and asks the presenter
 * for a result. The presenter answers through setResult, which loads the image, re-enables both
 * actions and keeps the result on the send view. Try again clears the image and repeats the
 * request with the saved parameters. Send passes the saved parameters plus the result's id to the
 * presenter.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PairInputPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusLivePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PhotoResultView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.PhotoSimpleInfo;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;

public class GifPreviewView extends BaseLayout<PairInputPresenter<PhotoResultView>> implements View.OnClickListener, PhotoResultView {
	SimpleLoadableImageView previewImage;
	TextView tryAgainView;
	TextView sendView;
	String paramOne;
	String paramTwo;
	public GifPreviewView(Context context) {
		super(context);
		init(context);
	}

	public GifPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GifPreviewView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_gif_preview,this);
		previewImage = (SimpleLoadableImageView)findViewById(R.id.id_gif_preview);
		tryAgainView = (TextView)findViewById(R.id.id_try_again);
		sendView = (TextView)findViewById(R.id.id_campus_send);
		tryAgainView.setOnClickListener(this);
		sendView.setOnClickListener(this);
		// Send stays disabled until a first result arrives through setResult, since it needs the
		// result stored as a tag.
		sendView.setEnabled(false);
		setPresenter(new CampusLivePresenter());
	}

	@Override
	public void setResult(PhotoSimpleInfo info) {
		previewImage.load(info.src);
		tryAgainView.setText(R.string.str_get_china_telecom_password_again);
		tryAgainView.setEnabled(true);
		sendView.setEnabled(true);
		// The result is kept as a tag on the send view; the send branch of onClick reads it back
		// from there.
		sendView.setTag(R.id.id_cache_data,info);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.id_try_again:
				// The pending Glide load is cleared first so a late load of the old result cannot
				// overwrite the placeholder.
				Glide.clear(previewImage);
				previewImage.setImageResource(com.teltano.loochadroid.R.drawable.bg_default_img);
				// Repeats the request with the parameters from the last submit call; both are null
				// if submit was never called.
				getPresenter().submit(paramOne,paramTwo);
				tryAgainView.setText(R.string.please_wait);
				sendView.setEnabled(false);
				tryAgainView.setEnabled(false);
				break;
			case R.id.id_campus_send:
				PhotoSimpleInfo info = (PhotoSimpleInfo)v.getTag(R.id.id_cache_data);
				if(info!=null){
					// Both actions stay disabled after sending; only another setResult enables
					// them again.
					tryAgainView.setEnabled(false);
					sendView.setEnabled(false);
					getPresenter().submitWithExtra(paramOne,paramTwo,info.id);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Must be called to start the flow, because it stores the parameters that try again and send
	 * reuse later.
	 */
	public void submit(String one,String two){
		paramOne = one;
		paramTwo = two;
		tryAgainView.setText(R.string.please_wait);
		sendView.setEnabled(false);
		tryAgainView.setEnabled(false);
		getPresenter().submit(paramOne,paramTwo);
	}
}
