/*
 * Lists the communities of one school, filtered by a select type, and opens an examine screen for
 * a tapped community. initUIData reads both values from the intent, and doNetDataLoadingTask
 * passes them to getCommunities on each load. ListDataPresenter hands each result to
 * onNetDataLoadFinished, which updates the view.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.circle.ActCircleExamine;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.presenter.CommunityItemPresenter;
import com.teltano.loochadroid.circle.view.CommunityListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.model.server.Communitys;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class CommunityListPresenterImpl extends ListDataPresenter<CommunityListView> implements CommunityItemPresenter<CommunityListView> {

    /**
     * Both fields stay null if the intent is missing or lacks the extra, and they are sent to the
     * server as they are.
     */
    String schoolServerId;
    String selectType;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent) {
            schoolServerId = intent.getStringExtra("school_server_id");
            selectType = intent.getStringExtra("select_type");
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(CircleServerApi.class).getCommunities(schoolServerId, selectType);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entityWrapper) {
        super.onNetDataLoadFinished(entityWrapper);
        if (null != entityWrapper) {
            // Only status "0" with a non-null Communitys updates the view. Page "0" passes false
            // and every later page passes true, matching what BannerManagePresenterImpl does with
            // updateList.
            if(TextUtils.equals(entityWrapper.getStatusCode(),String.valueOf(0))){
                Communitys list = (Communitys) entityWrapper.getEntity();
                if (list != null) {
                    if (TextUtils.equals(getPageIndex(),"0")) {
                        getView().showCommunities(list.getList(), false);
                    }else{
                        getView().showCommunities(list.getList(), true);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(View view) {
        // Expects the item view to carry its Community as the tag under id_content, with a
        // non-null manager; otherwise the cast or the field read throws.
        Community thisCommunity = (Community) view.getTag(R.id.id_content);
        Intent intent = new Intent(getContext(), ActCircleExamine.class);
        // Only the manager's enterprise_id is passed to ActCircleExamine, under the
        // "enterprise_id" key.
        intent.putExtra("enterprise_id", thisCommunity.manager.enterprise_id);
        getContext().startActivity(intent);
    }
}
