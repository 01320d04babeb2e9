/*
 * Shows a list of activity info records filtered by a campus level, read from the intent as
 * "level" ("3", "2" or "1", matched in the branches below). Each load runs two ways. A local
 * cursor comes through CampusCursorLoader and is reloaded when activityInfoQueryUri changes. A
 * network task asks for a count using selectedId and the running loadedCount as an offset. In
 * switch mode the user first walks a picker chain: a school-type dialog for level 1, then province
 * (request 13), city (27) and school (14), each opened through CampusActivityManager. The chain
 * stops at the step matching the level, and that step's id goes into selectedId before refreshData
 * is called.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActivitiesContentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityNewInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivitiesContentView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCitySelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusProvinceSelect;
import com.teltano.loochadroid.campuscloud.ui.ActCampusSchoolSelect;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class CampusLevelPresenter extends ListDataPresenter<ActivitiesContentView> implements ActivitiesContentPresenter<ActivitiesContentView> {
    /**
     * Current picks from the province and city pickers; showProvinceSelect clears both so each new
     * chain starts without stale values.
     */
    Province province;
    City city;
    /**
     * Compared as a string against "3", "2" and "1"; when null, neither the local query nor the
     * network request runs.
     */
    private String level;
    private boolean switchMode = false;
    /**
     * Id sent with the network request: "0" after a province with id "0", a province, city or
     * school group id otherwise; empty or null means nothing has been picked yet.
     */
    private String selectedId;
    /**
     * Sum of the Integer entities from network loads so far, sent as the offset; for example,
     * pages returning 10 and then 8 make the next offset 18.
     */
    private int loadedCount;
    /**
     * Default 5 matches the first item of the type dialog; the dialog overwrites it and the school
     * picker receives it as "type".
     */
    int schoolType = 5;

    @Override
    public void initUIData() {
        super.initUIData();
        level = getContext().getIntent().getStringExtra("level");
        switchMode = getContext().getIntent().getBooleanExtra("switch", false);
        loadedCount = 0;
        // Registered before the first load so later changes to this URI reach onContentChange and
        // reload the cursor.
        registerContentObserver(ContentUris2.activityInfoQueryUri);
        loadCampusData(R.id.id_query);
        // Levels 3 and 2 open the province picker directly, level 1 asks for the school type
        // first; any other level leaves the switch text empty.
        if (switchMode) {
            String title = "";
            if (TextUtils.equals(level, String.valueOf(3))) {
                showProvinceSelect();
                title = getContext().getString(R.string.activities_field_swith_province);
            } else if (TextUtils.equals(level, String.valueOf(2))) {
                showProvinceSelect();
                title = getContext().getString(R.string.activities_field_swith_city);
            } else if (TextUtils.equals(level, String.valueOf(1))) {
                createTypeDialog().show();
                title = getContext().getString(R.string.activities_field_swith_school);
            }
            getView().setSwitchText(title);
        }
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        // In switch mode no network load runs on start, since no selection exists yet.
        return !switchMode;
    }

    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
        // Compared by reference, so only the same Uri object registered in initUIData triggers the
        // reload.
        if (uri == ContentUris2.activityInfoQueryUri) {
            loadCampusData(R.id.id_query);
        }
    }

    private void loadCampusData(int loaderId) {
        if (level != null) {
            Bundle bundle = new Bundle();
            bundle.putString("level", level);
            // The flag is fixed at "0"; CampusCursorLoader reads both values back from this
            // bundle.
            bundle.putString("flag", String.valueOf(0));
            restartLoader(loaderId, bundle, new CampusCursorLoader(getContext(), this));
        }
    }

    @Override
    public void onDestroy() {
        unregisterAllContentObservers();
        super.onDestroy();
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        super.onNetDataLoadFinished(wrapper);
        if (wrapper != null && wrapper.getEntity() != null) {
            // The entity is cast to Integer, so doNetDataLoadingTask must return an integer count.
            loadedCount = loadedCount + ((Integer) wrapper.getEntity()).intValue();
        }
    }

    /**
     * Static nested class, so it reaches the presenter only through getPresenter and must handle
     * it being null.
     */
    static class CampusCursorLoader extends PresenterDataLoader {
        public CampusCursorLoader(Context context, CampusLevelPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return loadCursor();
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverCursor(loader, (Cursor) data);
        }

        /**
         * Queries page 0 using the level and flag stored in the bundle by loadCampusData.
         */
        public Cursor loadCursor() {
            Bundle bundle = getBundleArgs();
            String level = bundle.getString("level");
            String flag = bundle.getString("flag");
            return MvpMappingRegistry.getService(ActivityNewInfoPresenter.class).queryNewInfoByTypePage(level, flag, 0);
        }

        public void deliverCursor(Loader<Cursor> loader, Cursor data) {
            // If the presenter is gone, the cursor is dropped rather than delivered.
            if (getPresenter() != null) {
                ((CampusLevelPresenter) getPresenter()).onCampusLoaded(loader, data);
            }
        }
    }

    void onCampusLoaded(Loader<Cursor> loader, Cursor cursor) {
        getView().showCursor(cursor, true);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Without a level, 0 is returned and no request is made.
        if (level == null) {
            return 0;
        }
        // The first page resets the offset so counts from an earlier listing are not carried over.
        if (TextUtils.equals(getPageIndex(), "0")) {
            loadedCount = 0;
        }
        return MvpMappingRegistry.getService(ActivityNewInfoPresenter.class).getNewInfoCountByType(ConvertUtil.stringToInt(level), selectedId, String.valueOf(loadedCount));
    }

    /**
     * Items are college, technical school and middle school; picks 0, 1 and 2 set schoolType to 5,
     * 4 and 3, then the province picker opens.
     */
    private CustomDialog createTypeDialog() {
        String[] typeItems = new String[] { getContext().getString(R.string.type_college), getContext().getString(R.string.type_technical_school),
                getContext().getString(R.string.campus_search_middle) };
        CustomDialog dialog = new CustomDialog.Builder(getContext()).setSingleChoiceItems(typeItems, -1, new DialogInterface.OnClickListener() {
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
                showProvinceSelect();
            }

        }).create();
        // Touching outside cannot dismiss it. Back dismisses it and finishes the activity, so the
        // user must pick a type or leave; returning false leaves the key unconsumed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    getContext().finish();
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes 13, 27 and 14 are the province, city and school steps that
        // showProvinceSelect, showCitySelect and showSchoolSelect launch.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 13) {
                province = (Province) intent.getSerializableExtra("province");
                if (province != null && province.getId() != null) {
                    // A province with id "0" ends the chain at any level with selectedId "0";
                    // level 3 stops at the province, and other levels go on to the city picker.
                    if (TextUtils.equals(province.getId(), "0")) {
                        selectedId = "0";
                        refreshData();
                    } else if (TextUtils.equals(level, String.valueOf(3))) {
                        selectedId = province.getId();
                        refreshData();
                    } else {
                        showCitySelect();
                    }
                }
            } else if (27 == requestCode) {
                city = (City) intent.getSerializableExtra("city");
                // Level 2 stops at the city; level 1 goes on to the school picker only when the
                // city has a non-blank id.
                if (TextUtils.equals(level, String.valueOf(2))) {
                    selectedId = city.getId();
                    refreshData();
                } else {
                    if (city == null || CommonTextUtils.isBlank(city.getId())) {
                        return;
                    }
                    showSchoolSelect();
                }
            } else if (requestCode == 14) {
                School school = (School) intent.getSerializableExtra("school");
                // The school's group_id, not its own id, becomes selectedId.
                if (school != null && !CommonTextUtils.isBlank(school.group_id)) {
                    selectedId = school.group_id;
                    refreshData();
                }
            }
        } else {
            // A cancelled picker closes the screen only when nothing was ever chosen; after a
            // selection, the current list stays.
            if (TextUtils.isEmpty(selectedId)) {
                // 如果一开始就选择省份，则按下返回键则退出当前界面
                getContext().finish();
            }
        }
    }

    void showProvinceSelect() {
        province = null;
        city = null;
        Intent intent = new Intent(getContext(), ActCampusProvinceSelect.class);
        intent.putExtra("title", getContext().getResources().getString(R.string.campus_province));
        // A return option is offered only when a real selection exists (non-empty and not "0"),
        // labelled by level through "name".
        intent.putExtra("show_return", !TextUtils.equals(selectedId, "0") && !TextUtils.isEmpty(selectedId));
        if (!TextUtils.equals(selectedId, "0") && !TextUtils.isEmpty(selectedId)) {
            String name = "";
            if (TextUtils.equals(level, String.valueOf(3))) {
                name = getContext().getString(R.string.return_own_province);
            } else if (TextUtils.equals(level, String.valueOf(2))) {
                name = getContext().getString(R.string.return_own_city);
            } else if (TextUtils.equals(level, String.valueOf(1))) {
                name = getContext().getString(R.string.return_own_school);
            }
            intent.putExtra("name", name);
        }
        CampusActivityManager.launchIntentForResult(getContext(), intent, 13);
    }

    private void showCitySelect() {
        // Needs province set by an earlier province result; a blank id stops the chain here.
        if (CommonTextUtils.isBlank(province.getId())) {
            return;
        }
        Intent intent = new Intent(getContext(), ActCampusCitySelect.class);
        intent.putExtra("title", getContext().getString(R.string.campus_city));
        intent.putExtra("province", province.getId());
        CampusActivityManager.launchIntentForResult(getContext(), intent, 27);
    }

    /**
     * Reached only from a city result, so province is already set; the city is added only when it
     * has a non-blank id.
     */
    private void showSchoolSelect() {
        Intent intent = new Intent(getContext(), ActCampusSchoolSelect.class);
        intent.putExtra("type", schoolType);
        intent.putExtra("province", province.getId());
        if (city != null && !CommonTextUtils.isBlank(city.getId())) {
            intent.putExtra("city", city.getId());
        }
        intent.putExtra("title", getContext().getString(R.string.search_school));
        CampusActivityManager.launchIntentForResult(getContext(), intent, 14);
    }

    @Override
    public void handleAction(int viewId) {
        // The switch button restarts the same entry step that initUIData uses in switch mode for
        // this level.
        if (viewId == R.id.id_switch) {
            if (TextUtils.equals(level, String.valueOf(3))) {
                showProvinceSelect();
            } else if (TextUtils.equals(level, String.valueOf(2))) {
                showProvinceSelect();
            } else if (TextUtils.equals(level, String.valueOf(1))) {
                createTypeDialog().show();
            }
        }
    }

}
