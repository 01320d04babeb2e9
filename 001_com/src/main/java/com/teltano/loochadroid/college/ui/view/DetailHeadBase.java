/*
 * Abstract base for detail headers driven by a HeadPresenter. The loading, reloading, paging and
 * load-more calls pass straight to the presenter, so one must be set before any of them is used.
 * setDetail records the publisher id and, when the hosting context is an ActSpaceCommentsBase,
 * pushes the praise, comment and share counts to it.
 */
package com.teltano.loochadroid.college.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.appui.ActSpaceCommentsBase;
import com.teltano.loochadroid.college.mvp.view.MessageView;
import com.teltano.loochadroid.college.mvp.presenter.HeadPresenter;
import com.teltano.loochadroid.ui.view.BaseLayout;

public abstract class DetailHeadBase<E extends CacheSpaceBase,P extends HeadPresenter>
        extends BaseLayout<P> implements MessageView<E>{

    public String publisherId;

    public DetailHeadBase(Context context) {
        super(context);
    }

    public DetailHeadBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailHeadBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public P getPresenter() {
        return super.getPresenter();
    }

    @Override
    public void setDetail(E base, boolean initialize) {
        if(base!=null){
            CacheRealtimeInfo realTimeInfo = base.getRealtime_info();
            // A non-null detail must carry cache content with a publisher, since this chain has no
            // null checks.
            publisherId = base.getCache_content().publisher.publisher_id;
            // Outside an ActSpaceCommentsBase, or when no realtime info is present, the counts are
            // not forwarded.
            if(getContext()instanceof ActSpaceCommentsBase){
                if(realTimeInfo!=null){
                    ((ActSpaceCommentsBase) getContext()).updatePraiseShare(realTimeInfo.getCommended_count(),
                            realTimeInfo.isCommended(),realTimeInfo.getComment_count(),realTimeInfo.getShare_count());
                }
            }
        }
    }

    @Override
    public void setMessage(E message, boolean isLoading) {
        // Heads that show the loading state override this.
    }

    public void setOnLoadSpaceDetailListener(HeadPresenter.OnLoadSpaceDetailListener listener){
        getPresenter().setOnLoadSpaceDetailListener(listener);
    }

    public void loadData() {
        getPresenter().loadDetail();
    }

    public void resetAndLoad() {
        // onPrepare runs before the presenter reloads, so a subclass can reset its views first.
        onPrepare();
        getPresenter().reload();
    }

    public void onPrepare() {

    }

    public void selectPage(int position) {
        getPresenter().selectPage(position);
    }

    public void setLoading(boolean isLoading) {

    }

    public void loadMore() {
        getPresenter().loadMore();
    }



}
