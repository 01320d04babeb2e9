/*
 * Runs the sunflower plan home screen: a score bar, a flower image and a group of action buttons
 * that animate in and out, with every dialog shown through one shared dialog view. The presenter
 * drives it through the view callbacks. showSunFlower stores whether watering is allowed and fills
 * the score bar, and after a delay the buttons appear one after another. Watering is a timed
 * sequence in showRefresh that runs only once showButtons has set treeReady: it hides the buttons,
 * plays the water animation, bounces the flower and brings the buttons back. Clicks are forwarded
 * to presenter methods.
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
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.SunflowerDetailPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl.SunflowerPlanPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.SunFlowerView;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.ui.ActSlidingFrame;

public class ActSunflowerPlanHome extends ActSlidingFrame<SunflowerDetailPresenter<SunFlowerView>> implements
        View.OnClickListener, SunFlowerView {
    /**
     * Handler for the staggered button reveals; it is created in initViews, before any callback
     * can post to it.
     */
    private Handler handler;
    private ScoreProgressBar scoreBar;
    private ImageView flowerImage;
    private ImageView btn1, btnBg1, btnShadow1, btnShadow2, btnShadow3, btn2, btn3, waterAnimImage;
    private ImageView btn6;
    private TextView btn4Text, btn5Text;
    private View backView, shareView;
    private SunflowerPlanDialogView dialogView;
    private View tip1, tip2;
    /**
     * Set 1600 ms after the water button appears and cleared when watering starts, so showRefresh
     * runs its sequence at most once per reveal.
     */
    private boolean treeReady = false;
    /**
     * Cleared once the flower is watered; showButtons then shows btn6 in place of the water button
     * and its pulse.
     */
    private boolean canWater = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sun_layout_act_sun_flower_plan_home);
        initViews();
    }

    /**
     * Finds and wires every view, then creates the presenter, registers it for dialog closes and
     * attaches it, in that order.
     */
    public void initViews() {
        handler = new Handler();
        scoreBar = (ScoreProgressBar) findViewById(R.id.id_sun_score_progress_bar);
        flowerImage = (ImageView) findViewById(R.id.id_sun_flower);
        btn1 = (ImageView) findViewById(R.id.id_sun_btn_1);
        btnBg1 = (ImageView) findViewById(R.id.id_sun_btn_bg_1);
        btnShadow1 = (ImageView) findViewById(R.id.id_sun_btn_shadow_1);
        btnShadow2 = (ImageView) findViewById(R.id.id_sun_btn_shadow_2);
        btnShadow3 = (ImageView) findViewById(R.id.id_sun_btn_shadow_3);
        btn2 = (ImageView) findViewById(R.id.id_sun_btn_2);
        btn3 = (ImageView) findViewById(R.id.id_sun_btn_3);
        waterAnimImage = (ImageView) findViewById(R.id.id_sun_water_flower);
        btn4Text = (TextView) findViewById(R.id.id_sun_btn_4);
        btn5Text = (TextView) findViewById(R.id.id_sun_btn_5);
        btn6 = (ImageView) findViewById(R.id.id_sun_btn_6);
        tip1 = findViewById(R.id.id_sun_tip_1);
        tip2 = findViewById(R.id.id_sun_tip_2);
        backView = findViewById(R.id.id_sun_back);
        shareView = findViewById(R.id.id_sun_share);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4Text.setOnClickListener(this);
        btn5Text.setOnClickListener(this);
        btn6.setOnClickListener(this);
        backView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        SunflowerPlanPresenter presenter = new SunflowerPlanPresenter();
        dialogView = (SunflowerPlanDialogView) findViewById(R.id.id_sun_dialog);
        dialogView.setOnClosedListener(presenter);
        setPresenter2(presenter);
    }

    /**
     * Plain text dialog with no title and no button text.
     */
    @Override
    public void showMessage(int type, String msg) {
        dialogView.showTextDialog(type, null, msg, null);
    }

    /**
     * Shows the activity banner dialog, passing the id, message and button text through to the
     * dialog view.
     */
    public void showTimedMessage(int type, String msg, String button, int id) {
        dialogView.showBigImage(type, id, msg, button);
    }

    @Override
    public void showTaskAward(int type, int delayMs, String msg, String title) {
        dialogView.showImageDialog(type, delayMs, msg, title);
    }

    /**
     * Delays the dialog by timeOut ms; posting on the dialog view runs it on the UI thread.
     */
    @Override
    public void showBonusDialog(final int id, final String msg, final String title, final String Button, int timeOut) {
        dialogView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogView.showTextDialog(id, msg, title, Button);
            }
        }, timeOut);
    }

    @Override
    public void showResultDialog(final int id, final String msg, final String title, final String button) {
        dialogView.showTextDialog(id, msg, title, button);
    }

    @Override
    public void showConfirmDialog(int id, String msg, String title, String button,boolean isBonus) {
        dialogView.showTextDialogWithDetail(id, msg, title, button,isBonus);
    }

    @Override
    public void showTaskDetail(int delayMs, int id, String msg, String title, String button) {
        dialogView.showTextDialogWithCode(delayMs, id, msg, title, button);
    }

    /**
     * Forwards the new level to the dialog view's dismiss call.
     */
    @Override
    public void showLevelChange(int level) {
        dialogView.dismiss(level);
    }

    /**
     * Applies a server snapshot: an optional activity dialog, the watering flag, the score bar
     * after 70 ms, and the two tip badges.
     */
    @Override
    public void showSunFlower(final SunFlower sunFlower) {
        if (!TextUtils.isEmpty(sunFlower.activityUrl)){
            // Type 8 selects the banner dialog; activityId must hold a decimal integer, because
            // Integer.valueOf throws on anything else.
            showTimedMessage(8, sunFlower.activityUrl, sunFlower.activityBtn, Integer.valueOf(sunFlower.activityId));
        }
        // Set before the delayed showHarvestResult runs, so its later showButtons picks the right
        // first button.
        canWater = !sunFlower.watering;
        scoreBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHarvestResult(sunFlower.avarage, sunFlower.credit, sunFlower.nextReward);
            }
        },70);
        // tip1 shows when the server time is later than the value saved under "time" in the
        // sun_share_token preferences; with nothing saved, the default 0 lets any positive time
        // show it.
        if (sunFlower.time > getSharedPreferences("sun_share_token", 0).getLong("time",0)) {
            tip1.setVisibility(View.VISIBLE);
        } else {
            tip1.setVisibility(View.INVISIBLE);
        }
        if (sunFlower.reward) {
            tip2.setVisibility(View.VISIBLE);
        } else {
            tip2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * btn2, btn3 and btn5 all call loadNextPage; btn3 and btn5 also hide tip2, and btn4 hides tip1
     * before refreshing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_sun_btn_1) {
            getPresenter().showProgress();
        } else if(id == R.id.id_sun_btn_2){
            getPresenter().loadNextPage();
        } else if(id == R.id.id_sun_btn_3){
            tip2.setVisibility(View.INVISIBLE);
            getPresenter().loadNextPage();
        } else if (id == R.id.id_sun_btn_4) {
            tip1.setVisibility(View.INVISIBLE);
            getPresenter().refreshData();
        } else if (id == R.id.id_sun_btn_5) {
            tip2.setVisibility(View.INVISIBLE);
            getPresenter().loadNextPage();
        } else if(id == R.id.id_sun_btn_6){
            getPresenter().hideProgress();
        } else if (id == R.id.id_sun_back){
            finish();
        } else if (id == R.id.id_sun_share){
            getPresenter().release();
        }
    }

    /**
     * Watering timeline from the call: the buttons fade over 300 ms, the water animation starts at
     * 300 ms, at 1820 ms it stops while the buttons return and the flower bounces, and at 2220 ms
     * the presenter's hideProgress is called. Nothing happens unless treeReady is set.
     */
    @Override
    public void showRefresh() {
        if (treeReady) {
            treeReady = false;
            // canWater is cleared here so the showButtons call at 1820 ms shows btn6 instead of
            // the water button.
            canWater = false;
            hideButton(btn1);
            hideButton(btnBg1);
            hideButton(btn2);
            hideButton(btn3);
            hideButton(btnShadow1);
            hideButton(btnShadow2);
            hideButton(btnShadow3);

            btn1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The cast requires this image's drawable to be an AnimationDrawable.
                    waterAnimImage.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) waterAnimImage.getDrawable()).start();
                }
            }, 300);

            btn1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((AnimationDrawable) waterAnimImage.getDrawable()).stop();
                    waterAnimImage.setVisibility(View.GONE);
                    showButtons();
                }
            }, 1820);

            btn1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scales the flower from 98% to 106% around its bottom centre; fill after
                    // keeps it at the end size.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0.98f, 1.06f, 0.98f, 1.06f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
                    scaleAnimation.setInterpolator(new AnticipateOvershootInterpolator());
                    scaleAnimation.setDuration(600);
                    scaleAnimation.setFillAfter(true);
                    flowerImage.startAnimation(scaleAnimation);
                }
            }, 1820);

            btn1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPresenter().hideProgress();
                }
            }, 2220);
        }
    }

    /**
     * Cancels any running animation first, such as btnBg1's endless pulse, so the 300 ms fade
     * replaces it; the view is set GONE before the fade starts.
     */
    public void hideButton(View button) {
        if (button.getAnimation() != null && !button.getAnimation().hasEnded()) {
            button.getAnimation().cancel();
            button.clearAnimation();
        }
        button.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(300);
        button.startAnimation(alphaAnimation);
    }

    /**
     * Sets the bar at once and reveals the buttons 3200 ms later; since showSunFlower calls this
     * after 70 ms, the buttons start about 3270 ms after the data arrives.
     */
    public void showHarvestResult(int currentScore, int totalScore, String info) {
        scoreBar.setScore(currentScore, totalScore, info);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showButtons();
            }
        }, 3200);
    }

    /**
     * Shows the first button and its shadow at once, btn2 at 200 ms and btn3 at 400 ms, each with
     * its own shadow.
     */
    public void showButtons() {
        if (canWater) {
            btn1.setVisibility(View.VISIBLE);
            btn1.startAnimation(createScaleInAnimation());
            btnShadow1.setVisibility(View.VISIBLE);
            btnShadow1.startAnimation(createScaleInAnimation());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs after the 1000 ms scale-in has finished; the background starts its
                    // endless pulse, and from then on showRefresh may water.
                    btnBg1.setVisibility(View.VISIBLE);
                    btnBg1.startAnimation(createPulseAnimation());
                    treeReady = true;
                }
            }, 1600);

        } else {
            btn6.setVisibility(View.VISIBLE);
            btn6.startAnimation(createScaleInAnimation());
            btnShadow1.setVisibility(View.VISIBLE);
            btnShadow1.startAnimation(createScaleInAnimation());
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn2.setVisibility(View.VISIBLE);
                btn2.startAnimation(createScaleInAnimation());
                btnShadow2.setVisibility(View.VISIBLE);
                btnShadow2.startAnimation(createScaleInAnimation());
            }
        }, 200);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn3.setVisibility(View.VISIBLE);
                btn3.startAnimation(createScaleInAnimation());
                btnShadow3.setVisibility(View.VISIBLE);
                btnShadow3.startAnimation(createScaleInAnimation());
            }
        }, 400);
    }

    /**
     * Grows a view from nothing to full size about its centre over 1000 ms with overshoot; fill
     * before holds it at scale 0 until it starts.
     */
    public ScaleAnimation createScaleInAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new OvershootInterpolator(ActSunflowerPlanHome.this, null));
        scaleAnimation.setDuration(1000);
        scaleAnimation.setFillBefore(true);
        return scaleAnimation;
    }

    /**
     * Endless pulse from 100% to 135% and back; each direction takes 1500 ms, so one full cycle
     * takes 3000 ms. hideButton cancels it.
     */
    public ScaleAnimation createPulseAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.35f, 1.0f, 1.35f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new LinearInterpolator(ActSunflowerPlanHome.this, null));
        scaleAnimation.setDuration(1500);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        return scaleAnimation;
    }

    @Override
    public void showDataLoading(String text) {

    }

    @Override
    public void showNoData(String text) {

    }

    @Override
    public void dismissDataLoadingView() {

    }

    /**
     * A visible dialog takes the back press; the screen closes only when no dialog was showing.
     */
    @Override
    public void onBackPressed() {
        if (dialogView == null || !dialogView.dismissIfShowing()) {
            super.onBackPressed();
            finish();
        }
    }
}
