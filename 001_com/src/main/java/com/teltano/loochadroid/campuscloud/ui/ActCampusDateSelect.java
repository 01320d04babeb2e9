/*
 * Lets the user pick a year from a list and returns it to the calling activity as an int extra.
 * initContent builds the list once: it reads the current year in the Asia/Shanghai time zone and
 * fills a YearAdapter with that year and the 49 years before it. A tap sets RESULT_OK with
 * edu_start_date and finishes. YearAdapter draws each row from the item layout with its toolbar
 * hidden.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public class ActCampusDateSelect extends ActCampusThirdParent {

	private View contentView;
	/**
	 * Current year, captured in initContent and used both to fill the list and to turn a tapped
	 * index back into a year.
	 */
	int year;

	@Override
	protected View createTitleView() {
		getTitleBar().setTitleText(R.string.campus_search_time);
		return null;
	}

	@Override
	protected void initContent() {
		// The view is inflated and filled only on the first call; later calls just make it visible
		// again.
		if (null == contentView) {
			contentView = getLayoutInflater().inflate(R.layout.layout_edu_start_date_select_page, null);
			Time t = new Time("Asia/Shanghai");
			t.setToNow();
			year = t.year;
			final View v = contentView;
			ListView startDateList = (ListView) v.findViewById(R.id.id_campus_edu_start_select_page_list);
			ArrayAdapter<String> dateAdapter = new YearAdapter(this, R.layout.layout_campus_edu_start_date_item);

			// The last 50 years, newest first
			for (int i = 0; i < 50; i++) {
				dateAdapter.add(String.valueOf(year - i));
			}
			startDateList.setAdapter(dateAdapter);
			// A cache color hint of 0 is transparent, so the list does not paint a solid color
			// behind rows while scrolling.
			startDateList.setCacheColorHint(0);
			startDateList.setAdapter(dateAdapter);
			final ListView listView = startDateList;
			startDateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					Intent intent = new Intent();
					// Row i shows year - i, so subtracting the index recovers the shown year;
					// index 0 returns the current year and index 3 the year three before it.
					intent.putExtra("edu_start_date", year - index);
					((Activity) listView.getContext()).setResult(Activity.RESULT_OK, intent);
					((Activity) listView.getContext()).finish();
				}
			});
			setBodyContent(v);
		}
		contentView.setVisibility(View.VISIBLE);
	}

	class YearAdapter extends ArrayAdapter<String> {

		public YearAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Rows are reused when a convertView is passed in, so inflation and the background are
			// set only for new rows.
			if (v == null) {
				v = getLayoutInflater().inflate(R.layout.layout_campus_edu_start_date_item, null);
				v.setBackgroundResource(R.drawable.bg_white_item);
			}

			// This local year is the row's string and shadows the outer int field.
			String year = getItem(position);
			TextView tv = (TextView) v.findViewById(R.id.title);
			tv.setText(year);

			View toolbar = v.findViewById(R.id.toolbar);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) toolbar.getLayoutParams();
			param.bottomMargin = -50;

			// The toolbar in the item layout is hidden so each row shows only the year.
			toolbar.setVisibility(View.GONE);
			return v;

		}
	}

}
