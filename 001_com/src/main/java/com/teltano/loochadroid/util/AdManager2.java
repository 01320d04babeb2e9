/*
 * Process-wide singleton that hands out ad instances cached by an integer key, finds ad position
 * settings in a JSON string taken from server settings, and reports ad events on a background
 * task. getAdInstance builds each instance once through AdFactoryImpl and keeps it in a static
 * SparseArray. getAdPosition parses the JSON the first time it succeeds and then searches the
 * android list by ad ref. reportAdEvent skips repeats only when show_where is "0".
 */
package com.teltano.loochadroid.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.impl.AdFactoryImpl;
import com.teltano.loochadroid.campuscloud.mvp.service.AdvertPresenter;
import com.teltano.loochadroid.campuscloud.model.AdsInfo;
import com.teltano.loochadroid.campuscloud.model.AdsPosition;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.AsyncTasks;

import java.util.HashSet;
import java.util.Set;

public class AdManager2 {
    private static final SparseArray<AdInterface> adCache = new SparseArray<>();
    private static  AdInterface currentAd = null;
    private static Set<String> reportedKeys = new HashSet<>();
    private AdsInfo adsInfo;
    private AdManager2(){

    }

    private static class SingletonHolder {
        private static final AdManager2 instance = new AdManager2();
    }

    public static AdManager2 getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Synchronized on the singleton, so two threads asking for the same key build at most one
     * instance. The static currentAd is overwritten on each call with the instance last returned.
     */
    public synchronized AdInterface getAdInstance(int which){
        currentAd = adCache.get(which);
        if(currentAd == null){
            currentAd = new AdFactoryImpl().initAdInstance(which);
            adCache.put(which, currentAd);
        }

        return currentAd;
    }

    public static boolean isSpecialAdId(String adId){
        // True only when adId is exactly the string "505". Null or empty input returns false.
        return !TextUtils.isEmpty(adId) && TextUtils.equals(adId ,String.valueOf(505));
    }

    public AdsPosition getAdPosition(int ref){
        // adsInfo stays null when the setting is empty or parsing throws, so the next call tries
        // again; once set it is never re-read.
        if(adsInfo == null){
            String adsInfoStr = ServerSetting.getServerSetting().appAdsStr;
            Gson gson = GsonHolder.getGson();
            try {
                if(!TextUtils.isEmpty(adsInfoStr)) {
                    adsInfo = gson.fromJson(adsInfoStr, AdsInfo.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(adsInfo != null && adsInfo.android != null && adsInfo.android.size() > 0){
            // Returns the first entry whose ad ref equals ref. Returns null when nothing matches
            // or the settings are absent.
            for(int i = 0; i < adsInfo.android.size(); i++){
                AdsPosition position = adsInfo.android.get(i);
                if(position.getAd_ref() == ref){
                    return position;
                }
            }
        }
        return null;
    }

    /**
     * 上报广告统计
     * */
    public void reportAdEvent(String advert_id, String res_code, String show_where,String adKey, String event_type,String packageName){
        //show_where 非 "0" 时每次都上报，否则同一 advert_id 只上报一次
        if(show_where == null || advert_id == null || !TextUtils.equals("0",show_where) || !reportedKeys.contains(advert_id)) {
            // Example: two calls with show_where "0" and advert_id "12" send one report, while
            // show_where "1" sends a report on every call. The set is static and in memory, so it
            // empties when the process restarts.
            reportedKeys.add(advert_id);
            new AdStatsTask(res_code, show_where, adKey, packageName, event_type).execute(2);
        }
    }

    /**
     * Calls reportAdvert on the AdvertPresenter processor off the main thread. Any exception is
     * printed and dropped, and onPostExecute does nothing.
     */
    static class AdStatsTask extends AsyncTasks.LoochaAsyncTask<Void,Void,Void>{
        private String event;
        private String advert_id;
        private String show_where;
        private String res_code;
        private String resource_id;

        public AdStatsTask(String advert_id, String show_where, String event, String resource_id, String res_code){
            this.event = event;
            this.advert_id = advert_id;
            this.show_where = show_where;
            this.res_code = res_code;
            this.resource_id = resource_id;
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ProcessorFactory.getProcessor(AdvertPresenter.class).reportAdvert(show_where,event,resource_id,advert_id,res_code);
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
