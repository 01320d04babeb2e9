package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

/**
 * The campus applications of the campus extension list, read from the _app_info rows: the name
 * and what the application does.
 */
public class AdapterSyleNixInfo extends LoadContentAdapter {

    public AdapterSyleNixInfo(Context context) {
        super(context, android.R.layout.simple_list_item_2);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(cursor.getColumnIndex("_name")));
        ((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(cursor.getColumnIndex("_desc")));
    }
}
