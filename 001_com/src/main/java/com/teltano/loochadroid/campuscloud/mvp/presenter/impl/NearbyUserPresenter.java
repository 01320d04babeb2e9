/*
 * Feeds a nearby-users list. It first shows users cached in the local provider, filtered by
 * gender, and then fetches fresh users near the current location from the network. Location,
 * gender filter and sort mode are shared state: the network task reads them when it runs. Filter
 * and sort changes call refreshData; a location update does so only in the case worked out in
 * onLocationChanged. By default the gender filter is the value opposite the signed-in user's own
 * gender.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUniverseData;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.model.NearbyUserProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IAttentionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.INearbyUserPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.NearbyUserView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.FeatureUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NearbyUserPresenter extends ListDataPresenter<NearbyUserView>
        implements INearbyUserPresenter<NearbyUserView>,
        IAttentionPresenter<NearbyUserView>{
    private static final String TAG = NearbyUserPresenter.class.getSimpleName();
    private SortType sortMode = SortType.NEAREST;
    /**
     * This gender value is sent to the server and compared with each cached row's sex. 0 means any
     * gender.
     */
    private int genderFilter = 0;
    private int ANY_GENDER = 0;
    private int GENDER_FIRST = 1;
    private int GENDER_SECOND = 2;
    int selectedGender = ANY_GENDER;
    private LocationInfo location;

    /**
     * The Handler is created along with the presenter, so work posted to it runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    private boolean loadingFlag = false;
    /**
     * setLocation sets this even when it gets no location. That lets the network task tell "not
     * tried yet" from "tried and got none".
     */
    private boolean locationAttempted = false;
    //是否第一次访问地理位置服务
    private boolean locationPending;

    /**
     * The stored location and gender filter are set before the cache loader starts, because that
     * loader's callbacks filter rows by genderFilter. setLocation marks an attempt here even if
     * the prefs hold no location.
     */
    @Override
    public void initUIData() {
        super.initUIData();
        setLocation(LocationInfo.loadFromPrefs());
        updateGenderFilter();
        restartLoader(R.id.id_query_classify_topic, null, loaderCallbacks);
    }

    /**
     * Picks the opposite gender value: own gender 1 gives filter 2, and own gender 2 gives filter
     * 1. Any other value, or no profile, gives 0.
     */
    private void updateGenderFilter() {
        CacheStudent cacheStudent = CampusSettings.getSelfProfile();
        if (cacheStudent == null)
            genderFilter = 0;
        else {
            switch (cacheStudent.gender) {
                case 1:
                    genderFilter = GENDER_SECOND;
                    break;
                case 2:
                    genderFilter = GENDER_FIRST;
                    break;

                default:
                    genderFilter = ANY_GENDER;
                    break;
            }
        }
    }

    /**
     * Only NEAREST makes a request; any other sort mode returns null. With no location and no
     * attempt yet, it also returns null and shows no message.
     */
    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        List<UserNearBy> result = null;
        switch (sortMode) {
            case NEAREST: {
                if (location != null)
                    result = ProcessorFactory.getInstance(NearbyUserProcessor.class).getNearbyUser(
                            genderFilter, location.longitude, location.latitude,
                            2, 0);
                else if (locationAttempted) {
                    // The message and the empty list are posted to the handler rather than sent to
                    // the view straight from the loading task.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.can_not_get_location, 0, 1);
                            getView().setUsers(new ArrayList(), false);
                        }
                    });
                }
            }
            break;
        }
        return result;
    }

    /**
     * A null result changes nothing. Status "0" with a non-empty list shows that list. Status "0"
     * with an empty list shows an empty list flagged true, plus a no-data message. Any other
     * status, or a null entity, shows an empty list flagged true with no message.
     */
    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        if (data != null) {
            if (TextUtils.equals("0", data.getStatusCode()) && data.getEntity() != null) {
                List<UserNearBy> list = (List<UserNearBy>) data.getEntity();
                if (list != null && list.size() > 0)
                    getView().setUsers((List<?>) data.getEntity(), false);
                else {
                    getView().setUsers(new ArrayList(), true);
                    BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), R.string.str_no_data, 0, 1);
                }

            } else {
                getView().setUsers(new ArrayList(), true);
            }
        }
    }

    /**
     * Reads the cached UserNearBy rows for the signed-in user from the universe data provider.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            List list = new ArrayList();
            // One holder is reused for every row. Its data field is added to the list right after
            // each fromCursor call, before the next row is read.
            CacheUniverseData<UserNearBy> cacheUniverseData = new CacheUniverseData<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    cacheUniverseData.fromCursor(cursor, UserNearBy.class);
                    // Cached rows are kept when sex equals genderFilter, or for every row when the
                    // filter is 0 (any gender).
                    if (cacheUniverseData.data != null && (genderFilter == ANY_GENDER || cacheUniverseData.data.sex == genderFilter)) {
                        list.add(cacheUniverseData.data);
                    }
                } while (cursor.moveToNext());
            }
            // If the cache is empty, or every row is filtered out, the view is left as it was.
            if (list.size() > 0)
                getView().setUsers(list, false);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(FeatureUris.universeData);
            loader.setSelection("_type=? AND _user_id = ? ");
            loader.setSelectionArgs(new String[]{UserNearBy.class.getName(), LoochaCookie.getLoochaUserId()});
            return loader;
        }
    };

    /**
     * locationPending becomes true when no location was known or a refresh is still owed, and
     * false otherwise. A refresh runs only when it is pending and isStop is true. Example: with no
     * stored location, the first update sets pending; if isStop is false, nothing loads, and a
     * later update with isStop true triggers the refresh. Once a location is known and nothing is
     * pending, later updates just replace it silently.
     */
    @Override
    public void onLocationChanged(LocationInfo geoLocation, boolean isStop) {
        if (location == null || locationPending)
            locationPending = true;
        else
            locationPending = false;
        setLocation(geoLocation);
        selectedGender = ANY_GENDER;
        if (locationPending && isStop) {
            locationPending = false;
            refreshData();
        }
    }

    /**
     * A null location keeps the previous one but still counts as an attempt.
     */
    private void setLocation(LocationInfo geoLocation) {
        if (geoLocation != null)
            this.location = geoLocation;
        locationAttempted = true;
    }

    /**
     * A follow result here only frees its loader; no feedback reaches the view.
     */
    @Override
    public void onAttentionLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> entityWrapper) {
        destroyLoader(loader.getId());
    }

    @Override
    public void setSortMode(SortType sortMode) {
        this.sortMode = sortMode;
        refreshData();
    }

    /**
     * The list is cleared before the reload, so users matching the old filter don't stay on screen
     * meanwhile.
     */
    @Override
    public void setGenderFilter(int genderFilter) {
        this.genderFilter = genderFilter;
        getView().setUsers(new ArrayList(), false);
        refreshData();
    }

    @Override
    public LocationInfo getLocation() {
        return location;
    }
}
