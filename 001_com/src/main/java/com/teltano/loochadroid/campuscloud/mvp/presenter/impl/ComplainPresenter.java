/*
 * Drives a complaint screen through two loader round trips. initUIData reads the "symbol" extra
 * and loads complaint types from StudentService for the view to show. showPairs later submits the
 * chosen titles and ids, together with the user id and symbol, through ComplainSubmitLoader. Each
 * loader calls back into the presenter, which destroys it. The submit step then shows a success or
 * failure toast and notifies the view. The symbol field is the only state carried from the first
 * step to the second.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPairPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.ComplainTypeView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ComplainType;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ComplainPresenter extends BasePresenter2<ComplainTypeView> implements ListPairPresenter<ComplainTypeView> {
    private int symbol;

    @Override
    public void initUIData() {
        super.initUIData();
        // getExtras() must be non-null; a missing "symbol" key yields 0 from Bundle.getInt.
        symbol = getContext().getIntent().getExtras().getInt("symbol");
        // The bundle is null because the type request takes no arguments.
        initLoader(R.id.id_complain_reason, null, new ComplainTypeLoader(getContext(), this));
    }

    /**
     * Loads the complaint types in the background and forwards the wrapped list to
     * onComplainTypesLoaded.
     */
    static class ComplainTypeLoader extends HTTPDataLoader {
        public ComplainTypeLoader(Context context, ComplainPresenter presenter) {
            super(context, presenter);
        }
        public List<ComplainType> loadComplainTypes() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(StudentService.class).getComplainTypes();
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadComplainTypes();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((ComplainPresenter) getPresenter()).onComplainTypesLoaded(loader, data);
        }
    }

    /**
     * The loader is destroyed whatever the result. The list reaches the view only when data is
     * non-null and the status is "0"; otherwise nothing is shown.
     */
    public void onComplainTypesLoaded(Loader<EntityWrapper<List<ComplainType>>> l, EntityWrapper<List<ComplainType>> data) {
        destroyLoader(l.getId());
        if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
            getView().showComplainTypes(data.getEntity());
        }
    }

    @Override
    public void showPairs(ArrayList<String> titles, ArrayList<Object> ids) {
        Bundle bundle = getContext().getIntent().getExtras();
        // The user id comes from the same launching intent, under "userId".
        String uid = bundle.getString("userId");
        Bundle b = new Bundle();
        b.putString("userId", uid);
        b.putStringArrayList("type", titles);
        // The ids list travels under the key "CacheFile"; ComplainSubmitLoader reads it back from
        // that key as a raw List.
        b.putSerializable("CacheFile", ids);
        b.putInt("symbol", symbol);
        // The submit loader runs under R.id.id_button_submit, and onComplainSubmitResult destroys
        // it afterwards.
        initLoader(R.id.id_button_submit, b, new ComplainSubmitLoader(getContext(), this));
        // This dialog is dismissed in onComplainSubmitResult on both success and failure.
        showInteractingProgressDialog(R.string.pm_sending);
    }

    static class ComplainSubmitLoader extends HTTPDataLoader {
        public ComplainSubmitLoader(Context context, ComplainPresenter presenter) {
            super(context, presenter);
        }
        /**
         * Unpacks the four bundle values and passes them to buildStudentQuery. It returns null, so
         * the presenter judges the outcome only by the wrapper's status code.
         */
        public Void submitComplainData() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle b = getBundleArgs();
            String userId = b.getString("userId");
            ArrayList<String> cid = b.getStringArrayList("type");
            List files = (List) b.getSerializable("CacheFile");
            int symbol = b.getInt("symbol");
            ProcessorFactory.getProcessor(StudentService.class).buildStudentQuery(userId, cid, files, symbol);
            return null;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitComplainData();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((ComplainPresenter) getPresenter()).onComplainSubmitResult(loader, data);
        }
    }

    /**
     * Status "0" shows submit_success and calls the view's onComplainFailed; any other status
     * shows submit_failure. After that, both paths destroy the loader, dismiss the dialog and call
     * onComplainSubmitted.
     */
    public void onComplainSubmitResult(Loader<EntityWrapper<Void>> l, EntityWrapper<Void> data) {
        if ("0".equals(data.getStatusCode())) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.submit_success), 0, 1);
            getView().onComplainFailed();
        } else {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.submit_failure), 0, 1);
        }
        destroyLoader(l.getId());
        dismissInteractingProgressDialog();
        getView().onComplainSubmitted();
    }
}
