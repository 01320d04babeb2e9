/*
 * Shows a paged waterfall grid of users, picked by gender (1 or 2) and mode (0 for people nearby,
 * which needs a location, and 1 for new people). On first resume NearbyCheckTask asks the server
 * whether location sharing is closed. If it is open, locating starts with a 10-second timeout, and
 * the first location reaches loadFromCache through handler message 0. A cache load fills the grid
 * from the local NearbyDataProcessor query and then starts a cloud load through refreshList;
 * scrolling to the bottom loads the next page from the cloud. While a load is in flight, changes
 * under ProviderUris.nearbyUri re-read the cache and append rows. The pageIndex, loading and
 * hasMore fields are shared by the scroll listener, the content observer and every NearbyLoadTask.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusBase;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.PullToRefreshScrollview;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrls;
import com.teltano.loochadroid.http.param.RequestParam;
import com.teltano.loochadroid.http.param.impl.RequestParameterImpl;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.NearbyDataProcessor;
import com.teltano.loochadroid.ui.adapter.NearbyWaterfallAdapter;
import com.teltano.loochadroid.ui.controls.waterfall.LazyScrollListener;
import com.teltano.loochadroid.ui.controls.waterfall.LazyScrollView;
import com.teltano.loochadroid.ui.controls.waterfall.WaterFallGridView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.Logger;
import com.teltano.loochadroid.utils.location.LocationService;
import com.teltano.loochadroid.utils.location.listener.LocationListener;
import com.teltano.loochadroid.utils.TaskUtils.AsyncTaskBase;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 最新，身边，男神，女神*/
@ActivityConfig(needLogin = true)
public class ActCampusLBS extends ActCampusBase implements View.OnClickListener, LocationListener {
    public static final int[] titleResIds = new int[] {R.string.nearby_person,R.string.new_person};
    public static final int[] iconResIds = new int[] {R.drawable.nearby_icon,R.drawable.new_person};

    /**
     * Current page, starting at 0. It is moved forward by onReachBottom and moved back when a load
     * returns nothing or fails. showItems and queryCursor read this field, not any value passed to
     * them.
     */
    private int pageIndex = 0;
    /**
     * Replaced in onCreate by the grid column count times 7, so each page fills seven rows; with 3
     * columns it stays 21.
     */
    private int pageSize = 21;
    private int loadedCount = 0;

    private PopupWindow popupWindow;

    private NearbyWaterfallAdapter adapter;

    private TextView titleView;
    private ImageView homeButton;
    private ImageView topImageView;

    private WaterFallGridView waterFallGridView;
    private PullToRefreshScrollview pullToRefreshScrollView;
    private LazyScrollView lazyScrollView;
    private View loadingView;
    private ProgressDialog progressDialog;

    private Location lastLocation;
    /**
     * True while any NearbyLoadTask runs. It blocks onReachBottom and refreshList from starting a
     * second cloud load, and it gates the content observer's appends.
     */
    private boolean loading = false;
    private Toast toast;
    /**
     * Page held before a pull refresh resets pageIndex to 0; it is restored when that cloud load
     * fails or returns 0.
     */
    private int savedPageIndex = 0;
    /**
     * 1 selects handsome_boy titles and boy images, 2 selects pretty_girl; it is passed to every
     * NearbyDataProcessor query.
     */
    private int gender = 1;
    /**
     * 0 lists people nearby and needs lastLocation; 1 lists new people and loads without a
     * location.
     */
    private int nearbyMode = 0;

    private boolean cacheLoaded = false;//加载缓存中的数据
    private boolean hasCachedData = false;//缓存中是否有数据
    private boolean retriedFromCloud = false;//是否重试过连接network获取数据
    private boolean showProgress = true;//控制是否显示加载对话框
    private boolean refreshing = false;

    /**
     * Stays true until NearbyCheckTask gets a result other than -1 or -2, so each onResume repeats
     * the check until then.
     */
    private boolean firstRun = true;
    /**
     * Cleared only when an append from the cache returns no rows; every menu choice sets it back
     * to true.
     */
    private boolean hasMore = true;

