/*
 * Shows the growth record: four tappable attribute views, an attribute score view, a score history
 * view and an in-page dialog, all driven by a SunflowerPlanPresenterImpl. Taps ask the presenter
 * for a credit description by numeric code, and the presenter answers through showDialog and
 * showDetail. The presenter also listens for the dialog closing, and can call markWaveBgShown to
 * start a pulsing hint that a tap on the third attribute stops and reports back.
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
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.SunflowerPlanPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl.SunflowerPlanPresenterImpl;
import com.teltano.loochadroid.sunflowerplan.mvp.view.GrowUpRecordView;
import com.teltano.loochadroid.sunflowerplan.views.AttributesScoreView;
import com.teltano.loochadroid.sunflowerplan.views.ScoreHistoryView;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.ui.ActSlidingFrame;

public class ActGrowUpRecord extends ActSlidingFrame<SunflowerPlanPresenter<GrowUpRecordView>>
        implements View.OnClickListener, GrowUpRecordView {

    private View attr1View, attr2View, attr3View, attr4View, btnBgView;
    private AttributesScoreView attributesView;
    private ScoreHistoryView historyView;
    private View backButton;
    private SunflowerPlanDialogView dialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sun_layout_act_grow_up_record);
        initViews();
    }

    public void initViews() {
        attr1View = findViewById(R.id.id_sun_attr_1);
        attr2View = findViewById(R.id.id_sun_attr_2);
        attr3View = findViewById(R.id.id_sun_attr_3);
        attr4View = findViewById(R.id.id_sun_attr_4);
        btnBgView = findViewById(R.id.id_sun_btn_bg_1);

        attr1View.setOnClickListener(this);
        attr2View.setOnClickListener(this);
        attr3View.setOnClickListener(this);
        attr4View.setOnClickListener(this);

        attributesView = (AttributesScoreView) findViewById(R.id.id_sun_attribute_score_view);
        historyView = (ScoreHistoryView) findViewById(R.id.id_sun_score_history_view);

        backButton = findViewById(R.id.id_sun_back);
        backButton.setOnClickListener(this);

        // One presenter instance serves both as the dialog's close listener and as this screen's
        // presenter, so dialog close events reach the same object that drives the view.
        SunflowerPlanPresenterImpl presenter = new SunflowerPlanPresenterImpl();
        dialogView = (SunflowerPlanDialogView) findViewById(R.id.id_sun_dialog);
        dialogView.setOnClosedListener(presenter);
        setPresenter2(presenter);
    }

    @Override
    public void markWaveBgShown() {
        // After 2300 ms on the view's message queue, the hint is made visible and then starts its
        // animation.
        btnBgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnBgView.setVisibility(View.VISIBLE);
                btnBgView.startAnimation(createHintAnimation());
            }
        }, 2300);
    }

    /**
     * Non-shared interpolators let each child keep its own linear interpolator. The alpha part
     * fades from 0.2 to 1 over 1200 ms; the scale part grows from 1.2x to 1.6x about the view's
     * centre and, reversing forever, swings from 1.2 to 1.6 and back every 2400 ms.
     */
    public AnimationSet createHintAnimation() {
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
        alpha.setInterpolator(new LinearInterpolator(this, null));
        alpha.setDuration(1200);
        set.addAnimation(alpha);
        ScaleAnimation animation = new ScaleAnimation(1.2f, 1.6f, 1.2f, 1.6f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator(this, null));
        animation.setDuration(1200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        set.addAnimation(animation);
        set.setDuration(1200);
        return set;
    }


    @Override
    public void showDialog(int type, String level, String desc, String creditName) {
        dialogView.showTextDialog(type, level, desc, creditName);
    }

    @Override
    public void showDetail(SFDetail detail) {
        // detail must be non-null since its fields are read directly. Each score is halved into a
        // float, so a value of 7 reaches the view as 3.5.
        attributesView.setScores(
                detail.years/2f,
                detail.contribution /2f,
                detail.active/2f,
                detail.honesty/2f);
        historyView.setRecords(detail.histories);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Attribute views map to description codes out of view order: the first asks for 2, the
        // second 3, the third 1 and the fourth 4.
        if(viewId == R.id.id_sun_attr_1) {
            getPresenter().loadCreditDesc(2);
        } else if(viewId == R.id.id_sun_attr_2) {
            getPresenter().loadCreditDesc(3);
        } else if(viewId == R.id.id_sun_attr_3) {
            getPresenter().loadCreditDesc(1);
            // Only while the hint animation is attached and not yet ended does a tap hide it,
            // cancel and clear it, and tell the presenter markWaveBgShown; once cleared, later
            // taps skip this branch because getAnimation returns null.
            if(btnBgView.getAnimation() != null && !btnBgView.getAnimation().hasEnded()) {
                btnBgView.setVisibility(View.GONE);
                btnBgView.getAnimation().cancel();
                btnBgView.clearAnimation();
                getPresenter().markWaveBgShown();
            }
        } else if(viewId == R.id.id_sun_attr_4) {
            getPresenter().loadCreditDesc(4);
        } else if(viewId == R.id.id_sun_back) {
            finish();
        }
    }

    @Override
    public void showDataLoading(String hint) {

    }

    @Override
    public void showNoData(String hint) {

    }

    @Override
    public void dismissDataLoadingView() {

    }
}
