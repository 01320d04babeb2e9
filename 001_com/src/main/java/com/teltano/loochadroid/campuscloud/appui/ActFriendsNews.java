/*
 * Friends-circle feed screen: a RecyclerView that can be pulled from both ends, with a header
 * showing the logged-in user's avatar and name, a cover area and an entry to campus notices.
 * createPullRefreshView wires it all together. It sets the presenter, inflates the header and
 * hands the header and the presenter to SpaceMessageAdapter2. The presenter then feeds rows
 * through showCursor, cover photos through setPhotoItems and header group visibility through
 * setMultiSelect. Pull distance travels from the list to PullToScaleView and then on to the cover
 * image, and scroll state pauses or resumes video decoding.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.mvp.view.PhotoChangeView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendsNewsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FriendsNewsDataPresenterImpl;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.adapter.SpaceMessageAdapter2;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActFriendsNews extends ActSlidingPullToRefreshRecyclerView<FriendsNewsPresenter<PhotoChangeView>, RecyclerView> implements View.OnClickListener, PhotoChangeView {
    private CropLoadableImageView avatarView;
    private VerifyNameTextView nameView;
    private PullToScaleView pullToScaleView;
    protected PhotoChangeLoadableImageView coverImage;
    private SpaceMessageAdapter2 friendsAdapter;
    /**
     * Header cover area; tapping it sends event E_17_1_1 and asks the presenter to open the photo
     * wall editor.
     */
    protected View spaceCoverView;
    private View groupView;
    /**
     * Unread dot in the header, visible while any notice of type 2, 18 or 3 is pending; it is
     * recomputed in onResume and in setMultiSelect.
     */
    private View unreadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.friends_circle);
        // Pending type-7 notices are cleared as soon as the screen is created, not when it is
        // left.
        MessageNoticeManager.getInstance().disableTypes(new int[]{7});
        // The title bar lies over the content, and the back icon and menu text below are drawn in
        // white on top of it.
        setTitleBarOverlay(true, false);
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);
    }

    @Override
    public String getPageId() {
        return "P_17_1";
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Both pull directions are enabled, unlike the notice list screens that pull only from the
        // end.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<RecyclerView> createPullRefreshView() {
        PullToRefreshRecyclerView pullToRefreshRecycleView = (PullToRefreshRecyclerView) findViewById(R.id.id_loocha_base_list);
        RecyclerView recyclerView = pullToRefreshRecycleView.getRefreshableView();
        recyclerView.setVerticalScrollBarEnabled(false);
        // No pull header is used; the visible pull feedback is pullToScaleView, which gets the
        // pull Y through setPullYListener further down.
        pullToRefreshRecycleView.setPullType(PullToRefreshBase.PullType.NOHEAD);
        pullToRefreshRecycleView.setBackgroundColor(Color.TRANSPARENT);
        // Every item gets an 8 dp gap below it; the decoration both reserves that space and paints
        // a divider into it.
        ActFriendsNews.ItemSpacingDecoration spacingDecoration = new ActFriendsNews.ItemSpacingDecoration(ConvertUtil.convertDpToPixel(8));
        recyclerView.addItemDecoration(spacingDecoration);

        RecyclerView.LayoutManager layoutManager = new WrapLinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Must come before the adapter is built, because SpaceMessageAdapter2 takes getPresenter()
        // in its constructor and would otherwise not receive this presenter.
        setPresenter(new FriendsNewsDataPresenterImpl());
        //init header
        View friendsHeaderView = LayoutInflater.from(this).inflate(R.layout.empty_friends_new_header_view, null);
        avatarView = (CropLoadableImageView) friendsHeaderView.findViewById(R.id.id_loocha_item_avatar);
        // The avatar lives inside the header that is handed to the recycler adapter, so it is
        // flagged for recycler use.
        avatarView.setUseInRecycleView(true);
        avatarView.bringToFront();
        nameView = (VerifyNameTextView) friendsHeaderView.findViewById(R.id.id_loocha_item_name);
        groupView = friendsHeaderView.findViewById(R.id.id_system_conversation_group);
        unreadView = friendsHeaderView.findViewById(R.id.id_system_conversation_unread);
        // Taps on the notice entry reach onClick below, which opens ActCampusNotice.
        friendsHeaderView.findViewById(R.id.id_system_conversation_view).setOnClickListener(this);


        friendsAdapter = new SpaceMessageAdapter2(this, getPresenter());
        recyclerView.setAdapter(friendsAdapter);

        // The inflated header is given to the adapter here; it is never added to the RecyclerView
        // directly.
        friendsAdapter.onLongPressView(friendsHeaderView);

        pullToScaleView = (PullToScaleView) findViewById(R.id.id_pull_to_scale_view);

        // First link of the pull chain: the list reports its pull Y to pullToScaleView, which
        // forwards pulling events to coverImage at the setOnPullToScaleViewPullingListener call
        // below.
        pullToRefreshRecycleView.setPullYListener(pullToScaleView);
        // The cover image is looked up in the activity layout, not in the inflated header.
        coverImage = (PhotoChangeLoadableImageView) findViewById(R.id.id_pull_to_scale_body);
        spaceCoverView = friendsHeaderView.findViewById(R.id.id_loocha_space_cover);

        spaceCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgentUtil.onEvent(ActFriendsNews.this, "E_17_1_1");

                getPresenter().openPhotoWallEdit();

            }
        });

        pullToScaleView.setOnPullToScaleViewPullingListener(coverImage);
        // A logged-in user must exist here, because user is dereferenced for its avatar and name
        // without a check.
        User user = LoochaCookie.getLoginUser();
        avatarView.load(user.avatar);
        nameView.setText(user.name);
        return pullToRefreshRecycleView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_friend_news;
    }

    @Override
    public void showCursor(Cursor data, boolean isRefresh) {
        // The cursor and isRefresh are passed on unchanged; the adapter decides how a refresh
        // differs from a load-more.
        friendsAdapter.setCursorWithAd(data, isRefresh);
    }

    @Override
    public void setPhotoItems(PhotoChangeLoadableImageView.PhotoItem[] photoItems) {
        coverImage.setPhotos(photoItems);
    }

    @Override
    public void setMultiSelect(boolean enable) {
        // When disabled, the group entry is GONE and the unread dot keeps its last state; only
        // when enabled is the dot recomputed.
        groupView.setVisibility(enable ? View.VISIBLE : View.GONE);
        if (enable) {
            boolean isShow = MessageNoticeManager.getInstance().containsAnyType(2, 18, 3);
            unreadView.setVisibility(isShow ?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume, so returning from ActCampusNotice hides the dot once onClick
        // has cleared type 2, unless type 18 or 3 is still pending.
        boolean isShow = MessageNoticeManager.getInstance().containsAnyType(2, 18, 3);
        unreadView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onRecyclerScrollStateChanged(RecyclerView recyclerView, int newState) {
        //快速滚动时暂停播放视频
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            VideoDecoder.getInstance().pauseAllTasks();
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Decoding resumes only when scrolling stops; SCROLL_STATE_DRAGGING matches neither
            // branch, so a finger drag leaves videos as they were.
            VideoDecoder.getInstance().resumeAllTasks();
        }
    }

    @Override
    protected void onDestroy() {
        // coverImage is assigned only in createPullRefreshView, so it is checked before release.
        if (coverImage != null) {
            coverImage.release();
        }
        // Micro video playback is stopped before the base class tears the screen down.
        MicroVideoManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_system_conversation_view) {
            StatisticsAgentUtil.onEvent(ActFriendsNews.this, "E_10_1_6");

            Intent intent = new Intent(this, ActCampusNotice.class);
            CampusActivityManager.launchIntent(ActFriendsNews.this, intent);
            // Type-2 notices are cleared right after the launch, so the unread check in onResume
            // sees them gone when the user comes back.
            MessageNoticeManager.getInstance().disableTypes(new int[]{2});
        }

    }

    /**
     * Declared as an inner, non-static class so onDraw can call the activity's getResources().
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // The drawable is fetched on every draw pass. For each visible child it spans from the
            // child's bottom to bottom plus spacing, inset by the parent's horizontal padding;
            // with spacing 16 and a child bottom of 300 it fills y 300 to 316.
            Drawable drawable = getResources().getDrawable(R.drawable.ic_divider_f5);
            if (drawable != null) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    drawable.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + spacing);
                    drawable.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Only the bottom offset is set, reserving exactly the strip that onDraw paints under
			// each item.
			outRect.bottom = spacing;
        }
    }
}
