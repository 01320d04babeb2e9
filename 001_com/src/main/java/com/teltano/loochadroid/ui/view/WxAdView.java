/*
 * Hosts an advert carousel in an inflated layout and reports the header space it takes to a
 * listener. The constructor configures the carousel and attaches an advert presenter. setAdvert,
 * from the AdvertView interface, either shows the given list or hides the carousel, and onDestroy
 * releases it.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.TelecomAdvertPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AdvertView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.List;

public class WxAdView extends BaseLayout<BasePresenter<AdvertView>> implements AdvertView {

    private LinearLayout container;
    private AdViewNew adView;
    private WxTelecomView.HeadChangeListener headChangeListener;
    public void setOnHeadChangeListener(WxTelecomView.HeadChangeListener listener){
        headChangeListener=listener;
    }
    public WxAdView(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_wx_adviewnew, this);
        container = (LinearLayout) findViewById(R.id.id_container);

        adView = (AdViewNew) findViewById(R.id.id_ad_view);
        // The advert slot is parsed from the string "4" before being set.
        adView.setAdvPosition(ConvertUtil.stringToInt("4"));
        adView.setPagerNumberVisible(true);
        // 0.28125 equals 180/640, the same ratio used for the header height below.
        adView.setScale(0.28125f);


        // The presenter is attached last, after the child views it will update have been found.
        setPresenter(new TelecomAdvertPresenter());
    }

    @Override
    public void setAdvert(List<TelecomPwdAdvertInfo> list) {
        if (adView != null){
            if(list != null && !list.isEmpty()){
                adView.setVisibility(VISIBLE);
                adView.setAdDatas(list);
                adView.setClickable(true);
                if(headChangeListener!=null) {
                    measureChild(container, 0, 0);
                    // The reported height is a fixed fraction of the screen width, using integer
                    // division: 1080 × 180 / 640 = 303 px. The container is measured with zero
                    // specs, which means unspecified mode, and the result is not read here.
                    headChangeListener.onHeadChange(CampusApplication.getInstance().getScreenWidth()*180/640);
                }
            }else{
                adView.setVisibility(GONE);
                adView.setClickable(false);
                if(headChangeListener!=null) {
                    // A null or empty list collapses the header to zero height.
                    headChangeListener.onHeadChange(0);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The parent teardown runs first, then the carousel is released.
        super.onDestroy();
        if(adView != null) {
            adView.release();
        }
    }


}
