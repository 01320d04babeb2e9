/*
 * Loads a paged list of apps from the network through the AdvertPresenter processor and hands the
 * list to the view on success. Before that, it scrolls the view to a section chosen by the
 * launching intent.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AppListActions;
import com.teltano.loochadroid.campuscloud.mvp.service.AdvertPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AppListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.List;

public class AppListPresenter extends ListDataPresenter<AppListView> implements AppListActions<AppListView>{
    /**
     * Read from the intent extra "type". A value of 1 selects the study-cloud section, and any
     * other value, including the default 0, selects the school-app section.
     */
    private int pageType=0;
    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if(intent!=null){
            pageType = intent.getIntExtra("type", 0);
        }
        if(pageType==1){
            getView().scrollToApp(R.string.my_university_study_cloud);
        } else{
            getView().scrollToApp(R.string.school_app);
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {

        // Requests the current page index; the last two arguments are passed as null.
        return ProcessorFactory.getProcessor(AdvertPresenter.class).
                fetchAppInfos(getContext(),getPageIndex(),null,null);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        super.onNetDataLoadFinished(result);
        if(result!=null){
            // Success needs the status code to be the string "0" and a non-null entity, which is
            // then cast to a raw List. A null result does nothing, and any other result shows an
            // empty message.
            if(TextUtils.equals(result.getStatusCode(), "0")&&result.getEntity()!=null){
                List data = (List) result.getEntity();
                getView().setApps(data);
            } else {
                getView().showMessage("");
            }
        }
    }
}
