/*
 * Top-ten contest home screen that requires login. It is built from a header with the title and a
 * search-player button, a CampusTopTenControl as the content, and a bottom bar with six action
 * buttons. Every bar button passes its clicks to the control, which gets the bar through
 * setReturnBar. The bar starts hidden and appears when setButtonFlags first runs: detail and
 * comment always show, and the other four follow the flag bits. After a successful return for
 * request 2000, the flags are rebuilt from the current user state with apply cleared and player
 * set.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.control.CampusTitledButtonHead;
import com.teltano.loochadroid.college.ui.control.CampusTopTenControl;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.IdParser;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenHome extends BaseCampusActivity {

    /**
     * Taken from the "title" extra; null or empty falls back to the default top-ten title.
     */
    private String title;
    private CampusTitledButtonHead titleButton;
    private CampusTopTenControl controlView;
    private View bottomBar;
    private View applyButton;
    private View voteButton;
    private View detailButton;
    private View commentButton;
    private View playerButton;
    private View resultButton;
    /**
     * Stays -1 until setButtonFlags runs; onActivityResult checks it so it does not show a bar
     * whose flags were never set.
     */
    private int buttonFlags = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent() != null && getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createHeadView() {
        // Built once; later calls return the same head.
        if (titleButton == null) {
            titleButton = new CampusTitledButtonHead(this);
            titleButton.initView();
            titleButton.getHeadTitle().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            if (TextUtils.isEmpty(title)) {
                titleButton.setTitle(R.string.top_ten_default_title);
            } else {
                titleButton.setTitle(title);
            }
            titleButton.getHeadHomeView().setImageResource(R.drawable.ic_page_head_icon_home);
            setHomeButton(titleButton.getHeadHomeView());
            RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rly.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Both margins scale one base dimension and are truncated to ints: if dimens_5_dp were
            // 10 px, the top margin would be 8 px and the right margin 25 px.
            rly.topMargin = (int) (getResources().getDimensionPixelSize(R.dimen.dimens_5_dp) * 0.8);
            rly.rightMargin = (int) (getResources().getDimensionPixelSize(R.dimen.dimens_5_dp) * 2.5);
            titleButton.getHeadBtn().setLayoutParams(rly);
            titleButton.getHeadBtn().setBackgroundResource(R.drawable.bg_top_ten_search_player);
            titleButton.getHeadBtn().setText(R.string.top_ten_search_player);
            titleButton.getHeadBtn().setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleButton.getHeadBtn().setVisibility(View.VISIBLE);
            titleButton.getHeadBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ActCampusTopTenHome.this, ActCampusTopTenSearch.class);
                    CampusActivityManager.launchIntent(ActCampusTopTenHome.this, intent);
                }
            });
        }
        return titleButton;
    }

    @Override
    protected void setupContent() {
        // The control is created once, but the layout params and the bottom bar are rebuilt on
        // every call.
        if (controlView == null) {
            controlView = new CampusTopTenControl(this);
            controlView.attachActivity(this);
        }
        RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The side margins are 0.7 of the page margin, so 20 px gives 14 px each; the top margin
        // is half the vertical margin and the bottom margin is the full value.
        rly.leftMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
        rly.rightMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_horizontal_margin) * 0.7);
        rly.bottomMargin = getResources().getDimensionPixelSize(R.dimen.page_vertival_margin);
        rly.topMargin = (int) (getResources().getDimensionPixelSize(R.dimen.page_vertival_margin) * 0.5);
        addContentControl(controlView, rly);
        bottomBar = LayoutInflater.from(this).inflate(R.layout.layout_campus_top_ten_bottom, null);
        applyButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_apply);
        voteButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_vote);
        detailButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_detail);
        commentButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_comment);
        playerButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_player);
        resultButton = bottomBar.findViewById(R.id.id_top_ten_header_btn_result);
        // The control is the click listener for all six buttons and tells them apart itself.
        applyButton.setOnClickListener(controlView);
        voteButton.setOnClickListener(controlView);
        detailButton.setOnClickListener(controlView);
        commentButton.setOnClickListener(controlView);
        playerButton.setOnClickListener(controlView);
        resultButton.setOnClickListener(controlView);
        rly = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rly.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(bottomBar, rly);
        bottomBar.setVisibility(View.GONE);
        // Only the bottom padding is cleared, so the bar aligned to the parent's bottom sits at
        // the content's lower edge.
        contentLayout.setPadding(
                contentLayout.getPaddingLeft(),
                contentLayout.getPaddingTop(),
                contentLayout.getPaddingRight(),
                0
        );
        // Gives the control its reference to the bar.
        controlView.setReturnBar(bottomBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (controlView != null) {
            controlView.resume();
        }
    }

    @Override
    protected void onPause() {
        // The control is paused before super.onPause and destroyed before super.onDestroy, the
        // reverse of the order used in onResume.
        if (controlView != null) {
            controlView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (controlView != null) {
            controlView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (2000 == requestCode && resultCode == Activity.RESULT_OK) {
            // Needs flags already set and a current user from the control; in any other case the
            // result leaves the bar as it is.
            if (buttonFlags != -1 && controlView != null && controlView.getCurrentTelecomUsers() != null) {
                int flags = IdParser.parse(controlView.getCurrentTelecomUsers().getState());
                // Example: a state of 3 (1+2) becomes 2, then 2 | 8 = 10, so the vote and player
                // buttons show.
                flags &= ~1;
                flags |= 8;
                setButtonFlags(flags);
            }
        }
    }

    // flag bits: 1 apply, 2 vote, 4 result, 8 player
    public void setButtonFlags(int flags) {
        this.buttonFlags = flags;
        // Any call shows the bar, even with flags 0, when only detail and comment appear.
        bottomBar.setVisibility(View.VISIBLE);
        // Example: flags 5 (1+4) show apply and result and hide vote and player.
        applyButton.setVisibility((flags & 1) != 0 ? View.VISIBLE : View.GONE);
        voteButton.setVisibility((flags & 2) != 0 ? View.VISIBLE : View.GONE);
        detailButton.setVisibility(View.VISIBLE);
        commentButton.setVisibility(View.VISIBLE);
        playerButton.setVisibility((flags & 8) != 0 ? View.VISIBLE : View.GONE);
        resultButton.setVisibility((flags & 4) != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Changes only the bar's visibility, not the stored flags, so the button states stay as last
     * set.
     */
    public void setBottomBarVisibility(int visibility) {
        bottomBar.setVisibility(visibility);
    }
}
