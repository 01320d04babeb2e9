package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * The week's ranked space messages (space area 3 rows): publisher, text and likes. A tap opens the
 * publisher's profile and makes the message the selected one.
 */
public class AdapterMessageRank extends RankAdapterBase implements View.OnClickListener {
    private String selectedMessageId;

    public AdapterMessageRank(Context context) {
        super(context);
    }

    @Override
    protected void bindRank(View row, Cursor cursor, LoadableImageView avatar, TextView name, TextView info, TextView count) {
        CacheSpaceMessage message = new CacheSpaceMessage();
        message.fromCursor(cursor);
        CachePublisher publisher = message.getPublisher();
        if (publisher != null) {
            avatar.load(publisher.publisher_avatar);
            name.setText(publisher.getDisplayName());
        }
        info.setText(message.message);
        int order = cursor.getColumnIndex("_order");
        count.setText(order == -1 ? "" : cursor.getString(order));
        row.setTag(R.id.cache_element, message);
        row.setOnClickListener(this);
    }

    /**
     * The _order of the last row, where the next page continues.
     */
    public String getLastIndex() {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToLast()) {
            return null;
        }
        int order = cursor.getColumnIndex("_order");
        return order == -1 ? null : cursor.getString(order);
    }

    public String getSelectedMessageId() {
        return selectedMessageId;
    }

    @Override
    public void onClick(View v) {
        CacheSpaceMessage message = (CacheSpaceMessage) v.getTag(R.id.cache_element);
        selectedMessageId = message.getMessage_id();
        CachePublisher publisher = message.getPublisher();
        if (publisher != null) {
            Intent intent = new Intent(mContext, AppDelegate.getInstance().getTopicActivity());
            intent.putExtra("cache_user", new CacheUser(publisher.publisher_id, publisher.publisher_name, publisher.publisher_avatar));
            CampusActivityManager.launchIntent(mContext, intent);
        }
    }
}
