package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AreaListPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.view.AreaListView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.adapter.AdapterCampusSchoolInfo;
import com.teltano.loochadroid.ui.view.BaseLayout;

import java.net.ConnectException;

/**
 * The school hall of a school: the messages of its school group's hall area, as the school hall
 * page lists them (the stored rows first, then the server's pages), for the school that is bound.
 */
public class CampusSchoolControl extends BaseLayout<CampusSchoolControl.SchoolAreaPresenter> implements AreaListView {

    private final ListView listView;
    private final AdapterCampusSchoolInfo adapter;
    private School school;
    private String userId;
    private boolean dataLoaded = false;
    private boolean firstRequest = true;
    private boolean fromAutomaticRequest = false;

    /** The hall area's presenter for the bound school's group instead of the user's own. */
    static class SchoolAreaPresenter extends AreaListPresenterImpl {
        String groupId;

        @Override
        public String[] getLocalDBQuerySelectionArgs() {
            return new String[]{String.valueOf(7), groupId};
        }

        @Override
        public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchCollegeArea(getPageIndex(), groupId);
        }
    }

    public CampusSchoolControl(Context context, String title) {
        super(context);
        listView = new ListView(context);
        listView.setDividerHeight(0);
        adapter = new AdapterCampusSchoolInfo(context);
        listView.setAdapter(adapter);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void attachActivity(Activity activity) {
        setPresenter(new SchoolAreaPresenter());
    }

    public void setSchool(School school) {
        this.school = school;
        getPresenter().groupId = school.group_id;
    }

    public School getSchool() {
        return school;
    }

    /** The user whose view of the hall is shown; null for the signed-in user. */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public ListView getListView() {
        return listView;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void setmFirstRequest(boolean firstRequest) {
        this.firstRequest = firstRequest;
    }

    public void setFromAutomaticRequest(boolean fromAutomaticRequest) {
        this.fromAutomaticRequest = fromAutomaticRequest;
    }

    /** Loads the bound school's hall once, and again after the school changes. */
    public void resume() {
        if (school == null || dataLoaded) {
            return;
        }
        dataLoaded = true;
        if (firstRequest) {
            firstRequest = false;
            getPresenter().initUIData();
        } else {
            getPresenter().refreshData();
        }
    }

    public void pause() {
    }

    public void destroy() {
        adapter.changeCursor(null);
        getPresenter().onDestroy();
    }

    @Override
    public void bindCursor(Cursor cursor, boolean clear) {
        adapter.changeCursor(cursor);
    }

    @Override
    public void setHasMore(boolean hasMore) {
    }

    @Override
    public void showFooter(Object footer) {
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            showNoData(null);
        } else {
            dismissDataLoadingView();
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty() {
        showNoData(null);
    }

    @Override
    public void showRetry() {
        showNoData(null);
    }

    @Override
    public void showMessage(String info) {
        showNoData(info);
    }
}
