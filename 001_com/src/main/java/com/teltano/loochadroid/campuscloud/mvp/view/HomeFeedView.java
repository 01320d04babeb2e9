/*
 * Declares a home feed contract on top of ListLoadingView. It covers a cursor with a reload flag,
 * a speak message, live room and waterfall lists, and several advert lists. It also covers map
 * visibility and map data, in-place statistics and a hasMore query. It nests HomeFeedListener,
 * whose four callbacks cover refresh changes, load more, statistics changes and retry.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.model.server.campus.TelecomPromotion;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;
import java.util.Map;

public interface HomeFeedView extends ListLoadingView {

	/**
	 * Nested and implicitly static, so a class can implement this listener without holding a
	 * HomeFeedView instance.
	 */
	public interface HomeFeedListener {
		public void onRefreshChanged(boolean isRefreshing);
		public void onLoadMore();
		public void onStatisticsChanged(int appId,Map<String,Object> data);
		public void onRetry();
	}

	public void showCursor(Cursor cursor,boolean isReload);

	public void showSpeakMessage(CacheSpeakMessage speakMessage);
	
	public void showLiveRooms(List<VideoRoomElement> liveList);

	/**
	 * Three of the five parameters are List<TelecomPwdAdvertInfo>, so the compiler cannot catch
	 * swapped arguments; pass them in declared order.
	 */
	public void showAdverts(List<TelecomPwdAdvertInfo> infos, List<TelecomPromotion> telecomPromotions
							,List<TelecomPwdAdvertInfo> advertInfosFloat,String serviceUrl, List<TelecomPwdAdvertInfo> tpwdAdverts);

	public void showWaterfall(List<CacheWaterfall> waterfalls);

	public void setMapVisible( boolean isVisible);

	/**
	 * Map values are Object, so each implementation must cast what it reads under the keys it
	 * expects.
	 */
	public void updateMapData(int type, Map<String, Object> data);

	public void showStatisticsInPlace(int type, Map<String, Object> data,boolean mean);

	/**
	 * The only query method in this contract; it returns a primitive boolean, so callers never
	 * face a null result.
	 */
	public boolean hasMore();
    
}
