/*
 * A list control that shows zones from an async update, filtered by a province and a city the user
 * picks from dialogs. initViews fetches the province list once without opening a picker. A tap on
 * the province or city label reuses a finished task's list or starts a ProvinceLoadTask or
 * CityLoadTask, whose result opens showPicker. A pick stores the province or city, sets
 * forceReload and calls startUpdate("0"), so resetSelectionArgs builds first-page args with the
 * chosen ids and onUpdateResult rebuilds the list and relabels both pickers. The picker reads its
 * entries from the two task fields, so they must hold a loaded list before showPicker runs.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateZone;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerResponseArea;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.AbstractControl;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampusTemplateZones extends AbstractControl implements View.OnClickListener{

    /**
     * Sent as the last selection arg and as the "type" request parameter when provinces or cities
     * are fetched.
     */
    protected String type;
    protected String activityTitle;
    /**
     * Accumulated result; its index and limit supply the start and size of the next page.
     */
    protected TelecomZones zones;
    protected AdapterTemplateZone adapter;
    protected int template;
    private TextView cityView;
    private TextView provinceView;
    /**
     * Current filter; a null province or city means no filter, and null is then sent as its id.
     */
    Province province;
    City city;
    /**
     * Set by a pick or by resetSelection so the next resetSelectionArgs restarts from the first
     * page; that method clears it again.
     */
    boolean forceReload = false;
    private CustomProgressDialog progressDialog;
    private CustomDialog pickerDialog;
    /**
     * Written by resetSelectionArgs and read by onUpdateResult to decide whether the old items are
     * dropped before merging.
     */
    protected boolean clearOnLoad = true;
    /**
     * The most recent tasks; their lists back the picker items, so a picked index maps to the same
     * entry that was shown.
     */
    CityLoadTask cityTask;
    ProvinceLoadTask provinceTask;
    /**
     * Held weakly so the control does not keep the view alive; it is shown only while a province
     * or city is selected.
     */
    private WeakReference<View> defaultView;
    private View searchArea;

    public CampusTemplateZones(Context context) {
        super(context);
    }

    public CampusTemplateZones(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public String getType() {
        return type;
    }

    @Override
    protected boolean shouldUseEmptyView() {
        return false;
    }

    /**
     * The labels may be absent from the inflated layout, hence the null checks before wiring
     * clicks.
     */
    @Override
    public void initViews(Context context){
        super.initViews(context);
        searchArea = findViewById(R.id.id_top_ten_zone_search_area);
        provinceView = (TextView)findViewById(R.id.id_top_ten_zone_province);
        cityView = (TextView)findViewById(R.id.id_top_ten_zone_city);
        if(provinceView != null){
            provinceView.setOnClickListener(this);
        }
        if(cityView != null){
            cityView.setOnClickListener(this);
        }
        // Prefetch with first=true: the list is loaded and the search area revealed, but no picker
        // pops up.
        loadProvinces(true);
    }

    /**
     * Called by ProvinceLoadTask only when a non-empty province list arrived.
     */
    public void showSearchArea(){
        if(searchArea != null){
            searchArea.setVisibility(VISIBLE);
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_top_ten_zone_search;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_top_zone_list;
    }

    /**
     * The adapter is created once and reused on later binds, so a listener set on it survives a
     * rebind.
     */
    @Override
    protected void bindAdapter() {
        if(adapter == null){
            adapter = new AdapterTemplateZone(getContext());
        }
        listView.setAdapter(adapter);
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1340;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.toptenZoneUpdateUri;
    }

    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    /**
     * Builds five args in order: start index, limit, province id, city id, type. Example: after a
     * province pick, forceReload is true, so the args become "0", "500", the province id, null and
     * type, with clearOnLoad true; a later page load with index "40" uses the index and limit from
     * zones and sets clearOnLoad false so existing items are kept.
     */
    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        // a new selection or a refresh starts over from the first page
        if (forceReload || "0".equals(refreshFlag) || zones == null || CommonTextUtils.isBlank(zones.getIndex())) {
            selectionArgs.add("0");
            selectionArgs.add(String.valueOf(500));
            clearOnLoad = true;
            forceReload = false;
        }else{
            selectionArgs.add(zones.getIndex());
            selectionArgs.add(zones.getLimit());
            clearOnLoad = false;
        }
        selectionArgs.add(province == null ? null : province.getId());
        selectionArgs.add(city == null ? null : city.getId());
        selectionArgs.add(type);
    }

    /**
     * Only TelecomZones data is handled; anything else leaves the list and labels untouched.
     */
    @Override
    protected void onUpdateResult(Object data) {
        super.onUpdateResult(data);
        if (data instanceof TelecomZones) {
            // Clearing in place before the merge stops a first-page load from keeping items of the
            // previous filter.
            if(zones != null && clearOnLoad){
                zones.getList().clear();
            }
            zones = mergeCollections(zones, (TelecomZones) data, "0".equals(refreshFlag));
            fillAdapter(zones, adapter);
            if(zones != null) {
                adapter.setZones(zones.getList());
            }
            if (provinceView != null) {
                // Each label shows the chosen name, or its prompt string when nothing is chosen.
                provinceView.setText(province == null ? getContext().getString(R.string.select_province) : province.name);
            }
            if(cityView != null){
                cityView.setText(city == null ? getContext().getString(R.string.select_city) : city.name);
            }
            if (defaultView != null && defaultView.get() != null) {
                // With neither a province nor a city chosen the default view becomes invisible;
                // either one makes it visible.
                defaultView.get().setVisibility(province == null && city == null ? INVISIBLE : VISIBLE);
            }
        }
    }

    /**
     * The province label calls loadProvinces(false) so that, unlike the prefetch, the picker opens
     * once the list is there.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_top_ten_zone_province){
            StatisticsAgentUtil.onEvent(getContext(), "E_22_3_1");
            loadProvinces(false);
        } else if (v.getId() == R.id.id_top_ten_zone_city) {
            StatisticsAgentUtil.onEvent(getContext(), "E_22_3_2");
            loadCities();
        }
    }

    /**
     * Drops both filters and forces a first-page reload with refresh flag "0".
     */
    public void resetSelection(){
        province = null;
        city = null;
        forceReload = true;
        startUpdate("0");
    }

    /**
     * Static and holding the control only weakly, so a running request does not keep the control
     * alive. Result codes: 0 list stored, -2 empty list, 1 ConnectException or HttpException, -1
     * anything else, including a response without a province list.
     */
    static private class ProvinceLoadTask extends AsyncTasks.LoochaAsyncTask {
        private WeakReference<CampusTemplateZones> zonesRef;
        /**
         * True for the prefetch from initViews, where a successful load must not open the picker.
         */
        private boolean showFirstOnly = false;
        private List<Province> provinces;

        public ProvinceLoadTask(CampusTemplateZones zones, boolean first) {
            zonesRef = new WeakReference<CampusTemplateZones>(zones);
            showFirstOnly = first;
        }

        public List<Province> getProvinces() {
            return provinces;
        }

        @Override
        protected void onPreExecute() {
            if (zonesRef != null && zonesRef.get() != null) {
                zonesRef.get().showProgress();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestProvinces((Void[])params);
        }

        /**
         * The "type" parameter is added only while the control is still reachable; otherwise the
         * request goes without extra parameters.
         */
        protected Integer requestProvinces(Void... params) {
            int resultCode = -1;
            try {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("user_id", LoochaCookie.getLoochaUserId());
                List<ParamEntity> extraParams = null;
                if (zonesRef != null && zonesRef.get() != null) {
                    extraParams = new ArrayList<ParamEntity>();
                    ParamEntity paramEntity = new ParamSendEntity();
                    paramEntity.setParaName("type");
                    paramEntity.setContenBody(zonesRef.get().getType());
                    extraParams.add(paramEntity);
                }
                ServerResponseArea response = TelecomProcessor.getInstance().requestTyped(extraHeaders, ApiUrlConstants.telecomProvinces, extraParams, ServerResponseArea.class);
                if (response != null && response.provinces != null) {
                    if (response.provinces == null || response.provinces.isEmpty()) {
                        resultCode = -2;
                    } else {
                        provinces = response.provinces;
                        resultCode = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ConnectException || e instanceof HttpException) {
                    resultCode = 1;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Object o) {
            onProvincesResult((Integer) o);
        }

        /**
         * Progress is hidden whatever the result; only code 0 after a tap opens the picker, and
         * failures stay silent here.
         */
        protected void onProvincesResult(Integer resultCode) {
            if(zonesRef != null && zonesRef.get() != null){
                zonesRef.get().hideProgress();
                if(provinces != null && !provinces.isEmpty()){
                    zonesRef.get().showSearchArea();
                }
            }
            switch (resultCode) {
                case 0:
                    // the initial load only fetches the list, a click opens the picker
                    if(!showFirstOnly && zonesRef != null && zonesRef.get() != null){
                        zonesRef.get().showPicker(false);
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Same request pattern as ProvinceLoadTask but for the cities of one province; unlike the
     * province task, its failures show a toast.
     */
    static private class CityLoadTask extends AsyncTasks.LoochaAsyncTask {
        private WeakReference<CampusTemplateZones> zonesRef;
        private List<City> cities;

        public CityLoadTask(CampusTemplateZones zones) {
            zonesRef = new WeakReference<CampusTemplateZones>(zones);
        }

        public List<City> getCities() {
            return cities;
        }

        @Override
        protected void onPreExecute() {
            if (zonesRef != null && zonesRef.get() != null) {
                zonesRef.get().showProgress();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestCities((String[])params);
        }

        /**
         * params[0] is the province id, sent as the "province_id" header.
         */
        protected Integer requestCities(String... params) {
            int resultCode = -1;
            try {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("user_id", LoochaCookie.getLoochaUserId());
                extraHeaders.put("province_id", params[0]);
                List<ParamEntity> extraParams = null;
                if (zonesRef != null && zonesRef.get() != null) {
                    extraParams = new ArrayList<ParamEntity>();
                    ParamEntity paramEntity = new ParamSendEntity();
                    paramEntity.setParaName("type");
                    paramEntity.setContenBody(zonesRef.get().getType());
                    extraParams.add(paramEntity);
                }
                ServerResponseArea response = TelecomProcessor.getInstance().requestTyped(extraHeaders, ApiUrlConstants.telecomProvinceCities, extraParams, ServerResponseArea.class);
                if (response != null && response.citys != null) {
                    if (response.citys == null || response.citys.isEmpty()) {
                        resultCode = -2;
                    } else {
                        cities = response.citys;
                        resultCode = 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ConnectException || e instanceof HttpException) {
                    resultCode = 1;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Object o) {
            onCitiesResult((Integer)o);
        }

        /**
         * Code -2 reports that the province has no cities; codes 1 and -1 both show the network
         * error toast.
         */
        protected void onCitiesResult(Integer resultCode) {
            if(zonesRef != null && zonesRef.get() != null){
                zonesRef.get().hideProgress();
            }
            switch (resultCode) {
                case 0:
                    if(zonesRef != null && zonesRef.get() != null){
                        zonesRef.get().showPicker(true);
                    }
                    break;
                case -2:
                    ToastHelper.showToastWithDuration(LoochaApplication.getInstance(), R.string.top_ten_city_none, Toast.LENGTH_SHORT, 1);
                    break;
                case 1:
                case -1:
                    ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                    break;
                default:
            }
        }
    }

    /**
     * Returns null until bindAdapter has created the adapter.
     */
    public TelecomZone getZone(int position){
        return adapter != null ? adapter.getItem(position) : null;
    }

    /**
     * Ignored while no adapter exists, so call it after bindAdapter.
     */
    public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        if(adapter != null){
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }


    public void setDefaultView(View view){
        this.defaultView = new WeakReference<View>(view);
    }

    /**
     * One dialog is created lazily and reused for every load.
     */
    void showProgress(){
        if (progressDialog == null) {
            progressDialog = new CustomProgressDialog(getContext());
            progressDialog.setMessage(getContext().getString(R.string.loading_more));
        }
        progressDialog.show();
    }

    void hideProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * The dialog is built on first use and its items are replaced on every call, so one dialog
     * serves both lists; the click handler reads the same task list the names came from, so index
     * which matches the tapped name.
     */
    void showPicker(final boolean isCity){
        String[] selections = isCity ? getCityArray() : getProvinceArray();
        if(pickerDialog == null){
            pickerDialog = new CustomDialog.Builder(getContext()).setItems(selections, null).build();
        }
        pickerDialog.setItems(selections , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(isCity){
                    city = cityTask.getCities().get(which);
                }else{
                    province = provinceTask.getProvinces().get(which);
                    // the loaded cities belong to another province, load them again
                    if (city == null || !city.province_id.equals(province.getId())){
                        cityTask = null;
                        city = null;
                    }
                }
                // Both picks restart from the first page through resetSelectionArgs.
                forceReload = true;
                startUpdate("0");
            }
        });
        pickerDialog.show();
    }

    /**
     * Names keep the task's order, so array index i is index i of getProvinces().
     */
    private String[] getProvinceArray(){
        List<Province> provinces = provinceTask.getProvinces();
        String[] ret = new String[provinces.size()];
        for(int i = 0; i < provinces.size(); i++){
            ret[i] = provinces.get(i).name;
        }
        return ret;
    }

    private String[] getCityArray(){
        List<City> cities = cityTask.getCities();
        String[] ret = new String[cities.size()];
        for(int i = 0; i < cities.size(); i++){
            ret[i] = cities.get(i).name;
        }
        return ret;
    }

    /**
     * Taps are ignored while a fetch runs; a finished task with a list opens the picker from that
     * list, and a finished task without one, after a failed fetch, is replaced by a new fetch.
     * After the prefetch from initViews, a tap usually just shows the cached list.
     */
    private void loadProvinces(boolean first) {
        if (provinceTask != null) {
            if (provinceTask.getStatus() != AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
                return;
            } else if (provinceTask.getProvinces() != null) {
                showPicker(false);
                return;
            }
        }
        provinceTask = new ProvinceLoadTask(this, first);
        provinceTask.execute(2, new Void[0]);
    }

    /**
     * Needs a chosen province first; the reuse rules match loadProvinces, and showPicker clears
     * cityTask when the province changes so the cities are fetched again.
     */
    private void loadCities() {
        if(province == null){
            ToastHelper.showToastWithDuration(getContext(), R.string.select_province_first, Toast.LENGTH_SHORT, 1);
        }else{
            if (cityTask != null) {
                if (cityTask.getStatus() != AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
                    return;
                } else if (cityTask.getCities() != null) {
                    showPicker(true);
                    return;
                }
            }
            cityTask = new CityLoadTask(this);
            cityTask.execute(2, new String[]{province.getId()});
        }
    }
}
