package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * The weekly popularity ranking, a user a row from the rank query's cursor: the place and name,
 * then the popularity. The ranking may be limited to one group. A tap opens the user's space.
 */
public class UserRanksAdapter extends LoadContentAdapter {

    private String groupId;

    public UserRanksAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", (String) v.getTag(android.R.id.text1));
                CampusActivityManager.openPage(v.getContext(), "com.teltano.loochadroid.campuscloud.appui.ActUserSpace", bundle, false);
            }
        });
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String rank = cursor.getString(cursor.getColumnIndex("_rank"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        ((TextView) view.findViewById(android.R.id.text1)).setText(rank + ". " + name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndex("_score")));
        view.setTag(android.R.id.text1, cursor.getString(cursor.getColumnIndex("_user_id")));
    }
}
