/*
 * Shows the user's credit detail. Four attribute buttons each ask the presenter for the
 * description of one credit type code, and refreshUi feeds an SFDetail into the score and history
 * views. The presenter is registered as the dialog's close listener. showWaveBg reveals a pulsing
 * background behind the third attribute after a delay. Tapping that attribute while the pulse runs
 * stops it and tells the presenter to record the time.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view.impl;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import com.teltano.loochadroid.model.server.SFDetail;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.IPresenterGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl.GrowUpRecordPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.IViewGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.views.AttributesScoreView;
import com.teltano.loochadroid.sunflowerplan.views.ScoreHistoryView;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;

public class ActGrowUpRecord extends DLActFragmentBaseForSunflowerPlan<IPresenterGrowUpRecord<IViewGrowUpRecord>> implements IViewGrowUpRecord, View.OnClickListener {

    private View mBack, mAttr1, mAttr2, mAttr3, mAttr4, mAttr3Bg;

    private AttributesScoreView mAttributeScoreView;

    private ScoreHistoryView mScoreHistoryView;

    private SunflowerPlanDialogView mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sun_layout_act_grow_up_record);

        init();
    }

    public void init() {
        mAttr1 = findViewById(R.id.id_sun_attr_1);
        mAttr2 = findViewById(R.id.id_sun_attr_2);
        mAttr3 = findViewById(R.id.id_sun_attr_3);
        mAttr4 = findViewById(R.id.id_sun_attr_4);
        mAttr3Bg = findViewById(R.id.id_sun_btn_bg_1);

        mAttr1.setOnClickListener(this);
        mAttr2.setOnClickListener(this);
        mAttr3.setOnClickListener(this);
        mAttr4.setOnClickListener(this);

        mAttributeScoreView = (AttributesScoreView) findViewById(R.id.id_sun_attribute_score_view);

        mScoreHistoryView = (ScoreHistoryView) findViewById(R.id.id_sun_score_history_view);

        mBack = findViewById(R.id.id_sun_back);
        mBack.setOnClickListener(this);
        GrowUpRecordPresenter p = new GrowUpRecordPresenter();

        mDialog = (SunflowerPlanDialogView) findViewById(R.id.id_sun_dialog);
        mDialog.setOnClosedListener(p);
        setPresenter(p);
    }

    @Override
    public void showWaveBg() {
        // The Runnable is posted on mAttr3Bg and runs on the UI thread 2300 ms after the call.
        // Until then the background stays in its layout state.
        mAttr3Bg.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAttr3Bg.setVisibility(View.VISIBLE);
                mAttr3Bg.startAnimation(getButtonBgAnimation());
            }
        }, 2300);
    }

    public AnimationSet getButtonBgAnimation() {
        // Passing false lets each child keep its own interpolator. The set's 1200 ms duration is
        // applied to both children: a fade from 0.2 to 1.0 alpha, and a scale from 1.2x to 1.6x
        // about the view's center that reverses and repeats without end.
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setInterpolator(new LinearInterpolator(that, null));
        animation.setDuration(1200);

        set.addAnimation(animation);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1.6f, 1.2f, 1.6f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setInterpolator(new LinearInterpolator(that, null));
        scaleAnimation.setDuration(1200);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        set.addAnimation(scaleAnimation);
        set.setDuration(1200);
        return set;
    }

    @Override
    public void showDialog(int requestCode, String title, String text, String buttonTxt) {
        mDialog.showText(requestCode, title, text, buttonTxt);
    }

    @Override
    public void refreshUi(SFDetail detail) {
        // Each score is halved in float arithmetic, so odd values keep the half: honesty 7 gives
        // 3.5 and years 80 gives 40.0.
        mAttributeScoreView.setAcelerated(detail.years / 2.0F,
                detail.contribution / 2.0F,
                detail.active / 2.0F,
                detail.honesty / 2.0F);
        mScoreHistoryView.setRecords(detail.histories);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_sun_attr_1:
                // The buttons do not map to codes in order: attr1 sends 2, attr2 sends 3, attr3
                // sends 1 and attr4 sends 4.
                getPresenter().getCreditDesc(2);
                break;
            case R.id.id_sun_attr_2:
                getPresenter().getCreditDesc(3);
                break;
            case R.id.id_sun_attr_3:
                getPresenter().getCreditDesc(1);
                // This only acts while an animation is attached and not ended. A tap within the
                // 2300 ms delay finds no animation, so nothing is recorded and the pulse still
                // appears later.
                if (mAttr3Bg.getAnimation() != null && !mAttr3Bg.getAnimation().hasEnded()) {
                    mAttr3Bg.setVisibility(View.GONE);
                    mAttr3Bg.getAnimation().cancel();
                    mAttr3Bg.clearAnimation();

                    getPresenter().recordWaveBgTime();
                }
                break;
            case R.id.id_sun_attr_4:
                getPresenter().getCreditDesc(4);
                break;
            case R.id.id_sun_back:
                finish();
                break;
        }
    }

    /**
     * The loading callbacks from IViewDataLoading are left empty, so this screen shows no loading
     * or no-data state.
     */
    @Override
    public void showDataLoading(String s) {

    }

    @Override
    public void showNoData(String s) {

    }

    @Override
    public void dismissDataLoadingView() {

    }
}
