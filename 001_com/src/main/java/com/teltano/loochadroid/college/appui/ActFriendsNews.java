/*
 * Shows a friends news feed in a list that refreshes in both directions. A header holds the
 * current user's avatar and name, and a cover image scales as the list is pulled. The presenter is
 * attached inside createRefreshView, before the adapter that needs it is built, and later pushes
 * the feed cursor and cover photos in. Video decoding pauses while the list flings and resumes
 * when it settles. On destroy, the cover image is released and micro video playback is stopped.
 */
package com.teltano.loochadroid.college.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendsNewsPresenter;
import com.teltano.loochadroid.college.mvp.presenter.FriendsNewsPresenterImpl;
import com.teltano.loochadroid.college.mvp.view.FriendsNewsView;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.FriendNewsAdapter;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;

@ActivityConfig(needLogin = true)
public class ActFriendsNews extends ActSlidingPullToRefreshListView<FriendsNewsPresenter<FriendsNewsView>, ListView> implements FriendsNewsView {

    private UserAvatarView avatarView;
    private TextView nameView;
    private PullToScaleView pullToScaleView;
    private FriendNewsAdapter friendNewsAdapter;
    protected View coverView;
    protected PhotoChangeLoadableImageView coverImage;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.friends_circle);
        // Disables notice type 7 while the feed is opened.
        MessageNoticeManager.getInstance().disableTypes(new int[]{7});
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    /**
     * attachPresenter runs here because FriendNewsAdapter is constructed with getPresenter(), so
     * the attach must come first. The header is added before setAdapter, and the pull distance is
     * passed to pullToScaleView, which forwards pulling to coverImage.
     */
    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView  pullToRefreshBase  = (PullToRefreshListView) this.findViewById(R.id.id_loocha_base_list);
        pullToRefreshBase.getRefreshableView().setDivider(null);
        pullToRefreshBase.getRefreshableView().setDividerHeight(0);
        pullToRefreshBase.getRefreshableView().setHeaderDividersEnabled(false);
        pullToRefreshBase.getRefreshableView().setVerticalScrollBarEnabled(false);
        pullToRefreshBase.setPullType(PullToRefreshBase.PullType.NOHEAD);
        attachPresenter(new FriendsNewsPresenterImpl());
        View header = LayoutInflater.from(this).inflate(R.layout.empty_friends_new_header_view, null);
        this.avatarView = (UserAvatarView) header.findViewById(R.id.id_loocha_item_avatar);
        this.avatarView.bringToFront();
        this.nameView = (TextView) header.findViewById(R.id.id_loocha_item_name);
        pullToRefreshBase.getRefreshableView().addHeaderView(header);
        this.friendNewsAdapter = new FriendNewsAdapter(this, R.layout.layout_friend_news_item, null, getPresenter());
        pullToRefreshBase.getRefreshableView().setAdapter(friendNewsAdapter);
        this.pullToScaleView = (PullToScaleView) this.findViewById(R.id.id_pull_to_scale_view);
        pullToRefreshBase.setPullYListener(this.pullToScaleView);
        this.coverImage=(PhotoChangeLoadableImageView) findViewById(R.id.id_pull_to_scale_body);
        this.coverView=this.findViewById(R.id.id_loocha_space_cover);
        this.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getPresenter().onCoverClicked();
            }
        });
        this.pullToScaleView.setOnPullToScaleViewPullingListener(coverImage);
        // Fills the header once from AccountManager's current user; later changes to the user are
        // not reflected.
        User user = AccountManager.getCurrentUser();
        this.avatarView.setCacheUser(new CacheUser(user.getId(), user.name, user.avatar));
        this.nameView.setText(user.name);
        return pullToRefreshBase;
    }

    @Override
    protected int getBodyLayout() {
        return R.layout.layout_friend_news;
    }

    @Override
    public void onCursorLoaded(Cursor mCursor, boolean needRequery) {
        friendNewsAdapter.setCursor(mCursor);
    }

    @Override
    public void showCoverPhotos(PhotoChangeLoadableImageView.PhotoChangeItem[] photoChangeItems) {
        this.coverImage.setPhotoChangeItems(photoChangeItems);
    }

    /**
     * Only fling and idle change decoding. Touch scrolling leaves the decoder in whatever state it
     * was in.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            VideoDecoder.getInstance().pauseAllTasks();
        } else if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
            VideoDecoder.getInstance().resumeAllTasks();
        }
    }

    /**
     * coverImage is set only in createRefreshView, so it is null-checked before release.
     */
    @Override
    protected void onDestroy() {
        if(null != this.coverImage)
            this.coverImage.release();
        MicroVideoManager.getInstance().stop();
        super.onDestroy();
    }
}
