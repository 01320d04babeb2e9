/*
 * Lists buzz visitors flagged 1 from the local content provider, newest first, and syncs them
 * through the service-layer VisitorPresenter processor. Each visitor action either flips a bit of
 * the visitor's switch value or deletes the visitor. Both go through a reused loader and a
 * progress view that deliverResult closes. Two account switches are changed through StatusLoader
 * and ActionProcessor.setSwitchStatus, and the local CampusSettings flags and the view follow only
 * when the status is "0". A content observer on the user-setting URI keeps the empty state in step
 * with the alert setting.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.Presenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VoidLoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.VisitorService;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorDataView3;
import com.teltano.loochadroid.campuscloud.task.BuzzingDeleteLoader;
import com.teltano.loochadroid.campuscloud.task.UserStatusLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class VisitorPresenter extends BasePresenter3<CursorDataView3> implements VoidLoaderPresenter<CursorDataView3>, Presenter2<CursorDataView3>{
    /**
     * Both loaders are built on first use and reused. showVisitor and addVisitor share
     * visitorStatusLoader and the loader id R.id.id_activity_order.
     */
    UserStatusLoader visitorStatusLoader;
    BuzzingDeleteLoader deleteAlertLoader;
    /**
     * Holds the state last requested through setEmpty until onStatusUpdated applies it locally.
     */
    private boolean pendingState;
    @Override
    public void initUIData(){
        super.initUIData();
        // The alert flag sets the empty state, and the list is enabled only while the shake flag
        // is off.
        getView().setEmpty(CampusSettings.isBuzzingAlertEnabled());
        getView().setListEnabled(!CampusSettings.isBuzzingShakeEnabled());
        registerContentObserver(ContentUris2.userSettingQueryUri);
    }

    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
        // == compares object identity, so this matches only when the same Uri instance that was
        // registered is passed in.
        if(uri==ContentUris2.userSettingQueryUri){
            getView().setEmpty(CampusSettings.isBuzzingAlertEnabled());
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The full name is needed because the service class shares its simple name with this
        // class. It returns null, and the list shown comes from the local buzzFriend query.
        ProcessorFactory.getProcessor(com.teltano.loochadroid.campuscloud.mvp.service.VisitorPresenter.class).syncData(1);
        return null;
    }
    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.buzzFriendQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_flag=?";
    }
    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // Binds _flag to "1". Together with "_time desc", the newest visits come first.
        return new String[]{String.valueOf(1)};
    }
    @Override
    public String getLocalDBQuerySortOrder() {
        return "_time desc";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor data) {
        getView().showCursor(data, false);
    }

    @Override
    public void showVisitor(CacheVisitor item) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", item.userId);
        // XOR flips only bit 1 of the switch value, e.g. 3 ^ 1 = 2 and 2 ^ 1 = 3.
        // addVisitor flips bit 2 the same way.
        bundle.putInt("status", item.getSwitch_value() ^ 1);
        if (visitorStatusLoader == null) {
            visitorStatusLoader = new UserStatusLoader(getContext(), this);
        }
        getView().showDataLoading(getContext().getString(R.string.str_process_now));
        restartLoader(R.id.id_activity_order, bundle, visitorStatusLoader);
    }

    @Override
    public void addVisitor(CacheVisitor visitor) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", visitor.userId);
        // Example: a switch value of 1 becomes 3, and 3 becomes 1.
        bundle.putInt("status", visitor.getSwitch_value() ^ 2);
        if (visitorStatusLoader == null) {
            visitorStatusLoader = new UserStatusLoader(getContext(), this);
        }
        getView().showDataLoading(getContext().getString(R.string.str_process_now));
        restartLoader(R.id.id_activity_order, bundle, visitorStatusLoader);
    }

    @Override
    public void deliverResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data){
        // Serves both the status and the delete loaders. The data is not inspected: the loader is
        // destroyed and the progress view closed in every case.
        destroyLoader(loader.getId());
        getView().dismissDataLoadingView();
    }

    @Override
    public void removeVisitor(CacheVisitor visitor) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", visitor.userId);
        if (deleteAlertLoader == null) {
            deleteAlertLoader = new BuzzingDeleteLoader(getContext(), this);
        }
        getView().showDataLoading(getContext().getString(R.string.str_process_now));
        // The delete runs under its own loader id, R.id.delete, apart from the status changes.
        restartLoader(R.id.delete, bundle, deleteAlertLoader);
    }

    public void setCampusFlag(boolean value){
        CampusSettings.setBuzzingAlertEnabled(value);
    }

    public void setStatusFlag(boolean value){
        CampusSettings.setBuzzingShakeEnabled(value);
    }

    @Override
    public void setEmpty(boolean state, int type) {
        // Stored before the request so onStatusUpdated knows what was asked for. A second call
        // made before the first returns replaces it.
        pendingState = state;
        Bundle args = new Bundle();
        args.putBoolean("status", state);
        args.putInt("type", type);
        showInteractingProgressDialog(R.string.str_process_now);
        // Each call creates a new StatusLoader under R.id.loading, with the state and the type in
        // the bundle.
        restartLoader(R.id.loading, args, new StatusLoader(getContext(), this));
    }

    public void onStatusUpdated(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result, int statusType) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // For type 1 with status "0", the requested state becomes the alert flag and the view's
        // searching state.
        if (TextUtils.equals("0", result.getStatusCode()) && statusType == 1) {
            setCampusFlag(pendingState);
            getView().setSearching(pendingState);
        } else if (TextUtils.equals("0", result.getStatusCode()) && statusType == 8) {
            // For type 8, the inverse is stored as the shake flag, which matches initUIData.
            // Requesting true turns shake off and enables the list.
            setStatusFlag(!pendingState);
            getView().setListEnabled(pendingState);
        } else {
            // A status other than "0", or a type other than 1 or 8, shows the failure toast and
            // changes nothing locally.
            ToastHelper.showTextToast(getContext(), getContext().getString(R.string.change_buzzing_state_fail), Toast.LENGTH_SHORT);
        }
    }

    static class StatusLoader extends HTTPDataLoader{
        /**
         * Set during the background load and read in processFinishedResult, so the type reaches
         * the presenter along with the result.
         */
        private int statusType;
        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return performStatusUpdate();
        }

        public StatusLoader(Context context, VisitorPresenter presenter){
            super(context,presenter);
        }

        public Void performStatusUpdate() throws ConnectException, HttpException, HttpRequestStatusException {
            boolean state = getBundleArgs().getBoolean("status");
            statusType = getBundleArgs().getInt("type");
            // The boolean is sent as the string "1" or "0".
            int value = state ? 1 : 0;
            ProcessorFactory.getProcessor(ActionProcessor.class).setSwitchStatus(statusType, String.valueOf(value));
            return null;
        }

        @Override
        public void processFinishedResult(Loader loader, EntityWrapper result) {
            if (getPresenter() != null) {
                ((VisitorPresenter)getPresenter()).onStatusUpdated(loader, result, statusType);
            }
        }
    }


}
