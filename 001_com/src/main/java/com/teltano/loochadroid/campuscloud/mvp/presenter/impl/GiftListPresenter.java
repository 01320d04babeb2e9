/*
 * Shows a paged list of gifts and lets the user delete one after confirming in a dialog.
 * initUIData reads the list type from the launching Intent. The inherited list machinery then
 * calls doNetDataLoadingTask and onNetDataLoadFinished for each page, and the loaded rows collect
 * in gifts. showGift remembers the tapped gift and opens a dialog; its submit button calls
 * onClick, which starts a GiftDeleteLoader. When that loader finishes, onGiftDeleted removes the
 * remembered gift and redraws the list. selectedGift and gifts are shared by these steps.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActShoppingStore;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GiftPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GiftListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.Gift;
import com.teltano.loochadroid.model.server.campus.Gifts;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GiftListPresenter extends ListDataPresenter<GiftListView> implements DialogInterface.OnClickListener,GiftPresenter<GiftListView>{

    /**
     * The list type from the Intent. It is 1 when the extra is missing, and it is sent with every
     * page request.
     */
    private int type;
    /**
     * Built on the first showGift call and reused afterwards.
     */
    private CustomDialog dialog;
    /**
     * Set by showGift, then read by onClick to build the request and by onGiftDeleted to choose
     * the row to remove.
     */
    private Gift selectedGift;
    /**
     * Stays null until a successful load returns an entity; onGiftDeleted does nothing while it is
     * null.
     */
    private List<Gift> gifts;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent!=null){
            type = intent.getIntExtra("type",1);
        }
    }

    @Override
    public boolean canSendGift() {
        // Only type 2 allows sending. The default type 1 does not.
        return type==2;
    }
    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // getPageIndex returns a String. The comparisons below test it against "0" to spot the
        // first page.
        return ProcessorFactory.getProcessor(GiftService.class).getGifts(type,getPageIndex());
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        // Only status "0" is handled. Any other status, or a null wrapper, leaves gifts and the
        // count view as they were after the super call.
        if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))){
            Gifts entity = (Gifts) wrapper.getEntity();
            if(entity!=null){
                // Collects every loaded page and starts over at page index "0", so a delete below
                // edits the list of all rows shown.
                if(gifts==null || TextUtils.equals(getPageIndex(), String.valueOf(0))){
                    gifts = new ArrayList<Gift>();
                }
                if(entity.gifts!=null && !entity.gifts.isEmpty()){
                    gifts.addAll(entity.gifts);
                    // Only the newly loaded page goes to the view, with true. After a delete,
                    // onGiftDeleted instead passes the whole collected list with false.
                    getView().showGifts(entity.gifts, true);
                }
            }
            // The count view shows only when the first page comes back with no gifts. For example,
            // page "0" with an empty list gives VISIBLE, while page "1" with an empty list gives
            // INVISIBLE.
            if(TextUtils.equals(getPageIndex(), String.valueOf(0)) && (entity==null || entity.gifts==null || entity.gifts.isEmpty())){
                getView().showGiftCount(View.VISIBLE);
            }else{
                getView().showGiftCount(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showGift(Gift gift) {
        // The selection is stored before the reused dialog is shown, so onClick acts on the gift
        // tapped last.
        selectedGift = gift;
        if (dialog == null){
            // The submit button is wired to this presenter's onClick. The cancel button's listener
            // is empty, so cancelling sends no request.
            dialog = new CustomDialog.Builder(getContext())
                    .setPositiveButtonRes(R.string.pickerview_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setTextContentRes(R.string.sure_to_delete)
                    .setNegativeButtonRes(R.string.pickerview_submit, this).build();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
    }

    @Override
    public void sendGift(String url) {
        Intent intent = new Intent(getContext(), ActShoppingStore.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("need_my_tab", false);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(selectedGift!=null){
            // The loader reads the id and type back from this Bundle under the same keys, "infoId"
            // and "type".
            Bundle bundle = new Bundle();
            bundle.putLong("infoId", selectedGift.id);
            bundle.putInt("type", selectedGift.type);
            // The progress dialog shown here is dismissed in onGiftDeleted, whatever status comes
            // back.
            showInteractingProgressDialog(R.string.please_wait);
            initLoader(R.id.id_gift_my_like, bundle, new GiftDeleteLoader(getContext(), this));
        }
    }

    public void onGiftDeleted(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        // Destroying the loader by its id lets a later delete call initLoader with the same id and
        // a new Bundle.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // The gift is removed only on status "0". On failure the list and the view keep the row.
        if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0)) && gifts!=null){
            gifts.remove(selectedGift);
            getView().showGifts(gifts, false);
        }
    }

    static class GiftDeleteLoader extends HTTPDataLoader{

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return deleteGift();
        }

        /**
         * Returns null because the caller only checks the status code in the wrapper, not an
         * entity.
         */
        public Void deleteGift() throws ConnectException, HttpException, HttpRequestStatusException {
            long id = getBundleArgs().getLong("infoId");
            int type = getBundleArgs().getInt("type");
            ProcessorFactory.getProcessor(GiftService.class).updateGiftStatus(id, type);
            return null;
        }



        public GiftDeleteLoader(Context context, GiftListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // Runs the base handling first, then passes the result to the owning presenter's
            // onGiftDeleted.
            super.onLoadFinished(loader, wrapper);
            ((GiftListPresenter)getPresenter()).onGiftDeleted(loader, wrapper);
        }
    }
}
