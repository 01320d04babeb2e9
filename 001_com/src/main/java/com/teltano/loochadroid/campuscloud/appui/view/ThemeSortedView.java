/*
 * Shows a pull-to-refresh list of recommended hot items and adverts, with a video view header that
 * is removed when the list is empty and restored when it has data. getPullToRefreshBase sets up
 * the RecyclerView, builds the adapter through createAdapter and then builds the presenter through
 * initPresenter. initPresenter hands the presenter to the adapter, so the adapter must exist
 * first. Cursor data, hot adverts and roles from the presenter go to the adapter. While the view
 * is started, the adapter also listens to MusicService state changes.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.cachebean.CacheHotAdvert;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.HotClassifyPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ClassifyHotPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HotAdvertView2;
import com.teltano.loochadroid.campuscloud.ui.view.HomeTabTelecomVideo;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfoNew;
import com.teltano.loochadroid.ui.view.SharedRecycledViewPool;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.mvp.presenter.BasePresenter;

import java.util.List;

public class ThemeSortedView extends ThemeSortedBaseView implements com.teltano.loochadroid.campuscloud.mvp.view.HotAdvertView2{

    @Override
    protected BasePresenter createPresenter() {
        // Each call creates a new ClassifyHotPresenter through initPresenter and overwrites
        // presenter6; getPullToRefreshBase also calls initPresenter, so presenter6 holds whichever
        // presenter was made last.
        return initPresenter();
    }
    HomeTabTelecomVideo telecomVideoView;
    ClassifyHotPresenter presenter6;

    public ThemeSortedView(Context context) {
        super(context);
    }
    public ThemeSortedView(Context context,String id) {
        super(context);
        // presenter6 is used straight after super(context), so this depends on initPresenter
        // having run during superclass construction; a null or empty id skips both calls.
        if (!TextUtils.isEmpty(id)) {
            presenter6.setClassifyId(id);
            setClssifyId(id);
        }
    }

    public ThemeSortedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeSortedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    AdapterRecommendInfoNew adapter;

    @Override
    protected RecyclerView.Adapter createAdapter(RecyclerView recyclerView) {
        // Built once; later calls return the same adapter with the same advert callback.
        if (adapter == null) {
            adapter = new AdapterRecommendInfoNew(getContext(),true, String.valueOf(2),false);
            adapter.setAdvertCallback(new AdapterRecommendInfoNew.AdvertCallback() {
                // When the adapter shows a third-party advert, its id goes to the presenter's
                // removeMessage; the cast requires the current presenter to implement
                // HotClassifyPresenter.
                @Override
                public void onThirdAdvertShown(String advertId) {
                    ((HotClassifyPresenter) getPresenter()).removeMessage(advertId);
                }
            });
        }
        return adapter;
    }
    @Override
    protected PullToRefreshBase<RecyclerView> getPullToRefreshBase() {
        final PullToRefreshRecyclerView pullToRefreshBase = (PullToRefreshRecyclerView) this.findViewById(R.id.id_list);
        pullToRefreshBase.getRefreshableView().setBackgroundColor(Color.parseColor("#f5f5f5"));
        WrapLinearLayoutManager llm = new WrapLinearLayoutManager(getContext());
        // The list uses a process-wide shared view pool, and recycleChildrenOnDetach hands its
        // children back to the pool when the list is detached.
        llm.setRecycleChildrenOnDetach(true);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        pullToRefreshBase.getRefreshableView().setLayoutManager(llm);
        pullToRefreshBase.getRefreshableView().setRecycledViewPool(SharedRecycledViewPool.getInstance());
        // The adapter is created here before setPresenter(initPresenter()) because initPresenter
        // calls adapter.setPresenter.
        pullToRefreshBase.setAdapter(createAdapter(pullToRefreshBase.getRefreshableView()));
        setPresenter(initPresenter());
        return pullToRefreshBase;
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // The presenter is cast to ClassifyHotPresenter and then to the listener interface, so it
        // must be both or this throws ClassCastException; adapter is dereferenced, so it must
        // already exist by now.
        adapter.setJumpListener((AdapterRecommendInfo.OnMessageActionListener) (ClassifyHotPresenter) getPresenter());
    }

    protected ClassifyHotPresenter initPresenter() {
        presenter6=new ClassifyHotPresenter();
        adapter.setPresenter(presenter6);
        return presenter6;
    }

    @Override
    public void setAdvertData(Cursor cursor, boolean refresh) {
        adapter.setCursor(cursor, refresh);
    }

    @Override
    public void setMaster(Integer role) {
        adapter.setRole(role.intValue());
    }

    /**
     * -1 means the adapter has not been created yet, unlike 0, which is an empty list.
     */
    public int getDataCount() {
        return adapter == null ? -1 : adapter.getDataCount();
    }

    @Override
    public void setClssifyId(String id) {
        try {
            // Only the first call creates the header video view, registers its presenter as a
            // sub-presenter and passes it to adapter.onLongPressView; every call turns the divider
            // on and passes the id. Exceptions are printed and swallowed.
            if (telecomVideoView == null) {
                telecomVideoView = new HomeTabTelecomVideo(getContext());
                telecomVideoView.setHomeTabTelecomVideoListener(this);
                ((BasePresenter) getPresenter()).addSubPresenter(telecomVideoView.getPresenter());
                adapter.onLongPressView(telecomVideoView);
            }
            telecomVideoView.setShowDivider(true);
            telecomVideoView.setClassifyId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showHotAdverts(List<CacheHotAdvert> hotAdverts) {
        adapter.setHotAdverts(hotAdverts);
    }
    @Override
    public void onStart() {
        super.onStart();
        // The adapter receives MusicService state only between onStart and onStop; the null check
        // skips registration when no service instance exists.
        if(MusicService.getInstance()!=null)
        MusicService.getInstance().addStateListener(adapter);
    }
    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onStart so the adapter is not left registered after the view stops.
        if (MusicService.getInstance()!=null)
        MusicService.getInstance().removeStateListener(adapter);
    }
    @Override
    public void onEmpty() {
        // Nothing to undo until adapter, header view and presenter all exist; the header and its
        // sub-presenter are removed together so that onNotEmpty's null-header check stays
        // accurate.
        if(adapter == null || telecomVideoView == null || getPresenter() == null) {
            return;
        }
        adapter.removeHeaderView();
        ((BasePresenter) getPresenter()).removeSubPresenter(telecomVideoView.getPresenter());
    }
    @Override
    public void onNotEmpty() {
        if(adapter == null || telecomVideoView == null || getPresenter() == null) {
            return;
        }
        // A null header means it was removed, so it is handed back through onLongPressView and its
        // sub-presenter is re-added; otherwise re-adding would register the sub-presenter twice,
        // so only a relayout is requested.
        if (adapter.getHeaderView() == null) {
            adapter.onLongPressView(telecomVideoView);
            ((BasePresenter) getPresenter()).addSubPresenter(telecomVideoView.getPresenter());
        } else {
            telecomVideoView.requestLayout();
        }
    }
}
