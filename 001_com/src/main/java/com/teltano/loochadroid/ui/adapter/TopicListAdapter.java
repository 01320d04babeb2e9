package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * The topics of the topic list, one _theme row each: the title and who started it with the
 * number of comments. A tap opens the topic's page.
 */
public class TopicListAdapter extends LoadContentAdapter implements View.OnClickListener {

    public TopicListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_2);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CacheTheme theme = new CacheTheme();
        theme.fromCursor(cursor);
        ((TextView) view.findViewById(android.R.id.text1)).setText(theme.title);
        ((TextView) view.findViewById(android.R.id.text2)).setText(theme.getDisplayName() + "  " + theme.getComment());
        view.setTag(theme);
    }

    @Override
    public void onClick(View v) {
        CacheTheme theme = (CacheTheme) v.getTag();
        Intent intent = new Intent(v.getContext(), ActCommonDetail.class);
        intent.putExtra("cache_element", theme.getCacheThemeDetail());
        intent.putExtra("type_detail", 1);
        CampusActivityManager.launchIntent(v.getContext(), intent);
    }
}
