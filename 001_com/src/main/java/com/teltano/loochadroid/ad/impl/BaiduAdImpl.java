/*
 * Implements AdInterface with fixed answers: an empty image url, a null AdInfo, and false from
 * recordShow and handleClick, so callers see every id as not loaded. loadAd keeps the context and,
 * for where 2, reads a position string resource; the listener is never called.
 */
package com.teltano.loochadroid.ad.impl;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.college.R;

public class BaiduAdImpl implements AdInterface {
    private static final String TAG = "BaiduAdImpl";
    private Context mContext;
    @Override
    public String getAdImageUrl(long adId) {
        return "";
    }

    @Override
    public boolean recordShow(View view, long adId) {
        return false;
    }

    @Override
    public boolean handleClick(View view, long adId) {
        return false;
    }

    @Override
    public void loadAd(Context context, long adId, int where, Location location, AdLoadListener loadListener, String directedSpaceCode) {
        this.mContext = context;
        switch(where){
            case 2:{
                mContext.getString(R.string.baidu_ad_position_list);
            }
            break;
		}
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public AdInfo getAdInfo(long adId) {
      return null;
    }

}
