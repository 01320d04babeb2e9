/*
 * Grid of class tags in two columns, filled from a list of strings through a cursor adapter, which
 * also resizes the grid's height to fit the resulting rows.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.MatrixCursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.CampusTagBaseAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.List;

public class ClassTagControl extends GroupTagsControl {

    public ClassTagControl(Context context) {
        super(context);
    }

    public ClassTagControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getNumColumns() {
        return 2;
    }

    /**
     * Both loading hooks do nothing, so this control shows no loading state.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        tagsAdapter = new ClassTagAdapter(getContext());
        return tagsAdapter;
    }

    @Override
    public void setTags(List<String> tagList) {
        // Tags are appended to the inherited list, so repeated calls accumulate entries rather
        // than replace them.
        if (tagList != null) tags.addAll(tagList);
        if (tagsAdapter != null && tags != null) {
            // A row's _id is the tag's index in tagList, and empty tags are skipped, so ids can
            // have gaps: ["a", "", "b"] yields ids 0 and 2. The 3 is only the cursor's initial
            // capacity.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_tag"}, 3);
            if (tagList != null) {
                for (int i = 0; i < tagList.size(); i++) {
                    if (!StringUtils.isEmpty(tagList.get(i))) {
                        cursor.addRow(new Object[]{String.valueOf(i),
                                tagList.get(i)});
                    }
                }
            }
            tagsAdapter.changeCursor(cursor);
        }
        if (tagsAdapter != null) {
            // Row 0 is measured and used as the height of one row. Height = row × (ceil(n/columns) + 1)
            // + padding_small. For example, 5 tags in 2 columns give ceil(5/2) = 3, plus 1, so 4 rows.
            View view = tagsAdapter.getView(0, null, getGridContents());
            view.measure(0, 0);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getGridContents().getLayoutParams();
            // A null list still reserves the height of one row plus padding.
            if (tagList == null) {
                lp.height = view.getMeasuredHeight() + getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);
            } else {
                lp.height = view.getMeasuredHeight() * ((int) ((Math.ceil(1.0 * tagList.size() / getNumColumns())) + 1)) + getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);
            }
            getGridContents().setLayoutParams(lp);
        }
    }

    /**
     * Tag adapter that differs from its base only in using the class-tag item layout.
     */
    private static class ClassTagAdapter extends CampusTagBaseAdapter {

        public ClassTagAdapter(Context context) {
            super(context, R.layout.layout_item_campus_class_tag);
        }
    }
}
