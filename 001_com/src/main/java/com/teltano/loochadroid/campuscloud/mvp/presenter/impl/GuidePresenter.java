/*
 * Runs a guide screen: it loads nearby "first sight" users, loads a short page of live rooms,
 * sends one text message to chosen user ids, and deletes a chosen list of rooms. Each action
 * restarts its own loader id with a Bundle of arguments. Each static nested loader reads those
 * arguments in the background and passes its result to the matching private handler, which first
 * destroys that loader. The message text comes from the users response and is reused when addIds
 * sends the group chat, so load must succeed before that text is anything but empty.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.NearbyUserService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IGuidePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FirstSightLoverView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.live.cache.VideoRoomElement;
import com.teltano.loochadroid.live.mvp.api.LiveRoomApi;
import com.teltano.loochadroid.model.server.FirstSightLovers;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.provider.processor.FirstSightLoverProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GuidePresenter extends BasePresenter2<FirstSightLoverView> implements IGuidePresenter<FirstSightLoverView>,
        IdListPresenter<FirstSightLoverView> {

    /**
     * Stays empty until onLoversLoaded stores the server's message text. addIds sends whatever it
     * holds at that moment.
     */
    String message = "";

    @Override
    public void addIds(int type, ArrayList<String> ids) {
        // The view learns the type in every case, but only type 3 sends a message to the ids.
        getView().setLoverType(type);
        if (type == 3) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("id_list", ids);
            bundle.putString("message_text", message);
            restartLoader(R.id.id_send_multi_chat, bundle, new SendMessageLoader(getContext(), GuidePresenter.this));
        }
    }

    @Override
    public void load() {
        Bundle bundle = new Bundle();
        // Without a stored location, the bundle carries no coordinates and fetchLovers reads null
        // for both.
        LocationInfo location = LocationInfo.loadFromPrefs();
        if (location != null) {
            bundle.putString("longitude", String.valueOf(location.longitude));
            bundle.putString("Latitude", String.valueOf(location.latitude));
        }
        restartLoader(R.id.id_guide_lovers, bundle, new LoversLoader(getContext(), GuidePresenter.this));
    }

    @Override
    public void clear() {
        // Fetches live rooms through LiversLoader; the result goes to onLiversLoaded.
        restartLoader(R.id.id_guide_livers, null, new LiversLoader(getContext(), GuidePresenter.this));
    }

    @Override
    public void setIds(IdList ids) {
        // The dialog stays up until onFocusLiversFinished dismisses it.
        showInteractingProgressDialog(R.string.str_process_now);
        Bundle bundle = new Bundle();
        bundle.putSerializable("id_list", ids);
        restartLoader(R.id.id_guide_focus_livers, bundle, new FocusLiversLoader(getContext(), GuidePresenter.this));
    }

    private void onLoversLoaded(Loader<EntityWrapper<FirstSightLovers>> loader, EntityWrapper<FirstSightLovers> result) {
        destroyLoader(loader.getId());
        // Users are shown only for status "0" and a non-null entity. Failures leave the view and
        // message unchanged.
        if(result!=null && TextUtils.equals(result.getStatusCode(),"0")){
            FirstSightLovers lovers = result.getEntity();
            if(lovers!=null){
                message = lovers.message;
                getView().showLovers(lovers.users, false);
            }
        }
    }

    private void onLiversLoaded(Loader<EntityWrapper<List<VideoRoomElement>>> loader, EntityWrapper<List<VideoRoomElement>> result) {
        destroyLoader(loader.getId());
        if(result!=null && TextUtils.equals(result.getStatusCode(),"0")){
            List<VideoRoomElement> livers = result.getEntity();
            // A null room list is passed on to the view as it is.
            getView().appendLiveRooms(livers,false);
        }
    }

    private void onSendMessageFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        // The send result is ignored; the loader is only destroyed.
        destroyLoader(loader.getId());
    }

    private void onFocusLiversFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        destroyLoader(loader.getId());
        // The dialog is dismissed and the activity finished whatever the returned status.
        dismissInteractingProgressDialog();
        getContext().finish();
    }

    static class LoversLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchLovers();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The untyped callback casts and forwards to the typed overload. That overload runs
            // the base handling first and then the presenter's handler.
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((GuidePresenter) getPresenter()).onLoversLoaded(loader, result);
        }

        public LoversLoader(Context context, GuidePresenter presenter) {
            super(context, presenter);
        }

        public FirstSightLovers fetchLovers() throws ConnectException, HttpException, HttpRequestStatusException {
            FirstSightLovers lovers = null;
            Bundle args = getBundleArgs();
            String longitude = args.getString("longitude");
            String latitude = args.getString("Latitude");
            // load never puts gender or school_group_id, so both are null on that path.
            String gender = args.getString("gender");
            String schoolGroupId = args.getString("school_group_id");
            lovers = ProcessorFactory.getProcessor(FirstSightLoverProcessor.class).searchFirstSightLovers(longitude,latitude,gender,schoolGroupId);
            return lovers;
        }
    }

    static class LiversLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchLivers();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((GuidePresenter) getPresenter()).onLiversLoaded(loader, result);
        }

        public LiversLoader(Context context, GuidePresenter presenter) {
            super(context, presenter);
        }

        public List<VideoRoomElement> fetchLivers() throws ConnectException, HttpException, HttpRequestStatusException {
            // Fixed arguments: "0", 4 and 0.
            return ProcessorFactory.getProcessor(LiveRoomApi.class).getRoomListPage("0", 4, 0);
        }
    }

    static class SendMessageLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return sendMessage();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((GuidePresenter) getPresenter()).onSendMessageFinished(loader, result);
        }

        public SendMessageLoader(Context context, GuidePresenter presenter) {
            super(context, presenter);
        }

        /**
         * Wraps the text in one MContent of type "0" and sends it to all ids as a MessageSent of
         * type 2. It returns null because the call has no payload to deliver.
         */
        public Void sendMessage() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            ArrayList<String> ids = bundle.getStringArrayList("id_list");
            String message = bundle.getString("message_text");
            MContent content = new MContent();
            content.setMessage(message);
            content.setType(String.valueOf(0));
            MessageSent mSent = new MessageSent();
            mSent.content = new ArrayList<MContent>();
            mSent.content.add(content);
            mSent.receivers = ids;
            mSent.type = 2;
            ProcessorFactory.getProcessor(NearbyUserService.class).sendMessage(mSent);
            return null;
        }
    }

    static class FocusLiversLoader extends HTTPDataLoader {

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadFocusLivers();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadFinished(loader, (EntityWrapper) data);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper result) {
            super.onLoadFinished(loader, result);
            ((GuidePresenter) getPresenter()).onFocusLiversFinished(loader, result);
        }

        public FocusLiversLoader(Context context, GuidePresenter presenter) {
            super(context, presenter);
        }

        /**
         * Deletes the rooms named in the IdList that setIds put in the bundle.
         */
        public Void loadFocusLivers() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            IdList ids = (IdList) bundle.getSerializable("id_list");
            ProcessorFactory.getProcessor(LiveRoomApi.class).deleteRooms(ids);
            return null;
        }
    }

}
