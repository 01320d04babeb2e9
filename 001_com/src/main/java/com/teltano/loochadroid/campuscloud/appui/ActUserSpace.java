/*
 * Shows a user's profile space: a pull-to-refresh recycler list of posts under a header photo that
 * scales as the list is pulled. createPullRefreshView wires the ProfilePresenter, the
 * SpaceMessageAdapter3 list adapter and a SpaceView; the SpaceView's presenter becomes a
 * sub-presenter. The presenter then drives the page through the StudentView callbacks setStudent,
 * showCursor and setShowFooter. Video decoding is paused while the list settles after a fling and
 * resumed when it goes idle.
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
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PullToScaleView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ProfilePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.StudentView;
import com.teltano.loochadroid.ui.adapter.SpaceMessageAdapter3;
import com.teltano.loochadroid.ui.controls.SpaceView;
import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.microvideo.VideoDecoder;

public class ActUserSpace extends ActSlidingPullToRefreshRecyclerView<RefreshablePresenter<StudentView>, RecyclerView> implements StudentView {
    protected SpaceMessageAdapter3 spaceAdapter;
    private SpaceView spaceView;
    private PullToScaleView pullToScaleView;
    /**
     * getItemOffsets reserves spacing pixels below every child; onDraw paints the divider drawable
     * into that gap.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            // The drawable is looked up again on every draw pass; if the lookup gives null, no
            // dividers are drawn.
            Drawable drawable = ActUserSpace.this.getResources().getDrawable(R.drawable.ic_divider_f5);
            if(drawable!=null){
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // The divider spans the list width inside its padding. For example, with a
                    // spacing of 24 px and a child bottom of 300, it covers y from 300 to 324.
                    drawable.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + spacing);
                    drawable.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onLoadingStateChanged(true,false);
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setHeadBackgroundColor(Color.WHITE);
    }

    @Override
    public void onItemSelected(int featureId) {
        super.onItemSelected(featureId);
        // The publish_more entry exists only on the user's own space, added in setStudent;
        // choosing it calls loadMore on the presenter.
        if(featureId == R.id.id_publish_more)
            getPresenter().loadMore();
    }

    @Override
    public String getPageId() {
        return "P_24_1";
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<RecyclerView> createPullRefreshView() {
        PullToRefreshRecyclerView pullRefreshView = (PullToRefreshRecyclerView) findViewById(R.id.id_loocha_space_list);
        pullRefreshView.setBackgroundColor(Color.TRANSPARENT);
        // 8 dp is converted to pixels, and each item gets that gap plus a divider.
        pullRefreshView.getRefreshableView().addItemDecoration(new SpaceItemDecoration(ConvertUtil.convertDpToPixel(8)));
        RecyclerView.LayoutManager layoutManager = new WrapLinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        pullRefreshView.getRefreshableView().setLayoutManager(layoutManager);
        // The presenter must be set before the adapter is built, because the adapter is handed
        // getPresenter() in its constructor.
        setPresenter(new ProfilePresenter());
        spaceAdapter = new SpaceMessageAdapter3(this, getPresenter());
        pullRefreshView.getRefreshableView().setAdapter(spaceAdapter);
        spaceView = new SpaceView(this);
        spaceView.photoView = (PhotoChangeLoadableImageView)findViewById(R.id.id_pull_to_scale_body);
        // The photo view has to be assigned before registerPhotoListener and onResume run on the
        // SpaceView.
        spaceView.registerPhotoListener();
        spaceView.onResume();
        spaceView.setSpaceMessageStudentControlRef(this);
        // Adding the SpaceView's presenter as a sub-presenter ties it to the page presenter.
        getPresenter().addSubPresenter(spaceView.getPresenter());
        spaceAdapter.onLongPressView(spaceView);
        // With NOHEAD, pulling does not show a refresh header; the pull distance goes through
        // setPullYListener to PullToScaleView, which passes it on to the header photo view.
        pullRefreshView.setPullType(PullToRefreshBase.PullType.NOHEAD);
        pullToScaleView = (PullToScaleView) findViewById(R.id.id_pull_to_scale_view);
        pullRefreshView.setPullYListener(pullToScaleView);
        pullToScaleView.setOnPullToScaleViewPullingListener(spaceView.photoView);
        return pullRefreshView;
    }

    @Override
    public void setFooterView(View footerView) {
        // Hands the footer view to the adapter's onSingleTap; nothing happens if the adapter has
        // not been built yet.
        if(spaceAdapter!=null)
            spaceAdapter.onSingleTap(footerView);
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_space_content_control_pull_to_refresh_width_pull_scale_head;
    }

    @Override
    public void onRecyclerScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Other scroll states, such as dragging, leave decoding as it is.
        if(newState == RecyclerView.SCROLL_STATE_SETTLING){
            VideoDecoder.getInstance().pauseAllTasks();
        } else if(newState == RecyclerView.SCROLL_STATE_IDLE){
            VideoDecoder.getInstance().resumeAllTasks();
        }
    }

    @Override
    public void showCursor(Cursor cursor, boolean addPullUpMark) {
        // addPullUpMark is not used here; the adapter simply takes the new cursor.
        spaceAdapter.swapCursor(cursor);
    }
    @Override
    public void setShowFooter(boolean showFooter) {
        // When the footer is shown, swapping in a null cursor empties the list, so only the
        // empty-state log is visible.
        spaceView.setEmptyLogVisible(showFooter);
        if(showFooter){
            spaceAdapter.swapCursor(null);
        }
    }
    @Override
    public void setStudent(CacheStudent student) {
        if (spaceView != null) {
            spaceView.setUserId(student);
        }
        // Sets the adapter's current user id even if spaceView is null.
        spaceAdapter.setCurrentUserId(student.user_id);
        String myUserId = LoochaCookie.getLoochaUserId();
        // Only when the shown user is the logged-in user does the publish_more entry appear.
        if (TextUtils.equals(student.user_id, myUserId)) {
            addPopupIconItem(R.id.id_publish_more, "", R.drawable.ic_switch_camera, 0);
        }
    }
    @Override
    public void refreshStudents() {
        getPresenter().refresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (spaceView != null) {
            // Results are passed on to the SpaceView after the base has handled them.
            spaceView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }
    @Override
    protected View getPaddingTarget() {
        // Adds the status bar height to the head view's top padding so the head sits below the
        // see-through status bar, then returns pullToScaleView as the padding target.
        if (headView != null) {
            int left = headView.getPaddingLeft();
            int right = headView.getPaddingRight();
            int top = headView.getPaddingTop();
            int bottom = headView.getPaddingBottom();
            /**设置StatusBar TransparentStatusBar后  将内容过下去就可以展示效果啦**/
            top += ApplicationUtil.getStatusBarHeight(this);
            headView.setPadding(left, top, right, bottom);
        }
        return pullToScaleView;
    }
}
