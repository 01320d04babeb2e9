package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.model.CacheContent;

/**
 * Cached space messages, one a row as the friends' news show them; a tap on a row hands its
 * message, as the content of its space, to onContentClick, a long tap to onViewLongClick.
 */
public abstract class CacheAdapter extends FriendsNewsAdapter {

    public CacheAdapter(Context context) {
        super(context);
    }

    /** Whether the list may ask for a further page. */
    protected boolean canLoadMore() {
        return true;
    }

    public boolean onViewLongClick(View view) {
        return false;
    }

    protected abstract void onContentClick(CacheContent data, int position);

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        CacheSpaceMessage message = new CacheSpaceMessage();
        message.fromCursor(cursor);
        CachePublisher publisher = message.getPublisher();
        final CacheContent content = new CacheContent(message.getMessage_id(), message.getOwner_id(),
                publisher != null ? publisher.publisher_id : null, String.valueOf(message.getSpace_type()),
                String.valueOf(message.getMessage_type()), publisher != null ? publisher.publisher_name : null,
                publisher != null ? publisher.publisher_avatar : null, String.valueOf(message.getCreate_time()));
        final int position = cursor.getPosition();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContentClick(content, position);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onViewLongClick(v);
            }
        });
    }
}
