/*
 * Runs the sunflower home screen and forwards its taps to a presenter, which calls back into the
 * view through the showDialog overloads, refreshUI, waterFlower and closeDialog. init binds the
 * views and registers this class as their click listener, then installs one
 * SunflowerPlanHomePresenter as both the presenter and the dialog's close listener. refreshUI
 * chains into setScore, which starts the gauge and calls showButtons 3200 ms later. showButtons
 * pops the buttons in one after another and enables watering, and waterFlower hides them, plays
 * the watering frames and brings them back. The waterFlowerClickable and waterFlowerVisiable flags
 * carry state between these timed steps.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view.impl;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.model.server.SunFlower;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.IPresenterSunflowerPlanHome;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl.SunflowerPlanHomePresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.IViewSunflowerPlanHome;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;

public class ActSunflowerPlanHome extends DLActFragmentBaseForSunflowerPlan<IPresenterSunflowerPlanHome<IViewSunflowerPlanHome>> implements IViewSunflowerPlanHome,View.OnClickListener
{
    private ImageView mBottle;
    private TextView mRecord;
    private TextView mGift;
    private ImageView mBottleHistory;
    private ImageView mFlower;
    private ImageView mBottleBg;
    private ImageView mBottleShadow;
    private ImageView mGetFreePrizeShadow;
    private ImageView mGetFlowShadow;
    private ImageView mGetFreePrize;
    private ImageView mGetFlow;
    private View mTip1;
    private View mTip2;
    private ScoreProgressBar mScoreProgressBar;
    private Handler mHandler;
    private SunflowerPlanDialogView mDialog;
    /**
     * Starts false and becomes true only in the delayed step of showButtons, once the bottle's
     * pulse begins; waterFlower clears it at once, so taps during the watering animation do
     * nothing.
     */
    private boolean waterFlowerClickable = false;
    /**
     * Chooses what showButtons reveals: true shows the watering bottle, false shows the history
     * button instead. refreshUI sets it to the opposite of sunFlower.watering, and waterFlower
     * sets it false before showButtons runs again.
     */
    private boolean waterFlowerVisiable = true;
    private ImageView mWaterFlower;
    private View mBack;
    private View mShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sun_layout_act_sun_flower_plan_home);
        init();
    }

    public void init(){
        mHandler = new Handler();
        mScoreProgressBar = ((ScoreProgressBar)findViewById(R.id.id_sun_score_progress_bar));
        mFlower = ((ImageView) findViewById(R.id.id_sun_flower));
        mBottle = ((ImageView) findViewById(R.id.id_sun_btn_1));
        mBottleBg = ((ImageView) findViewById(R.id.id_sun_btn_bg_1));
        mBottleShadow = ((ImageView) findViewById(R.id.id_sun_btn_shadow_1));
        mGetFreePrizeShadow = ((ImageView) findViewById(R.id.id_sun_btn_shadow_2));
        mGetFlowShadow = ((ImageView) findViewById(R.id.id_sun_btn_shadow_3));
        mGetFreePrize = ((ImageView) findViewById(R.id.id_sun_btn_2));
        mGetFlow = ((ImageView) findViewById(R.id.id_sun_btn_3));
        mWaterFlower = (ImageView) findViewById(R.id.id_sun_water_flower);
        mRecord = ((TextView) findViewById(R.id.id_sun_btn_4));
        mGift = ((TextView) findViewById(R.id.id_sun_btn_5));
        mBottleHistory = ((ImageView) findViewById(R.id.id_sun_btn_6));
        mTip1 = findViewById(R.id.id_sun_tip_1);
        mTip2 = findViewById(R.id.id_sun_tip_2);
        mBack = findViewById(R.id.id_sun_back);
        mShare = findViewById(R.id.id_sun_share);

        mBottle.setOnClickListener(this);
        mGetFreePrize.setOnClickListener(this);
        mGetFlow.setOnClickListener(this);
        mRecord.setOnClickListener(this);
        mGift.setOnClickListener(this);
        mBottleHistory.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mShare.setOnClickListener(this);
        // The same instance becomes the presenter and receives the dialog's close events, so the
        // dialog view has to be looked up before its listener is set.
        SunflowerPlanHomePresenter presenter = new SunflowerPlanHomePresenter();
        mDialog = ((SunflowerPlanDialogView)findViewById(R.id.id_sun_dialog));
        mDialog.setOnClosedListener(presenter);
        setPresenter(presenter);
    }

    public void showDataLoading(final String title) {
    }

    public void dismissDataLoadingView() {
    }

    public void showNoData(final String msg) {
    }

    @Override
    public void confirmOpen(){

    }

    @Override
    public void showDialog(int requestId, String text) {
        mDialog.showProgress(requestId, text);
    }

    @Override
    public void showDialog(int requestId, String image, String button, int responseCode) {
        mDialog.showBigImage(requestId, responseCode, image, button);
    }

    @Override
    public void showDialog(int requestId, int image, String text, String button) {
        mDialog.showBigImageWithText(requestId, image, text, button);
    }

    @Override
    public void showDialog(final int requestId, final String title, final String text, final String button, int delay) {
        // The delay is in milliseconds. The Runnable is posted to the dialog view's own queue, so
        // the text dialog shows on the UI thread only after that wait.
        mDialog.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.showText(requestId, title, text, button);
            }
        },delay);
    }

    @Override
    public void showDialog(int requestId, String title, String text, String button) {
        mDialog.showText(requestId, title, text, button);
    }

    @Override
    public void showDialog(int requestId, int responseId, String title, String text, String button) {
        mDialog.showTextWithResponseCode(requestId, responseId, title, text, button);
    }

    @Override
    public void showDialog(int requestId, String title, String text, String button, boolean showDetail) {
        mDialog.showTextWithDetailButton(requestId, title, text, button, showDetail);
    }

    @Override
    public void closeDialog(int responseId) {
        mDialog.closeDialog(responseId);
    }

    @Override
    public void refreshUI(final SunFlower sunFlower) {
        // An activity banner is shown only when a URL is present, using request id 8 and the
        // numeric activityId as its response code.
        if(!TextUtils.isEmpty(sunFlower.activityUrl)){
            showDialog(8, sunFlower.activityUrl, sunFlower.activityBtn, Integer.valueOf(sunFlower.activityId).intValue());
        }
        waterFlowerVisiable = !sunFlower.watering;
        // Defers the gauge by 70 ms. setScore then starts the arc animation and schedules
        // showButtons, so the buttons appear only after this call.
        mScoreProgressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScore(sunFlower.avarage, sunFlower.credit, sunFlower.nextReward);
            }
        }, 70L);
        // The tip is shown only when the server's time is later than the "time" value saved in the
        // "sun_share_token" preferences, with 0 when nothing is saved. Tapping the record button
        // hides it again.
        long preTime = that.getSharedPreferences("sun_share_token", 0).getLong("time", 0L);
        if(sunFlower.time > preTime){
            mTip1.setVisibility(View.VISIBLE);
        } else {
            mTip1.setVisibility(View.INVISIBLE);
        }
        if(sunFlower.reward){
            mTip2.setVisibility(View.VISIBLE);
        }else{
            mTip2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed(){
        // The dialog gets the back key first. The activity goes back and finishes only when there
        // is no dialog or the dialog reports that it did not consume the key.
        if((mDialog == null) || (!this.mDialog.onBackPressed())) {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons 3 and 5 both open gifts and clear tip 2, and button 4 clears tip 1 before
        // opening the record. The other buttons pass straight to the presenter, except back, which
        // only finishes the activity.
        switch(v.getId()){
            case R.id.id_sun_btn_1:
                getPresenter().watering();
                break;
            case R.id.id_sun_btn_2:
                getPresenter().jumpToFreePrize();
                break;
            case R.id.id_sun_btn_3:
                mTip2.setVisibility(View.INVISIBLE);
                getPresenter().jumpToGifts();
                break;
            case R.id.id_sun_btn_4:
                mTip1.setVisibility(View.INVISIBLE);
                getPresenter().jumpToGrowUpRecord();
                break;
            case R.id.id_sun_btn_5:
                mTip2.setVisibility(View.INVISIBLE);
                getPresenter().jumpToGifts();
                break;
            case R.id.id_sun_btn_6:
                getPresenter().getWateringHistory();
                break;
            case R.id.id_sun_back:
                finish();
                break;
            case R.id.id_sun_share:
                getPresenter().share();
                break;
            default:
                break;
        }
    }

    @Override
    public void waterFlower() {
        if (waterFlowerClickable){
            waterFlowerClickable = false;
            waterFlowerVisiable = false;
            // All seven views (buttons, bottle background and shadows) fade out over 300 ms, so
            // the screen is clear for the watering frames.
            hideButton(mBottle);
            hideButton(mBottleBg);
            hideButton(mGetFreePrize);
            hideButton(mGetFlow);
            hideButton(mBottleShadow);
            hideButton(mGetFreePrizeShadow);
            hideButton(mGetFlowShadow);
            // The timeline from the tap is: 300 ms, the fade ends and the frame animation starts;
            // 1820 ms, the frames stop and showButtons runs with waterFlowerVisiable false, so the
            // history button appears and the flower bounces; 2220 ms, the watering history is
            // requested. The image's drawable must be an AnimationDrawable, or the cast throws.
            mBottle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWaterFlower.setVisibility(View.VISIBLE);
                    AnimationDrawable animDraw = ((AnimationDrawable)mWaterFlower.getDrawable());
                    animDraw.start();
                }
            }, 300L);
            mBottle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationDrawable animDraw = ((AnimationDrawable)mWaterFlower.getDrawable());
                    animDraw.stop();
                    mWaterFlower.setVisibility(View.GONE);
                    showButtons();
                }
            }, 520 + 1300);
            mBottle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The scale pivots at the horizontal centre and bottom edge, so the flower
                    // grows upward from its base. fillAfter keeps it at 1.06 once the animation
                    // ends.
                    ScaleAnimation a=new ScaleAnimation(0.98f,1.06f,0.98f,1.06f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,1);
                    a.setInterpolator(new AnticipateOvershootInterpolator());
                    a.setDuration(600);
                    a.setFillAfter(true);
                    mFlower.startAnimation(a);
                }
            }, 520 + 1300);
            mBottle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPresenter().getWateringHistory();
                }
            }, 400 + 520 + 1300);
        }
    }

    public void hideButton(View view){
        // Any unfinished pop-in or pulse is cancelled before the 300 ms fade-out replaces it.
        if (view.getAnimation() != null && !view.getAnimation().hasEnded()){
            view.getAnimation().cancel();
            view.clearAnimation();
        }
        view.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation=new AlphaAnimation(1,0);
        alphaAnimation.setDuration(300);
        view.startAnimation(alphaAnimation);
    }

    /**
     * The gauge waits START_OFFSET_TIME (1000 ms) and then animates for PROGRESS_BAR_DURATION_TIME
     * (2000 ms). The 3200 ms delay therefore brings the buttons in 200 ms after the score settles.
     */
    public void setScore(final int score, final int credit, final String nextReward) {
        mScoreProgressBar.setScore(score, credit, nextReward);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showButtons();
            }
        }, 3200L);
    }

    /**
     * Staggers the reveal: the bottle or history button with its shadow at 0 ms, the free-prize
     * pair at 200 ms and the flow pair at 400 ms. On the bottle path, the pulsing background and
     * watering are enabled at 1600 ms, after the 1000 ms pop-in has finished.
     */
    public void showButtons() {
        if (waterFlowerVisiable){
            mBottle.setVisibility(View.VISIBLE);
            mBottle.startAnimation(getButtonAnimation());
            mBottleShadow.setVisibility(View.VISIBLE);
            mBottleShadow.startAnimation(getButtonAnimation());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBottleBg.setVisibility(View.VISIBLE);
                    mBottleBg.startAnimation(getButtonBgAnimation());
                    waterFlowerClickable = true;
                }
            }, 1600);
        }else{
            mBottleHistory.setVisibility(View.VISIBLE);
            mBottleHistory.startAnimation(getButtonAnimation());
            mBottleShadow.setVisibility(View.VISIBLE);
            mBottleShadow.startAnimation(getButtonAnimation());
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGetFreePrize.setVisibility(View.VISIBLE);
                mGetFreePrize.startAnimation(getButtonAnimation());
                mGetFreePrizeShadow.setVisibility(View.VISIBLE);
                mGetFreePrizeShadow.startAnimation(getButtonAnimation());
            }
        }, 200);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGetFlow.setVisibility(View.VISIBLE);
                mGetFlow.startAnimation(getButtonAnimation());
                mGetFlowShadow.setVisibility(View.VISIBLE);
                mGetFlowShadow.startAnimation(getButtonAnimation());
            }
        }, 400);
    }

    /**
     * Each call builds a new animation, so every view runs its own copy. It scales from nothing to
     * full size around the centre with an overshoot over 1000 ms, and fillBefore holds the view at
     * scale 0 until the animation starts.
     */
    public ScaleAnimation getButtonAnimation(){
        ScaleAnimation scaleAnimation=new ScaleAnimation(0F,1.0F,0F,1.0F,
                Animation.RELATIVE_TO_SELF,0.5F,Animation.RELATIVE_TO_SELF,0.5F);
        scaleAnimation.setInterpolator(new OvershootInterpolator(that, null));
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillBefore(true);
        return scaleAnimation;
    }

    /**
     * Pulses between 1x and 1.35x, 1500 ms each way, and repeats until it is cancelled, for
     * example by hideButton.
     */
    public ScaleAnimation getButtonBgAnimation(){
        ScaleAnimation s=new ScaleAnimation(1f,1.35f,1f,1.35f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        s.setInterpolator(new LinearInterpolator(that, null));
        s.setDuration(1500L);
        s.setRepeatMode(Animation.REVERSE);
        s.setRepeatCount(Animation.INFINITE);
        return s;
    }
}
