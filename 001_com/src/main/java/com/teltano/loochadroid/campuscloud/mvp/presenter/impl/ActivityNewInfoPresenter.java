/*
 * Loads a keyword-filtered list of the newest activity headlines straight from the server through
 * a service looked up in MvpMappingRegistry, and shows it in a list view with no local cache.
 * queryName stores the keyword and starts a refresh. doNetDataLoadingTask returns the fetched
 * ActivityNewInfoes, and onNetDataLoadFinished reads that same type back from the wrapper's
 * entity. The server page it sends is the private loadedPages counter, not the base page index.
 * That counter resets when the base index is "0" and advances only after a successful, non-empty
 * page that is not marked as the last.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.NamePresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityNewListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ActivityNewInfoes;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

/***
 * 活动最新头条 服务器，没有缓存
 */
public class ActivityNewInfoPresenter extends ListDataPresenter<ActivityNewListView>
        implements NamePresenter<ActivityNewListView> {

    private String keyword;
    /**
     * Server page to request next, kept apart from the base page index so that a finished last
     * page stops it from advancing.
     */
    private int loadedPages = 0;

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        ActivityNewInfoes activityNewInfoes = null;
        // With no keyword nothing is fetched and null is returned, so a refresh before queryName
        // loads nothing.
        if (!TextUtils.isEmpty(keyword)) {
            if (TextUtils.equals(getPageIndex(),"0")) {
                loadedPages = 0;
            }
            activityNewInfoes = MvpMappingRegistry.getService(com.teltano.loochadroid.campuscloud.mvp.service.ActivityNewInfoPresenter.class).fetchNewInfoes(keyword, loadedPages + "");
        }
        return activityNewInfoes;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        if (TextUtils.equals(wrapper.getStatusCode(), "0")) {//success
            if (wrapper.getEntity() != null) {
                // An empty first page, whether its list is null or has no items, shows the no-data
                // toast; empty later pages stay silent.
                if (((ActivityNewInfoes) wrapper.getEntity()).getList() == null  && TextUtils.equals(getPageIndex(),"0")) {
                    ToastHelper.showToast(getContext(), R.string.str_no_data, Toast.LENGTH_SHORT);
                } else if (((ActivityNewInfoes) wrapper.getEntity()).getList() != null && ((ActivityNewInfoes) wrapper.getEntity()).getList().size() <= 0 && TextUtils.equals(getPageIndex(),"0")) {
                    ToastHelper.showToast(getContext(), R.string.str_no_data, Toast.LENGTH_SHORT);
                }
                // Rows are appended only past the first page and after at least one counted page;
                // e.g. if page "0" came back empty, loadedPages is still 0 and the next result
                // replaces the list instead.
                if (!TextUtils.equals(getPageIndex(),"0") && loadedPages != 0) {
                    getView().showCursor(((ActivityNewInfoes) wrapper.getEntity()).getList(), true);
                } else {
                    getView().showCursor(((ActivityNewInfoes) wrapper.getEntity()).getList(), false);
                }
                // Example: a first page of 10 items with all "false" moves loadedPages from 0 to
                // 1, so the next request asks for "1"; with all "true" the counter stays where it
                // is.
                if (wrapper.getEntity() != null && ((ActivityNewInfoes) wrapper.getEntity()).getList() != null
                     && !((ActivityNewInfoes) wrapper.getEntity()).getList().isEmpty()
                     && !TextUtils.equals(((ActivityNewInfoes) wrapper.getEntity()).getAll(),"true")) {
                     loadedPages += 1;
                }
            }
        } else if (TextUtils.equals(wrapper.getStatusCode(), "-1")) {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        } else {
            // An empty status code shows nothing; any other code shows the generic failure toast.
            if (!"".equals(wrapper.getStatusCode()))
                ToastHelper.showToast(getContext(), R.string.operation_fail, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void queryName(String keyword) {
        this.keyword = keyword;
        refreshData();
    }
}
