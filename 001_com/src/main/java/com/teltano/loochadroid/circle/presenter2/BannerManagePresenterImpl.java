/*
 * Drives a paged list of one school's banners, with adding and deleting. ListDataPresenter calls
 * doNetDataLoadingTask for each page and passes the result to onNetDataLoadFinished, which filters
 * the list and shows it. Deleting goes through a confirmation dialog, a BannerDeleteLoader and
 * handleDeleteResult, which on most outcomes notifies bannerUri. The observer registered in
 * initUIData then sets needRefresh and reloads. selectedBanner links the dialog to the result
 * handler, and needRefresh links a change notice to the next load.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.circle.ActAddBanner;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.presenter.BannerManagePresenter;
import com.teltano.loochadroid.circle.view.BannerManageView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.BannerInfo;
import com.teltano.loochadroid.model.server.BannerListObj;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.Iterator;
import java.util.List;

public class BannerManagePresenterImpl extends ListDataPresenter<BannerManageView> implements BannerManagePresenter<BannerManageView> {

    /**
     * Comes from the intent extra and is used for page requests and for the add-banner screen.
     */
    String schoolServerId;
    /**
     * Set by onContentChange to force the next load past the view-size check, and cleared as that
     * load begins.
     */
    boolean needRefresh;
    /**
     * Holds the banner last passed to confirmDelete, which handleDeleteResult removes from the
     * view on success. A second confirmDelete before a result arrives overwrites it.
     */
    BannerInfo selectedBanner;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent) {
            schoolServerId = intent.getStringExtra("school_server_id");
        }
        // Registering for bannerUri lets delete results from this screen, and any other notifier
        // of that URI, trigger a reload.
        registerContentObserver(CommunityUris.bannerUri);
    }

    @Override
    protected void onContentChange(Uri uri) {
        if (uri == CommunityUris.bannerUri) {
            needRefresh = true;
            // needRefresh is set first so that doNetDataLoadingTask does not skip the request when
            // the view already holds between 1 and 23 banners.
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        unregisterAllContentObservers();
        super.onDestroy();
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Load only when the view is empty, holds at least 24 items, or a banner change was signalled
        if (getView().getBannerCount() == 0 || getView().getBannerCount() >= 24 || needRefresh) {
            // Cleared before the request is made, so it covers only this one load. For example,
            // with 10 banners shown and no change notice, the method returns null without calling
            // getBannerList.
            needRefresh = false;
            return ProcessorFactory.getProcessor(CircleServerApi.class).getBannerList(schoolServerId, getPageIndex());
        }
        return null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        // The superclass handler runs first; the rest acts only on status "0" with a non-null
        // BannerListObj.
        super.onNetDataLoadFinished(entityWrapper);
        if (null != entityWrapper) {
            if (TextUtils.equals(entityWrapper.getStatusCode(), String.valueOf(0))) {
                BannerListObj listObj = (BannerListObj) entityWrapper.getEntity();
                if (listObj != null) {
                    List<BannerInfo> bannerList = listObj.list;
                    if (bannerList != null) {
                        // Drop the first banner whose school group id is "0"
                        Iterator<BannerInfo> iterator = bannerList.iterator();
                        while (iterator.hasNext()) {
                            BannerInfo pbInfo = iterator.next();
                            if (TextUtils.equals(pbInfo.schoolGroupId, String.valueOf(0))) {
                                // Removal goes through the list itself and the loop stops at once,
                                // so the iterator is never advanced over the changed list and at
                                // most one match is dropped.
                                bannerList.remove(pbInfo);
                                break;
                            }
                        }
                    }
                    // The no-banner view shows only for page "0" with nothing left after
                    // filtering. For example, page "0" holding a single banner of group "0"
                    // becomes empty and shows it, while an empty later page hides it.
                    if (TextUtils.equals(getPageIndex(), "0") && (bannerList == null || bannerList.isEmpty())) {
                        getView().setNoBannerVisible(true);
                    } else {
                        getView().setNoBannerVisible(false);
                    }
                    if (bannerList != null) {
                        // Skipped when the list is null; the second argument is false for page "0"
                        // and true for every later page.
                        getView().updateList(bannerList, !TextUtils.equals(getPageIndex(), "0"));
                    }
                }
            }
        }
    }

    @Override
    public void onViewClick(int viewId) {
        if (viewId == R.id.id_add_banner) {
            // Opens ActAddBanner and hands it this screen's school id.
            Intent intent = new Intent(getContext(), ActAddBanner.class);
            intent.putExtra("school_server_id", schoolServerId);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void confirmDelete(final BannerInfo banner) {
        // Stored before the dialog opens, because the delete loader carries only ids and the
        // result handler needs the object to remove.
        selectedBanner = banner;
        CustomDialog dialog = new CustomDialog.Builder(getContext()).setPositiveButtonRes(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle args = new Bundle();
                // The message id goes under "bonus_id", and the banner's own school group id (not
                // schoolServerId) goes under "school_server_id"; BannerDeleteLoader reads these
                // two keys.
                args.putString("bonus_id", banner.messageId);
                args.putString("school_server_id", banner.schoolGroupId);
                restartLoader(R.id.id_delete_banner, args, new BannerDeleteLoader(getContext(), BannerManagePresenterImpl.this));
            }
        }).setTextContentRes(R.string.str_banner_del_tip).setNegativeButtonRes(R.string.cancel, null).build();
        dialog.setTitle(R.string.download_tips);
        // Neither the back key nor an outside touch dismisses the dialog, so only the two buttons
        // close it, and the negative one has no listener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void handleDeleteResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        // The loader is freed first, whatever the outcome.
        destroyLoader(loader.getId());
        if (null != result) {
            // Status 84206 schedules the no-station-manager-permission text as a toast and returns
            // without notifying bannerUri.
            if (TextUtils.equals(result.getStatusCode(), String.valueOf(84206))) {
                SystemUtil.scheduleToast(getContext().getString(R.string.str_no_station_manager_permission), Toast.LENGTH_SHORT, 1);
            } else {
                if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
                    SystemUtil.showShortToast(getContext().getString(R.string.str_operate_success));
                    // Removes the banner stored by confirmDelete from the view before the reload
                    // that the notice below triggers.
                    getView().removeBanner(selectedBanner);
                } else {
                    SystemUtil.showShortToast(getContext().getString(R.string.str_operate_fail));
                }
                // Sent on both success and failure. onContentChange here then sets needRefresh and
                // calls refreshData, and a live BannerListPresenterImpl reloads as well.
                LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.bannerUri, null);
            }
        }
    }

    /**
     * 删除海报
     */
    static class BannerDeleteLoader extends HTTPDataLoader {

        /**
         * HTTPDataLoader calls this to run the request; it delegates to doDelete.
         */
        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return doDelete();
        }

        public BannerDeleteLoader(Context context, BannerManagePresenterImpl presenter) {
            super(context, presenter);
        }

        /**
         * Reads back the two ids from the Bundle built in confirmDelete and calls removeMember
         * with them. It returns null, so handleDeleteResult works only with the wrapper's status
         * code.
         */
        public Void doDelete() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle args = getBundleArgs();
            String bonus_id = args.getString("bonus_id");
            String school_server_id = args.getString("school_server_id");
            ProcessorFactory.getProcessor(CircleServerApi.class).removeMember(bonus_id, school_server_id);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper entityWrapper) {
            // The superclass callback runs before the presenter's handler; the cast relies on the
            // BannerManagePresenterImpl given to the constructor.
            super.onLoadFinished(loader, entityWrapper);
            ((BannerManagePresenterImpl) getPresenter()).handleDeleteResult((Loader<EntityWrapper<Void>>) loader, entityWrapper);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Casts the untyped result and routes it to the overload above.
            onLoadFinished(loader, (EntityWrapper<Void>) data);
        }
    }
}
