package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;

import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.appui.ActSpaceCommentsBase;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView;
import com.teltano.loochadroid.ui.dialog.ShareDialogFactory;
import com.teltano.loochadroid.ui.view.BaseLayout;

/**
 * Base of the heads of the space detail screens: it keeps the space shown, passes its counts to
 * the hosting comment screen, and carries the praise, comment and share actions of the head.
 */
public abstract class DetailHeadBase<E extends CacheSpaceBase, P extends SpacePresenter> extends BaseLayout<P> implements SpaceBaseView<E> {

    public String publisherId;
    protected E cacheSpace;
    protected boolean showHeadClickText = true;
    protected boolean commentEnabled = true;

    public DetailHeadBase(Context context) {
        super(context);
    }

    public DetailHeadBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailHeadBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the space: the head remembers it and its publisher, and the hosting comment screen
     * gets its praise, comment and share counts.
     */
    public void showSpaceBase(E space, boolean initialize) {
        if (space == null) {
            return;
        }
        cacheSpace = space;
        if (space.getPublisher() != null) {
            publisherId = space.getPublisher().publisher_id;
        }
        CacheRealtimeInfo realtimeInfo = space.getRealtime_info();
        if (realtimeInfo != null && getContext() instanceof ActSpaceCommentsBase) {
            ((ActSpaceCommentsBase) getContext()).updateCounts(realtimeInfo.getCommended_count(),
                    realtimeInfo.isCommended(), realtimeInfo.getComment_count(), realtimeInfo.getShare_count());
        }
    }

    public E getCacheSpace() {
        return cacheSpace;
    }

    public boolean isDoubleMessage() {
        return false;
    }

    public void setOnLoadSpaceDetailListener(SpacePresenter.SpaceValueCallback listener) {
        getPresenter().setListener(listener);
    }

    /**
     * The praise was asked for: the head shows it as pending (onCancel) until the next
     * showSpaceBase brings the new count.
     */
    public void hideLoading3() {
        onCancel();
    }

    /** Shows the praise of the head as pending. */
    public void onCancel() {
    }

    /** The comment action: the hosting comment screen opens its comment bar. */
    public void refreshData() {
        if (commentEnabled && getContext() instanceof ActSpaceCommentsBase) {
            ((ActSpaceCommentsBase) getContext()).showCommentBar();
        }
    }

    /** Shares the space shown with the share dialog of the given type. */
    public void shareMessage(int shareType) {
        ShareDialogFactory.createShareCacheSpaceBaseDialog(getContext(), cacheSpace, shareType, null).show();
    }

    public void setCommentEnabled(boolean enabled) {
        commentEnabled = enabled;
    }

    public void setShowHeadClickText(boolean show) {
        showHeadClickText = show;
    }

    public void loadMore() {
    }

    /** The comments under the head recommend other contents through this adapter. */
    public void setRecommendAdapter(CursorAdapter adapter) {
    }

    public void setRecommendVisible(boolean visible) {
    }

    public void setRecommendLoading(boolean loading) {
    }

    /** Space views are told the loading state; the head shows none by default. */
    public void setSpaceLoading(boolean isLoading) {
    }
}
