package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.college.ui.ActCampusJobsDetail;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * The campus job postings of the jobs list, read from the _campus_jobs rows: the title and when
 * it was posted. A tap opens the posting's page.
 */
public class CampusJobsAdapter extends LoadContentAdapter {

    public CampusJobsAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ActCampusJobsDetail.class);
                intent.putExtra("infoId", (String) v.getTag());
                intent.putExtra("title", ((TextView) v.findViewById(android.R.id.text1)).getText().toString());
                CampusActivityManager.launchIntent(v.getContext(), intent);
            }
        });
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("_title")));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndex("_addtime")));
        view.setTag(cursor.getString(cursor.getColumnIndex("_server_id")));
    }
}
