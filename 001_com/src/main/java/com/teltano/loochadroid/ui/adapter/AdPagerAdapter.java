/*
 * Feeds ad pages to a ViewPager and loops endlessly when there is more than one item. Pager
 * positions are mapped onto the data list through loopOffset and dataCount. Views are built per
 * data index by createView and kept in a weak cache, and each page is tagged with its data index
 * so that setPrimaryItem and getItemPosition can track the current page. setData and clear both
 * end in refreshData, which recomputes the count and offset, drops cached views and notifies the
 * pager and the count listener.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner.BannerView;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.IAdData;
import com.teltano.loochadroid.ui.view.AdViewGamePage;
import com.teltano.loochadroid.ui.view.AdViewGroupPage;
import com.teltano.loochadroid.ui.view.AdViewPage;
import com.teltano.loochadroid.ui.view.AdViewTopicPage;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdPagerAdapter<T extends IAdData> extends PagerAdapter {
	private final Context context;
	private final boolean hasBannerAd;
	/**
	 * Keyed by data index, not pager position; weak keys let the map drop entries, so a lookup may
	 * miss and a new view is then built.
	 */
	private final WeakHashMap<Integer,View> viewCache = new WeakHashMap<Integer,View>();
	/**
	 * Set by refreshData and cleared by getItemPosition once the current page is found, so only
	 * that one page survives a refresh.
	 */
	private boolean pendingRefresh=false;
	/**
	 * Data index of the page last made primary, read from its position tag.
	 */
	private int currentPosition = -1;

	private OnDataChangedListener dataListener;
	private T currentData;
	private int primaryPosition = 0;

	private final Object lock = new Object();
	private final List<T> dataList = new ArrayList<>();
	private final WeakHashMap<Integer, T> dataCache = new WeakHashMap<>();
	private int dataCount =0;
	/**
	 * Pager position that maps to data index 0; it stays 0 until the first refresh with more than
	 * one item.
	 */
	private int loopOffset = 0;

	String eventName ;
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public void setDataChangedListener(OnDataChangedListener dataListener) {
		this.dataListener = dataListener;
	}

	public interface OnDataChangedListener {
		void onCountChanged(int oldCount, int count);
	}

	public void setData(List<T> data) {
		synchronized (lock) {
			this.dataList.clear();
			Map<Integer, T> tempdataCache = new HashMap<>();
			for (int i = 0; i < data.size(); i++) {
				T t = data.get(i);
				dataList.add(t);
			}
			if (!ConvertUtil.isSetEqual(tempdataCache.keySet(), this.dataCache.keySet())) {
				dataCache.clear();
				dataCache.putAll(tempdataCache);
			}
		}
		refreshData();
	}
	public void refreshData(){
		final int oldCount = dataCount;
		synchronized (lock) {
			dataCount = dataList.size();
			// The first refresh with several items starts at 1000, leaving pages to the left;
			// later refreshes use the primary pager position plus one, so the page after the
			// current position shows item 0.
			if (dataCount > 1) {
				if(loopOffset ==0){
					loopOffset = 1000;
				}else{
					loopOffset = primaryPosition+1;
				}
			}
			viewCache.clear();
			pendingRefresh = true;
		}
		super.notifyDataSetChanged();

		if (this.dataListener != null)
			dataListener.onCountChanged(oldCount, dataCount);
	}

	public T getCurrentData() {
		return currentData;
	}
	public int getDataCount() {
		return dataCount;
	}
	public AdPagerAdapter(Context context){
		this.context=context;

		// True only when the banner ad id string resource is non-empty.
		hasBannerAd = !TextUtils.isEmpty(context.getString(R.string.id_banner_ad_640_180));
	}

	@Override
	public int getCount() {
		// With two or more items the pager sees Integer.MAX_VALUE - 1 pages; with zero or one it
		// sees the real count, so a single ad does not loop.
		return (dataCount>1) ? Integer.MAX_VALUE - 1 : dataCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view==object);
	}
	@Override
	public int getItemPosition(Object object) {
		// Outside a pending refresh, or for any page not matching currentPosition, POSITION_NONE
		// makes the pager destroy and rebuild the page.
		if(pendingRefresh){
			if (object instanceof View) {
				View page = (View)object;
				Integer position = (Integer)page.getTag(com.teltano.loochadroid.college.R.id.id_position);
				if(position!=null&&position==currentPosition){
					pendingRefresh=false;
					return POSITION_UNCHANGED;
				}
			}
    	}
		return POSITION_NONE;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T data;
		int dataPosition = position;
		synchronized (lock) {
			if (dataCount > 1) {
				// With 3 items and loopOffset 1000, position 1000 maps to 0 and 1004 maps to 1,
				// while 998 gives -2, which the correction turns into 1.
				dataPosition = (position - loopOffset) % dataCount;
				if (dataPosition < 0) {
					dataPosition += dataCount;
				}
			}
			data = dataList.get(dataPosition);
		}

		View view = null;
		view = viewCache.get(dataPosition);
		// destroyItem clears the position tag, so a cached view that still has one is attached
		// elsewhere and cannot be added again; a new view is built instead.
		if(view!=null&&view.getTag(com.teltano.loochadroid.college.R.id.id_position)!=null){
			view = null;
		}
		if(view==null){
			view = createView(data,position);
		}

		if(view!=null){
            // Banner views start loading each time they are instantiated.
            if (view instanceof BannerView) {
                final BannerView bannerView = (BannerView)view;
                bannerView.loadAD();
            }
			viewCache.put(dataPosition, view);
		}
		view.setTag(com.teltano.loochadroid.college.R.id.id_position,dataPosition);
		container.addView(view);

		// A page instantiated while the container is visible on screen gets onRecycle straight
		// away.
		if (view instanceof AdViewPage) {
			Rect rect = new Rect();
			if (container.getGlobalVisibleRect(rect)) {
				((AdViewPage) view).onRecycle();
			}
		}

		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object){
		// primaryPosition keeps the pager position for refreshData; currentPosition and
		// currentData come from the page's tags, so they hold a data index and its item.
		primaryPosition = position;
		if (object instanceof View) {
			View page = (View)object;
			currentPosition = (Integer)page.getTag(com.teltano.loochadroid.college.R.id.id_position);
			currentData = (T)page.getTag(com.teltano.loochadroid.college.R.id.id_cache_data);
		}
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            final View view = (View)object;
            container.removeView(view);
            view.setTag(com.teltano.loochadroid.college.R.id.id_position,null);
        }
	}
	
	public View createView(T data, int position){
		AdViewPage adView = null;
		// Types 2, 3 and 4 select the game, topic and group page; -1 and any other type fall back
		// to the plain AdViewPage.
		if(data.getType()!=-1){
			if(data.getType() == 2){
				adView = new AdViewGamePage(context);
			}else if(data.getType() == 3){
				adView = new AdViewTopicPage(context);
			}else if(data.getType() == 4){
				adView = new AdViewGroupPage(context);
			}else{
				adView = new AdViewPage(context);
			}
		}
		if(adView==null){
			adView = new AdViewPage(context);
		}
		adView.setEventName(eventName);
		adView.loadBackground(data.getBackground());
		adView.setAdvPosition(advPosition);
		// The ad index and the show report use the pager position, which in loop mode includes
		// loopOffset, not the data index.
		adView.setAdIndex(position);
		adView.setCacheData(data);
		adView.setTag(com.teltano.loochadroid.college.R.id.id_cache_data,data);
		reportAdShow(data, position);
		return adView;
	}
	
	/**
	 * Pauses the pages built so far, as when the pager leaves the screen.
	 */
	public void pause(){
		for (View view : viewCache.values()) {
			if (view instanceof AdViewPage) {
				((AdViewPage) view).onRecycle();
			}
		}
	}

	/**
	 * Clears views and data, then refreshData sets dataCount to 0 and tells the listener the old
	 * and new counts.
	 */
	public void clear(){
		clearViewCache();
		this.dataList.clear();
		refreshData();
	}
	public void clearViewCache(){
		if(this.viewCache!=null){
			for (View view : viewCache.values()) {
			}
			viewCache.clear();
		}
	}

    private int advPosition;
    public void setAdvPosition(int position) {
        advPosition = position;
    }

	private void reportAdShow(T data,int position) {
		if(!TextUtils.isEmpty(data.getId())){
			// Ads with an empty id are not reported. The event carries the ad id, the pager
			// position, the fixed value "0" and advPosition, and its last argument is "4" when the
			// id is "505" and "0" otherwise.
			AdManager2.getInstance().reportAdEvent(data.getId(), String.valueOf(position), "0", String.valueOf(advPosition),
                    data.getId(), (TextUtils.equals(data.getId(),String.valueOf(505)) || TextUtils.equals(data.getId(),String.valueOf(505)))?String.valueOf(4):String.valueOf(0));
		}
	}


}
