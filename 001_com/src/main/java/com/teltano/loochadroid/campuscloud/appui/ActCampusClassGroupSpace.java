/*
 * Shows a cursor-backed list of class group space posts, with pull-to-refresh in both directions.
 * Intent extras are read in onCreate. When both activity_id and lottery_pic are non-blank, the
 * list header is a banner image stacked over the post prompt; otherwise it is the post prompt
 * alone. GroupSpacePresenter2 is attached while the list view is built and sends data back through
 * showCursor and setSearchText. Tapping the banner calls showVoteDetail with the activity id, and
 * tapping the post prompt calls publishMessage.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ClassGroupSpacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupSpacePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorSearchView;
import com.teltano.loochadroid.ui.adapter.AdapterClassGroupSpace;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class ActCampusClassGroupSpace extends ActSlidingPullToRefreshListView<ClassGroupSpacePresenter<CursorSearchView>,ListView> implements CursorSearchView {
    private AdapterClassGroupSpace adapter;
    private View headView;
    String activityId;
    private String lotteryPic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. A missing extra leaves its default: an empty
        // title, or a null activityId and lotteryPic, and a null id or pic later selects the
        // header without a banner.
        Intent intent = getIntent();
        String title = "";
        if (intent != null && intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
        }
        if (intent != null && intent.hasExtra("activity_id")) {
            activityId = intent.getStringExtra("activity_id");
        }
        if (intent != null && intent.hasExtra("lottery_pic")) {
            lotteryPic = intent.getStringExtra("lottery_pic");
        }
        super.onCreate(savedInstanceState);
        setTitleText((CharSequence)title);
    }

    @Override
    public String getPageId() {
        return "P_22_9";
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView view = (PullToRefreshListView)findViewById(R.id.id_list);
        // Setting the divider height to zero and the divider to null both remove the line between
        // rows, since the adapter's items are laid out without it.
        view.getRefreshableView().setDividerHeight(0);
        view.getRefreshableView().setDivider(null);
        // The presenter is attached here, before the header is created. The header's click
        // listeners call getPresenter only when clicked.
        setPresenter(new GroupSpacePresenter2());
        view.getRefreshableView().addHeaderView(createHeaderView());
        adapter = new AdapterClassGroupSpace(this);
        view.getRefreshableView().setAdapter(adapter);
        return view;
    }

    @Override
    public void setSearchText(String text) {
        // Search text that arrives before createPullRefreshView has created the adapter is dropped
        // instead of failing.
        if (adapter != null) {
            adapter.setSearchText(text);
        }
    }


    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_campus_message;
    }

    @Override
    public void showCursor(Cursor cursor,boolean scrollToTop) {
        // Replaces the adapter's cursor with the one the presenter sends.
        adapter.changeCursor(cursor);
    }

    private View createHeaderView() {
        // The banner is skipped if either value is blank. For example, a lottery_pic with no
        // activity_id gives just the post prompt.
        if(CommonTextUtils.isBlank(activityId)||CommonTextUtils.isBlank(lotteryPic)){
            return createPostView();
        }else{
            LoadableImageView loadableImageView = (LoadableImageView)LayoutInflater.from(this).inflate(R.layout.page_logo_image, null);
            loadableImageView.load(lotteryPic);

            loadableImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPresenter().showVoteDetail(activityId);
                }
            });
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // The top margin from list_padding separates the banner image from the post prompt
            // below it.
            childParams.topMargin = getResources().getDimensionPixelSize(R.dimen.list_padding);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(loadableImageView);
            linearLayout.addView(createPostView(),childParams);
            return linearLayout;
        }

    }

    private View createPostView() {
        // The post prompt is inflated only once, and later calls return the same view with the
        // same publishMessage click listener.
        if (headView == null) {
            headView = LayoutInflater.from(this).inflate(R.layout.layout_campus_space_post ,null);
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().publishMessage();
                }
            });
        }
        return headView;
    }
}
