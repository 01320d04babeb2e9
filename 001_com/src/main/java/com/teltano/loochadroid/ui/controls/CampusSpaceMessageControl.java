/*
 * Shows at most one cached content entry for a space owner, using the load-more list machinery
 * against the common cache provider URIs. startQuery does nothing until setSpaceOwnerId supplies a
 * non-empty id, so the id must be set before a query can run. The entry and the empty-state image
 * both open the space activity, for the entry's owner or for the current owner id. The adapter is
 * registered with the music service in initViews and removed again in onDestroy.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.model.CacheContent;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.CacheAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.utils.StringUtils;

public class CampusSpaceMessageControl extends AbstractControlLoadMore{
    private MessageAdapter messageAdapter;
    private View emptyView;
    private String spaceOwnerId;

    public CampusSpaceMessageControl(Context context) {
        super(context);
    }

    public CampusSpaceMessageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews(Context context) {
        super.initViews(context);
        setClickable(true);
        emptyView = findViewById(R.id.id_loocha_list_empty_image);
        if(listView != null){
            listView.setEmptyView(emptyView);
        }
        // The empty-state image doubles as a link: when there is nothing to show, tapping it opens
        // the space of the current owner id.
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(),ActCampusClassGroupSpace.class);
                intent.putExtra("group_Id",spaceOwnerId);
                getContext().startActivity(intent);
            }
        });
        // This listener registration is paired with the removal in onDestroy, so the service does
        // not keep a reference to the adapter after the control is destroyed.
        if(MusicService.getInstance()!=null) {
            MusicService.getInstance().addStateListener(messageAdapter);
        }
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        super.onCursorLoaded(cursor);
        // After a non-empty load, the list scrolls back to its first row; an empty or null cursor
        // leaves the position alone.
        if(cursor != null && cursor.getCount() != 0){
            listView.setSelection(0);
        }
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_message_control;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 2305;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2304;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.CACHE_COMMON_URI;
    }

    @Override
    public Uri getAsyncUpdateUri() {
        return ProviderUris.CACHE_COMMON_UPDATE_URI;
    }

    public void setSpaceOwnerId(String spaceOwnerId){
        this.spaceOwnerId = spaceOwnerId;
    }

    @Override
    protected void startQuery() {
        if(!StringUtils.isEmpty(spaceOwnerId)){
            super.startQuery();
        }
    }

    private String defaultYear = String.valueOf(2004);
    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        selectionArgs.add(spaceOwnerId);
        //按年显示的默认时间 查询出来
        selectionArgs.add(defaultYear);
        selectionArgs.add("1");
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        // Created lazily on first request and reused afterwards, so the music service listener and
        // the list share one adapter instance.
        if(messageAdapter == null){
            messageAdapter = new CampusSpaceMessageControl.MessageAdapter(getContext());
        }
        return messageAdapter;
    }

    /**
     * Disables load-more and long-press, and caps getCount at 1, so only the first cached row is
     * ever shown however many the cursor holds.
     */
    private static class MessageAdapter extends CacheAdapter {

        public MessageAdapter(Context context){
            super(context);
        }

        @Override
        protected boolean canLoadMore() {
            return false;
        }

        @Override
        public boolean onViewLongClick(View view) {
            return false;
        }

        /**
         * Opens the space of the tapped item's own owner id; a null item is ignored.
         */
        @Override
        protected void onContentClick(CacheContent data,int position){
            if(data != null) {
                Intent intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
                intent.putExtra("group_Id",data.getOwnerId());
                getContext().startActivity(intent);
            }
        }

        @Override
        public int getCount() {
            return super.getCount() > 0 ? 1:0;
        }
    }

    @Override
    public void onDestroy() {
        if(MusicService.getInstance()!=null) {
            MusicService.getInstance().removeStateListener(messageAdapter);
        }
        super.onDestroy();
    }
}
