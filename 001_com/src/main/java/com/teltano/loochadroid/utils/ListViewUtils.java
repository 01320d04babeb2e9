/*
 * Sizes a ListView so all its rows fit without scrolling, estimating every row from the first one
 * and capping the result at 400 dp.
 */
package com.teltano.loochadroid.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {

	public static int setListViewHeight(ListView listview, int deltaHeight) {
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter == null) {
			return 0;
		} else {
			int totalHeight = 0;
			if (0 < listAdapter.getCount()) {
				View listItem = listAdapter.getView(0, null, listview);
				// Zero measure specs mean UNSPECIFIED, so the row reports its natural height.
				listItem.measure(0, 0);
				totalHeight = listItem.getMeasuredHeight();
			} else {
				totalHeight = 0;
			}
			// Example: 4 rows of 50 px with 2 px dividers and deltaHeight 10 give 200 + 6 + 10 =
			// 216 px; an empty adapter yields just deltaHeight.
			totalHeight = totalHeight * listAdapter.getCount() + 0;
			totalHeight += listview.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
			int paddingHeight = deltaHeight;
			totalHeight += paddingHeight;
			int maxHeight = CommonTextUtils.dpToPx(listview.getContext(), 400);
			totalHeight = maxHeight < totalHeight ? maxHeight : totalHeight;
			ViewGroup.LayoutParams params = listview.getLayoutParams();
			params.height = totalHeight;
			listview.setLayoutParams(params);
			return params.height;
		}
	}
}
