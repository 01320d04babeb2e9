/*
 * Shows the space messages of one group owner from the local database, fetches more from the
 * network, and starts the editor for posting a new message there. submitPair must supply the owner
 * id before the query runs, because the selection, the network fetch and the new message all use
 * it. The query uri is registered for change notification in initUIData and removed in onDestroy.
 * requestData starts MessageProcessLoader for an action on a single message, and onLoadFinished2
 * destroys that loader when it returns.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ActionPairPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorEmptyView;
import com.teltano.loochadroid.campuscloud.task.MessageProcessLoader;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.EntityProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class GroupSpaceMessagePresenter extends BasePresenter3<CursorEmptyView> implements LoaderPresenter<CursorEmptyView>,ActionPairPresenter<CursorEmptyView> {


    /**
     * Null until submitPair is called.
     */
    private String ownerId;
    private String selectType;

    @Override
    public void initUIData() {
        super.initUIData();
        // Paired with removeNotifyUri in onDestroy, so the uri is not left registered after the
        // presenter ends.
        SpaceMessageProcessor.addNotifyUri(ContentUris2.spaceAreaQueryUri);
    }

    @Override
    public void onDestroy() {
        SpaceMessageProcessor.removeNotifyUri(ContentUris2.spaceAreaQueryUri);
        super.onDestroy();
    }

    @Override
    public void submitPair(String ownerId, String selectType) {
        this.ownerId = ownerId;
        this.selectType = selectType;
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.spaceAreaQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // The two placeholders bind in order to the area and owner values from
        // getLocalDBQuerySelectionArgs.
        return "_area=? and _owner=?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // Area 5 is the same space type that confirm assigns to new messages.
        return new String[]{String.valueOf(5),ownerId};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Newest messages first.
        return "_create_time DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
        getView().showCursor(cursor,false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The network step returns the fetched message count as an Integer, not the messages
        // themselves.
        return ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchGroupMessageArea(getPageIndex(),ownerId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        super.onNetDataLoadFinished(result);
        // This presenter's first page is index "1". A first page with no entity or a count of 0 or
        // less shows the empty view. An empty later page changes nothing.
        if(TextUtils.equals("1",getPageIndex()) && (result.getEntity() == null || (Integer)result.getEntity() <= 0)){
            getView().showEmpty();
        }
    }

    @Override
    public void confirm() {
        Intent intent = new Intent(getContext(), ActRichMediaEditor.class);
        // The draft is a CacheSpaceMessage with space type 5, message type 2004 and this owner,
        // handed to the editor together with the screen extras below.
        CacheSpaceMessage message = new CacheSpaceMessage(false);
        message.setSpace_type(5);
        message.setMessage_type(2004);
        message.setOwner_id(ownerId);
        intent.putExtra("cache_element", message);
        intent.putExtra("title",getContext().getString(R.string.send_group_space));
        intent.putExtra("choice_for_home",true);
        intent.putExtra("select_type",selectType);
        intent.putExtra("page_name", "P_15_20");
        intent.putExtra("hide_select_tag",true);
        CampusActivityManager.launchIntent(getContext(),intent);
    }

    @Override
    public void onLoadFinished2(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> result) {
        // Destroying by id lets the next requestData restart the loader cleanly.
        destroyLoader(loader.getId());
        if(result != null && TextUtils.equals(result.getStatusCode(),String.valueOf(64))){
        }
    }

    @Override
    public void requestData(String messageId, boolean requestType, Class<? extends EntityProcessor> cls) {
        // The processor class is added only when one is given.
        Bundle bundle = new Bundle();
        bundle.putString("message_id",messageId);
        bundle.putBoolean("topic_type",requestType);
        if(cls!=null){
            bundle.putSerializable("processor_class",cls);
        }
        restartLoader(R.id.id_praise_message, bundle, new MessageProcessLoader(getContext(), GroupSpaceMessagePresenter.this));
    }
}
