package com.teltano.loochadroid.college.ui.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateZone;
import com.teltano.loochadroid.model.server.campus.TelecomZones;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.AbstractControl;
import com.teltano.loochadroid.utils.IdParser;

/**
 * 前十区搜索结果
 */
public class CampusTopTenZones extends AbstractControl{
    /**
     * Created in initView; until the adapter exists text edits are ignored and do not update query.
     */
    private EditText searchInput;
    private AdapterTemplateZone adapter;
    /**
     * 当前的区域信息
     */
    private TelecomZones zones;
    /**
     * Holds the last trimmed text sent to the filter, so starts empty to match an empty search
     * box.
     */
    private String query = "";

    public CampusTopTenZones(Context context) {
        super(context);
    }

    public CampusTopTenZones(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        searchInput = (EditText) findViewById(R.id.id_top_ten_zone_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits made before bindAdapter has run are dropped without touching query, so
                // that text is only filtered on a later change.
                if (adapter != null) {
                    final String input = s.toString().trim();
                    // Comparing the trimmed text skips refiltering when only leading or trailing
                    // spaces change.
                    if (input.equals(query))
                        return;
                    query = input;
                    // Android's Filter runs asynchronously, so the list updates after this
                    // returns.
                    adapter.getFilter().filter(query);
                }
            }
        });
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        return null;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_top_ten_zone_search;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_top_zone_list;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        /**隐藏时隐藏键盘*/
        if (visibility != View.VISIBLE) {
            hideKeyboard();
        }
    }

    public void hideKeyboard() {
        final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    protected void bindAdapter() {
        if (adapter == null) {
            adapter = new AdapterTemplateZone(getContext());
        }
        listView.setAdapter(adapter);
    }

    /** Clears the search box, the list filtered again from all zones. */
    public void reset() {
        if (searchInput != null) {
            // Clearing the text fires afterTextChanged, which resets the filter if a query was
            // active.
            searchInput.setText("");
        }
    }

    @Override
    public int getAsyncQueryToken() {
        return 0;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return null;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1340;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.TELECOM_ZONES_URI;
    }

    @Override
    protected boolean usesContentResolver() {
        return false;
    }

    /** Loaded when the list is shown (showZones), not on the host's resume. */
    @Override
    public void onResume() {
        if (!initialized) {
            initView(getContext());
        }
    }

    /** Shows the zones, asking the server for them the first time. */
    public void showZones() {
        if (zones == null) {
            requestRefresh();
        }
    }

    /** The list is hidden: its search box is cleared. */
    public void hideZones() {
        reset();
    }

    @Override
    protected Drawable getDividerDrawable() {
        return new ColorDrawable(Color.parseColor("#f5f2eb"));
    }

    @Override
    protected int getDividerHeight() {
        return 1;
    }

    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        // The processor's index and limit: later pages continue from the previous page's, the
        // first page is index "0" with a limit of 500.
        if (!"0".equals(refreshFlag) && zones != null && zones.getIndex() != null) {
            selectionArgs.add(zones.getIndex());
            selectionArgs.add(zones.getLimit());
        } else {
            selectionArgs.add("0");
            selectionArgs.add(String.valueOf(500));
        }
        // the processor's province, city and type filters: none
        selectionArgs.add(null);
        selectionArgs.add(null);
        selectionArgs.add(null);
    }

    @Override
    protected void onUpdateResult(Object data) {
        super.onUpdateResult(data);
        if (data instanceof TelecomZones) {
            // The last argument is true only on page 0.
            zones = mergeCollections(zones, (TelecomZones) data, refreshFlag.equals(String.valueOf(0)));
            dataLoaded = zones != null;
            if (zones != null) {
                // Assumes bindAdapter has already created the adapter.
                adapter.setZones(zones.getList());
            }
        }
    }

    public void setItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        if (adapter != null)
            // the rows report their position; the listener is given the zone's activity id as the row id
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClickListener.onItemClick(parent, view, position, IdParser.toLong(adapter.getItem(position).activity_id));
                }
            });
    }
}
