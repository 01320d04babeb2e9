/*
 * Shows a searchable two-column grid of schools, filtered by count, province, city and a typed
 * keyword, and returns the tapped school to the calling activity. setup stores the filters, builds
 * the views through initViews and wires up the search panel. The base grid control queries with
 * the arguments from resetSelectionArgs. Each search stores the keyword and calls onDataChanged. A
 * click copies the row's columns into a School, hides the keyboard and finishes the host activity
 * with RESULT_OK.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.School;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterSchool;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;
import com.teltano.loochadroid.ui.controls.panel.AutoSearchPanel;
import com.teltano.loochadroid.ui.controls.panel.SearchPanelListener;

public class SchoolControl extends AbstractGridControl implements AdapterView.OnItemClickListener, SearchPanelListener {
	/**
	 * Stays at 5 unless setup passes another value. It is sent as the first query argument.
	 */
	private int count = 5;
	private String provinceId;
	private String cityId;
	private AutoSearchPanel searchPanel;
	/**
	 * Null until the first search, so queries made before then pass a null keyword.
	 */
	private String keyword;
	private AdapterSchool adapter6 = null;

    public SchoolControl(Context context) {
        super(context);
    }

    public SchoolControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	/**
	 * The filters are stored before initViews, so resetSelectionArgs sees them whenever the query
	 * arguments are built.
	 */
	public void setup(Context context, int count, String provinceId, String cityId){
		this.count = count;
		this.provinceId = provinceId;
		this.cityId = cityId;

        super.initViews(context);

        if (gridView != null){
       	 gridView.setOnItemClickListener(this);
        }
        searchPanel = (AutoSearchPanel) findViewById(R.id.id_loocha_base_search);
		searchPanel.setSearchHint(R.string.search_school_hint);
		searchPanel.setSearchPanelListener(this);
    }

    @Override
    public CursorSelectAdapter getLoadContentAdapter() {
   	 // The adapter is created once and then reused, so every call returns the same instance that
   	 // onItemClick reads.
   	 if (adapter6 == null){
   		 adapter6 = new AdapterSchool(getContext());
   	 }
   	 return adapter6;
    }

    @Override
    public int getInflateLayout() {
   	 return R.layout.layout_base_content_grid_search_control;
    }

    @Override
    public int getAsyncQueryToken() {
   	 return 3103;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.schoolQueryUri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3104;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.schoolUpdateUri;
    }

    @Override
   public void onCursorLoaded(Cursor cursor) {
    	 super.onCursorLoaded(cursor);
       // Hides the empty text only when rows exist. Nothing here shows it again if a later result
       // is empty.
       if(cursor != null && cursor.getCount() > 0){
      	 findViewById(R.id.id_loocha_list_empty_text).setVisibility(View.GONE);
       }
   }

    @Override
    public void resetSelectionArgs() {
   	 selectionArgs.clear();
   	 // The arguments go in this order: count, province id, city id, keyword. Any of the last three
   	 // may be null.
   	 selectionArgs.add(String.valueOf(count));
   	 selectionArgs.add(provinceId);
   	 selectionArgs.add(cityId);
   	 selectionArgs.add(keyword);
    }

    @Override
    protected boolean isEmptyViewEnabled() {
   	 return false;
    }

    @Override
    protected boolean isPreloadEnabled() {
   	 return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

   	 // For a position outside the cursor, moveToPosition returns false and the tap does nothing.
   	 if(adapter6.getCursor().moveToPosition(position)){
   		 Cursor cursor = adapter6.getCursor();
				Intent intent = new Intent();
				School school = new School();
				String id_server = cursor.getString(cursor.getColumnIndex("_server_id"));
				String name = cursor.getString(cursor.getColumnIndex("_name"));
				String group_id = cursor.getString(cursor.getColumnIndex("_group_id"));
				String short_name = cursor.getString(cursor.getColumnIndex("_short_name"));
				String city_id = cursor.getString(cursor.getColumnIndex("_city_id"));
				school.setId(id_server);
				school.name = name;
				school.group_id = group_id;
				school.short_name = short_name;
				school.city_id = city_id;
				intent.putExtra("school", school);
				// The keyboard is hidden using the search panel's window token before the activity
				// finishes, so it does not stay up over the screen underneath. The context is then
				// cast to Activity.
				InputMethodManager in_method =   (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				in_method.hideSoftInputFromWindow(searchPanel.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
				((Activity)getContext()).finish();
   	 }
    }

    @Override
    protected int getNumColumns(){
   	 return 2;
    }

    @Override
    public void onSearch(String keyword) {
   	 // The keyword is stored before onDataChanged runs, so the next resetSelectionArgs call passes
   	 // it as the fourth argument.
   	 this.keyword = keyword;
   	 onDataChanged();
    }

	protected AdapterSchool getAdapterSchool() {
		return adapter6;
	}
}
