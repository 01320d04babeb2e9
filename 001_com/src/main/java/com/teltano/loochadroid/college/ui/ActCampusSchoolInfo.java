/*
 * Shows the posts of the user's own school in a pull-to-refresh list, with a header that offers a
 * post button. SchoolInfoPresenterImpl, attached in onCreate, delivers rows to showCursor, which
 * swaps the adapter's cursor and toggles an empty view that has its own post button. Micro-video
 * playback and decoding follow the activity lifecycle and pause while the list is flung.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.college.appui.dialog.PublishDialog;
import com.teltano.loochadroid.college.mvp.view.SchoolInfoView;
import com.teltano.loochadroid.college.mvp.presenter.SchoolInfoPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.SchoolInfoPresenterImpl;
import com.teltano.loochadroid.college.ui.view.SchoolInfoHeaderView;
import com.teltano.loochadroid.ui.adapter.AdapterCampusSchoolInfo;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusSchoolInfo extends ActSlidingPullToRefreshListView<SchoolInfoPresenter<SchoolInfoView>, ListView> implements SchoolInfoView {

    private PullToRefreshListView listView;
    private AdapterCampusSchoolInfo adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.my_university_hall);
        // The presenter is attached after super.onCreate, so the base class has already set up the
        // layout and refresh view before the presenter starts sending data.
        attachPresenter(new SchoolInfoPresenterImpl());
    }

    @Override
    public int getThemeId() {
        return R.style.WhiteBgTheme;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH lets the list refresh from the top and also load more from the bottom.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        listView = (PullToRefreshListView) findViewById(R.id.id_list);
        ListView list = listView.getRefreshableView();
        list.setDividerHeight(0);
        ((ListView) listView.getRefreshableView()).setDivider(null);
        SchoolInfoHeaderView header = new SchoolInfoHeaderView(this);
        header.setPostClickListener(postClickListener);
        // The header is added before setAdapter, which older ListView versions require.
        list.addHeaderView(header);
        emptyView = findViewById(R.id.id_empty_group);
        ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.id_empty);
        emptyImageView.setBackgroundResource(R.drawable.empty_schoolinfo);
        Button button = (Button) emptyView.findViewById(R.id.id_post_msg);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same editor, with the same arguments, as the header's post button.
                PublishDialog.launchEditor(ActCampusSchoolInfo.this, CollegeConfig.getSchoolId(), String.valueOf(4), String.valueOf(0), false, null);
            }
        });
        adapter = new AdapterCampusSchoolInfo(this);
        list.setAdapter(adapter);
        return listView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((ListView) listView.getRefreshableView()).setSelection(0);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_campus_message_new;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback and decoding resume when the screen is visible and pause in onPause; onDestroy
        // also stops the video manager.
        MicroVideoManager.getInstance().resume();
        VideoDecoder.getInstance().resumeAllTasks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MicroVideoManager.getInstance().pause();
        VideoDecoder.getInstance().pauseAllTasks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MicroVideoManager.getInstance().stop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Decoding pauses during a fling and resumes once scrolling goes idle. A touch scroll
        // leaves it as it is.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            VideoDecoder.getInstance().pauseAllTasks();
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            VideoDecoder.getInstance().resumeAllTasks();
        }
    }

    @Override
    public void showCursor(Cursor cursor, boolean needMove) {
        adapter.swapCursor(cursor);
        // The empty view appears only for a non-null cursor with zero rows; a null cursor hides
        // it.
        if (cursor != null && cursor.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Posting from the header goes through the same editor call as the empty view's button.
     */
    private SchoolInfoHeaderView.PostClickListener postClickListener = new SchoolInfoHeaderView.PostClickListener() {
        @Override
        public void onPostClick() {
            PublishDialog.launchEditor(ActCampusSchoolInfo.this, CollegeConfig.getSchoolId(), String.valueOf(4), String.valueOf(0), false, null);
        }
    };
}
