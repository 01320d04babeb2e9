/*
 * Splash view that shows an ad image and hands its actions to an AdvertisementPresenter.
 * setSplashAd starts the presenter's confirm step and then loads the ad's image URL into the image
 * view. A tap anywhere on the view calls cancelConfirm.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ConfirmPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AdvertisementPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PlainLoadingView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;

public class TanxSplashView extends BaseLayout<ConfirmPresenter<PlainLoadingView>> implements View.OnClickListener, PlainLoadingView {
    SimpleLoadableImageView splashImageView;

    public TanxSplashView(Context context) {
        super(context);
        this.initView(context, null);
    }

    public TanxSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public TanxSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context, attrs);
    }
    /**
     * Every constructor runs this after super. It inflates the layout attached to this view and
     * sets the presenter, so getPresenter has a target before setSplashAd or a click.
     */
    protected void initView(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.layout_tanx_splash, this, true);
        splashImageView = (SimpleLoadableImageView) findViewById(R.id.id_tanx_splash_img);
        this.setOnClickListener(this);
        setPresenter(new AdvertisementPresenter());
    }

    /**
     * confirm starts before the image load begins. adInfo must be non-null, since its URL is read
     * directly.
     */
    public void setSplashAd(AdInfo adInfo) {
        this.loadAd();
        splashImageView.load(adInfo.adImgUrl);
    }

    public void loadAd() {
        getPresenter().confirm();
    }

    @Override
    public void onClick(View v) {
        getPresenter().cancelConfirm();
    }
}