    /**
     * Every location message runs here on the main thread. onLocationChanged sends 2 before 0, so
     * locating stops before the cache load begins.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://已获取到位置，加载数据
                    loadFromCache();
                    break;
                case 2://停止定位
                    onLocationTimeout();
                    break;
            }
        }
    };

    /**
     * Runs 10 seconds after scheduleLocationTimeout if no location arrived first;
     * onLocationTimeout removes it from the handler when one does.
     */
    private Runnable locationTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Message 2 also calls removeCallbacks for this task, which only clears a second
            // pending copy; stopping the service is then repeated here directly.
            handler.sendEmptyMessage(2);
            LocationService.getInstance().removeListener(ActCampusLBS.this);
            LocationService.getInstance().stop();
            Location location = LocationInfo.getCachedLocation();
            // A location already delivered by onLocationChanged wins. LocationInfo.getCachedLocation()
            // is only used when none arrived.
            lastLocation = lastLocation==null?location:lastLocation;
            if(lastLocation!=null){
                handler.sendEmptyMessage(0);
            } else {
                dismissProgress();
                showGpsHint();
            }
        }

        // Picks the message from the GPS provider state: open_your_gps when GPS is off, otherwise
        // can_not_get_location.
        private void showGpsHint() {
            String msg = ActCampusLBS.this.getString( R.string.can_not_get_location);
            LocationManager locationManager = (LocationManager) ActCampusLBS.this.getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            if(!enabled){
                msg = ActCampusLBS.this.getString( R.string.open_your_gps);
            }
            Toast.makeText(ActCampusLBS.this,msg,Toast.LENGTH_LONG).show();
        }
    };


    /**
     * Registered in onResume, after the LBS check and after LBS is reopened, and removed in
     * onPause.
     */
    private ContentObserver lbsObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Changes are ignored unless a load is running. In that case the cache is
                    // re-read for the current page, and that task's onPostExecute is what clears
                    // loading after a successful cloud load.
                    if (loading) {
                        appendToContainer(pageIndex, pageSize);
                    }
                }
            });
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_campus_activities_lbs);
        initViews();
        homeButton = (ImageView)findViewById(R.id.id_lbs_home_button);
        titleView = (TextView)findViewById(R.id.id_lbs_title);
        topImageView = (ImageView)findViewById(R.id.id_campus_body_top);
        int genderFromServer = AppSession.getInstance().getGender();
        titleView.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        // The grid shows the other gender by default: a session gender of 1 selects 2 and the girl
        // header, and any other value selects 1.
        if (genderFromServer == 1) {
            gender = 2;
            topImageView.setImageResource(R.drawable.bg_lbs_nearby_person_girl_top);
        } else {
            gender = 1;
            topImageView.setImageResource(R.drawable.bg_lbs_nearby_person_boy_top);
        }
		pageSize = getResources().getInteger(R.integer.lbs_grid_cols)*7;
        updateTitle();
        Intent intent = getIntent();
        // The "back" extra only changes the icon; a click on homeButton always goes to
        // onBackPressed.
        if (intent!=null&&intent.getBooleanExtra("back",false)){
			homeButton.setImageResource(R.drawable.ic_page_head_icon_back);
        }else{
			homeButton.setImageResource(R.drawable.ic_page_head_icon_home);
        }
    }



    private void initViews() {
        waterFallGridView = (WaterFallGridView) findViewById(R.id.id_water_fall_gridview);
        pullToRefreshScrollView = (PullToRefreshScrollview) findViewById(R.id.id_waterfall_scroll);
        // A pull restarts the list from page 0 with a cloud load; see refreshList.
        pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LazyScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<LazyScrollView> refreshView) {
                refreshing = true;
                refreshList();
            }
        });
        lazyScrollView = (LazyScrollView) pullToRefreshScrollView.getRefreshableView();
        lazyScrollView.getView();
        loadingView = findViewById(R.id.id_campus_waterfall_loading);
        waterFallGridView.setScrollView(lazyScrollView);
        lazyScrollView.setOnScrollListener(new LazyScrollListener() {

            @Override
            public void onScrollTop() {
                Logger.debug("LazyScroll", "Scroll to top");
            }

            @Override
            public void onScrolling() {
            }

            @Override
            public void onReachBottom() {
                // Loads page pageIndex+1 from the cloud. The page is stepped back in onPostExecute
                // when the result is -1 or 0.
                if (!loading&&hasMore) {
                    loading = true;
                    loadingView.setVisibility(View.VISIBLE);
                    pageIndex += 1;
                    loadFromCloud(pageIndex, pageSize);
                }
            }

            @Override
            public void notifyScrollChanged(int l, int t, int oldl, int oldt) {
                waterFallGridView.onScrollChanged();

            }

            @Override
            public void onScrollStopped() {

            }

        });
        adapter = new NearbyWaterfallAdapter(getApplicationContext(), waterFallGridView);
        waterFallGridView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppSession.lbsClosed is a static flag that is set from the server's -2 result and
        // cleared after a successful ToggleLbsTask.
        if (!AppSession.lbsClosed) {
            if (firstRun) {
                new NearbyCheckTask().execute();
            } else {
                // Pairs with unregisterObserver in onPause, so the observer only gets changes
                // while the activity is in front.
                registerObserver();
                // Only nearby mode needs a location, and lastLocation is null here, so this branch
                // always restarts locating.
                if (nearbyMode == 0 && lastLocation == null) {
                    if (lastLocation != null) {
                        reloadData();
                    } else {
                        startLocating();
                    }
                }
                // New-people mode fills from the cache only once per activity; cacheLoaded is
                // never cleared afterwards.
                if (nearbyMode == 1 && !cacheLoaded) {
                    loadFromCache();
                    cacheLoaded = true;
                }
            }
        } else {
            showLbsClosedDialog();
        }
    }

    /**
     * The confirm button sends disabled=0 to reopen location sharing; cancel leaves the list empty
     * and the flag set.
     */
    private void showLbsClosedDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.string_loocha_exit_application_title);
        builder.setMessage(R.string.your_current_lbs_is_closed_need_open);
        builder.setPositiveButton(R.string.string_campus_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ToggleLbsTask().execute(new Boolean[]{false});
            }
        });
        builder.setNegativeButton(R.string.string_campus_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Clears both the adapter and the grid view and scrolls to the top, so a mode chosen while LBS
     * is closed shows an empty list.
     */
    private void resetList() {
        adapter.clear();
        waterFallGridView.clear();
        waterFallGridView.scrollTo(0, 0);
        adapter.notifyDataSetChanged();
        waterFallGridView.requestLayout();
    }

    /**
     * The progress dialog is created once and reused, and it can be cancelled. It stays up until a
     * cloud load or the timeout task dismisses it.
     */
    private void startLocating() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.nearby_person_title2), false, true);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        LocationService.getInstance().addListener(this);
        LocationService.getInstance().start(true);
        // Each call restarts the 10-second timer, so a second start does not leave an older
        // timeout pending.
        scheduleLocationTimeout();
    }

    /**
     * Also called by onPause, so leaving the screen stops location updates and this listener gets
     * no more callbacks.
     */
    private void stopLocating() {
        LocationService.getInstance().stop();
        LocationService.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocating();
        unregisterObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location, Location lastLocation, boolean coordinateChanged) {
        // Takes the new fix or, failing that, the previous one; if both are null nothing happens
        // and the timeout stays pending.
        if (location != null || lastLocation != null) {
            this.lastLocation = location != null ? location : lastLocation;
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessage(0);
        }
    }

    private void onLocationTimeout() {
        stopLocating();
        // Cancels the pending timeout, so after a fix arrives locationTimeoutTask does not run.
        handler.removeCallbacks(locationTimeoutTask);
    }

    private void dismissProgress(){
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    private void scheduleLocationTimeout() {
        handler.removeCallbacks(locationTimeoutTask);
        handler.postDelayed(locationTimeoutTask, 10 * 1000);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.id_lbs_title){
            togglePopup(v);
        }else if (v.getId()==R.id.id_lbs_home_button){
        	onBackPressed();
        }else if (v.getId()==R.id.id_nearby_man){
            waterFallGridView.setBackgroundResource(R.drawable.ic_loocha_campus_lbs_bg_repeat);
            hasMore = true;
        	nearbyMode = 0;
            gender = 1;
            updateTitle();
            // Nearby modes need location sharing; while it is closed they only clear the list and
            // ask to reopen it. New-people modes below load regardless of the flag.
            if (!AppSession.lbsClosed) {
            	reloadData();
            } else {
                resetList();
                showLbsClosedDialog();
            }
        }else if(v.getId()==R.id.id_nearby_women){
            waterFallGridView.setBackgroundResource(R.drawable.ic_loocha_campus_lbs_bg_repeat);
            hasMore = true;
        	nearbyMode = 0;
            gender = 2;
            updateTitle();
            if (!AppSession.lbsClosed) {
            	reloadData();
            } else {
                resetList();
                showLbsClosedDialog();
            }
        }else if (v.getId()==R.id.id_new_man){
            waterFallGridView.setBackgroundResource(R.drawable.ic_loocha_campus_lbs_new_bg_repeat);
            hasMore = true;
        	nearbyMode = 1;
            gender = 1;
            updateTitle();
            reloadData();
        }else if (v.getId()==R.id.id_new_women){
            waterFallGridView.setBackgroundResource(R.drawable.ic_loocha_campus_lbs_new_bg_repeat);
            hasMore = true;
        	nearbyMode = 1;
            gender = 2;
            updateTitle();
            reloadData();
        }
    }

    private void togglePopup(View v){
        // Built once and reused. All four menu entries share this activity as click listener and
        // are told apart in onClick.
        if (popupWindow==null){
            ViewGroup content = (ViewGroup) getLayoutInflater().inflate(R.layout.lbs_popup_view, null);
            content.setBackgroundResource(R.drawable.home_page_dialog_content_bg);
            View nearbyCowboy = content.findViewById(R.id.id_nearby_man);
            View nearbyCowgirl = content.findViewById(R.id.id_nearby_women);
            View newCowboy = content.findViewById(R.id.id_new_man);
            View newCowgirl = content.findViewById(R.id.id_new_women);
            nearbyCowboy.setOnClickListener(this);
            nearbyCowgirl.setOnClickListener(this);
            newCowboy.setOnClickListener(this);
            newCowgirl.setOnClickListener(this);
            int width = (int)getResources().getDimension(R.dimen.dimen_lbs_titile_show_width);
            popupWindow = new PopupWindow(content,width,WindowManager.LayoutParams.WRAP_CONTENT);
            // Fully transparent, because the alpha byte of 0x000000 is zero. A background drawable
            // set this way lets the popup close on outside touches.
            ColorDrawable dw = new ColorDrawable(0x000000);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
        }
        if(popupWindow.isShowing()) popupWindow.dismiss();
        else{
            int offsetY = (int)getResources().getDimension(R.dimen.dimen_lbs_titile_show_off_y);
            int titleViewWidth = v.getMeasuredWidth();
            int popupViewWidth = getResources().getDimensionPixelSize(R.dimen.dimen_lbs_titile_show_width);
            // Centres the popup under the title. For example, a 300 px popup under a 200 px title
            // gives x = -(300-200)/2 = -50.
            int x = -(popupViewWidth - titleViewWidth) /2;
            popupWindow.showAsDropDown(v, x, offsetY);
        }
    }

    private void updateTitle(){
        titleView.setText(buildTitle(nearbyMode));
        if (popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    /**
     * Fills the mode's title format with the gender word, for example nearby_person_title with
     * handsome_boy when gender is 1.
     */
    private String buildTitle(int nearbyMode){
        int resId = 0;
        int genderResId = 0;
        resId = nearbyMode == 0?R.string.nearby_person_title:R.string.new_person_title;
        genderResId = gender == 1? R.string.handsome_boy:R.string.pretty_girl;
        Context context = getApplicationContext();
        return context.getString(resId, context.getString(genderResId));
    }

    public void reloadData(){
        showProgress = true;
    	pageIndex = 0;
        // An empty list with pageIndex 0 makes showItems clear the grid before the new data comes
        // in.
        List<UserNearBy> userNearBys = new ArrayList<UserNearBy>();
        showItems(userNearBys);
        if(nearbyMode == 0){
            if(gender == 1){
                topImageView.setImageResource(R.drawable.bg_lbs_nearby_person_boy_top);
            }else
                topImageView.setImageResource(R.drawable.bg_lbs_nearby_person_girl_top);
            // A known location goes straight to the cache; otherwise loadFromCache runs later
            // through handler message 0.
            if (lastLocation == null) {
                startLocating();
            } else {
                loadFromCache();
            }
        }else if(nearbyMode == 1){
            if(gender == 1){
                topImageView.setImageResource(R.drawable.bg_lbs_new_person_boy_top);
            }else
                topImageView.setImageResource(R.drawable.bg_lbs_new_person_girl_top);
            loadFromCache();
        }
        lazyScrollView.scrollTo(0,0);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes a showing progress dialog; the activity is left only on
        // a later press.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }
    /**隐藏进度条*/
    public void hideProgress(){
        if (progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Nearby mode reuses the locating text, and new-people mode names the list being loaded.
     */
    private void showLoading(){
        String message = null;
        if (nearbyMode == 0){
            message = getString(R.string.nearby_person_title2);
        } else {
            message = getString(R.string.loading_now, buildTitle(nearbyMode));
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message, false, true);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    private void refreshList() {
        Logger.debug("ActCampusLBS", "refreshWaterfallControl");
        // While a load runs, the pull is ended at once so the refresh indicator does not stay up;
        // no second load starts.
        if (!loading) {
            savedPageIndex = pageIndex;
            pageIndex = 0;
            loading = true;
            loadFromCloud(pageIndex, pageSize);
        } else {
            pullToRefreshScrollView.onRefreshComplete();
        }
    }

    private void loadFromCache() {
        Logger.debug("ActCampusLBS", "loadItemFromCache");
        // A cache load always starts from page 0 and marks loading, so scroll and refresh requests
        // wait until it finishes.
        pageIndex = 0;
        loading = true;
        new NearbyLoadTask(NearbyLoadTask.Mode_Cache_To_Container).execute(1, pageIndex, pageSize);
    }

    private void loadFromCloud(int pageIndex, int pageSize) {
        Logger.debug("ActCampusLBS", "getItemFromCloud");
        new NearbyLoadTask(NearbyLoadTask.Mode_Cloud_To_Cache).execute(2, pageIndex, pageSize);
    }

    private void appendToContainer(int pageIndex, int pageSize) {
        Logger.debug("ActCampusLBS", "addItemToContainer");
        // Started only by the content observer while loading is true. Its onPostExecute clears
        // hasMore when it returns 0 rows.
        new NearbyLoadTask(NearbyLoadTask.Mode_Cache_Count_Changed).execute(1, pageIndex, pageSize);
    }

    public void showItems(final List<UserNearBy> nearbyList) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The UI may run after the activity has begun finishing; this check skips the
                // update then.
                if (adapter != null && !isFinishing()) {
                    // Reads the field when the Runnable runs on the main thread, so page 0
                    // replaces the grid and any other page adds to it.
                    if(pageIndex==0){
                        adapter.clear();
                        waterFallGridView.clear();
                        waterFallGridView.scrollTo(0,0);
                    }
                    adapter.addItems(nearbyList);
                    adapter.notifyDataSetChanged();
                    waterFallGridView.requestLayout();
                }
            }
        });
    }

    public Cursor queryCursor(int pageIndex, int pageSize) {
        // Takes the page from the field rather than its arguments; the last flag is true only in
        // new-people mode.
        return NearbyDataProcessor.getInstance().queryNearby(gender + "", nearbyMode + "", this.pageIndex, nearbyMode==1);
    }

    public int queryCount(int pageIndex, int pageSize) {
        if(nearbyMode == 0)
            return NearbyDataProcessor.getInstance().syncNearby(getApplicationContext(), gender, lastLocation.getLongitude(), lastLocation.getLatitude());
        else
            return NearbyDataProcessor.getInstance().countNearby(getApplicationContext(), "" + pageIndex, gender);
    }

    protected Toast showToast(int resId) {
        // One Toast is reused so repeated errors replace each other instead of queuing. The caller
        // must call show().
        if (toast == null)
            toast = Toast.makeText(AppContext.getContext(), resId, Toast.LENGTH_SHORT);
        toast.setText(resId);
        return toast;
    }

    protected void registerObserver() {
        // The true flag also delivers changes to URIs below nearbyUri.
        getContentResolver().registerContentObserver(ProviderUris.nearbyUri, true, lbsObserver);
    }

    protected void unregisterObserver() {
        getContentResolver().unregisterContentObserver(lbsObserver);
    }

	@Override
	protected int getPageType() {
		return 38;
	}


    /**
     * Runs one of three loads. Cloud mode only asks NearbyDataProcessor for a count; the two cache
     * modes read rows through queryCursor and post them to the grid. The result is a count of 0 or
     * more, -1 for a connection failure, or whatever queryCount returns, where -2 means location
     * sharing is closed.
     */
    protected class NearbyLoadTask extends AsyncTaskBase<Integer, Void, Integer> {
        /** 从缓存加载到列表*/
        public final static int Mode_Cache_To_Container = 0;
        /** 从云端获取数据*/
        public final static int Mode_Cloud_To_Cache = 1;
        /** 缓存数量*/
        public final static int Mode_Cache_Count_Changed = 2;

        private int mode = Mode_Cloud_To_Cache;

        public NearbyLoadTask(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            int itemCount = 0;
            Logger.debug("ActCampusLBS", "doInBackground code: " + mode);
            try {
                // Only params[0] and params[1] are read; any third argument is ignored.
                int pageIndex = params[0];
                int pageSize = params[1];
                if (mode == Mode_Cloud_To_Cache) {
                    itemCount = queryCount(pageIndex, pageSize);
                } else {
                    Cursor cursor = queryCursor(pageIndex, pageSize);
                    // A null cursor counts as 0 rows, so onPostExecute treats it like an empty
                    // page.
                    if (cursor == null) {
                        return 0;
                    }
                    // An empty cursor moves the shared pageIndex back one, but never below 0,
                    // since this page has nothing to show.
                    if (cursor.moveToFirst() && cursor.getCount() >= 1) {
                        hasCachedData = true;
                    } else {
                        if (ActCampusLBS.this.pageIndex>0)
                            ActCampusLBS.this.pageIndex --;
                    }
                    List<UserNearBy> nearbyList = new ArrayList<UserNearBy>();
                    // The loop counter only limits how many rows are read: at most bottom - top,
                    // which is params[1], and never past 9999 or the end of the cursor. Rows are
                    // taken from the cursor's first row onward.
                    int top = pageIndex*pageSize;
                    int bottom = (pageIndex+1)*pageSize;
                    for (int i = top; !cursor.isAfterLast()&&i < bottom&&i<9999; i++) {
                        loadedCount++;
                        String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
                        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
                        String schoolName = cursor.getString(cursor.getColumnIndex("_school_name"));
                        String distance = cursor.getString(cursor.getColumnIndex("_distance"));
                        String verifyState = cursor.getString(cursor.getColumnIndex("_verify_state"));
                        int type = cursor.getInt(cursor.getColumnIndex("_type"));
                        String audio = cursor.getString(cursor.getColumnIndex("_audio"));
                        // Type 0 rows hold a number that ConvertUtil turns into display text; if
                        // it does not parse, the raw string is kept.
                        if(type==0){
                            try {
                                distance = ConvertUtil.getDistanceString(Double.parseDouble(distance));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        String name = cursor.getString(cursor.getColumnIndex("_name"));
                        int userNearById = cursor.getInt(cursor.getColumnIndex("_id"));
                        UserNearBy userNearBy = new UserNearBy();
                        userNearBy.setAvatar(avatar);
                        userNearBy.setId(userId);
                        userNearBy.setSchool_name(schoolName);
                        userNearBy.setDistance(distance);
                        userNearBy.setType(type);
                        userNearBy.setName(name);
                        userNearBy.setUserNearById(userNearById);
                        userNearBy.setVerifyState(verifyState);
                        userNearBy.setAudio(audio);
                        nearbyList.add(userNearBy);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // Rows go to the grid from here through showItems, which posts to the main
                    // thread, before onPostExecute runs.
                    if (nearbyList.size() > 0) {
                        showItems(nearbyList);
                    }
                    itemCount = nearbyList.size();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only a ConnectException becomes -1. Other exceptions keep the count reached so
                // far, which is 0 unless the row loop had begun.
                if (e instanceof ConnectException) {
                    return -1;
                }
            }
            return itemCount;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Done before the isFinishing check so the dialog and pull indicator are always closed
            // after a cloud load.
            if (mode == Mode_Cloud_To_Cache){
                hideProgress();
                pullToRefreshScrollView.onRefreshComplete();
            }
            if (isFinishing()) {
                return;
            }
            if (mode == NearbyLoadTask.Mode_Cloud_To_Cache) {
                // Network failure: the page added by onReachBottom is stepped back. If it was
                // already 0, the page saved before a pull refresh comes back. For example, refreshing
                // from page 3 sets pageIndex to 0, a failure keeps it at 0, and it is restored to
                // 3.
                if (result == -1) {
                    if(pageIndex>0)
                        pageIndex -- ;
                    else {
                        pageIndex = savedPageIndex;
                    }
                    if (!hasCachedData||!retriedFromCloud) {//如果已经从网络获取过数据，不再提示
                        showToast(R.string.network_error_try_later).show();
                    }
                    loading = false;
                    loadingView.setVisibility(View.INVISIBLE);
                    retriedFromCloud = false;//表明不用重试了

                }else if(result == -2){
                    ApplicationUtil.setLoochaBoolean(ActCampusLBS.this, AppSession.lbsKey, true);
                    AppSession.lbsClosed = true;
                    showLbsClosedDialog();
                } else {
                    try {
                        // With no rows the page steps back, and page 0 returns to savedPageIndex.
                        // For example, bottom-loading page 1 with 0 results gives 0, then
                        // savedPageIndex. A positive count leaves loading true until an observer
                        // append ends.
                        if (result == 0) {
                            if(pageIndex>0)
                                pageIndex -- ;
                            if (pageIndex == 0) {
                                pageIndex = savedPageIndex;
                                loadingView.setVisibility(View.INVISIBLE);
                            }
                            loading = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // Both cache modes finish the load here.
                loading = false;
                loadingView.setVisibility(View.INVISIBLE);
                // After showing cached rows, a cloud load starts at once; retriedFromCloud keeps
                // the network error toast from repeating when cache data was already shown.
                if (mode == NearbyLoadTask.Mode_Cache_To_Container){
                    retriedFromCloud = true;
                    refreshList();
                }
                // Only an empty append ends paging; an empty first cache read still goes on to the
                // cloud load above.
                if (result == 0) {
                    if (mode != NearbyLoadTask.Mode_Cache_To_Container){
                        hasMore = false;
                    }
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Set again here because loadFromCloud and appendToContainer do not set loading
            // themselves.
            loading = true;
            loadingView.setVisibility(View.VISIBLE);
            if (progressDialog==null || !progressDialog.isShowing()) {
                // showProgress is cleared after the first cloud load, so only the first one after
                // reloadData shows the dialog.
                if (mode == Mode_Cloud_To_Cache && showProgress) {
                    showLoading();
                    showProgress = false;
                }
            }
            super.onPreExecute();
        }

    }
    /**
     * Sends the location-sharing switch to the server and acts on the result code on the main
     * thread.
     */
    class ToggleLbsTask extends AsyncTask<Boolean, Void,Integer>{

        @Override
        protected Integer doInBackground(Boolean... params) {
            return sendLbsToggle(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onToggleResult(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ActCampusLBS.this,
                    null, getString(R.string.nearby_person_title2), false, true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        /**
         * Returns 0 on success, 1 for a network error and 2 for any other failure.
         */
        protected  Integer sendLbsToggle(Boolean... params){
            if (params.length<0){
                return -1;
            }
            boolean diableLbs = params[0];
            int result = 0;
            HashMap<String,String> headers = new HashMap<String, String>();
            headers.put("user_id",AccountManager.getUserId());

            List<RequestParam> requestParams = new ArrayList<RequestParam>();
            RequestParam disableFlag = new RequestParameterImpl();
            disableFlag.setName("disabled");
            // false, as sent by the closed dialog, gives "0" and reopens sharing.
            disableFlag.setValue(diableLbs?"1":"0");
            requestParams.add(disableFlag);
            try {
                NearbyDataProcessor.getInstance().postRequest(headers, ApiUrls.lbsSwitch,null,requestParams,BaseServerResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof HttpRequestStatusException) {
                    // Server code "-1" becomes 1 and is shown as a network error. Any other
                    // ServerException becomes 2. A connection failure becomes 1 and any other
                    // exception becomes 2.
                    if (((HttpRequestStatusException) e).getCode().equals("-1")) {
                        result = 1;
                    }else{
                        result = 2;
                    }
                } else {
                    result = e instanceof ConnectException ? 1 : 2;
                }
            }
            Logger.debug("ActCampusLBS", "OpenGpsLocationAsyncTask - result code: " + result);
            return result;
        }

        protected void onToggleResult(Integer result){
            if (isFinishing()){
                return;
            }
            // Success leaves the dialog from onPreExecute up, because startLocating reuses it
            // while it is showing.
            switch (result) {
                case -1://参数异常
                    hideProgress();
                    Logger.debug("ActCampusLBS", "missing paramter: hideFlag");
                    break;
                case 0://更改位置信息成功
                    ApplicationUtil.setLoochaBoolean(ActCampusLBS.this, AppSession.lbsKey, false);
                    AppSession.lbsClosed = false;
                    registerObserver();
                    startLocating();
                    break;
                case 1://网络不可用
                    hideProgress();
                    Toast.makeText(ActCampusLBS.this, R.string.network_error_try_later, Toast.LENGTH_SHORT).show();
                    break;
                // Case 2 falls through to default, which does nothing more.
                case 2:
                    hideProgress();
                    Toast.makeText(ActCampusLBS.this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
                default:
                    break;
            }
        }
    }
    /**
     * Checks on first resume whether location sharing is closed before any locating begins.
     */
    class NearbyCheckTask extends AsyncTask<Void,Void,Integer>{

        @Override
        protected Integer doInBackground(Void... params) {
            return queryNearbyState(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onStateResult(result);
        }


        protected  Integer queryNearbyState(Void...params){
            // Zero coordinates are sent because only the status code is needed here.
            return NearbyDataProcessor.getInstance().syncNearby(getApplicationContext(), gender, 0.0, 0.0);
        }

        protected void onStateResult(Integer result){
            // Cleared first, so the cloud load after this check does not open the loading dialog;
            // startLocating shows its own.
            showProgress = false;
            if (isFinishing()){
                return;
            }
            if (result == -2) {//lbs关闭
                ApplicationUtil.setLoochaBoolean(ActCampusLBS.this, AppSession.lbsKey, true);
                AppSession.lbsClosed = true;
                pullToRefreshScrollView.onRefreshComplete();
                showLbsClosedDialog();
            }else if(result == -1){
                showToast(R.string.network_error_try_later).show();
            }else{
                // Any other result counts as open: the observer is registered and locating starts.
                firstRun = false;
                registerObserver();
                startLocating();
            }

        }
    }
}
