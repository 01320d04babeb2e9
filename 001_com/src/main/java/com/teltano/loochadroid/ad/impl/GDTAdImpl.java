/*
 * Adapts native ads from the com.qq.e NativeAD SDK to the app's AdInterface. loadAd first tries a
 * queued ad for the placement id and otherwise starts a GDTNativeImpl request. That request passes
 * 10 to loadAD, serves the first ad and queues the rest under the placement id for later calls.
 * Each served ad is stored under the caller's numeric id in a static LRU map, which getAdInfo,
 * getAdImageUrl, recordShow and handleClick read. Those methods therefore only find an ad after a
 * successful load for that id, and only until eviction or onDestroy.
 */
package com.teltano.loochadroid.ad.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.campuscloud.model.AdsPosition;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.AdManager2;

import java.lang.ref.WeakReference;
import java.util.List;

public class GDTAdImpl implements AdInterface {
    private static final String TAG = "GDTAdImpl";
    /**
     * Looked up once per instance with the code shown; when it is null, app id and placement id
     * come from string resources instead.
     */
    AdsPosition adsPosition =  AdManager2.getInstance().getAdPosition(505);

    /**
     * Caller id to served ad; holds at most 10 entries and drops the least recently used, so an
     * older id can later make the lookups below return null or false.
     */
    private static final LruCache<Long, NativeADDataRef> adResponses = new LruCache<Long, NativeADDataRef>(10);
    /**
     * Ads left over from a batch, keyed by placement id, for at most 5 placements; a new batch for
     * the same placement replaces the old list.
     */
    private static final LruCache<String, List<NativeADDataRef>> cachedResponse = new LruCache<String, List<NativeADDataRef>>(5);
    public static void putResponse(long id,NativeADDataRef adData){
        adResponses.put(id,adData);
    }

    public static NativeADDataRef getResponse(long id){
        return adResponses.get(id);
    }

    public static void putCacheResponse(String id,List<NativeADDataRef> adData){
        cachedResponse.put(id,adData);
    }

    /**
     * Pops the head of the placement's list, so each queued ad is handed out once; an absent or
     * empty list gives null.
     */
    public synchronized NativeADDataRef getCacheResponse(String key){
        List<NativeADDataRef> adDataList = cachedResponse.get(key);
        if(adDataList == null || adDataList.isEmpty()){
            return null;
        }else{
            NativeADDataRef adData = adDataList.get(0);
            adDataList.remove(0);
            return adData;
        }
    }

    @Override
    public AdInfo getAdInfo(long adId) {
        AdInfo adInfo = null;
        NativeADDataRef nativeADDataRef = getResponse(adId);
        if(nativeADDataRef != null){
            adInfo = new AdInfo();
            adInfo.title = nativeADDataRef.getTitle();
            adInfo.adImgUrl = nativeADDataRef.getImgUrl();
            adInfo.iconUrl = nativeADDataRef.getIconUrl();
            adInfo.desc = nativeADDataRef.getDesc();
        }
        return adInfo;
    }

    @Override
    public void uploadState(String url,String eventType,String extraInfo,String extraKey,String appKey,String appLoca) {
       AdManager2.getInstance().reportAdEvent(url, eventType, extraInfo, extraKey, appKey,appLoca);
    }

    @Override
    public String getAdImageUrl(long adId) {
        NativeADDataRef nativeADDataRef = getResponse(adId);
        if(nativeADDataRef != null) {
            return nativeADDataRef.getImgUrl();
        }
        // Unknown ids give an empty string rather than null.
        return "";
    }

    @Override
    public boolean recordShow(View adView, long adId) {
        final NativeADDataRef nativeADDataRef = getResponse(adId);
        if (nativeADDataRef != null) {
            // onExposured reports the impression to the SDK; false tells the caller nothing was
            // reported.
            nativeADDataRef.onExposured(adView);
            return true;
        }
        return false;
    }

