/*
 * Lets the user pick a school in three ways and returns the pick to the caller as the extras
 * "school" and "school_server_id". The first way is a nearby list fetched from the device
 * location, or from coordinates passed in the intent. The second is a name search run through a
 * network loader. The third is a manual chain of province, city and school activities linked
 * through onActivityResult. The searching and locationReady flags decide which list state the view
 * shows, while schoolType and selectedProvinceId carry choices between the steps of the manual
 * chain. The location listener is registered in initUIData and removed in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.SchoolSelectView;
import com.teltano.loochadroid.campuscloud.mvp.service.SchoolNewsService;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SchoolSelectPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.model.server.campus.SchoolNew;
import com.teltano.loochadroid.model.server.campus.SchoolNews;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.ads.LocationHelper;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

public class SchoolSearchPresenter extends BasePresenter2<SchoolSelectView> implements SchoolSelectPresenter<SchoolSelectView>, LocationHelper.LocationCallback {

    LocationHelper locator;
    /**
     * True while the search text is non-empty. It decides whether results switch the view to the
     * search-result state, whether a location error is shown, and whether picking a school opens
     * the type chooser.
     */
    boolean searching = false;
    /**
     * Set after a location fix and cleared on a location error. When the search text is cleared,
     * it chooses between the nearby-list title and the location-unknown state.
     */
    boolean locationReady;
    /**
     * Time of the last network name search, or null before the first one. It drives the 200 ms
     * throttle in onSearchTextChanged.
     */
    Long lastSearchTime = null;
    /**
     * When the intent carries both "lat" and "lng", these coordinates replace those of every later
     * location fix in requestNearbySchools.
     */
    boolean hasIntentLocation = false;
    double latitude, longitude;
    CustomDialog typeDialog;
    /**
     * Passed as "type" to the school-select screen. The dialogs set 5 for the college choice, 4
     * for technical school and 3 for middle school; 3 is also the default.
     */
    int schoolType = 3;
    /**
     * Kept between the province step and the city step, because the city result does not carry the
     * province.
     */
    String selectedProvinceId;

    @Override
    public void initUIData() {
        super.initUIData();
        if (getContext().getIntent().hasExtra("lat") && getContext().getIntent().hasExtra("lng")) {
            hasIntentLocation = true;
            latitude = getContext().getIntent().getDoubleExtra("lat", 0);
            longitude = getContext().getIntent().getDoubleExtra("lng", 0);
        }
        locator = LocationHelper.getInstance();
        // Registers the listener before asking for a fix so the callback can reach this presenter.
        // stopLocating removes it.
        locator.addListener(this);
        // 主动请求定位
        LocationHelper.getInstance().locateAccurate();
    }

    /**
     * Marks the presenter as searching even when offline. Restarting the loader under the same id
     * replaces any name search still running.
     */
    private void searchSchool(String key) {
        searching = true;
        if (NetworkUtils.isNetworkConnected(getContext())) {
            Bundle bundle = new Bundle();
            bundle.putString("school", key);

            restartLoader(R.id.id_school_group, bundle, new SchoolNameLoader(getContext(), this));
        } else {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The keys "Latitude" and "longitude" must match what SchoolLocationLoader reads. A key
     * mismatch would silently yield 0.0, because that is Bundle's default for a missing double.
     */
    private void requestNearbySchools(double latitude, double longitude) {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            Bundle bundle = new Bundle();
            if (hasIntentLocation) {
                bundle.putDouble("Latitude", this.latitude);
                bundle.putDouble("longitude", this.longitude);
            } else {
                bundle.putDouble("Latitude", latitude);
                bundle.putDouble("longitude", longitude);
            }
            restartLoader(R.id.id_school_area, bundle, new SchoolLocationLoader(getContext(), this));
        } else {
            ToastHelper.showToast(getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs for every fix. Each fix triggers a fresh nearby request, then marks the location as
     * known.
     */
    @Override
    public void setSecondListener(LocationInfo result) {
        requestNearbySchools(result.latitude, result.longitude);
        locationReady = true;
    }

    /**
     * The error state is shown only when not searching, so it does not cover name-search results.
     */
    @Override
    public void onLocationError(int error) {
        if (!searching) {
            getView().showLocationUnknown();
        }
        locationReady = false;
    }

    private void stopLocating() {
        locator.stop();
        locator.removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLocating();
    }

    // While searching by name, ask for the school type first; otherwise return the chosen school
    @Override
    public void onSchoolChosen(boolean byName, SchoolNew schoolNew) {
        String school = schoolNew.schoolName;
        String schoolID = schoolNew.schoolId;
        // In name-search mode, the tapped school's name and id are not returned. Instead the type
        // chooser starts the manual province chain.
        if (searching && byName) {
            showSchoolTypeChooser();
        } else {
            Intent intent = new Intent();
            intent.putExtra("school", school);
            intent.putExtra("school_server_id", schoolID);
            getContext().setResult(Activity.RESULT_OK, intent);
            getContext().finish();
        }
    }

    @Override
    public void onSearchTextChanged(String key) {
        // An empty text leaves search mode and falls back to the nearby title, or to
        // location-unknown if no fix has arrived.
        if (TextUtils.isEmpty(key)) {
            searching = false;
            // show nearby schools
            if (locationReady) {
                getView().showSearchTitle();
            } else {
                getView().showLocationUnknown();
            }
        } else {
            // Changes arriving within 200 ms of the last search are dropped, and no search is
            // scheduled for them later. For example, text changes at 0, 150 and 300 ms search at 0
            // and 300 ms only.
            if (lastSearchTime == null || System.currentTimeMillis() - lastSearchTime > 200) {
                searching = true;
                lastSearchTime = System.currentTimeMillis();
                searchSchool(key);
            }
        }
    }

    public void requestLocation() {
        LocationHelper.getInstance().locateAccurate();
    }

    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            // Opens the system location settings with request code 1. Its result reaches the final
            // else branch of onActivityResult and asks for a new fix.
            case R.id.id_setting: {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                CampusActivityManager.launchIntentForResult(getContext(), intent, 1);
            }
            break;
            case R.id.id_school_search_another:
                showTypeDialog();
                break;
            case R.id.id_back:
                getContext().finish();
                break;
        }
    }

    /**
     * Built once and reused on later calls. The negative button sets type 3 and the positive
     * button sets type 5; both then open province selection with request code 13.
     */
    private void showTypeDialog() {
        if (typeDialog == null) {
            typeDialog = new CustomDialog.Builder(getContext())
                    .setTextContentRes(R.string.school_type)
                    .setNegativeButtonRes(R.string.campus_search_middle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 中学
                            schoolType = 3;
                            Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
                            intent.putExtra("title", getContext().getString(R.string.search_school));
                            CampusActivityManager.launchIntentForResult(getContext(), intent, 13);
                        }
                    }).setPositiveButtonRes(R.string.type_college, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 大学
                            schoolType = 5;
                            Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
                            intent.putExtra("title", getContext().getString(R.string.search_school));
                            CampusActivityManager.launchIntentForResult(getContext(), intent, 13);
                        }
                    }).build();
        }
        typeDialog.show();
    }

    /**
     * A new three-choice dialog is built on each call, with the first entry preselected. Index 0
     * maps to type 5, index 1 to 4 and index 2 to 3; the default case keeps the current type. The
     * province step then starts with code 13.
     */
    private void showSchoolTypeChooser() {
        String[] scoolTypes = new String[]{
                getContext().getString(R.string.type_college),
                getContext().getString(R.string.type_technical_school),
                getContext().getString(R.string.campus_search_middle),
        };
        CustomDialog schoolTypeDialog = new CustomDialog.Builder(getContext())
                .setChoiceList(scoolTypes, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                schoolType = 5;
                                break;
                            case 1:
                                schoolType = 4;
                                break;
                            case 2:
                                schoolType = 3;
                                break;
                            default:
                                break;
                        }
                        Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
                        intent.putExtra("title", getContext().getString(R.string.search_school));
                        CampusActivityManager.launchIntentForResult(getContext(), intent, 13);
                    }
                }).build();
        schoolTypeDialog.show();
    }

    /**
     * Drives the manual chain. Code 13 returns a province, which leads to school select (14) if
     * provinCity is set, or to city select (27) otherwise. Code 27 returns a city, which leads to
     * school select (14), and code 14 returns the school to the caller. Code 51 passes its data
     * straight back. requestLocation at the end runs for every result, so an OK result with an
     * unmatched code asks for location twice, and a cancelled result asks once.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 51) {
                getContext().setResult(Activity.RESULT_OK, data);
                getContext().finish();
            } else if (13 == requestCode) {
                Province province = (Province) data
                        .getSerializableExtra("province");
                // A province without an id ends the chain here, leaving the user on this screen.
                if (province != null && province.getId() != null) {
                    selectedProvinceId = province.getId();
                    if (province.provinCity) {
                        Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                        intent.putExtra("title", getContext().getString(R.string.search_school));
                        intent.putExtra("province", selectedProvinceId);
                        intent.putExtra("type", schoolType);
                        ((Activity) getContext()).startActivityForResult(intent, 14);
                    } else {
                        Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
                        intent.putExtra("province", selectedProvinceId);
                        intent.putExtra("title", getContext().getString(R.string.search_school));
                        CampusActivityManager.launchIntentForResult(getContext(), intent, 27);
                    }
                }
            } else if (27 == requestCode) {
                City city = (City) data.getSerializableExtra("city");
                if (null != city && !TextUtils.isEmpty(city.getId())) {
                    Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
                    intent.putExtra("title", getContext().getString(R.string.search_school));
                    intent.putExtra("province", selectedProvinceId);
                    intent.putExtra("city", city.getId());
                    intent.putExtra("type", schoolType);
                    CampusActivityManager.launchIntentForResult(getContext(), intent, 14);
                }
            } else if (14 == requestCode) {
                // The school's name and id are returned under the same extra names used by
                // onSchoolChosen, so the caller reads both paths alike.
                School school = (School) data.getSerializableExtra("school");
                if (null != school && null != school.getId()) {
                    Intent intent = new Intent();
                    intent.putExtra("school", school.name);
                    intent.putExtra("school_server_id", school.getId());
                    getContext().setResult(Activity.RESULT_OK, intent);
                    getContext().finish();
                }
            } else {
                requestLocation();
            }
        }
        requestLocation();
    }

    /**
     * 学校相关loader
     */
    static class SchoolNameLoader extends HTTPDataLoader<SchoolNews, IPresenter> {

        public SchoolNameLoader(Context context, SchoolSearchPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SchoolNews doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadSchoolsByName();
        }

        public SchoolNews loadSchoolsByName() throws ConnectException, HttpException, HttpRequestStatusException {
            // The "school" key must match the one searchSchool puts in the bundle.
            String schoolName = getBundleArgs().getString("school");
            return ProcessorFactory.getProcessor(SchoolNewsService.class).getSchoolNews(schoolName);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SchoolNews>> loader, EntityWrapper<SchoolNews> data) {
            super.onLoadFinished(loader, data);
            ((SchoolSearchPresenter) getPresenter()).onSchoolNamesLoaded(loader, data);
        }
    }

    /**
     * 位置相关loader
     */
    static class SchoolLocationLoader extends HTTPDataLoader<SchoolNews, IPresenter> {

        public SchoolLocationLoader(Context context, SchoolSearchPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SchoolNews doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadNearbySchools();
        }

        public SchoolNews loadNearbySchools() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            Double latitude = bundle.getDouble("Latitude");
            Double longitude = bundle.getDouble("longitude");
            return ProcessorFactory.getProcessor(SchoolNewsService.class).getNearbySchoolNews(latitude, longitude);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SchoolNews>> loader, EntityWrapper<SchoolNews> data) {
            super.onLoadFinished(loader, data);
            ((SchoolSearchPresenter) getPresenter()).onNearbySchoolsLoaded(loader, data);
        }
    }

    /**
     * Destroys the loader first so the next restartLoader starts a fresh request. Only status "0"
     * counts as success. A null entity then shows no-data with an empty message, while a null
     * wrapper or any other status leaves the view unchanged.
     */
    private void onNearbySchoolsLoaded(Loader<EntityWrapper<SchoolNews>> loader, EntityWrapper<SchoolNews> data) {
        destroyLoader(loader.getId());
        if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
            SchoolNews news = data.getEntity();
            if (news != null) {
                getView().showSchools(news.docs, false);
                if (!searching) {
                    getView().showSearchTitle();
                }
            } else {
                getView().showNoData("");
            }
        }
    }

    /**
     * Name results are appended rather than replacing the list. The search-result state is shown
     * while searching even when the request failed.
     */
    private void onSchoolNamesLoaded(Loader<EntityWrapper<SchoolNews>> loader, EntityWrapper<SchoolNews> data) {
        destroyLoader(loader.getId());
        if (data != null && TextUtils.equals(data.getStatusCode(), "0")) {
            SchoolNews news = data.getEntity();
            if (news != null) {
                getView().appendSchools(news.docs, false);
            }
        }
        if (searching) {
            getView().showSearchResult();
        }
    }

    /**
     * Queries the local school table. The search text is bound as the fourth selection argument
     * after three nulls and is kept so each name can be marked with the match position.
     */
    private LoaderManager.LoaderCallbacks<Cursor> searchCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        private String searchText;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(CampusUris.schoolLocalQueryUri);
            loader.setSelectionArgs(new String[]{null, null, null, args.getString("searchtext")});
            searchText = args.getString("searchtext");
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<SchoolNew> searchResult = new ArrayList<SchoolNew>();
            if (data != null) {
                if (data.moveToFirst()) {
                    do {
                        String schoolID = data.getString(data.getColumnIndex("_id"));
                        String schoolName = data.getString(data.getColumnIndex("_name"));
                        SchoolNew news = new SchoolNew();
                        news.setId(schoolID);
                        news.schoolName = schoolName;
                        // The locate string is the match index followed by a comma. For example,
                        // the name "North Lake College" with the text "Lake" gives "6,".
                        news.locate = schoolName.indexOf(this.searchText) + ",";
                        searchResult.add(news);
                    } while (data.moveToNext() && searchResult.size() < 10);
                }
                if (searching) {
                    getView().showSearchResult();
                }
            }
            getView().appendSchools(searchResult, false);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
}
