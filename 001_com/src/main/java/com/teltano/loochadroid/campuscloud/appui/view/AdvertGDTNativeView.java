/*
 * List item for a native ad served by a provider that is looked up from the ad type. bindAd stores
 * the id, source and click URL, then shows the ad at once if the provider already has its image
 * URL, or asks the provider to load it with this view as the listener. Load callbacks for any
 * other ad id are dropped, since the view may have been rebound in the meantime. Showing records
 * an impression and reports state "0"; a click goes to the provider first, falls back to the click
 * URL, and reports state "1".
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;

public class AdvertGDTNativeView extends AdvertItemBase {
	CropLoadableImageView avatarView;
	TextView nameView;
	TextView msgView;
	RelativeLayout contentView;
	View dividerView;
	AdInterface adInterface;
	long adId;
	String adSource;
	String clickUrl;
	/** Set by the list that shows the ad: 7 on the main screen, 8 elsewhere. */
	public int viewType;
	/** The id of the list message that carries the ad. */
	public long messageId;

	public AdvertGDTNativeView(Context context) {
		super(context);
	}

	public AdvertGDTNativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvertGDTNativeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context,AttributeSet attrs){
		super.initView(context, attrs);
		avatarView = (CropLoadableImageView) findViewById(R.id.id_avatar);
		nameView = (TextView) findViewById(R.id.id_name);
		msgView = (TextView) findViewById(R.id.id_schoolmate_msg);
		dividerView = findViewById(R.id.id_divider);
		contentView = (RelativeLayout) findViewById(R.id.id_content_view);
		this.contentView.setOnClickListener(this);
		avatarView.setUseInRecycleView(true);
	}

    @Override
    public void hideContent() {
        dividerView.setVisibility(GONE);
    }

    @Override
	protected int getLayoutResource() {
		return R.layout.layout_gdt_view;
	}

	/**
	 * An empty name leaves the previous text in place, while an empty message hides the message
	 * line.
	 */
	public void bindText(String avatarUrl, String name, String msg) {
		avatarView.load(avatarUrl);
		if (!TextUtils.isEmpty(name)) {
			nameView.setText(name);
		}
		if (!TextUtils.isEmpty(msg)) {
			msgView.setText(msg);
			msgView.setVisibility(VISIBLE);
		} else {
		    msgView.setVisibility(GONE);
		}

	}

	@Override
	public void onAdLoadSuccess(AdInfo result, long adId) {
		// The view may have been bound to another ad since loadAd was issued, so stale results are
		// ignored.
		if (adId != this.adId) {
			return;
		}
		// The base success handler calls showAd with the ad image URL, which resolves to this
		// class's override, so a load also records the show and reports it.
		super.onAdLoadSuccess(result,adId);
		contentView.setVisibility(VISIBLE);
		bindText(result.iconUrl, result.title, result.desc);
	}

	@Override
	public void onAdLoadFail(long adId) {
		if (adId != this.adId) {
			return;
		}
		// The base hides the image area, and this class also hides the text block.
		super.onAdLoadFail(adId);
		contentView.setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		if (adInterface != null) {
			// handleClick returns whether the provider consumed the click; the click URL is opened
			// only when it did not and the URL is non-empty.
			boolean isHandled = adInterface.handleClick(v,adId);
			if(!isHandled){
				if(!TextUtils.isEmpty(clickUrl)){
					LoochaNavigation.openUrl(getContext(),clickUrl);
				}
			}
			// Reporting needs all three values from setReportParams to be non-empty; otherwise
			// nothing is sent.
			if(!TextUtils.isEmpty(this.pageId) && !TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(eventId)){
				adInterface.uploadState(eventId, this.pageId, String.valueOf("1"),positionId, String.valueOf(505), String.valueOf(4));
			}
		}
	}
	
	@Override
	public void bindAd(String adType, long adId,String adSource,String clickUrl) {
		// The base call loads a null URL into the main image before the new ad is resolved.
		super.bindAd(adType, adId, adSource, clickUrl);
		this.adId = adId;
		this.adSource = adSource;
        this.clickUrl = clickUrl;
		// The type string is converted to an int to select the provider; if none is returned,
		// nothing is loaded or shown.
		adInterface = AdManager2.getInstance().getAdInstance(ConvertUtil.stringToInt(adType));
		if (adInterface != null) {
			String url =adInterface.getAdImageUrl(adId);
			if(TextUtils.isEmpty(url)){
				adInterface.loadAd(getContext(), adId, 2, LocationInfo.getCachedLocation(), this, null);
			}else{
				showAd(url, adId);
			}
		}
	}
	
	@Override
	public void showAd(String url, long adId) {
		super.showAd(url, adId);
		adInterface.recordShow(this, adId);
		AdInfo info = adInterface.getAdInfo(adId);
		// If the provider has no info for this id, the text block keeps whatever it showed before.
		if (info!=null) {
			contentView.setVisibility(VISIBLE);
			bindText(info.iconUrl, info.title, info.desc);
		}
		if (adInterface != null && !TextUtils.isEmpty(this.pageId) && !TextUtils.isEmpty(positionId) && !TextUtils.isEmpty(eventId)) {
			adInterface.uploadState(eventId, this.pageId, String.valueOf("0"),positionId, String.valueOf(505), String.valueOf(4));
		}
	}
}
