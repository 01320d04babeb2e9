/*
 * Abstract base for ad list items. Each constructor calls initView, which inflates the layout
 * chosen by getLayoutResource and finds the content area and its main image; subclasses override
 * both, and their initView must call super first. It holds the report ids set through
 * setReportParams, and as AdLoadListener it shows the image on success and hides the content area
 * on failure.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.CampusFrameLayout;

public abstract class AdvertItemBase extends CampusFrameLayout implements View.OnClickListener,AdLoadListener {

	protected View contentArea;
	LoadableImageView mainImage;
	protected String pageId,positionId,eventId;
	public int index;
	public long adTime;

	public AdvertItemBase(Context context) {
		super(context);
		initView(context, null);
	}

	public AdvertItemBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public AdvertItemBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * This runs from the super constructor, before any subclass field initializers, so a subclass
	 * field with an initializer would overwrite what its initView assigned.
	 */
	protected void initView(Context context,AttributeSet attrs){
		LayoutInflater.from(context).inflate(getLayoutResource(), this);
		contentArea = findViewById(R.id.id_content_area);
		// The main image is looked up inside the content area, so every layout must nest
		// id_main_image under id_content_area.
		mainImage = (LoadableImageView) contentArea.findViewById(R.id.id_main_image);
		mainImage.setOnClickListener(this);
		mainImage.setUseInRecycleView(true);
	}
	public void setReportParams(String eventId,String pageId,String positionId){
		this.eventId = eventId;
		this.pageId = pageId;
		this.positionId = positionId;
	}
	protected int getLayoutResource(){
		return R.layout.layout_you_dao_view;
	}
	private void loadEmptyImage() {
		mainImage.load(null);
	}

	/**
	 * Binding starts by loading a null URL into the main image before any new ad is shown.
	 */
	protected void bindAd(String adType, long adId, String adSource,String clickUrl) {
		loadEmptyImage();
	}

	public void onClick(View v){

	}
	@Override
	public void onAdLoadSuccess(AdInfo result, long adId) {
		// Goes through showAd, so a subclass override of showAd also runs on load.
		showAd(result.adImgUrl, adId);
	}

	@Override
	public void onAdLoadFail(long adId) {
		contentArea.setVisibility(View.GONE);
	}

	public void showAd(String adHeaderUrl, long adId) {
		contentArea.setVisibility(View.VISIBLE);
		mainImage.load(adHeaderUrl);
	}

    public void hideContent() {
    }
}
