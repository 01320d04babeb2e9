/*
 * View-bound presenter contract for a toggle. It has paired getters and setters for the checked
 * and loading states, setters for enabled and for enabled with visibility, a title setter, and
 * show, hide, refresh, resume and load-more hooks with a hasMore query. The nested ListState
 * brings the checked flag over to a list-loading view, with no getters.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import com.teltano.mvp.view.ListLoadingView;

public interface ToggleStatePresenter<V extends IView> extends BaseViewPresenter<V> {
    public void onResume3();

    public void setTitle(String title);

    public void setEnabledState(boolean enabled);
    public void setEnabledAndVisible(boolean enabled, boolean animate);

    public void setChecked(boolean checked);
    public boolean isChecked();

    public void setLoading(boolean loading);
    public boolean isLoading();

    public void onShow();
    public void onHide();

    public void onRefresh();

    public boolean hasMore();
    public void onLoadMore();

    /**
     * The list form: state arrives as an int, with a separate boolean checked flag.
     */
    interface ListState<V extends ListLoadingView> extends BasePresenter<V> {
        void setState(int left);

        void setChecked(boolean checked);
    }
}
