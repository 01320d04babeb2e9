/*
 * Base class for the ad pages. It is a RelativeLayout that inflates a shared layout holding a
 * right-hand image and a ViewStub that subclasses replace with their own content. While the
 * background bitmap loads, it paints a placeholder through LoadingImageTarget. loadBackground
 * fetches the image with Glide, and once the required flag bits are set it shows the image.
 * onClick logs an event, opens the stored data's target according to its type and reports the
 * click through AdManager2.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.cachebean.IAdData;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiDetail;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.model.server.campus.ServicesItem;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.ui.controls.waterfall.LoadingImageTarget;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class AdViewPage extends RelativeLayout implements View.OnClickListener{
	protected IAdData cacheData;
	protected ImageView rightImage;
	private LoadingImageTarget waterfallDrawer;
	private Target bitmapTarget;
	private int advPosition;

	public AdViewPage(Context context) {
		super(context);
		// initView can be overridden and runs here, before any subclass constructor body or field
		// initializer. Subclasses depend on this to inflate their stub.
		initView(context);
	}

	protected void initView(Context context){
		// ViewGroups skip onDraw by default. Clearing this flag lets onDraw paint the loading
		// placeholder.
		setWillNotDraw(false);
		waterfallDrawer = new LoadingImageTarget(this);
		inflateLayout(context);
	}

	protected void inflateLayout(Context context){
		LayoutInflater.from(context).inflate(com.teltano.loochadroid.college.R.layout.layout_ad_page,this,true);
		rightImage = (ImageView)findViewById(com.teltano.loochadroid.college.R.id.id_ad_image_right);
		rightImage.setOnClickListener(this);
	}

	String eventName;
	public void setEventName(String name){
		this.eventName = name;
	}

	/**
	 * After release the drawer is set to null, so onDraw stops painting the placeholder and later
	 * calls do nothing.
	 */
	protected void releaseWaterfall() {
		if (waterfallDrawer != null) {
			waterfallDrawer.release();
			waterfallDrawer = null;
		}
	}

	/**
	 * 记录已经载入的标识
	 */
	private int loadedFlags = 0x00000000;
	/**
	 * 必须需要标识
	 */
	private int requiredFlags = 0x00000002;

	/**
	 * 读取标识A
	 */
	private final int readyFlagA = 0x00000001;

	/**
	 * 读取标识B
	 */
	private final int readyFlagB = 0x00000002;

	/**
	 * Marks a load step as done. With requiredFlags 0x2, one readyFlagB call makes loadedFlags
	 * 0x2, and 0x2 & 0x2 == 0x2, so the image is shown. Both branches drop the placeholder, but
	 * only a full match makes the image visible.
	 */
	private void onLoadFlag(int flag) {
		loadedFlags |= flag;
		if ((loadedFlags & requiredFlags) == requiredFlags) {
			rightImage.setVisibility(View.VISIBLE);
			releaseWaterfall();
		}else{
			releaseWaterfall();
		}
	}

	public void loadBackground(String url) {
		// The target is kept in a field. A null bitmap leaves the flag unset and keeps the
		// placeholder.
		bitmapTarget = new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				if (bitmap != null) {
					rightImage.setImageBitmap(bitmap);
					onLoadFlag(readyFlagB);
				}
			}
		};
		// The URL goes through FileUtils.getDownloadUrl, and the bitmap is center-cropped before
		// it is delivered to the target.
		Glide.with(getContext())
				.load(FileUtils.getDownloadUrl(url))
				.asBitmap()
				.centerCrop()
				.into((bitmapTarget));
	}

	/**
	 * Position and index are read only by reportAdStatistics and stay 0 if never set.
	 */
	public void setAdvPosition(int advPosition){
		this.advPosition = advPosition;
	}

	public void setCacheData(IAdData cacheElement) {
		cacheData = cacheElement;
	}

	/**
	 * Empty hook; none of the pages here override it.
	 */
	public void onRecycle(){

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paints the placeholder at the full measured size only while the drawer exists and the
		// page is visible.
		if(waterfallDrawer != null && getVisibility() == View.VISIBLE){
			waterfallDrawer.drawLoading(canvas, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	public void onClick(View v) {
		// The event is logged on every click, before the data type is checked.
		if(!TextUtils.isEmpty(eventName))
			StatisticsAgentUtil.onEvent(getContext(),eventName);

		// Each data type supplies its own link and type value. Emoji data opens its detail screen
		// only when marked clickable. Null or unknown data opens nothing.
		if(cacheData instanceof CacheEmojisDetail){
				CacheEmojisDetail cacheEmojisDetail = (CacheEmojisDetail)cacheData;
				if(cacheEmojisDetail.clickable){
					Intent intent = new Intent(getContext(), ActCampusEmojiDetail.class);
					intent.putExtra("cache_element", cacheEmojisDetail);
					CampusActivityManager.launchIntent(getContext(), intent);
				}
		}else if(cacheData instanceof TelecomPwdAdvertInfo){
			StatisticsAgentUtil.onEvent(getContext(), "E_27_1_6");
			TelecomPwdAdvertInfo cache = (TelecomPwdAdvertInfo)cacheData;
			openAdTarget(cache.type, cache.redirect);
		}else if(cacheData instanceof CacheAdverInfo){
			CacheAdverInfo cacheAdverInfo = (CacheAdverInfo)cacheData;
			openAdTarget(cacheAdverInfo.type, cacheAdverInfo.redirect);
		}else if(cacheData instanceof ServicesItem) {
			ServicesItem servicesItem = (ServicesItem) cacheData;
			openAdTarget(servicesItem.getType(), servicesItem.link);
		}
		// The report is sent for any non-null data, including emoji data that opened nothing.
		if(cacheData != null)
			reportAdStatistics(cacheData);
	}

	/**
	 * 打开广告相关内容
     */
	protected void openAdTarget(int type, String url){
		// An empty URL opens nothing. If bit 0x100 or bit 0x400 of type is set, the URL opens in
		// the in-app ActWebView; for example, type 0x104 goes there, while type 0x4 goes to
		// LoochaNavigation.openUrl.
		if (!TextUtils.isEmpty(url)){
			if((type & 0x100) > 0 || (type & 0x400) > 0){
				// 用内置浏览器打开
				Intent intent = new Intent(getContext(), ActWebView.class);
				intent.putExtra("intent_url", url);
				CampusActivityManager.launchIntent(getContext(), intent);
			}else {
				// 其他跳转
				if (!TextUtils.isEmpty(url)) {
					LoochaNavigation.openUrl(getContext(), url);
				}
			}
		}
	}

	private int adIndex;
	public void setAdIndex(int adIndex){
		this.adIndex = adIndex;
	}

	/**
	 * Reports only when the data has an id. The arguments are the index, a fixed "1", the position
	 * and the id twice. The last argument is "4" when the id is "505" and "0" otherwise.
	 */
	private void reportAdStatistics(IAdData adData){
		if(!TextUtils.isEmpty(adData.getId()))
			AdManager2.getInstance().reportAdEvent(adData.getId(), String.valueOf(adIndex),"1",String.valueOf(advPosition),adData.getId(),
				(TextUtils.equals(adData.getId(),String.valueOf(505) )||
						TextUtils.equals(adData.getId(),String.valueOf(505))) ? String.valueOf(4) : String.valueOf(0));
	}
}
