/*
 * Adapts the comments screen to the detail of one item. The subclass supplies a DetailHeadBase
 * header, and the header's presenter is bound into the DetailPresenter2, so item loading, comment
 * paging and the bar buttons all work through the header. onCreate reads "show_head_click_text"
 * before the base setup, then binds the header once it exists and sets its loading state from that
 * flag.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.DetailView2;
import com.teltano.loochadroid.college.mvp.presenter.DetailPresenter2;
import com.teltano.loochadroid.college.mvp.presenter.HeadPresenter;
import com.teltano.loochadroid.college.ui.view.DetailHeadBase;

public abstract class ActSpaceMessageDetailBase extends ActSpaceCommentsBase<DetailPresenter2<DetailView2>> implements View.OnClickListener, DetailView2 {

    protected DetailHeadBase headView;

    @Override
    public DetailPresenter2<DetailView2> getPresenter() {
        return getDetailPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean autoLoadDetail = true;
        if (getIntent() != null) {
            // Defaults to true and is passed to the header's setLoading.
            autoLoadDetail = getIntent().getBooleanExtra("show_head_click_text", true);
        }
        super.onCreate(savedInstanceState);
        // headView exists only if createHeaderView ran during the base setup.
        if (headView != null) {
            getDetailPresenter().bindHeadPresenter(headView.getPresenter());
            headView.setOnLoadSpaceDetailListener(getDetailPresenter());
            headView.setLoading(autoLoadDetail);
        }
        overlayView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String getOwnerId() {
        // The item's publisher may delete any comment on it. This needs headView to be set.
        return headView.publisherId;
    }

    @Override
    protected View createHeaderView() {
        // Created once, so repeated calls return the same header.
        if (headView == null) {
            headView = createHeadView();
        }
        return headView;
    }

    @Override
    protected void onCommentClick(CacheComment comment) {
        if (headView != null) {
            HeadPresenter presenter = headView.getPresenter();
            // Taps on a comment are ignored until the header's publisher is known.
            if (presenter != null && presenter.getPublisher() != null) {
                showCommentReply(presenter.getPublisher(), comment);
            }
        }
    }

    @Override
    protected void onCommentPrepare(CacheComment comment) {
        if (headView != null) {
            HeadPresenter presenter = headView.getPresenter();
            if (presenter != null && presenter.getPublisher() != null) {
                // Attaches the header's publisher to the comment before the menu is built.
                comment.setUploadInfo(presenter.getPublisher());
            }
        }
    }

    public DetailPresenter2<DetailView2> getDetailPresenter() {
        return (DetailPresenter2) super.getPresenter();
    }

    public void showRequesting() {
        // Placeholder text on the praise button until updatePraiseShare writes a count.
        praiseView.setText(R.string.requesting);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_new_comment:
                // The header loads its data before the comment input opens, and the input only
                // opens once a publisher is known.
                headView.loadData();
                showCommentInput();
                break;
            case R.id.id_new_share:
                headView.selectPage(0);
                break;
            case R.id.id_new_praise:
                // The "requesting" text appears only for logged-in users, but the header reloads
                // in either case.
                if (AccountManager.isLoggedIn()) {
                    showRequesting();
                }
                headView.resetAndLoad();
                break;
        }
    }

    protected abstract DetailHeadBase createHeadView();

    /**
     * Opens the input for a comment on the head's item, once the item is loaded.
     */
    protected void showCommentInput() {
        if (headView != null) {
            HeadPresenter presenter = headView.getPresenter();
            if (presenter != null && presenter.getPublisher() != null) {
                showComment(presenter.getPublisher());
            }
        }
    }

    @Override
    public void onSpaceMessageLoaded(CacheSpaceBase spaceBase, String userId) {
        // Subclasses offer what the loaded item allows.
    }

    @Override
    public void onDataLoaded(boolean isLocal) {
        // A page of comments is in; subclasses refresh what depends on it.
    }

    @Override
    public void onLoadMore() {
        if (headView != null) {
            headView.loadMore();
        }
    }
}
