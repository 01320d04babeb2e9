/*
 * A paged list presenter with three modes chosen by selectIndex: 0 loads relations, 1 loads friend
 * relations, and 2 loads the current user's relation title. The mode field is read both when
 * loading and when handling the result. loadedMain and loadedSecondary act as the page argument
 * and flip to 1 after a non-null page, so an empty response clears the list only on a first load.
 * removeIndex checks the credit cost and opens a confirm dialog whose positive button starts
 * UnlockCreditLoader. The unlock status then picks a toast or the empty-relation view.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IntPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.RelationService;
import com.teltano.loochadroid.campuscloud.mvp.view.RelationView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 秘密心事
 */
public class SecretCrushPresenter extends ListDataPresenter<RelationView> implements IntPresenter<RelationView> {

    /**
     * 0 until a mode-0 page returns data, then 1. It is sent as the request argument, so the first
     * call passes "0" and later calls pass "1".
     */
    public int loadedMain = 0;
    public int loadedSecondary = 0;
    /**
     * Set by initUIData so the first onResume does not reload what initUIData already started.
     */
    private boolean skipNextRefresh = false;

    private int mode;
    private String statusText;

    @Override
    public void initUIData() {
        super.initUIData();
        skipNextRefresh = true;
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {

        // Page index "0" resets only the current mode's counter; mode 2 has none.
        if(TextUtils.equals(getPageIndex(), "0")){
            if(mode == 0){
                loadedMain = 0;
            }
            else if(mode == 1){
                loadedSecondary = 0;
            }
        }

        // A mode other than 0, 1 or 2 makes the task return null.
        return mode == 0 ? MvpMappingRegistry.getService(RelationService.class).listRelations(String.valueOf(loadedMain)) :
                mode == 1 ? MvpMappingRegistry.getService(RelationService.class).listFriendRelations(String.valueOf(loadedSecondary)):
                        mode == 2 ? MvpMappingRegistry.getService(RelationService.class).getCurrentUserRelation() : null;
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        super.onNetDataLoadFinished(data);
        if(data != null){
            // Mode 2 casts the entity to String, and modes 0 and 1 cast it to a raw List.
            if(TextUtils.equals(data.getStatusCode(), "0") && data.getEntity() != null){
                if(mode == 0){
                    loadedMain = 1;
                    getView().showRelations((List) data.getEntity());
                }
                else if(mode == 1){
                    loadedSecondary = 1;
                    getView().showPendingRelations((List) data.getEntity());
                }
                else if(mode == 2){
                    statusText = (String) data.getEntity();
                    getView().showRelationTitle(statusText);
                }

            }
            else if(TextUtils.equals(data.getStatusCode(), "0") && data.getEntity() == null) {
                if(mode == 0){
                    if(loadedMain == 0){
                        getView().showRelations(new ArrayList());
                    }
                }
                else if(mode == 1){
                    if(loadedSecondary == 0){
                        getView().showPendingRelations(new ArrayList());
                    }
                }
            }
        }
    }

    @Override
    public void selectIndex(int index){
        // The mode is set before refreshData so the loading task reads the new mode.
        mode = index;
        refreshData();
        getView().showDataLoading(null);
    }

    @Override
    public void removeIndex(int index){
        mode = index;
        // -1 means credit data is not available yet, so a toast is shown and a refresh is
        // requested; the user must tap again.
        long ms = ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(1001));
        if (ms != -1) {
            showUnlockDialog(getContext().getResources().getString(R.string.secret_crush_unlock_dialog_message), ms);
        } else {
            ToastHelper.showToastWithDuration(getContext(), R.string.wait_sync_credit, 0, 1);
            ActionCreditProcessor.getInstance().refresh();
        }
    }

    private CustomDialog creditDialog;
    private long unlockCredit;

    private void showUnlockDialog(final String content, final long credit) {
        // Stored in a field because the click listener is built only with the first dialog;
        // reading the field makes it send the latest cost, not the first one.
        unlockCredit = credit;
        // The dialog is built once, and later calls only update its message, description and icon.
        if (creditDialog == null) {
            creditDialog = new CustomDialog.Builder(getContext()).setTextContent(content).setDescription("-" + credit).setDescriptionIcon(R.drawable.ic_sliding_pane_score).setDescriptionColor(getContext().getResources().getColor(R.color.dialog_money_color)).setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showInteractingProgressDialog(R.string.pm_sending);
                    Bundle args = new Bundle();
                    args.putLong("credit", unlockCredit);
                    // initLoader, not restartLoader; onUnlockLoaded destroys this id so the next
                    // confirm starts a new load.
                    initLoader(R.id.id_unlock, args, new UnlockCreditLoader(getContext(), SecretCrushPresenter.this));
                }
            }).setNegativeButtonRes(R.string.cancel, null).build();
        } else {
            creditDialog.setMessage(content);
            creditDialog.setDescription("-" + credit);
            creditDialog.getDescriptionView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sliding_pane_score, 0, 0, 0);
        }
        creditDialog.show();
    }

    public void onUnlockLoaded(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> object) {
        // "0" shows the empty-relation view, "-1" a network toast, 96 a not-enough-credit toast,
        // 98 a wait-for-sync toast, and anything else a generic unlock error.
        if ( "0".equals(object.getStatusCode())) {
            getView().showRelationEmpty();
        } else if ( "-1".equals(object.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        } else if (String.valueOf(96).equals(object.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.credit_not_enough, Toast.LENGTH_SHORT);
        } else if (String.valueOf(98).equals(object.getStatusCode())) {
            ToastHelper.showToast(getContext(), R.string.wait_sync_credit, Toast.LENGTH_SHORT);
        } else {
            ToastHelper.showToast(getContext(), R.string.secret_crush_unlock_error, Toast.LENGTH_SHORT);
        }

        // Runs for every status, so the progress dialog always closes.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
    }

    static class UnlockCreditLoader extends HTTPDataLoader<Object,SecretCrushPresenter> {

        public UnlockCreditLoader(Context context, SecretCrushPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            long credit = getBundleArgs().getLong("credit");
            // The credit amount from the dialog is the argument sent to listRelationsById.
            return MvpMappingRegistry.getService(RelationService.class).listRelationsById(credit);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> object) {
            super.onLoadFinished(loader, object);
            if (getPresenter() != null) {
                getPresenter().onUnlockLoaded(loader, object);
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Skips only the first resume after initUIData; clearing the flag makes every later resume
        // refresh.
        if(!skipNextRefresh){
            refreshData();
        }

        skipNextRefresh = false;
    }
}