    @Override
    public boolean handleClick(final View advalueView, long adId) {
        final NativeADDataRef nativeADData = getResponse(adId);
        // Needs a cached ad and a still-live context from the latest loadAd on this instance; the
        // cast requires that loadAd was given an Activity.
        if(nativeADData != null && mContextRef.get() != null){
            Activity context = (Activity)mContextRef.get();
            // App-download ads first ask for confirmation and report the click only on the
            // positive button, unless the activity is finishing, when the click goes straight
            // through; true is returned either way, even if the user then cancels.
            if(nativeADData.isAPP() && !context.isFinishing()){
                CustomDialog.Builder builder = new CustomDialog.Builder(context);
                builder.setTextContentRes(R.string.str_is_download_apk)
                .setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doClickAction(nativeADData,advalueView);
                    }
                })
                .setNegativeButtonRes(R.string.string_campus_cancel, null)
                .build()
               .show();
            }else{
                doClickAction(nativeADData,advalueView);
            }
            return true;
        }else{
            return false;
        }
    }

    private void doClickAction(NativeADDataRef nativeADData,View adValueView){
        if(nativeADData != null) {
            nativeADData.onClicked(adValueView);
        }
    }

    private WeakReference<Context> mContextRef;

    @Override
    public void loadAd(final Context context, final long id, int type, Location location, AdLoadListener loadListener, String posId) {
        // Held weakly so this object does not keep the screen alive; handleClick uses whichever
        // context the most recent loadAd passed.
        mContextRef = new WeakReference<Context>(context);
        String nativeId = "";
        // Only types 2 and 3 choose a placement id; any other type keeps nativeId empty for both
        // the cache lookup and the request.
        switch (type){
            case 2:
            case 3:
                if(adsPosition != null) {
                    nativeId = adsPosition.getNative_id();
                }else{
                    nativeId = context.getString(R.string.gdt_list_position_id);
                }
                break;
            default:
                break;
        }
        // A queued ad is served without a network request and stored under id so the lookup
        // methods find it.
        NativeADDataRef response = getCacheResponse(nativeId);
        if(response != null && loadListener != null){
            AdInfo adInfo = new AdInfo();
            adInfo.title = response.getTitle();
            adInfo.adImgUrl = response.getImgUrl();
            adInfo.iconUrl = response.getIconUrl();
            if(!TextUtils.isEmpty(response.getDesc())){
                adInfo.desc = response.getDesc();
            }
            putResponse(id,response);
            loadListener.onAdLoadSuccess(adInfo,id);
        }else{
            // App id follows the same position-or-resource fallback as the placement id.
            GDTNativeImpl nativeImpl = new GDTNativeImpl(context,id,adsPosition != null ? adsPosition.getApp_id() : context.getString(R.string.gdt_app_id)
                    ,nativeId,location,loadListener);
            nativeImpl.makeRequest();
        }
    }

    @Override
    public void onDestroy() {
        // Both maps are static, so this clears cached ads for every instance, not just this one.
        if(adResponses != null){
            adResponses.evictAll();
        }
        if(cachedResponse != null){
            cachedResponse.evictAll();
        }
    }

    /**
     * One listener per request; it remembers the caller id and placement so the SDK callbacks can
     * store and report under them.
     */
    static class GDTNativeImpl implements NativeAD.NativeAdListener{
        NativeAD gdtNative;
        long mStoreId;
        AdLoadListener mLoadListener;
        String unitId;
        public GDTNativeImpl(Context activity,long id,String aid,String pId,Location location,AdLoadListener loadListener) {
            mStoreId = id;
            unitId = pId;
            gdtNative = new NativeAD(activity,aid, pId, this);
            mLoadListener = loadListener;
        }

        public void makeRequest() {
            gdtNative.loadAD(10);
        }

        @Override
        public void onADLoaded(List<NativeADDataRef> nativeADDataRefs) {
            // An empty result returns without calling the listener, so the caller hears neither
            // success nor failure.
            if(nativeADDataRefs == null || nativeADDataRefs.isEmpty()){
                return;
            }
            NativeADDataRef nativeADDataRef = nativeADDataRefs.get(0);
            putResponse(mStoreId,nativeADDataRef);
            AdInfo adInfo = new AdInfo();
            adInfo.title = nativeADDataRef.getTitle();
            adInfo.adImgUrl = nativeADDataRef.getImgUrl();
            adInfo.iconUrl = nativeADDataRef.getIconUrl();
            if(!TextUtils.isEmpty(nativeADDataRef.getDesc())) {
                adInfo.desc = nativeADDataRef.getDesc();
            }
            // For example, a batch of 10 serves index 0 and queues indexes 1 to 9 under unitId.
            if(nativeADDataRefs.size() > 1){
                List<NativeADDataRef> cacheAdDataRefs = nativeADDataRefs.subList(1,nativeADDataRefs.size());
                putCacheResponse(unitId,cacheAdDataRefs);
            }
            if(mLoadListener != null) {
                mLoadListener.onAdLoadSuccess(adInfo,mStoreId);
            }
        }

        @Override
        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

        }

        /**
         * Both failure callbacks report only the caller id; the SDK's int code is not passed on.
         */
        @Override
        public void onNoAD(int i) {
            if(mLoadListener != null) {
                mLoadListener.onAdLoadFail(mStoreId);
            }
        }

        @Override
        public void onADError(NativeADDataRef nativeADDataRef, int i) {
            if(mLoadListener != null) {
                mLoadListener.onAdLoadFail(mStoreId);
            }
        }
    }
}
