/*
 * Shows a paged list of liked gifts, either the user's own or another user's, and lets the user
 * delete an entry. initUIData picks the list type from whether an "other_id" extra is present, and
 * each page request carries that type and id. Rows from each page collect in likes. showLikeGift
 * and onClick confirm a delete and start LikeGiftDeleteLoader, and onLikeDeleted then drops the
 * entry from likes and redraws. likeGift sets needRefresh before opening the store, so onResume
 * reloads the list when the user comes back. The next load then clears the flag.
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
import com.teltano.loochadroid.campuscloud.mvp.presenter.LikeGiftPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.LikeGiftView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.LikeGift;
import com.teltano.loochadroid.model.server.campus.LikeGifts;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class LikeGiftListPresenter extends ListDataPresenter<LikeGiftView> implements
        DialogInterface.OnClickListener,LikeGiftPresenter<LikeGiftView> {
    /**
     * 0 for the viewer's own list, 1 when an "other_id" extra is given. It is recomputed in
     * initUIData.
     */
    private int type=0;
    /**
     * Stays null when the Intent has no "other_id"; it is still passed to getLikeGifts as it is.
     */
    private String otherId;
    private CustomDialog dialog;
    private LikeGift selectedLike;
    private List<LikeGift> likes;
    /**
     * Set only by likeGift and cleared by the next successful load that returns an entity.
     */
    private boolean needRefresh;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent!=null){
            otherId = intent.getStringExtra("other_id");
        }
        // TextUtils.isEmpty treats both null and "" as absent. For example, no extra gives type 0,
        // and "123" gives type 1.
        if(TextUtils.isEmpty(otherId)){
            type = 0;
        }else{
            type = 1;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh runs on resume only after likeGift opened the store. A plain resume keeps the
        // loaded pages.
        if(needRefresh){
            refreshData();
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(GiftService.class).getLikeGifts(type, getPageIndex(),otherId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        // Only status "0" is handled. Other statuses and a null wrapper leave likes, the flag and
        // the count view unchanged.
        if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), "0")){
            LikeGifts entity = (LikeGifts) wrapper.getEntity();
            if(entity!=null){
                // Collects every loaded page and starts over at page index "0", so a delete below
                // edits the list of all rows shown.
                if(likes==null || TextUtils.equals(getPageIndex(), String.valueOf(0))){
                    likes = new ArrayList<LikeGift>();
                }
                // A null page list adds nothing, but on page "0" the collected list has still been
                // reset just above.
                if(entity.likes!=null){
                    likes.addAll(entity.likes);
                }
                // The second argument is true only for a non-empty list while no refresh is
                // pending. Empty or null lists, and any load while a refresh is pending, pass false.
                if(entity.likes!=null && entity.likes.size()>0 && !needRefresh){
                    getView().showLikeGifts(entity.likes, true);
                }else {
                    getView().showLikeGifts(entity.likes, false);
                }
                // The refresh that likeGift asked for is done.
                needRefresh = false;
                // The store user is shown only when the response carries one; otherwise the view
                // keeps what it already shows.
                if(entity.user!=null){
                    getView().showStoreUser(entity.user);
                }
            }
            // The count view shows only for an empty or missing first page. Later pages, even
            // empty ones, hide it.
            if(TextUtils.equals(getPageIndex(), String.valueOf(0)) && (entity==null || entity.likes==null || entity.likes.isEmpty())){
                getView().showLikeCount(View.VISIBLE);
            }else{
                getView().showLikeCount(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showLikeGift(LikeGift like) {
        // Stored before the reused dialog is shown, so the confirm acts on the entry tapped last.
        selectedLike = like;
        if (dialog == null){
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
    public void likeGift(String url) {
        // Set before the store activity starts, so the onResume after returning from it reloads
        // the list.
        needRefresh = true;
        Intent intent = new Intent(getContext(), ActShoppingStore.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("need_my_tab", false);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(selectedLike!=null){
            Bundle bundle = new Bundle();
            // The product id goes into the Bundle as a String, which the loader passes on
            // unchanged to setOrderStatus.
            bundle.putString("infoId",String.valueOf(selectedLike.productId));
            showInteractingProgressDialog(R.string.please_wait);
            initLoader(R.id.id_gift_my_like, bundle, new LikeGiftDeleteLoader(getContext(), this));
        }
    }

    public void onLikeDeleted(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        // Releasing the loader id lets the next delete start a new loader under the same id.
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        // On success the entry is removed from the collected list and the whole list is redrawn
        // with false. Nothing changes unless the status is "0" and a load has filled likes.
        if(wrapper!=null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0)) && likes!=null){
            likes.remove(selectedLike);
            getView().showLikeGifts(likes, false);
        }
    }

    static class LikeGiftDeleteLoader extends HTTPDataLoader{

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return deleteLike();
        }

        /**
         * Returns null because the presenter only reads the wrapper's status code.
         */
        public Void deleteLike() throws ConnectException, HttpException, HttpRequestStatusException {
            String infoId = getBundleArgs().getString("infoId");
            ProcessorFactory.getProcessor(GiftService.class).setOrderStatus(infoId, 1);
            return null;
        }



        public LikeGiftDeleteLoader(Context context, LikeGiftListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // After the base handling, the result goes to the presenter's onLikeDeleted.
            super.onLoadFinished(loader, wrapper);
            ((LikeGiftListPresenter)getPresenter()).onLikeDeleted(loader, wrapper);
        }
    }
}
