/*
 * Fetches one ad per id from a remote service through AdvertRequest on a background task, caches
 * the first returned item in a static map keyed by the id as a string, and serves later image-url,
 * AdInfo, impression and click calls from that map. loadAd must run first, because every other
 * method returns null or false when the map has no entry for the id. loadAd also stores the
 * context that handleClick later launches from. The map is static, so entries are shared by all
 * instances until onDestroy clears it.
 */
package com.teltano.loochadroid.ad.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.mvp.processor.AdvertRequest;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.AdinallAdvert;
import com.teltano.loochadroid.model.server.AdinallItem;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.task.UrlRequestTask;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

import java.util.HashMap;
import java.util.Map;

public class ADIAdImpl implements AdInterface {
    /**
     * Keyed by String.valueOf(adId), so id 42 is stored under "42"; only
     * ADIAdLoadTask.onPostExecute adds entries.
     */
    private static final Map<String,AdinallItem> adinallAds= new HashMap<>();
    /**
     * Replaced on each loadAd call, so handleClick launches from whichever context was passed
     * last.
     */
    Context mContext;

    @Override
    public String getAdImageUrl(long adId) {
        AdinallItem adinallItem = adinallAds.get(String.valueOf(adId));
        // Null when no ad was cached for this id.
        return adinallItem!=null?adinallItem.imgurl:null;
    }

    @Override
    public boolean recordShow(View view, long adId) {
        boolean result = false;
        AdinallItem adinallItem = adinallAds.get(String.valueOf(adId));
        if (adinallItem!=null&&adinallItem.hasRecord==false&&adinallItem.imgtracking!=null) {
            for (String imgUrl:adinallItem.imgtracking) {
                // Each tracking request runs as its own task and is not awaited, so the result
                // does not wait on the network.
                new UrlRequestTask(imgUrl).execute(2, new Void[0]);
            }
            adinallItem.hasRecord=true;
            result = true;
        }
        return result;
    }

    @Override
    public boolean handleClick(View view, long adId) {
        boolean result = false;
        AdinallItem adinallItem = adinallAds.get(String.valueOf(adId));
        if(adinallItem!=null&&adinallItem.thclkurl!=null){
            Intent intent=new Intent(mContext, ActWebView.class);
            intent.putExtra("intent_url",adinallItem.clickurl);
            CampusActivityManager.launchIntent(mContext,intent);
            for (String imgUrl:adinallItem.thclkurl) {
                new UrlRequestTask(imgUrl).execute(2, new Void[0]);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void loadAd(Context context, long adId, int where, Location location, AdLoadListener loadListener, String directedSpaceCode) {
        mContext = context;
        int whereS = 0;
        switch(where){
            case 1:whereS = 0;break;
            case 2:whereS = 1;break;
            case 3:whereS = 2;break;
        }
        new ADIAdLoadTask(context,adId, whereS,loadListener).execute(2, new Void[0]);
    }
    @Override
    public void onDestroy() {
        if (adinallAds != null){
            // Clears cached ads for every instance, not only this one.
            adinallAds.clear();
        }
    }

    @Override
    public AdInfo getAdInfo(long adId) {
        AdinallItem adinallItem = adinallAds.get(String.valueOf(adId));
        AdInfo adInfo = null;
        if(adinallItem!=null&&!TextUtils.isEmpty(adinallItem.imgurl)){
            adInfo = new AdInfo();
            adInfo.title = adinallItem.displaytitle;
            adInfo.adImgUrl = adinallItem.imgurl;
            adInfo.message = adinallItem.displaytext;
            adInfo.iconUrl = adinallItem.imgurl;
        }
        return  adInfo;
    }


    /**
     * Requests one ad for a slot in the background and reports success or failure for storeId on
     * mLoadListener.
     */
    static class ADIAdLoadTask extends AsyncLoadTask<Void,Void,AdinallAdvert> {
        Context mContext;
        long storeId;
        int whereS;
        AdLoadListener mLoadListener;
        public ADIAdLoadTask(Context context, long adId, int whereS, AdLoadListener loadListener){
            this.mContext = context;
            this.storeId = adId;
            this.whereS = whereS;
            this.mLoadListener = loadListener;
        }

        @Override
        protected AdinallAdvert doInBackground(Void... params) {
            AdinallAdvert adinallAdvert = null;
            String key = null;
            String apid = null;
            int width = 0;
            int height = 0;
            switch(whereS){
                case 0: {
                    key = mContext.getString(R.string.adinall_advertise_dispaly_key);
                    width = 720;
                    height = 1280;
                    apid = String.valueOf(2);
                }
                break;
                case 1: {
                    key = mContext.getString(R.string.adinall_advertise_banner_key);
                    width = 640;
                    height = 100;
                    apid = String.valueOf(1);
                }
                break;
                case 2: {
                    key = mContext.getString(R.string.adinall_advertise_native_key);
                    width = 656;
                    height = 328;
                    apid = String.valueOf(7);
                }
                break;
            }
            String appName = mContext.getPackageName();
            String os = Build.VERSION.RELEASE;
            int screenWidth= LoochaApplication.getScreenWidth();
            int screenHeight = LoochaApplication.getScreenHeight();
            String networkType = String.valueOf(NetworkUtils.getNetworkType(mContext));
            // The context passed to loadAd must be an Activity, since it is cast here.
            float density = SystemUtil.getDensity((Activity) mContext);
            String brand = Build.BRAND;
            String model = Build.MODEL;
            String imei = DeviceUtils.getImei(mContext);
            String androidId = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID);
            int minw = width;
            int minh = height;
            // 2 for a large layout, otherwise 1.
            int deviceType = (DeviceUtils.isLargeLayout(mContext))?2:1;
            adinallAdvert = ProcessorFactory.getProcessor(AdvertRequest.class)
                    .requestAdinallAdvert(key,apid,width,height,appName,"\u638c\u4e0a\u5927\u5b66","Mozilla/5.0 (Linux; U; Android 0.5; en-us) AppleWebKit/522+ (KHTML, like Gecko) Safari/419.3",0,os,screenWidth,screenHeight,networkType,density,brand,model,imei,null,androidId,minw,minh,deviceType);
            return  adinallAdvert;
        }

        @Override
        protected void onPostExecute(AdinallAdvert adinallAd) {
            super.onPostExecute(adinallAd);
            if(adinallAd!=null&& TextUtils.equals(adinallAd.returncode,"200")&&adinallAd.ads!=null&&!adinallAd.ads.isEmpty()){
                AdinallItem adinallItem = adinallAd.ads.get(0);
                if(adinallItem!=null&&!TextUtils.isEmpty(adinallItem.imgurl)){
                    // Cached before the listener runs, so onAdLoadSuccess can already call
                    // getAdInfo or recordShow for this id.
                    adinallAds.put(String.valueOf(storeId),adinallItem);
                    AdInfo adInfo = new AdInfo();
                    adInfo.title = adinallItem.displaytitle;
                    adInfo.adImgUrl = adinallItem.imgurl;
                    adInfo.message = adinallItem.displaytext;
                    adInfo.iconUrl = adinallItem.imgurl;
                    mLoadListener.onAdLoadSuccess(adInfo,storeId);
                } else {
                    mLoadListener.onAdLoadFail(storeId);
                }
            } else {
                mLoadListener.onAdLoadFail(storeId);
            }
        }
    }
}
