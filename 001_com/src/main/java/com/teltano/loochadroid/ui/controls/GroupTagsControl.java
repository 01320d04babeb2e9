/*
 * Shows a group's tags in a grid that grows to fit its content, filled from a list rather than a
 * content query. setTags turns the list into a MatrixCursor and hands it to CampusTagBaseAdapter.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.CampusTagBaseAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupTagsControl extends AbstractGridControlExpandHeight {
    protected List<String> tags = new ArrayList<String>();
    protected CampusTagBaseAdapter tagsAdapter;

    public GroupTagsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupTagsControl(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
    }

    /**
     * Makes a new adapter on each call, and tagsAdapter always points at the latest one, which is
     * the one setTags updates.
     */
    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        tagsAdapter = new CampusTagBaseAdapter(getContext());
        return tagsAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 0;
    }

    /**
     * No query URI is given, so the grid's rows come only from setTags.
     */
    @Override
    public Uri getAsyncQueryUri() {
        return null;
    }

    /**
     * Only the passed list goes into the cursor, while tags keeps growing across calls. Empty
     * entries are skipped but the ids keep the list index, so ["a", "", "b"] gives rows 0/a and
     * 2/b. Before an adapter exists, the list is only added to tags.
     */
    public void setTags(List<String> list) {
        if(list != null) {
            tags.addAll(list);
        }
        if (tagsAdapter != null && tags != null) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_tag"}, 3);
            if(list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if(!StringUtils.isEmpty(list.get(i))) {
                        cursor.addRow(new Object[]{String.valueOf(i), list.get(i)});
                    }
                }
            }
            tagsAdapter.changeCursor(cursor);
        }
    }

    @Override
    protected int getEmptyString() {
        return R.string.group_tags_empty_hint;
    }
}
