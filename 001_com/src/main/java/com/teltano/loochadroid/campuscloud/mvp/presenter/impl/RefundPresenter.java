/*
 * Collects and submits a refund request for one order. The order id comes from the launching
 * intent. Images picked via MediaPicker under request 32 are appended to attachments and shown.
 * addFile packs the reason, description, order id and the optional folder name plus attachments
 * into a StoreRefund, then starts RefundLoader. The loader converts attachments to contents
 * through UploadTask and submits the form through GiftService. onRefundResult then either finishes
 * with RESULT_OK or shows an error toast.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.GiftService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CacheFileListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FileListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.StoreRefund;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.sync.UploadTask;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public class RefundPresenter extends BasePresenter2<FileListView> implements CacheFileListPresenter<FileListView> {

    /**
     * Each successful pick appends one file. getFiles returns this list itself.
     */
    private List<CacheFile> attachments = new ArrayList<CacheFile>();
    /**
     * Stays null when the intent carries no "order_id".
     */
    private String orderId;

    @Override
    public void initUIData() {
        super.initUIData();

        Intent intent = getContext().getIntent();
        if(intent != null){
            orderId = intent.getStringExtra("order_id");
        }
    }

    @Override
    public void clearFiles() {
        MediaPicker.openImageSelectWithoutSnap(getContext(),32);
    }

    @Override
    public List<CacheFile> getFiles() {
        return attachments;
    }

    @Override
    public void addFile(String name, long size, String id) {
        StoreRefund orderForm = new StoreRefund();
        orderForm.reason = name;
        orderForm.desc = id;
        orderForm.orderId = orderId;
        Bundle bundle = new Bundle();
        if(attachments.size() > 0){
            List<Object> objs = new ArrayList<Object>();
            if(!TextUtils.isEmpty(getView().getFolderName())){
                objs.add(getView().getFolderName());
            }
            objs.addAll(attachments);
            orderForm.objs = objs;
        }
        bundle.putSerializable("refund_info",orderForm);
        initLoader(R.id.id_store_refund,bundle,new RefundLoader(getContext(),this));
    }

    /**
     * Succeeds only when the status string equals "0". A null wrapper, or one with HTTP code -1
     * and status "-1", shows nothing. Any other non-null wrapper shows the error toast.
     */
    public void onRefundResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data){
        destroyLoader(loader.getId());
        if(data != null && TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            ToastHelper.showToastWithDuration(getContext(), R.string.str_refund_commit_success, Toast.LENGTH_SHORT,1);
            // -1 is Activity.RESULT_OK.
            getContext().setResult(-1);
            getContext().finish();
        }else if(data != null && (data.getHttpCode() != -1 || !TextUtils.equals(data.getStatusCode(),String.valueOf(-1)) )){
            ToastHelper.showToastWithDuration(getContext(), R.string.str_refund_commit_error, Toast.LENGTH_SHORT,1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 32 && resultCode == Activity.RESULT_OK){
            // Only the first returned file is kept, even if the picker returns several.
            ArrayList<CacheFile> files = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
            if(files != null && !files.isEmpty()){
                CacheFile cacheFile = files.get(0);
                attachments.add(cacheFile);
                getView().showFiles(attachments);
            }
        }
    }


    /**
     * submits the refund request
     */
    static class RefundLoader extends HTTPDataLoader<Void, IPresenter>{


        public RefundLoader(Context context, RefundPresenter presenter) {
            super(context,presenter);
        }

        public Void submitRefundData() throws ConnectException, HttpException, HttpRequestStatusException {
            StoreRefund orderForm = (StoreRefund) getBundleArgs().getSerializable("refund_info");
            // Attachments are converted to contents before sending. If conversion throws, the
            // refund is not sent and the error is passed on.
            if(orderForm.objs != null){
                try {
					orderForm.contents  = UploadTask.convertContents(orderForm.objs, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Wrapping in ConnectException fits the declared throws clause, and initCause
                    // keeps the original error.
                    ConnectException failure = new ConnectException(e.getMessage());
                    failure.initCause(e);
                    throw failure;
                }finally {
                    // objs is cleared whether conversion succeeds or throws, so the submitted form
                    // carries only contents.
                    orderForm.objs = null;
                }
            }
            GiftService giftService = ProcessorFactory.getProcessor(GiftService.class);
            giftService.submitRefund(orderForm);
            return null;
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitRefundData();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            RefundPresenter presenter = (RefundPresenter) getPresenter();
            presenter.onRefundResult(loader, data);
        }
    }

}
