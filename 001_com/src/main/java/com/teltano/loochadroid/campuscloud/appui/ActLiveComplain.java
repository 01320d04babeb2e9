/*
 * Reuses the complain screen for a live room but swaps in a presenter that submits the chosen
 * complaint types through LiveRoomApi.sendBatch. The presenter keeps the room_id from the
 * launching intent. showPairs packs it with the type list and cached files into a Bundle and
 * restarts a ComplainLoader under the submit button's id while a progress dialog shows. When the
 * loader finishes, its result goes back to the presenter, which destroys the loader, closes the
 * dialog and reports success or failure.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPairPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ComplainPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ComplainTypeView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActLiveComplain extends ActComplain {
    @Override
    protected ListPairPresenter<ComplainTypeView> createPresenter() {
        return new ComplainDataPresenter();
    }

    static class ComplainLoader extends HTTPDataLoader {
        public ComplainLoader(Context context, ComplainDataPresenter presenter) {
            super(context, presenter);
        }

        public Void runSubmit() throws ConnectException, HttpException, HttpRequestStatusException {
            // The room_id, type and CacheFile keys read here are the ones showPairs writes into
            // its Bundle, so the two must stay in step.
            String roomId = getBundleArgs().getString("room_id");
            ArrayList<String> types = getBundleArgs().getStringArrayList("type");
            List<Object> cachedFiles = (List<Object>) getBundleArgs().getSerializable("CacheFile");
            ProcessorFactory.getProcessor(LiveRoomApi.class).sendBatch(roomId,types,cachedFiles);
            // The send is done for its effect only; the method itself returns a null Void.
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            ((ComplainDataPresenter)getPresenter()).onSubmitResult((Loader<EntityWrapper<Void>>)loader,(EntityWrapper<Void>)wrapper);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return runSubmit();
        }

        /**
         * This untyped callback casts the data to EntityWrapper and delegates to the overload
         * above. That overload runs the base handling before notifying the presenter.
         */
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader,(EntityWrapper)data);
        }
    }

    private class ComplainDataPresenter extends ComplainPresenter {
        String roomId;
        @Override
        public void initUIData() {
            super.initUIData();
            final Intent intent = getContext().getIntent();
            if (intent != null){
                // roomId stays null when the activity has no intent, and is then submitted as
                // null.
                roomId = intent.getStringExtra("room_id");
            }
        }

        @Override
        public void showPairs(ArrayList<String> list, ArrayList<Object> cachedFiles) {
            Bundle bundle = new Bundle();
            bundle.putString("room_id",roomId);
            bundle.putStringArrayList("type",list);
            bundle.putSerializable("CacheFile",cachedFiles);
            // Reusing the submit button id means a repeated submit restarts the same loader
            // instead of adding a second one.
            restartLoader(R.id.id_button_submit, bundle, new ComplainLoader(getContext(), this));
            showInteractingProgressDialog(R.string.pm_sending);

        }

        public void onSubmitResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
            // A null wrapper only destroys the loader and closes the dialog, with no toast. Status
            // "0" counts as success and tells the view the complaint was submitted; any other
            // status shows the failure toast.
            destroyLoader(loader.getId());
            dismissInteractingProgressDialog();
            if (entityWrapper != null) {
                if ("0".equals(entityWrapper.getStatusCode())) {
                    ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.submit_success), Toast.LENGTH_SHORT, 1);
                    this.getView().onComplainSubmitted();
                } else {
                    ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.submit_failure), Toast.LENGTH_SHORT, 1);
                }
            }
        }
    }
}
