package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.ActFragmentBase;

/**
 * The space messages of a class or activity group. The screen's sub title (when it has one)
 * takes the place of the "posted a note" line under each publisher.
 */
public class AdapterClassGroupSpace extends SpaceMessageAdapter {

    private String searchText;

    public AdapterClassGroupSpace(Context context) {
        // The hosting screen's presenter takes in the presenters of the message contents.
        super(context, context instanceof ActFragmentBase ? ((ActFragmentBase<?>) context).getPresenter() : null);
    }

    public void setSearchText(String text) {
        this.searchText = text;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null && !TextUtils.isEmpty(searchText)) {
            holder.description.setText(searchText);
        }
    }
}
