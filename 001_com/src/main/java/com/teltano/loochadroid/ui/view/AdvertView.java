/*
 * Shows one image advert in a card, loads it through an ad provider, and rewards the first click
 * that the provider accepts. resetAd uses the server ratio and the CampusSettings.countW counter
 * to decide whether to request an ad. loadAd gets the provider from AdManager2 and registers this
 * view as its AdLoadListener, so results come back through onAdLoadSuccess or onAdLoadFail. A
 * click on the image reaches the provider only after a successful load, and the fail overlay
 * retries through resetAd. Separately, showGoldIcon builds a coin that startAnimation moves up and
 * to the left over the host page.
 */
package com.teltano.loochadroid.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.ad.AdLoadListener;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActWeexPage;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.vr.R;

import java.util.Random;

public class AdvertView extends RelativeLayout implements View.OnClickListener, AdLoadListener {
    private final static String TAG = AdvertView.class.getName();

    private ClickListener listener;

    /**
     * Set to 0 by a successful load and to -1 once a click is consumed; the reward branch in
     * onClick runs only on 0.
     */
    private int clickState = -1;
    /**
     * Set once the current ad's click has been rewarded, so one ad pays at most once; cleared when
     * a new non-null ad arrives.
     */
    private boolean rewarded;

    /**
     * Start position and travel of the coin, in pixels before they are multiplied by the scale
     * passed to showGoldIcon.
     */
    private static int goldStartX = 350;
    private static int goldStartY = 680;

    private static int goldDeltaX = 100;
    private static int goldDeltaY = 500;
    private WaveImageView imageView;
    private View failView;

    private ImageView goldIcon;
    private ValueAnimator animator;
    /**
     * True from a successful load until the next image click, which keeps onClick from acting when
     * no ad is shown.
     */
    private boolean adLoaded;

    /**
     * Provider from the latest loadAd call; it is handed the click together with the matching
     * adRequestTime.
     */
    AdInterface adInterface;
    long adRequestTime;

    public AdvertView(Context context, ClickListener listener) {
        super(context);
        this.listener = listener;
        initView(context);
    }

    /**
     * The image and the empty area both send clicks to onClick, while the fail overlay has its own
     * listener that hides it, stops the wave and requests again.
     */
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(getLayoutResource(), this);
        imageView = (WaveImageView) findViewById(R.id.id_image);
        View imageEmpty = findViewById(R.id.id_empty);
        imageView.setCornerRadius(ConvertUtil.convertDpToPixel(5));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        imageEmpty.setOnClickListener(this);

