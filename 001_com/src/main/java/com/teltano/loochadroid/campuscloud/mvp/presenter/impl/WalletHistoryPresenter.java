/*
 * Pages through wallet history from WalletService2 and lets an entry be cancelled.
 * doNetDataLoadingTask fetches the current page index. onNetDataLoadFinished passes the list to
 * showCursor, or sets the view's loading state when the request fails. showHistory hands the
 * chosen WalletHistory to WalletDeleteLoader, which calls cancelWalletOrder with its id. The
 * loader keeps the entry so that handleDeleteResult can pass it back to the view when the status
 * is "0".
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.WalletHistoryView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.pay.WalletHistory;
import com.teltano.loochadroid.model.server.pay.WalletHistorys;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class WalletHistoryPresenter extends ListDataPresenter<WalletHistoryView> implements com.teltano.loochadroid.campuscloud.mvp.presenter.WalletHistoryPresenter<WalletHistoryView> {

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(WalletService2.class).getWalletHistory(getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        if (data != null) {
            // Both status "0" and a non-null entity are required, and the entity is then cast to
            // WalletHistorys.
            if (TextUtils.equals("0", data.getStatusCode()) && data.getEntity() != null) {
                WalletHistorys historys = (WalletHistorys) data.getEntity();
                if (historys != null) {
                    // Page "0" passes false as showCursor's second argument and any later page
                    // passes true. Example: page "2" gives showCursor(list, true).
                    if (TextUtils.equals(getPageIndex(), "0")) {
                        getView().showCursor(historys.getList(), false);
                    } else {
                        getView().showCursor(historys.getList(), true);
                    }
                }
            } else if (data.getHttpCode() == -1) {
                getView().setHistoryLoading(true);
            } else {
                getView().setHistoryLoading(false);
            }
        }
    }

    @Override
    public void showHistory(WalletHistory walletHistory) {
        Bundle bundle = new Bundle();
        // The key "bonus_id" carries the whole WalletHistory object, not just an id; doDelete
        // reads it back from the same key.
        bundle.putSerializable("bonus_id", walletHistory);
        // Each call restarts R.id.id_delete_history with this entry's bundle and a new loader.
        restartLoader(R.id.id_delete_history, bundle, new WalletDeleteLoader(getContext(), this));
    }

    static class WalletDeleteLoader extends HTTPDataLoader {
        /**
         * Set by doDelete and read in onLoadFinished, which passes it on to handleDeleteResult; it
         * stays null if doDelete never ran.
         */
        WalletHistory history;

        public WalletDeleteLoader(Context context, WalletHistoryPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return doDelete();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((WalletHistoryPresenter) getPresenter()).handleDeleteResult(loader, data, history);
        }

        /**
         * Cancels the order by the entry's id and returns null, so the outcome is judged only by
         * the wrapper's status code.
         */
        public Void doDelete() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            history = (WalletHistory) bundle.getSerializable("bonus_id");
            ProcessorFactory.getProcessor(WalletService2.class).cancelWalletOrder(history.getId());
            return null;
        }
    }

    /**
     * Destroys the loader for every outcome; null data shows no toast. Status "0" shows
     * operation_success and then calls showHistoryItem with the entry, and any other status shows
     * operation_fail. Both toasts use the application context.
     */
    private void handleDeleteResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data, WalletHistory history) {
        destroyLoader(loader.getId());
        if (data != null) {
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.operation_success, Toast.LENGTH_SHORT, 1);
                getView().showHistoryItem(history);
            } else {
                ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.operation_fail, Toast.LENGTH_SHORT, 1);
            }
        }
    }
}
