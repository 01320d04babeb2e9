/*
 * Lists campus jobs from a provider query in a pull-to-refresh list that can be pulled from both
 * ends, filtered by a city keyword typed into an autocomplete box. When the view is built, a
 * background task reads city names from an asset file and feeds them into the box's dropdown
 * adapter. A tap on the search button, or emptying the box, calls searchCity, which stores the new
 * keyword, clears the list and starts a fresh query and update. The keyword and the start index go
 * to each query as the last two selection arguments.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.CampusJobsAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.FileUtils;

import java.lang.ref.WeakReference;

public class JobsControl extends AbstractControlPullToRefresh implements View.OnClickListener {
    /**
     * Holds the control only through a weak reference, so a pending load does not keep a destroyed
     * control alive; results are dropped if the control has been collected.
     */
    private static class CityLoadTask extends AsyncTask<Void, Void, String[]> {
        private WeakReference<JobsControl> cityList;

        private CityLoadTask(JobsControl cityList) {
            this.cityList = new WeakReference<>(cityList);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            return loadCities(params);
        }

        @Override
        protected void onPostExecute(String[] strings) {
            deliverCities(strings);
        }

        protected String[] loadCities(Void... params) {
            String[] tempCities = null;
            String cities = FileUtils.getStringFromAssets("text/cities.txt");
            // Entries are separated by "&", and each keeps only the text before its first "/"; an
            // entry with no "/" is kept whole.
            String[] mCities = cities.split("&");
            if (mCities != null && mCities.length > 0) {
                tempCities = new String[mCities.length];
                for (int i = 0; i < mCities.length; i++) {
                    tempCities[i] = mCities[i].split("/")[0];
                }
            }
            return tempCities;
        }

        protected void deliverCities(String[] result) {
            if (cityList != null && cityList.get() != null) {
                cityList.get().addCities(result);
            }
        }
    }

    private JobsControl.CityLoadTask cityLoadTask;
    private Button searchButton;
    private AutoCompleteTextView searchInput;
    private ArrayAdapter<String> cityAdapter;
    /**
     * Only set by the first constructor; a control built from XML keeps 0.
     */
    private int startIndex = 0;
    private String keyword = "";

    public JobsControl(Context context, int startIndex) {
        super(context);
        this.startIndex = startIndex;
    }

    public JobsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        searchButton = (Button) findViewById(R.id.id_loocha_city_search);
        searchButton.setOnClickListener(this);
        searchInput = (AutoCompleteTextView) findViewById(R.id.et_search);
        searchInput.setHint(R.string.search_city_hint);
        cityAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line);
        searchInput.setAdapter(cityAdapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only when the box becomes empty, so clearing the text drops the filter
                // without a button tap; typing by itself never searches.
                if (s.toString().length() == 0) {
                    searchCity("");
                }
            }
        });
        // Started last, after cityAdapter exists, because addCities writes into it when the task
        // finishes.
        cityLoadTask = new JobsControl.CityLoadTask(this);
        cityLoadTask.execute();
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        // Builds a new adapter on each call rather than caching one.
        return new CampusJobsAdapter(getContext());
    }

    @Override
    public int getAsyncQueryToken() {
        return 81001;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.jobsQueryUri;
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 81011;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.jobsUpdateUri;
    }

    /**
     * Empty override: scroll state changes are ignored and the base method is not called.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        // Order matters: keyword first, then start index, e.g. "" and "0" before any search on a
        // control built from XML.
        selectionArgs.add(keyword);
        selectionArgs.add(String.valueOf(startIndex));
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_campus_job_content_control;
    }

    @Override
    public void onDestroy() {
        if (cityLoadTask != null) {
            // Stops the city load, allowing its thread to be interrupted, before the base
            // teardown.
            cityLoadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected int getEmptyString() {
        return R.string.empty;
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_loocha_city_search:
                // Trimmed, so "  X " searches for "X", and input of only spaces counts as an empty
                // search.
                String mInput = searchInput.getText().toString().trim();
                searchCity(mInput);
                break;
        }
    }

    private void searchCity(String input) {
        // Skips the reload when the keyword is unchanged, so tapping search twice with the same
        // text runs one query.
        if (keyword == null || !keyword.equals(input)) {
            keyword = input;
            clearContent();
            // the new keyword's query shows its rows and picks up the fetched ones
            startQuery();
            startUpdate("0");
        }
    }

    private void addCities(String[] result) {
        // A null or empty result leaves the dropdown as it was.
        if (result != null && result.length > 0) {
            for (String cityName : result) {
                cityAdapter.add(cityName);
            }
        }
    }

}
