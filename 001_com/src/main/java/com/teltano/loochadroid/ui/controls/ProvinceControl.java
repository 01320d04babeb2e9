/*
 * Lists provinces in a grid from a cursor query and returns the tapped one to the calling
 * activity. The base grid control runs loading with the URIs and tokens given here and gets its
 * cursor adapter from getLoadContentAdapter. resetSelectionArgs passes showReturn as the only
 * query argument. onItemClick reads the tapped row, builds a Province and finishes the host
 * activity with RESULT_OK. When showReturn is on, a "-1" row works as a return entry: it shows the
 * name given to setName and selecting it yields an empty province.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.Province;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;

public class ProvinceControl extends AbstractGridControl implements AdapterView.OnItemClickListener {
    /**
     * Assigned by getLoadContentAdapter. onItemClick reads its cursor, so clicks depend on this
     * adapter having been created and loaded.
     */
    private ProvinceAdapter adapter5 = null;
    String name;
    /**
     * Sent to the query as "true" or "false". It also turns on the special handling of the "-1"
     * row in both the adapter and onItemClick.
     */
    boolean showReturn = false;

    public ProvinceControl(Context context) {
        super(context);
    }

    public ProvinceControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowReturn(boolean enabled) {
        showReturn = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);

        if (gridView != null) {
            gridView.setOnItemClickListener(this);
            // A ColorDrawable with color 0 is fully transparent, so tapping a cell shows no
            // selection highlight.
            gridView.setSelector(new ColorDrawable(0));
        }
    }

    @Override
    public CursorSelectAdapter getLoadContentAdapter() {
        // Each call makes a new adapter and replaces the stored one, so onItemClick always works
        // with the latest adapter.
        adapter5 = new ProvinceAdapter(getContext());
        return adapter5;
    }

    @Override
    public int getAsyncQueryToken() {
        return 3101;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.provinceQueryUri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 3102;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.provinceUpdateUri;
    }

    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        selectionArgs.add(String.valueOf(showReturn));
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_base_province_grid_view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a position outside the cursor, moveToPosition returns false and the tap does
        // nothing. Otherwise the context is cast to Activity, so this control must sit inside an
        // Activity.
        if (adapter5.getCursor().moveToPosition(position)) {
            Cursor cursor = adapter5.getCursor();
            Intent intent = new Intent();
            String id_server = cursor.getString(cursor.getColumnIndex("_server_id"));
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            int provinCity = cursor.getInt(cursor.getColumnIndex("_provincity"));
            // With showReturn on, picking the row whose server id is "-1" returns id "-1" with an
            // empty name and provinCity false, not the row's own values.
            if (showReturn && TextUtils.equals(id_server, String.valueOf(-1))) {
                name = "";
                provinCity = 0;
            }
            Province province = new Province();
            province.setId(id_server);
            province.name = name;
            // Any nonzero _provincity becomes true; for example, 2 gives true and 0 gives false.
            province.provinCity = provinCity == 0 ? false : true;
            intent.putExtra("province", province);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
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

    class ProvinceAdapter extends CursorSelectAdapter {
        public ProvinceAdapter(Context context) {
            super(context, R.layout.layout_loocha_province_item);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = super.newView(context, cursor, parent);
            ViewHolder holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.id_loocha_item_name);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            String name = cursor.getString(cursor.getColumnIndex("_name"));
            // Stores the cursor position on the row view under R.id.position.
            view.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
            // This check looks at the _name column. A matching row shows the control's name from
            // setName in place of the stored "-1".
            if (showReturn && TextUtils.equals(name, String.valueOf(-1))) {
                holder.text.setText(ProvinceControl.this.name);
            } else {
                holder.text.setText(name);
            }
        }

        class ViewHolder {
            public TextView text;
        }

    }

}
