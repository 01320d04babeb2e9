/*
 * Shows a classified list of topics in a RecyclerView, with a video view as a list header that is
 * shown or hidden depending on whether the list has data. The adapter is built once in
 * createAdapter. The presenter is built in createPresenter through onCancel, which hands the
 * presenter to the adapter, so the adapter must already exist when the presenter is created.
 * Cursor results, classify ids and roles from the presenter side go straight to the adapter. The
 * header video view adds its own presenter as a sub-presenter of this view's presenter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PraiseMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ClassifyResultView;
import com.teltano.loochadroid.campuscloud.ui.view.HomeTabTelecomVideo;
import com.teltano.loochadroid.model.server.campus.ThemeTag;
import com.teltano.loochadroid.ui.adapter.TopicAdapter;
import com.teltano.mvp.presenter.BasePresenter;
import com.tencent.tauth.Tencent;

public class ThemeSortedTopicView extends ThemeSortedBaseView implements com.teltano.loochadroid.campuscloud.mvp.view.ClassifyResultView{

    @Override
    protected BasePresenter createPresenter() {
        // onCancel builds the presenter and wires it into the adapter, so this must run after
        // createAdapter has assigned adapter, or it throws a NullPointerException.
        return onCancel();
    }

    /**
     * Assigned only in onCancel, and holds the same presenter that createPresenter returns.
     */
    PraiseMessagePresenter presenter5;
    TopicAdapter adapter;
    public ThemeSortedTopicView(Context context) {
        super(context);
    }

    public ThemeSortedTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeSortedTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThemeSortedTopicView(Context context, String  id) {
        super(context);
        // presenter5 is dereferenced right after super(context), so this constructor relies on
        // createPresenter having already run during superclass construction; an empty or null id
        // skips both calls.
        if (!TextUtils.isEmpty(id)) {
            presenter5.setClassifyId2(id);
            setClassifyId(id);
        }
    }

    @Override
    protected RecyclerView.Adapter createAdapter(RecyclerView recyclerView) {
        // The null check makes this idempotent: the spacing decoration is added only on the first
        // call, so repeated calls do not stack extra gaps.
        if (adapter == null) {
            recyclerView.addItemDecoration(new TopicSpacingDecoration(getResources().getDimensionPixelOffset(R.dimen.dimen_8_dp)));
            adapter = new TopicAdapter(getContext(), R.layout.layout_topices_item, false, String.valueOf(-1));
            ThemeTag tag = new ThemeTag();
             tag.id=1L;
            adapter.setThemeTag(tag);
        }
        return adapter;
    }

    protected PraiseMessagePresenter onCancel() {
        presenter5 = new PraiseMessagePresenter();
        adapter.setPresenter(presenter5);
        return presenter5;
    }

    /**
     * Created lazily by the first setClassifyId and reused as the adapter header after that.
     */
    HomeTabTelecomVideo telecomVideoView;

    @Override
    public void setResultData(Cursor cursor) {
          adapter.setCursor(cursor);
    }

    @Override
    public void setClassifyId(String id) {
        adapter.setClassifyId(id);
        try {
            // Only the first call creates the header, registers its presenter as a sub-presenter
            // and attaches it; later calls just pass the new id on. Any exception, including a
            // failed presenter cast, is printed and swallowed.
            if (telecomVideoView == null) {
                telecomVideoView = new HomeTabTelecomVideo(getContext());
                telecomVideoView.setHomeTabTelecomVideoListener(this);
                ((BasePresenter) getPresenter()).addSubPresenter(telecomVideoView.getPresenter());
                adapter.setHeaderView(telecomVideoView);
            }
            telecomVideoView.setClassifyId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMaster(Integer role) {
        // role is unboxed, so a null role throws here.
        adapter.setRole(role.intValue());
    }

    public int getDataCount() {
        // Returns -1 before the adapter exists, so callers can tell a list that is not built yet
        // from an empty one (0).
        return adapter == null ? -1 : adapter.getDataCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the Tencent SDK only when the adapter's share helper has a listener
        // waiting; otherwise only the superclass sees it.
        if (adapter != null && adapter.getShareHelper() != null && adapter.getShareHelper().getUiListener() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, adapter.getShareHelper().getUiListener());
        }
    }

    @Override
    public void onEmpty() {
        // Nothing to undo until adapter, header view and presenter all exist.
        if(adapter == null || telecomVideoView == null || getPresenter() == null) {
            return;
        }
        // The header and its sub-presenter are removed together so that onNotEmpty's null-header
        // check stays in step with the sub-presenter registration.
        adapter.removeHeaderView();
        ((BasePresenter) getPresenter()).removeSubPresenter(telecomVideoView.getPresenter());
    }

    @Override
    public void onNotEmpty() {
        if(adapter == null || telecomVideoView == null || getPresenter() == null) {
            return;
        }
        // A null header means onEmpty removed it, so both the header and its sub-presenter are
        // restored; if the header is still attached, re-adding would register the sub-presenter
        // twice, so only a relayout is requested.
        if (adapter.getHeaderView() == null) {
            adapter.setHeaderView(telecomVideoView);
            ((BasePresenter) getPresenter()).addSubPresenter(telecomVideoView.getPresenter());
        } else {
            telecomVideoView.requestLayout();
        }
    }

    /**
     * Reserves bottomSpacing pixels under each item in getItemOffsets and paints that gap with a
     * divider drawable in onDraw.
     */
    public class TopicSpacingDecoration extends RecyclerView.ItemDecoration {
        private int bottomSpacing;
        public TopicSpacingDecoration(int bottomSpacing) {
            this.bottomSpacing = bottomSpacing;
        }
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            Drawable divider = getResources().getDrawable(R.drawable.ic_divider_f5);
            if(divider != null){
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    // The divider spans the padded width and exactly the reserved gap: with
                    // bottomSpacing 16 and a child bottom at 200, it covers y 200 to 216.
                    divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + bottomSpacing);
                    divider.draw(c);
                }
            }
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = bottomSpacing;
        }

    }
}
