/*
 * Shows the cities of one province in a grid and returns the tapped city to the calling activity.
 * setProvinceId stores the province, and resetSelectionArgs makes it the only query argument for
 * cityQueryUri. ProvinceAdapter binds the name from each cursor row into a grid cell. A tap reads
 * the row's server id and name from the adapter's cursor and wraps them in a City. It sets that
 * City as the result extra "city" with RESULT_OK and finishes the activity, so the control's
 * context has to be an Activity.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.City;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;

public class CityControl extends AbstractGridControl implements AdapterView.OnItemClickListener {

	private ProvinceAdapter adapter2 = null;
	private String provinceId;

	public CityControl(Context context) {
		super(context);
	}

	public CityControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		if (gridView != null) {
			gridView.setOnItemClickListener(this);
			gridView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
	}

	@Override
	public CursorSelectAdapter getLoadContentAdapter() {
		// A new adapter is made on every call and replaces adapter2, which onItemClick reads, so
		// taps always go through the most recently created adapter.
		adapter2 = new ProvinceAdapter(getContext());
		return adapter2;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3109;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.cityQueryUri;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3110;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.cityUpdateUri;
	}

	@Override
	public void resetSelectionArgs() {
		selectionArgs.clear();
		// Exactly one argument is kept. provinceId should be set before querying; otherwise null
		// is added.
		selectionArgs.add(provinceId);
	}

	@Override
	public int getInflateLayout() {
		return R.layout.layout_base_province_grid_view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor myCursor;
		// If the cursor cannot move to the tapped position, the tap is ignored and the activity
		// stays open.
		if (adapter2.getCursor().moveToPosition(position)) {
			myCursor = adapter2.getCursor();
			Intent i = new Intent();
			String cityId = myCursor.getString(myCursor.getColumnIndex("_server_id"));
			String cityName = myCursor.getString(myCursor.getColumnIndex("_name"));
			City city = new City();
			city.setId(cityId);
			city.name = cityName;
			i.putExtra("city", city);
			((Activity) getContext()).setResult(Activity.RESULT_OK, i);
			((Activity) getContext()).finish();
		}
	}

	@Override
	protected boolean isPreloadEnabled() {
		return true;
	}

	@Override
	protected boolean isEmptyViewEnabled() {
		return false;
	}

	public class ProvinceAdapter extends CursorSelectAdapter {

		public ProvinceAdapter(Context context) {
			super(context, R.layout.layout_loocha_province_item);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
			View view = super.newView(context, cursor, viewGroup);
			// The holder caches the name view so that bindView does not look it up again for each
			// row.
			ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.id_loocha_item_name);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View v, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) v.getTag();
			String name = cursor.getString(cursor.getColumnIndex("_name"));
			// The row's cursor position is also stored as a tag under the position id.
			v.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
			holder.nameView.setText(name);
		}

		class ViewHolder {
			public TextView nameView;
		}

	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}
}
