/*
 * List adapter that shows each attendance query record as a row with its formatted time and its
 * category.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.model.AttendQueryRecord;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.List;

/**
 * Description:日志签到查询签的适配器.
 */
public class AttendQueryAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<AttendQueryRecord> items;
	public AttendQueryAdapter(Context context,List<AttendQueryRecord> items){
		this.context=context;
		// from is a static LayoutInflater method, so the call through the field returns an
		// inflater for this context.
		inflater=inflater.from(context);
		this.items=items;
	}
	@Override
	public int getCount() {
        // A null list counts as empty, giving zero rows.
        return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id, so ids change when the list contents shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// Inflated only when there is no recycled row. With a null parent, the layout root's
			// layout parameters are not applied.
			convertView=inflater.inflate(R.layout.attend_query_item,null);
		}
		// Views are looked up again on every call, and the record's time goes through
		// CampusActivityManager.formatTime before display.
		TextView time=(TextView)convertView.findViewById(R.id.id_attend_query_time);
		TextView category=(TextView)convertView.findViewById(R.id.id_attend_query_category);
		AttendQueryRecord record=items.get(position);
		time.setText(CampusActivityManager.formatTime(record.time));
		category.setText(record.category);
		return convertView;
	}
}
