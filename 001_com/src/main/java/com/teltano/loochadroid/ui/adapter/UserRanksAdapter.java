package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * The weekly popularity ranking, a user a row from the _user_rank rows in rank order: the place
 * and name, then the praise that places the user. The ranking may be limited to one group. A tap
 * opens the user's space.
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
                bundle.putString("userId", (String) v.getTag());
                CampusActivityManager.openPage(v.getContext(), "com.teltano.loochadroid.campuscloud.appui.ActUserSpace", bundle, false);
            }
        });
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // the rows come in rank order
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        ((TextView) view.findViewById(android.R.id.text1)).setText((cursor.getPosition() + 1) + ". " + name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndex("_praise_sum")));
        view.setTag(cursor.getString(cursor.getColumnIndex("_user_id")));
    }
}
