/*
 * Turns the MainSearchPkControl list into its variant for compete info type 1, shown with a
 * CompeteInfoAdapter, its own page layout and a header row inflated once. After the base
 * initControl succeeds, it installs a ScrollHeaderListener around the base scroll listener, sets
 * up the header's title, home/back button and refresh button, and registers itself as the refresh
 * status listener. The base then calls onRefreshStarted and onRefreshFinished to spin or stop the
 * refresh icon, while clicks finish the hosting activity or start a refresh.
 */
package com.teltano.loochadroid.college.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.BaseCursorAdapter;
import com.teltano.loochadroid.ui.adapter.CompeteInfoAdapter;
import com.teltano.loochadroid.ui.widget.ScrollHeaderListener;

/**
 * 大专校园首页--对对碰
 */
public class MainSearchDoubleControl extends MainSearchPkControl implements View.OnClickListener, AbsMainPageControl.OnRefreshStatusListener{

    public MainSearchDoubleControl(Context context) {
        super(context);
    }

    public MainSearchDoubleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read by the base LoadTask for both the cloud fetch and the local query, so this list works
     * with type 1 records where the base uses type 0.
     */
    @Override
    protected int getCompeteInfoType() {
        return 1;
    }

    @Override
    protected BaseCursorAdapter createAdapter(){
        return new CompeteInfoAdapter(getContext());
    }

    private View headerView;
    private ViewGroup container2;
    private ImageView refreshButton;
    private Animation rotateAnimation2;
    @Override
    public View getHeaderView() {
        if (headerView == null) {
            headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_home_double_headerview, null);
        }
        return headerView;
    }

    @Override
    protected int getCampusMainPageLayout(){
        return R.layout.layout_campus_home_double_control;
    }

    @Override
    public boolean initControl() {
        // The base returns false once it has already initialized, so the listeners and the
        // animation below are set up only on the first successful call.
        boolean result = super.initControl();
        if(result){
            container2 = (ViewGroup) findViewById(R.id.container);
            // Takes the place of the base scroll listener on the list and is handed that listener
            // as its last argument; the same object also receives the pull-to-refresh view's draw
            // callbacks.
            final ScrollHeaderListener scrollHeaderListener = new ScrollHeaderListener(getContext(), container2, R.id.head_view, R.id.id_campus_title, 1, getOnScrollListener());
            getListView().setOnScrollListener(scrollHeaderListener);
            getPullToRefreshListView().setDispatchDrawListener(scrollHeaderListener);
            TextView title = (TextView) headerView.findViewById(R.id.id_campus_area_info_title);
            title.setText(R.string.pair_space_message);
            ImageView homeButton = (ImageView) headerView.findViewById(R.id.id_campus_area_info_home);
            homeButton.setOnClickListener(this);
            if(getContext() instanceof Activity){
                Activity activity= (Activity) getContext();
                Intent intent = activity.getIntent();
                // An intent with a home extra gets the home icon and anything else gets the back
                // icon; either way, a click finishes the activity.
                if (intent != null && intent.hasExtra("home")) {
                    homeButton.setImageResource(R.drawable.ic_page_head_icon_home);
                } else {
                    homeButton.setImageResource(R.drawable.ic_page_head_icon_back);
                }
            }
            refreshButton = (ImageView) headerView.findViewById(R.id.id_campus_area_info_refresh);
            refreshButton.setOnClickListener(this);
            LinearInterpolator linearInterpolator = new LinearInterpolator();
            // Turns the refresh icon a full circle about its centre once a second and repeats
            // until onRefreshFinished clears it.
            rotateAnimation2 = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation2.setInterpolator(linearInterpolator);
            rotateAnimation2.setDuration(1000);
            rotateAnimation2.setRepeatCount(Animation.INFINITE);
            rotateAnimation2.setRepeatMode(Animation.RESTART);
            setOnRefreshStatusChangedListener(this);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if(resId == R.id.id_campus_area_info_home) {
            if(getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if(resId == R.id.id_campus_area_info_refresh) {
            refresh();
        }
    }

    @Override
    public void onRefreshFinished() {
        refreshButton.clearAnimation();
    }

    @Override
    public void onRefreshStarted() {
        // Clearing first restarts the spin from zero when a refresh starts while the icon is still
        // turning.
        refreshButton.clearAnimation();
        refreshButton.startAnimation(rotateAnimation2);
    }
}
