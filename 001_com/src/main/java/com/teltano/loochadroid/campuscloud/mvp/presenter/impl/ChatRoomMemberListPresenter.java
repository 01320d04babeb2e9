/*
 * Shows the members of one chat room group as a cursor list, narrowed by an optional search word.
 * initUIData, search and member-uri change notifications each call loadMembers, which puts groupId
 * and searchWord into a bundle for LoadMembersLoader. The loader runs the query in
 * loadInBackground and hands the cursor to showMembers, which swaps it into the view and then
 * destroys the loader.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IChatRoomMemberListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ChatRoomMemberListView;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * 聊天室聊天室成员列表Presenter
 */
public class ChatRoomMemberListPresenter extends BasePresenter2<ChatRoomMemberListView>
        implements IChatRoomMemberListPresenter<ChatRoomMemberListView> {

    /**
     * Null until search is called, and kept afterwards, so a reload caused by a content change
     * still applies the last filter.
     */
    String searchWord;
    String groupId;

    public ChatRoomMemberListPresenter(final String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void initUIData() {
        super.initUIData();
        loadMembers();
        registerContentObserver(ContentUris2.chatroomMemberQueryUri);
    }

    @Override
    public void search(final String searchWord) {
        this.searchWord = searchWord;
        loadMembers();
    }

    public void loadMembers() {
        Bundle bundle = new Bundle();
        bundle.putString("group_Id", groupId);
        bundle.putString("searchWord", searchWord);
        initLoader(R.id.load_data, bundle, new LoadMembersLoader(getContext(), this));
    }

    @Override
    protected void onContentChange(final Uri uri) {
        // Only notifications for the member query uri trigger a reload; any other uri is ignored.
        if (uri == ContentUris2.chatroomMemberQueryUri) {
            loadMembers();
        }
    }

    void showMembers(Loader<Cursor> loader, Cursor data) {
        getView().swapContentCursor(data);
        // The loader is destroyed after delivery, freeing R.id.load_data for the next loadMembers
        // call.
        destroyLoader(loader.getId());
    }

    static class LoadMembersLoader extends PresenterDataLoader {

        public LoadMembersLoader(Context context, ChatRoomMemberListPresenter presenter) {
            super(context, presenter);
        }

        public Cursor queryMembers() {
            Bundle bundle = getBundleArgs();
            // The keys must match the ones loadMembers writes, including the mixed-case
            // "group_Id".
            String groupId = bundle.getString("group_Id");
            String searchWord = bundle.getString("searchWord");
            return ProcessorFactory.getProcessor(ChatRoomPresenter.class).queryChatRoomMessages(groupId, searchWord);
        }

        @Override
        public Object loadInBackground() {
            return queryMembers();
        }

        public void deliverMembers(Loader<Cursor> loader, Cursor data) {
            // If the presenter is gone by the time the query finishes, the cursor is not
            // delivered.
            if (getPresenter() != null) {
                ((ChatRoomMemberListPresenter) getPresenter()).showMembers(loader, data);
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverMembers(loader, (Cursor) data);
        }
    }
}
