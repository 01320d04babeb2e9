/*
 * Collects the inputs for a payment and hands them to the ActPay screen after fetching a wallet
 * pre-order. initUIData reads "type" and "other_user" from the launching intent and registers the
 * presenter with EventBus, and onDestroy unregisters it. The CacheFilePresenter methods are reused
 * for this flow: showFile stores the voice file, cancelTransfer opens the image picker, and
 * finishTransfer stores the chosen image. setProgress takes its argument as the money sum and
 * starts a PreOrderLoader. onPreOrderLoaded then starts ActPay with the pre-order, the view's
 * values and both stored files. A successful pay-status event finishes the activity.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPay;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.FileView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.CodeEvent;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponsePay;
import com.teltano.loochadroid.model.server.campus.WalletPreOrder;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheFilePresenter;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayPresenterImpl extends BasePresenter2<FileView> implements CacheFilePresenter<FileView> {
    private int payType;
    private String otherUser;
    /**
     * Starts as an empty WalletPreOrder, so onPreOrderLoaded can still read money and orderId when
     * no pre-order has ever arrived.
     */
    WalletPreOrder preOrder = new WalletPreOrder();
    /**
     * Set to true once a successful pay-status event arrives. The synchronized setter and isPaused
     * guard the access to it.
     */
    boolean paying = false;
    /**
     * Set by showFile and passed to ActPay as "voice_file".
     */
    CacheFile payCacheFile;
    /**
     * Set by finishTransfer after an image is picked. It is passed as "image_file" and checked by
     * isRunning.
     */
    CacheFile imageFile;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // With no intent, payType keeps its default of 0 and otherUser stays null.
        if (intent != null) {
            payType = intent.getIntExtra("type", 0);
            otherUser = intent.getStringExtra("other_user");
            // Only a missing (null) "other_user" triggers the fallback to type 4 and user "0". An
            // empty string is kept as it is here.
            if (otherUser == null) {
                payType = 4;
                otherUser = String.valueOf(0);
            }
        }
        setPaying(false);
        try {
            // Any exception from registration is ignored, so the presenter carries on even if it
            // receives no events.
            EventBus.getDefault().register(this);
        } catch (Exception e) {

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CodeEvent codeEvent) {
        // Only the payStatusAction with code 0 counts. Other actions and non-zero codes are
        // ignored.
        if (TextUtils.equals(codeEvent.getAction(), BroadcastActions.payStatusAction) && codeEvent.getCode() == 0) {
            // The flag is set before finish(), so isPaused already reports true while the activity
            // is being torn down.
            setPaying(true);
            getContext().finish();
        }
    }

    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    @Override
    public synchronized boolean isPaused() {
        return paying;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void showFile(CacheFile cacheFile) {
        payCacheFile = cacheFile;
    }

    @Override
    public void finishTransfer(CacheFile cacheFile) {
        imageFile = cacheFile;
    }

    @Override
    public boolean isRunning() {
        return imageFile != null;
    }

    @Override
    public void setProgress(long progress) {
        // The dialog stays up until onPreOrderLoaded dismisses it.
        showInteractingProgressDialog("", true);
        Bundle args = new Bundle();
        // The progress argument is used as the money sum, which PreOrderLoader.loadPreOrder reads
        // under this key.
        args.putLong("pay_money_sum", progress);
        restartLoader(R.id.id_get_bill_sum, args, new PreOrderLoader(getContext(), this));
    }

    @Override
    public void cancelTransfer() {
        // Request code 32 must match the case handled in onActivityResult.
        MediaPicker.openImageSelectWithoutSnap(getContext(), 32);
    }

    private void onPreOrderLoaded(Loader<EntityWrapper<WalletPreOrder>> loader, EntityWrapper<WalletPreOrder> wrapper) {
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        // The wrapper is dereferenced without a null check, so the loader must deliver a non-null
        // wrapper.
        WalletPreOrder walletPreOrder = wrapper.getEntity();
        // When the entity is missing, the pre-order carried inside a ServerResponsePay is used
        // instead.
        if (walletPreOrder == null) {
            BaseServerResponse baseEntity = wrapper.getServerResponse();
            if (baseEntity != null && baseEntity instanceof ServerResponsePay) {
                ServerResponsePay serverResponsePay = (ServerResponsePay) baseEntity;
                walletPreOrder = serverResponsePay.preorder;
            }
        }
        // If neither source yields a pre-order, the previous preOrder is kept and ActPay still
        // launches with its money and orderId.
        if (walletPreOrder != null) {
            preOrder = walletPreOrder;
        }
        // ActPay is started whatever the outcome. Its extras use the keys that
        // WalletPayPresenterImpl.handleExtras reads, for example getFilePath() as "division" and
        // getFileType() as "count".
        Intent intent = new Intent(getContext(), ActPay.class);
        intent.putExtra("attribute", getView().getFileProgress());
        intent.putExtra("pay_money", getView().getFileSize());
        intent.putExtra("wallet_money", preOrder.money);
        intent.putExtra("order_id", String.valueOf(preOrder.orderId));
        intent.putExtra("model_type", 1);
        intent.putExtra("type", payType);
        intent.putExtra("other_user", otherUser);
        intent.putExtra("voice_file", payCacheFile);
        intent.putExtra("image_file", imageFile);
        intent.putExtra("division", getView().getFilePath());
        intent.putExtra("pay_message", getView().getFileName());
        intent.putExtra("count", getView().getFileType());
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 32:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first file of a non-empty list is used. A cancelled pick or an
                    // empty list changes nothing.
                    ArrayList<CacheFile> files = (ArrayList) data.getSerializableExtra("_result_file_list");
                    if (files != null && !files.isEmpty()) {
                        CacheFile imageFile = files.get(0);
                        // finishTransfer stores the local file in the imageFile field that
                        // isRunning checks.
                        finishTransfer(imageFile);
                        getView().showFile(imageFile);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Creates a wallet pre-order for the money sum held in its bundle and passes the result back
     * to the owning presenter.
     */
    static class PreOrderLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException,
                HttpRequestStatusException {
            return loadPreOrder();
        }

        public PreOrderLoader(Context context, PayPresenterImpl presenterImpl) {
            super(context, presenterImpl);
        }

        public WalletPreOrder loadPreOrder() throws ConnectException, HttpException,
                HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            // A missing key reads as 0, so the pre-order would be requested for a sum of 0.
            long money = bundle.getLong("pay_money_sum");
            return ProcessorFactory.getProcessor(WalletService2.class).createPreOrder(money);
        }
        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            // The presenter may be gone by the time the load finishes; in that case the result is
            // dropped.
            final PayPresenterImpl payPresenterImpl = (PayPresenterImpl) getPresenter();
            if (payPresenterImpl != null) {
                payPresenterImpl.onPreOrderLoaded(loader, data);
            }
        }
    }
}
