/*
 * Checks a new circle's form fields, creates the circle off the UI thread, and then reacts to the
 * server's answer. createCircle checks the logo, the name and the description, and stops at the
 * first empty one with a toast. Otherwise it packs the Community and the school id into a Bundle
 * for CreateCircleLoader. The loader uploads the logo to get logoId, submits the circle through
 * CircleServerApi.updateCommunity, and hands the EntityWrapper to onCreateFinished.
 * onCreateFinished closes the progress dialog and maps the status code to a toast, or on success
 * notifies observers and closes the screen. initUIData must run before createCircle so that
 * schoolServerId is set.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.presenter.CircleCreateContract;
import com.teltano.loochadroid.circle.view.CircleCreateView;
import com.teltano.loochadroid.sync.CacheFileUploader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class CircleCreatePresenter extends BasePresenter2<CircleCreateView> implements CircleCreateContract<CircleCreateView> {

    /**
     * School id sent with the creation request. initUIData fills it from the intent extra, or from
     * the first entry of LoochaCookie.getSchoolPageInfo() when the extra is missing or empty.
     */
    String schoolServerId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent) {
           schoolServerId = intent.getStringExtra("school_server_id");
        }
        // The value is still empty both when there is no intent and when the extra is absent, so
        // either case falls back to the cookie.
        if (TextUtils.isEmpty(schoolServerId)) {
            schoolServerId = LoochaCookie.getSchoolPageInfo()[0];
        }

    }

    @Override
    public void createCircle(Community community) {
        // The checks run in a fixed order, and only the first failing one shows a toast: with both
        // logo and name empty, only the photo prompt appears and nothing is sent.
        if(TextUtils.isEmpty(community.logo)){
            SystemUtil.scheduleToast(getContext().getString(R.string.str_pls_choose_photo), Toast.LENGTH_SHORT, 1);
            return;
        }
        if(TextUtils.isEmpty(community.name)){
            SystemUtil.scheduleToast(getContext().getString(R.string.str_pls_input_name), Toast.LENGTH_SHORT, 1);
            return;
        }
        if(TextUtils.isEmpty(community.description)){
            SystemUtil.scheduleToast(getContext().getString(R.string.str_pls_input_des), Toast.LENGTH_SHORT, 1);
            return;
        }
        // onCreateFinished dismisses this dialog as its first step, whatever the wrapper holds.
        showInteractingProgressDialog("", true);
        Bundle bundle = new Bundle();
        // These keys must match the ones executeCreate reads back. Renaming one side alone leaves
        // the loader with null values.
        bundle.putSerializable("cache_group",community);
        bundle.putString("_school_group_id",schoolServerId);
        // The presenter is passed in so the loader can call back into the private
        // onCreateFinished.
        restartLoader(R.id.id_apply_circle, bundle, new CreateCircleLoader(getContext(), this));
    }


    private void onCreateFinished(Loader<EntityWrapper<Community>> loader, EntityWrapper<Community> wrapper) {
        dismissInteractingProgressDialog();
        // The loader is released by its id once its result has arrived, before the status is
        // examined.
        destroyLoader(loader.getId());
        if (wrapper != null) {
            // Success needs both HTTP 200 and status "0". A 200 with any other status falls to the
            // branches below: status "101", for example, shows the str_circle_name_than_30 message
            // and the screen stays open for editing.
            if (wrapper.getHttpCode()==200&&TextUtils.equals(wrapper.getStatusCode(), "0")) {
                SystemUtil.showShortToast(getContext().getString(R.string.str_create_success));
                // the circle screen's My circles reloads the user's circles (CircleListPresenter)
                LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.noticeReplyUri, null);
                getContext().finish();
            }else if(TextUtils.equals(wrapper.getStatusCode(), "100")){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_circle_name_less_2), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(wrapper.getStatusCode(), "101")){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_circle_name_than_30), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(wrapper.getStatusCode(), "6")){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_circle_desc_err), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(wrapper.getStatusCode(),"24")){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_circle_real), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(wrapper.getStatusCode(),"1")){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_create_fail), Toast.LENGTH_SHORT, 1);
            }else if(TextUtils.equals(wrapper.getStatusCode(), "84208")){
                SystemUtil.scheduleToast(getContext().getString(R.string.str_not_has_station), Toast.LENGTH_SHORT, 1);
            }else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(84204))) {
                // String.valueOf turns the int into the same text form as the literal codes
                // compared above.
                SystemUtil.scheduleToast(getContext().getString(R.string.str_not_match_school_tip), Toast.LENGTH_SHORT,1);
            }else if(!wrapper.handleAlert){
                // 不成功的情况
            }
        }
    }

    /**
     * Does the network work for createCircle and routes its result back through the presenter's
     * onCreateFinished.
     */
    static class CreateCircleLoader extends HTTPDataLoader {

        public CreateCircleLoader(Context context, CircleCreatePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return executeCreate();
        }

        public Community executeCreate() throws ConnectException, HttpException, HttpRequestStatusException{
            Bundle bundle = getBundleArgs();
            String camId = bundle.getString("_school_group_id");
            Community community =  (Community) bundle.getSerializable("cache_group");
            // The logo is uploaded before the circle request, so if the upload throws, the circle
            // request is never sent.
            community.logoId = CacheFileUploader.uploadAndGetId(false, community.logo, 2, UrlConstant.uploadImage);
            return ProcessorFactory.getProcessor(CircleServerApi.class).updateCommunity(community,camId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            // Casts the untyped result to EntityWrapper and forwards it to the typed overload
            // below.
            onLoadFinished(loader, (EntityWrapper) obj);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // super runs first, then the presenter callback. The cast assumes the presenter given
            // to the constructor is a CircleCreatePresenter.
            super.onLoadFinished(loader, wrapper);
            ((CircleCreatePresenter) getPresenter()).onCreateFinished(loader, wrapper);
        }
    }
}
