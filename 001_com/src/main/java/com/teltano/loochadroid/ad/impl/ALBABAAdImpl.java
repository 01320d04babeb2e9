/*
 * Ad source that requests a native ad from the app's advert backend on a background task and
 * caches the first ad of each response by telecom id. Image URL and display info are then served
 * from that cache. loadAd stores a weak Context and starts AlbabaAdTask, whose onPostExecute calls
 * back into this object, which caches the ad and informs the AdLoadListener. recordShow and
 * handleClick send the first impression tracking URL on a separate task, and handleClick also
 * opens the click-through URL through the Alibaba Baichuan trade SDK. The static cache is shared
 * by all instances and cleared by onDestroy.
 */
package com.teltano.loochadroid.ad.impl;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import cn.sylenix.push.R;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.ad.LoadALBABAAdListener;
import com.teltano.loochadroid.campuscloud.model.Request;
import com.teltano.loochadroid.campuscloud.model.Response;
import com.teltano.loochadroid.campuscloud.mvp.service.AdvertPresenter;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ALBABAAdImpl implements AdInterface, LoadALBABAAdListener {
	private static final String TAG = "GDTAdImpl";
	private WeakReference<Context> mContextRef;
	/**
	 * Holds at most 10 ads; caching an 11th distinct id evicts the least recently used entry.
	 */
	private static final LruCache<Long, Response.Seat.Ad> adResponses = new LruCache<>(10);

	public static void putResponse(long telecomId, Response.Seat.Ad ad) {
		adResponses.put(telecomId, ad);
	}

	public static Response.Seat.Ad getResponse(long telecomId){
		return adResponses.get(telecomId);
	}

	@Override
	public String getAdImageUrl(long telecomId) {
		Response.Seat.Ad adResponse = getResponse(telecomId);
		String url = "";
		// Returns an empty string when there is no cached ad or no attributes; if several
		// attributes are named img_url, the last one wins.
		if (adResponse != null && adResponse.nativeAd.attrs != null) {
			for (Response.Seat.Ad.NativeAd.Attr attr : adResponse.nativeAd.attrs) {
				url = TextUtils.equals(attr.name, "img_url") ? attr.value : url;
			}
		}
		return url;
	}

	@Override
	public boolean recordShow(View view, long telecomId) {
		Response.Seat.Ad adResponse = getResponse(telecomId);
		// Only the first impression URL is sent, and the method reports false to the caller in
		// every case.
		if (adResponse != null && adResponse.impressionTrackingUrls != null && !adResponse.impressionTrackingUrls.isEmpty()) {
			AlbabaAdSurveyTask surveyTask = new AlbabaAdSurveyTask(adResponse.impressionTrackingUrls.get(0));
			surveyTask.execute(2);
		}
		return false;
	}

	@Override
	public boolean handleClick(View view, long telecomId) {
		Response.Seat.Ad adResponse = getResponse(telecomId);
		// A click sends the same first impression URL as a show does.
		if (adResponse != null && adResponse.impressionTrackingUrls != null && !adResponse.impressionTrackingUrls.isEmpty()) {
			AlbabaAdSurveyTask surveyTask = new AlbabaAdSurveyTask(adResponse.impressionTrackingUrls.get(0));
			surveyTask.execute(2);
		}
		//调用百川sdk
		if (adResponse != null && adResponse.clickThroughUrl != null && mContextRef.get() != null) {
			// No tracking parameters are passed to the SDK.
			Map<String, String> trackParams = new HashMap<>();
			AlibcPage alibcPage = new AlibcPage(adResponse.clickThroughUrl);
			AlibcShowParams showParams = new AlibcShowParams(OpenType.Native, false);

			AlibcTrade.show((Activity)mContextRef.get(), alibcPage, showParams, null, trackParams,
					new AlibcTradeCallback() {
						@Override
						public void onTradeSuccess(TradeResult tradeResult) {
							//交易成功回调
						}

						@Override
						public void onFailure(int code, String msg) {
							//交易失败回调
						}
					});
		}
		return false;
	}

	@Override
	public void loadAd(final Context context, final long telecomId, final int adPosition, final Location location, final AdLoadListener adLoadListener, String directedSpaceCode) {
		// Kept weakly for later use by handleClick; adPosition, location and directedSpaceCode
		// play no part in the request.
		mContextRef =  new WeakReference<Context>(context);
		loadAd(context, telecomId,adLoadListener);
	}

	@Override
	public void onDestroy() {
		// Clears the static cache, which affects every instance.
		if (adResponses != null) {
			adResponses.evictAll();
		}
	}

	@Override
	public AdInfo getAdInfo(long telecomId) {
		Response.Seat.Ad adResponse = getResponse(telecomId);
		// Stays null when the cached ad has no native part.
		AdInfo adInfo = null;
		if(adResponse.nativeAd != null) {
			Response.Seat.Ad.NativeAd nativeAd = adResponse.nativeAd;
			adInfo = new AdInfo();
			// Attribute names map to fields; names that are not listed are ignored, and a repeated
			// name overwrites the earlier value.
			if (nativeAd.attrs != null) for (Response.Seat.Ad.NativeAd.Attr attr : nativeAd.attrs) {

				if (TextUtils.equals(attr.name, "img_url")) {
					adInfo.adImgUrl = attr.value;
				}else if(TextUtils.equals(attr.name, "title")){
					adInfo.title = attr.value;
				}else if(TextUtils.equals(attr.name, "description")){
					adInfo.desc  = attr.value;
				}else if(TextUtils.equals(attr.name, "ad_words")){
					adInfo.message  = attr.value;
				}else if(TextUtils.equals(attr.name, "img_sm")){
					adInfo.iconUrl = attr.value;
				}
			}
			// With no description, the title moves into desc and the ad source, if any, becomes
			// the title. Example: title "Shoes" with source "S" becomes desc "Shoes" and title
			// "S".
			if(TextUtils.isEmpty(adInfo.desc)){
				adInfo.desc = adInfo.title;
				if(!TextUtils.isEmpty(adResponse.adSource)) {
					adInfo.title = adResponse.adSource;
				}
			}

		}
		return adInfo;
	}

	@Override
	public void uploadState(String type, String state, String floorid, String creativekey, String isGroup, String type2) {

		// Forwards all six arguments unchanged and in order.
		AdManager2.getInstance().reportAdEvent(type, state, floorid, creativekey, isGroup, type2);
	}

	private void loadAd(final Context context, final long telecomId,  AdLoadListener adLoadListener){
		// Request id: a random UUID as 32 lowercase hex characters without hyphens.
		String uuid = UUID.randomUUID().toString().toLowerCase().replaceAll("-", "");
		String userAgent = ApplicationUtil.getUserAgent();
		String IMEI = DeviceUtils.getImei(context);
		// Device type is 1 for large layouts and 0 otherwise.
		Integer deviceType = DeviceUtils.isLargeLayout(context) ? 1 : 0;
		Integer networkType = ApplicationUtil.getNetworkType(context);
		Integer operatorType = ApplicationUtil.getSimOperatorType(context);
		// Passes this object as the result listener, so onLoadSucess and onLoadFail run here.
		AlbabaAdTask task = new AlbabaAdTask(uuid, userAgent, IMEI, deviceType, networkType, operatorType, telecomId, adLoadListener, this);
		task.execute(2);
	}


	@Override
	public void onLoadSucess(long telecomsId,final Response.Seat seat, AdLoadListener adLoadListener) {
		// Only the first ad is kept, and a null or empty list counts as a failure. The ad must be
		// cached before getAdInfo runs because getAdInfo reads it from the cache.
		if (seat.ads != null && seat.ads.size() > 0) {
			putResponse(telecomsId, seat.ads.get(0));
			adLoadListener.onAdLoadSuccess(getAdInfo(telecomsId), telecomsId);
		} else {
			adLoadListener.onAdLoadFail(telecomsId);
		}
	}

	@Override
	public void onLoadFail(long telecomsId, AdLoadListener adLoadListener) {
		adLoadListener.onAdLoadFail(telecomsId);
	}



	/**
	 * Builds the ad request from the device details collected in loadAd, sends it in the
	 * background and reports the returned seat.
	 */
	static class AlbabaAdTask extends LoochaAsyncTask<Void, String, Response.Seat> {

		private String _uuid;
		private String _user_agent;
		private String _imei;
		private Integer _device_type;
		private Integer _network;
		private Integer _operator;
		private AdLoadListener adLoadListener;
		private long identifyId;
		private LoadALBABAAdListener loadAdResultListener;

		public AlbabaAdTask(Request request, long identifyId, AdLoadListener adLoadListener, LoadALBABAAdListener loadAdResultListener){
			this.identifyId = identifyId;
			this.adLoadListener = adLoadListener;
			this.loadAdResultListener = loadAdResultListener;
		}

		public AlbabaAdTask(String uuid, String user_agent, String imei, Integer device_type, Integer network, Integer operator,
							long identifyId, AdLoadListener adLoadListener, LoadALBABAAdListener loadAdResultListener){
			_uuid = uuid;
			_user_agent = user_agent;
			_imei = imei;
			_device_type = device_type;
			_network = network;
			_operator = operator;
			this.identifyId = identifyId;
			this.adLoadListener = adLoadListener;
			this.loadAdResultListener = loadAdResultListener;
		}

		@Override
		protected Response.Seat doInBackground(Void... params) {
			// Any exception leaves seat null, which onPostExecute reports as a failure.
			Response.Seat seat = null;
			try {
				List<Request.Impression> impressiones = new ArrayList<Request.Impression>();
				Request.Impression.Video video = new  Request.Impression.Video.VideoBuilder()
						.setMaxDuration(20000).setMinDuration(5000).setStartDelay(0).build();

				// One impression slot, id 0, sized 640x360.
				Request.Impression impression = new Request.Impression.ImpressionBuilder().setId(0).setPid("YOUR_ALIMAMA_PID").setWidth(640).setHeight(360).build();
				impressiones.add(impression);

				Request.Device device = new Request.Device.DeviceBuilder()
						.setIp(NetworkUtils.getPublicIpAddress()).setUserAgent(_user_agent).setImei(_imei).setDeviceType(_device_type)
						.setBrand(Build.BRAND).setModel(Build.MODEL).setOs("Android").setOsv(Build.VERSION.RELEASE)
						.setNetwork(_network).setOperator(_operator)
						.setWidth(LoochaApplication.getScreenWidth()).setHeight(LoochaApplication.getScreenHeight()).build();
				List<String> categories = new ArrayList<String>();
				categories.add("101201");

				Request.App app = new Request.App.AppBuilder().setAppName(LoochaApplication.getInstance().getString(R.string.app_name))
						.setPackageName(LoochaApplication.getInstance().getPackageName()).setCategory(categories).build();

				// The random UUID from loadAd becomes the request id.
				Request request = new Request.RequestBuilder()
						.setVersion(2).setId(_uuid).setImp(impressiones).setDevice(device).setApp(app).build();

				seat = ProcessorFactory.getProcessor(AdvertPresenter.class).loadAdvert(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return seat;
		}

		@Override
		protected void onPostExecute(Response.Seat seat) {
			if (seat != null) {
				loadAdResultListener.onLoadSucess(identifyId, seat, adLoadListener);
			} else {
				loadAdResultListener.onLoadFail(identifyId, adLoadListener);
			}
		}

	}
	/**
	 * Sends one tracking URL in the background; the outcome is ignored apart from printing
	 * exceptions.
	 */
	static class AlbabaAdSurveyTask extends LoochaAsyncTask<Void, String, Void> {
		private String url;

		public AlbabaAdSurveyTask(String url){
			this.url = url;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ProcessorFactory.getProcessor(AdvertPresenter.class).clickAdvert(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}
}