        failView = findViewById(com.teltano.loochadroid.college.R.id.id_load_ad_fail);
        failView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                failView.setVisibility(INVISIBLE);
                imageView.stopLoading();
                resetAd();
            }
        });
        failView.setVisibility(INVISIBLE);
    }

    public void setAdData(String[] data) {
    }

    protected int getLayoutResource() {
        return com.teltano.loochadroid.college.R.layout.layout_wx_advert_view;
    }

    /**
     * An advertRatio of 0 or less always requests and 1 or more never does; in between, countW out
     * of 5 decides. For ratio 0.5 and countW 2, countConsume is 0.4 >= 0.5, false, and countRandom
     * is 0.6 >= 0.5, true, so the ad loads. For countW 3, countConsume is 0.6 >= 0.5, true, so
     * nothing loads.
     */
    private void chooseAdSource() {
        if (ServerSetting.getServerSetting().advertRatio <= 0.0f) {
            loadAd();
        } else if (ServerSetting.getServerSetting().advertRatio >= 1.0f) {

        } else {
            boolean advertRandom = new Random().nextInt(100) >= ServerSetting.getServerSetting().advertRatio * 100;
            boolean countRandom = (1.0f - CampusSettings.countW * 1.0f / 5.0f) >= ServerSetting.getServerSetting().advertRatio;
            boolean countConsume = (CampusSettings.countW * 1.0f / 5.0f) >= (1.0f - ServerSetting.getServerSetting().advertRatio);

            if ((advertRandom && !countRandom) || countConsume) {
                return;
            }
            loadAd();
        }
    }


    /**
     * Clears adLoaded first, so clicks on the old image are ignored while the next result is
     * pending.
     */
    public void resetAd() {
        adLoaded = false;
        chooseAdSource();
    }

    /**
     * The image ignores clicks until the wave animation reports that it has finished.
     */
    public void startImageLoading() {
        imageView.setClickable(false);
        imageView.startLoading(new WaveImageView.OnWaveFinishedListener() {
            @Override
            public void onWaveFinished() {
                imageView.setClickable(true);
            }
        });
    }

    @Override
    public void onAdLoadSuccess(AdInfo ad, long requestTime) {
        // Arms the click path; a null ad still marks the view as loaded but leaves the image and
        // the reward flag as they were.
        clickState = 0;
        adLoaded = true;
        imageView.setOnClickListener(this);
        if (ad != null) {
            rewarded = false;
            imageView.load(ad.adImgUrl);
        }
    }

    @Override
    public void onAdLoadFail(long requestTime) {
        imageView.stopLoading();
        failView.setVisibility(VISIBLE);
        ApplicationUtil.showToast(getContext().getString(com.teltano.loochadroid.college.R.string.str_advert_load_fail));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the empty area is forwarded as one image click. The image is made unclickable
        // first, so it stays unclickable until a wave animation finishes.
        if (id == R.id.id_empty) {
            if (imageView.isClickable()) {
                imageView.setClickable(false);
                imageView.performClick();
            }
        } else if (adLoaded) {
            // Cleared before handling, so a second click on the same ad does nothing until another
            // load succeeds.
            adLoaded = false;
            switch (clickState) {
                case 0:
                    boolean headlineClick= adInterface != null && adInterface.handleClick(v,adRequestTime);
                    // Rewards only when the provider accepted the click; the countW increment
                    // feeds later decisions in chooseAdSource.
                    if(headlineClick&&listener!=null&&!rewarded){
                        CampusSettings.countW++;
                        rewarded=true;
                        listener.clickAdvert(505);
                    }
                    break;
            }
            clickState = -1;
        }
    }

    private void loadAd() {
        // If no provider is returned, no request is made and neither callback fires.
        adInterface=AdManager2.getInstance().getAdInstance(505);
        if(adInterface!=null){
            // The same timestamp is passed to handleClick later, tying the click to this request.
            adRequestTime=System.currentTimeMillis();
            adInterface.loadAd(getContext(), adRequestTime, 2, LocationInfo.getCachedLocation(), this, null);
        }
    }

    /**
     * Runs 500 ms later and does nothing unless showGoldIcon has already built the animator.
     */
    public void startAnimation() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animator != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    animator.start();
                }
            }
        }, 500);
    }

    /**
     * The context must be an ActWeexPage, because the icon is added to its container rather than
     * to this view. The icon and animator are created on the first call only, so the scale from
     * that call is used for every later animation.
     */
    public void showGoldIcon(final float scale) {
        if (goldIcon == null) {
            goldIcon = new ImageView(getContext());
            goldIcon.setImageResource(com.teltano.loochadroid.college.R.drawable.ic_golden);
            goldIcon.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(70, 70);
            params.setMargins((int) (goldStartX * scale), (int) (goldStartY * scale), 0, 0);
            ((ActWeexPage) getContext()).getContainer().removeView(goldIcon);
            ((ActWeexPage) getContext()).getContainer().addView(goldIcon, params);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (animator == null) {
                animator = ValueAnimator.ofFloat(0, 100);
                animator.setDuration(500);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            float factor = (float) animation.getAnimatedValue() / 100;
                            RelativeLayout.LayoutParams layoutParams = (LayoutParams) goldIcon.getLayoutParams();

                            // Margins move from the start toward start minus delta as the
                            // interpolated factor grows; with scale 1 and factor 0.5, x = 350 - 50
                            // = 300 and y = 680 - 250 = 430.
                            int targetX = (int) (goldStartX * scale - (goldDeltaX * scale) * factor);
                            int targetY = (int) (goldStartY * scale - factor * (goldDeltaY * scale));

                            layoutParams.setMargins(targetX, targetY, 0, 0);
                            goldIcon.setLayoutParams(layoutParams);
                        }
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        goldIcon.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Hides the icon and puts it back at its start, so the next run begins
                        // from the same spot.
                        goldIcon.setVisibility(INVISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (LayoutParams) goldIcon.getLayoutParams();

                        int targetX = (int) (goldStartX * scale);
                        int targetY = (int) (goldStartY * scale);
                        layoutParams.setMargins(targetX, targetY, 0, 0);
                        goldIcon.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }
                });
            }

        }
    }

    public interface ClickListener {
        void clickAdvert( int sourceType);
    }
}
