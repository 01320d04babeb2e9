/*
 * Lets the user pick a start year from a list holding the current year and the 49 years before it.
 * The choice goes back to the caller as the int extra "edu_start_date" with RESULT_OK. initContent
 * builds the list once, and YearAdapter renders each year as a plain text row.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusThirdParent;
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

import com.teltano.loochadroid.college.R;

public class ActCampusDateSelect extends ActCampusThirdParent {
	private View pageView;
	int currentYear;

	@Override
	protected View createTitleView() {
		getTitleBar().setTitleText(R.string.campus_search_time);
		return null;
	}

	@Override
	protected void initContent() {
		// The page is built only on the first call; later calls just make it visible again.
		if (pageView == null) {
			pageView = getLayoutInflater().inflate(
					R.layout.layout_edu_start_date_select_page, null);
			// The current year is taken in the Asia/Shanghai time zone, and both the list and the
			// click handler use it.
			Time time = new Time("Asia/Shanghai");
			time.setToNow();
			currentYear = time.year;
			final ListView listView = (ListView) pageView
					.findViewById(R.id.id_campus_edu_start_select_page_list);
			ArrayAdapter adapter = new YearAdapter(
					this, R.layout.layout_campus_edu_start_date_item);
			// The list is newest first: position p holds currentYear - p, so for a current year Y
			// the rows run from Y down to Y - 49.
			for (int i = 0; i < 50; i++) {
				adapter.add(String.valueOf(currentYear - i));
			}
			listView.setAdapter(adapter);
			listView.setCacheColorHint(0);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					// Reverses the list order above: position 0 gives currentYear, and position 3
					// gives currentYear - 3.
					int year = currentYear - position;

					intent.putExtra("edu_start_date", year);
					((Activity) listView.getContext()).setResult(
							Activity.RESULT_OK, intent);
					((Activity) listView.getContext()).finish();
				}

			});
			setBodyContent(pageView);
		}
		pageView.setVisibility(View.VISIBLE);
	}

	public class YearAdapter extends ArrayAdapter<String> {

		public YearAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no view to recycle; the text and toolbar
			// settings below are applied every time.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_campus_edu_start_date_item, null);
				convertView.setBackgroundResource(R.drawable.bg_white_item);
			}

			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(getItem(position));
			View toolbar = convertView.findViewById(R.id.toolbar);
			LinearLayout.LayoutParams lpTool = (LinearLayout.LayoutParams) toolbar
					.getLayoutParams();
			lpTool.bottomMargin = -50;
			// The toolbar is hidden in every row.
			toolbar.setVisibility(View.GONE);
			return convertView;
		}
	}
}
