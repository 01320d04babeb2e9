/*
 * Loads one complaint's details with an HTTP loader, shows them, and lets the user mark the
 * complaint processed with a second loader. initUIData reads the community id, info id and notice
 * id from the intent and starts ComplaintInfoLoader. When it finishes, onInfoLoaded stores the
 * result in the complaint field. processComplaint reads that field and the stored notice id, so it
 * depends on the info load having finished first. Each nested loader reads its request values from
 * its bundle args and hands its result back to the presenter, which destroys the loader and
 * updates the view. showPhotoGallery opens image attachments in a gallery screen.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.ComplaintContract;
import com.teltano.loochadroid.circle.view.EnterpriseApplyListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ComplaintPresenter extends BasePresenter2<EnterpriseApplyListView> implements ComplaintContract<EnterpriseApplyListView> {

    /**
     * Read from the intent in initUIData and sent again only with the process request.
     */
    String noticeId;
    /**
     * Stays null until onInfoLoaded gets a non-null entity; processComplaint reads its community
     * id and id.
     */
    ComplaintInfo complaint;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent != null) {
            String communityId = intent.getStringExtra("community_id");
            String infoId = intent.getStringExtra("infoId");
            noticeId = intent.getStringExtra("notice_id");
            Bundle bundle = new Bundle();
            bundle.putString("community_id", communityId);
            bundle.putString("infoId", infoId);
            restartLoader(R.id.id_reporter, bundle, new ComplaintInfoLoader(getContext(), this));
        }
    }

    @Override
    public void showPhotoGallery(SyncFile file, List<Object> files, int scaleStartX, int scaleStartY, int scaleStartViewWidth, int scaleStartViewHeight) {
        List<CacheFile> pics = new ArrayList<CacheFile>();
        // Index within pics, not within files, of the tapped file; it stays 0 when the tapped file
        // is not an image.
        int location = 0;
        for (int i=0;i<files.size();i++) {
            // Every element must be a SyncFile, because each one is cast without a check.
            SyncFile chatFile = (SyncFile) files.get(i);
            // Only files whose type parses to 3 go to the gallery. For example, with files [A type
            // 3, B type 1, C type 3] and C tapped, pics becomes [A, C] and location becomes 1.
            if(3 == ConvertUtil.stringToInt(chatFile.type)){
                pics.add(CacheFile.createLocalCacheFile(chatFile.local_uri, 3, null));
                if (TextUtils.equals(chatFile.file_id, file.file_id)) {
                    location = pics.size()-1;
                }
            }
        }
        // With no image among the files, nothing is opened.
        if (!pics.isEmpty()) {
            Intent intent = new Intent(getContext(), ActPhotoGallery.class);
            intent.putExtra("cacheFileList", (ArrayList<CacheFile>) pics);
            intent.putExtra("pic_index", location);
            intent.putExtra("scaleStartX", scaleStartX);
            intent.putExtra("scaleStartY", scaleStartY);
            intent.putExtra("scaleStartViewWidth", scaleStartViewWidth);
            intent.putExtra("scaleStartViewHeight", scaleStartViewHeight);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void processComplaint() {
        // The dialog stays up until onProcessFinished dismisses it.
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        bundle.putString("community_id", complaint.communityId);
        bundle.putString("id", complaint.getId());
        // Fixed values go to sendReport as the new and old state for every process request.
        bundle.putString("state", "0");
        bundle.putString("old_state", "-1");
        bundle.putString("notice_id", noticeId);
        restartLoader(R.id.id_process, bundle, new ComplaintProcessLoader(getContext(), this));
    }

    private void onProcessFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
        dismissInteractingProgressDialog();
        // Destroys the loader by its id once its result is in hand, before the view is updated.
        destroyLoader(loader.getId());
        // Success needs both HTTP 200 and the status code "0". The view is told, a toast is shown,
        // and the screen closes.
        if (data.getHttpCode() == 200 && TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
            getView().onProcessResult(true);
            SystemUtil.showShortToast(getContext().getString(R.string.str_process_success));
            getContext().finish();
        } else if(TextUtils.equals(data.getStatusCode(), String.valueOf(84211))){
            SystemUtil.scheduleToast(getContext().getString(R.string.str_not_station_manager), 0, 1);
        } else if(!data.handleAlert){
            getView().onProcessResult(false);
        }
    }

    private void onInfoLoaded(Loader<EntityWrapper<ComplaintInfo>> loader, EntityWrapper<ComplaintInfo> data) {
        destroyLoader(loader.getId());
        // A null wrapper or a null entity leaves the complaint field as it was and shows nothing.
        if (data != null){
            complaint = data.getEntity();
            if (complaint != null){
                getView().showComplaint(complaint);
            }
        }
    }

    static class ComplaintInfoLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // Its result is what onLoadFinished later receives inside the wrapper.
            return loadComplaint();
        }

        public ComplaintInfoLoader(Context context, ComplaintPresenter presenter){
            super(context, presenter);
        }

        public ComplaintInfo loadComplaint() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String communityId = bundle.getString("community_id");
            String infoId = bundle.getString("infoId");
            // Sends the info id first and the community id second, the reverse of the order they
            // are read in.
            return ProcessorFactory.getProcessor(CircleServerApi.class).getComplaint(infoId, communityId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            // The presenter is cast without a null check here, unlike in ComplaintProcessLoader.
            super.onLoadFinished(loader, data);
            ((ComplaintPresenter) getPresenter()).onInfoLoaded(loader, data);
        }
    }

    static class ComplaintProcessLoader extends HTTPDataLoader {
        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitProcess();
        }

        public ComplaintProcessLoader(Context context, ComplaintPresenter presenter){
            super(context, presenter);
        }

        public Void submitProcess() throws ConnectException, HttpException, HttpRequestStatusException {
            String communityId = getBundleArgs().getString("community_id");
            String id = getBundleArgs().getString("id");
            String state = getBundleArgs().getString("state");
            String oldState = getBundleArgs().getString("old_state");
            String noticeId = getBundleArgs().getString("notice_id");
            // All five values come from the bundle that processComplaint built.
            return ProcessorFactory.getProcessor(CircleServerApi.class).sendReport(id, communityId, state, oldState, noticeId);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            // The result is dropped when the loader no longer has a presenter.
            if (getPresenter() != null){
                ((ComplaintPresenter) getPresenter()).onProcessFinished(loader, data);
            }
        }
    }
}
