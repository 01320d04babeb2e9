/*
 * Opens a lover's detail page from intent extras and, while the video is not yet watchable, lets a
 * logged-in user buy access with a gift. refresh starts a loader that fetches a commodity. The
 * loaded gift appears in a confirm dialog, and confirming starts a second loader that sends it.
 * When the send succeeds, the shared lover field gets viewFlag 1 and the view is told whether the
 * video can now be watched. The friend's user id travels through each loader's Bundle arguments
 * and comes back to the presenter in the load callbacks.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FirstSightPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.FirstSightLoverPickView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.ChatGiftView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import com.teltano.mvp.presenter.IPresenter;

public class FirstSightLoverPresenter3 extends BasePresenter2<FirstSightLoverPickView> implements FirstSightPresenter2<FirstSightLoverPickView> {

    /**
     * Read from the "cache_element" extra. refresh and onGiftSent use it without a null check, so
     * initUIData must have set it first.
     */
    FirstSightLover lover;
    int pageIndex = 0;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            lover = (FirstSightLover) intent.getSerializableExtra("cache_element");
            pageIndex = intent.getIntExtra("page_index", 0);
            if (lover != null) {
                // The detail view starts only when a lover was passed in; the page index defaults
                // to 0.
                getView().startLoverDetail(intent, lover, pageIndex);
            }
        }
    }

    @Override
    public FirstSightLover getLover() {
        return lover;
    }

    @Override
    public void refresh() {
        // Nothing happens once the video is watchable. Otherwise a logged-out user is sent to the
        // login page instead of being offered a gift.
        if (!lover.enableWatchVideo()) {
            if (LoochaCookie.isLoggedIn()) {
                requestGift(lover.userId);
            } else {
                CampusActivityManager.startLoginPage(getContext());
            }
        }
    }

    public void requestGift(String friendUserId) {
        Bundle bundle = new Bundle();
        bundle.putString("friendUserId", friendUserId);
        // The friend id goes into the loader's Bundle. LoadCommodityLoader reads it back and
        // returns it through onGiftLoaded.
        restartLoader(R.id.id_gift, bundle, new LoadCommodityLoader(getContext(), this));
    }

    /**
     * Null data shows nothing. Status "0" with a null entity also shows nothing, and any other
     * status shows a load-error toast.
     */
    private void onGiftLoaded(Loader<EntityWrapper<Commodity>> loader, EntityWrapper<Commodity> data, String friendUserId) {
        destroyLoader(loader.getId());
        if (data != null) {
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                Commodity gift = data.getEntity();
                if (gift != null) {
                    showGiftDialog(gift, friendUserId);
                }
            } else {
                ToastHelper.showToast(getContext(), R.string.net_res_load_error, Toast.LENGTH_LONG);
            }
        }
    }

    public void showGiftDialog(final Commodity gift, final String friendUserId) {
        ChatGiftView giftView = new ChatGiftView(getContext());
        giftView.bindLove(gift.src, gift.credit, gift.name);
        final CustomDialog dialog = new CustomDialog.Builder(getContext()).setCustomView(giftView).build();
        // The first button only closes the dialog.
        giftView.findViewById(R.id.id_bet_btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        giftView.findViewById(R.id.id_bet_btn_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog closes before this check, so missing gift or friend data just ends
                // the flow with no message.
                if (gift.getId() == null || friendUserId == null || gift.credit == null) {
                    return;
                }
                //点击确定后
                Bundle bundle = new Bundle();
                bundle.putString("id", gift.getId());
                bundle.putString("friendUserId", friendUserId);
                bundle.putString("credit", gift.credit);
                // The gift id, friend id and credit go to SendGiftLoader as Bundle strings.
                restartLoader(R.id.id_send_gift, bundle, new SendGiftLoader(getContext(), FirstSightLoverPresenter3.this));
            }
        });
        dialog.show();
    }

    private void onGiftSent (Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        destroyLoader(loader.getId());
        if (data != null) {
            if (TextUtils.equals(data.getStatusCode(), "0")) {
                // Setting viewFlag to 1 changes what enableWatchVideo returns, and that value
                // tells the view whether to show the detail as loading.
                lover.viewFlag = 1;
                getView().setDetailLoading(lover.enableWatchVideo());
            } else {
                ToastHelper.showToastWithDuration(getContext(), R.string.send_gift_fail_toast, Toast.LENGTH_LONG, 1);
            }
        }
    }

    static class LoadCommodityLoader extends HTTPDataLoader<Commodity, IPresenter> {

        /**
         * Written on the background thread in loadCommodity and read in onLoadFinished, so the
         * friend id can reach showGiftDialog.
         */
        String friendUserId;

        public LoadCommodityLoader(android.content.Context context, FirstSightLoverPresenter3 presenter) {
            super(context, presenter);
        }

        @Override
        public Commodity doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadCommodity();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Commodity>> loader, EntityWrapper<Commodity> data) {
            super.onLoadFinished(loader, data);
            ((FirstSightLoverPresenter3) getPresenter()).onGiftLoaded(loader, data, friendUserId);
        }

        public Commodity loadCommodity() throws ConnectException, HttpException, HttpRequestStatusException {
            friendUserId = getBundleArgs().getString("friendUserId");
            // The commodity is requested with String.valueOf(-1) as its argument.
            return ProcessorFactory.getProcessor(CommodityProcessor.class).getCommodity(String.valueOf(-1));
        }
    }

    static class SendGiftLoader extends HTTPDataLoader<Void, IPresenter> {

        public SendGiftLoader(Context context, FirstSightLoverPresenter3 presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendGift();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            // The base callback runs before the presenter callback, and getPresenter is not
            // null-checked here.
            super.onLoadFinished(loader, data);
            ((FirstSightLoverPresenter3) getPresenter()).onGiftSent(loader, data);
        }

        public Void sendGift() throws ConnectException, HttpException, HttpRequestStatusException {
            String id = getBundleArgs().getString("id");
            String friendUserId = getBundleArgs().getString("friendUserId");
            String credit = getBundleArgs().getString("credit");
            // Whatever publishCommodity returns is ignored, so onGiftSent judges success only by
            // the wrapper's status code.
            ProcessorFactory.getProcessor(CommodityProcessor.class).publishCommodity(id, friendUserId,
                    "", credit, String.valueOf(-1), null);
            return null;
        }
    }
}
