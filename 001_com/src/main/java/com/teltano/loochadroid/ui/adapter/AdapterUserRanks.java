package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * The users of a rank type (_user_rank rows); a tap opens the user's profile.
 */
public class AdapterUserRanks extends RankAdapterBase implements View.OnClickListener {

    public AdapterUserRanks(Context context) {
        super(context);
    }

    @Override
    protected void bindRank(View row, Cursor cursor, LoadableImageView avatar, TextView name, TextView info, TextView count) {
        CacheUser user = new CacheUser(cursor.getString(cursor.getColumnIndex("_user_id")),
                cursor.getString(cursor.getColumnIndex("_name")), cursor.getString(cursor.getColumnIndex("_avatar")));
        avatar.load(user.avatar);
        name.setText(user.name);
        info.setText(cursor.getString(cursor.getColumnIndex("_school_name")));
        count.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("_praise_sum"))));
        row.setTag(R.id.cache_element, user);
        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, AppDelegate.getInstance().getTopicActivity());
        intent.putExtra("cache_user", (CacheUser) v.getTag(R.id.cache_element));
        CampusActivityManager.launchIntent(mContext, intent);
    }
}
