/*
 * Shows the chat room list from a cursor built by the ChatRoomPresenter processor. Every reload
 * restarts one loader id, R.id.id_group_chat, with a new ChatRoomListLoader. That loader hands its
 * cursor back to onChatListLoaded, which displays it and then destroys the loader, so the next
 * resume or content change builds it afresh. The firstLoad flag limits the scan for nameless rooms
 * to the first cursor after initUIData; later reloads only redisplay. The view's callbacks either
 * launch screens or end the hosting activity with a result.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FieldPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomMemberPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.MvpMappingRegistry;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorAwareView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusChatRoomFriendsSelect;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ChatPush;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import com.teltano.mvp.presenter.IPresenter;

/**
 * Lists chat rooms from a local cursor, reloading on resume and on changes to chatroomListQueryUri
 * (which the room messages' processor notifies). Also opens
 * rooms and returns a picked room to the caller.
 */
public class GroupChatListPresenter extends ListDataPresenter<CursorAwareView>
        implements FieldPresenter<CursorAwareView> {

    @Override
    public void initUIData() {
        super.initUIData();
        // Registering this URI is what makes onContentChange fire. onDestroy removes it again
        // through unregisterAllContentObservers.
        registerContentObserver(ContentUris2.chatroomListQueryUri);
        // Re-armed here even though the field starts true, so a presenter that runs initUIData
        // again scans the next cursor once more.
        firstLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onContentChange uses the same id, so a restart replaces any load still pending under
        // that id instead of running a second query.
        restartLoader(R.id.id_group_chat, null, new ChatRoomListLoader(getContext(), this));
    }

    @Override
    protected void onContentChange(Uri uri) {
        super.onContentChange(uri);
        restartLoader(R.id.id_group_chat, null, new ChatRoomListLoader(getContext(), this));
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> result) {
        // Only hides the loading indicator. The rows themselves arrive through the cursor loader,
        // not through this result.
        getView().dismissDataLoadingView();
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The network task passes nulls to pushToChatRoom and yields no data: the rooms it syncs
        // come through the cursor.
        MvpMappingRegistry.get(ChatRoomPresenter.class)
                .pushToChatRoom((List) null, (ChatPush) null);
        return null;
    }

    @Override
    public void setText(String text) {
        Intent intent = new Intent(getContext(), ActChatRoom.class);
        // The text from the view is taken as the room id and passed on under the "group_Id" key.
        intent.putExtra("group_Id", text);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void setLabel(String name, String other_user) {
        Intent intent = new Intent();
        intent.putExtra("name", other_user);
        intent.putExtra("other_user", name);
        intent.putExtra("type", 3);
        // Hands the picked room to the activity that started this screen, with type 3 and
        // RESULT_OK, and then closes this screen.
        getContext().setResult(Activity.RESULT_OK, intent);
        getContext().finish();
    }

    @Override
    public void selectIndex(int index) {
        // Any other id is ignored.
        if (index == R.id.id_start_chat_room) {
            StatisticsAgentUtil.onEvent(getContext(), "E_26_1_3");
            Intent intent = new Intent(getContext(), ActCampusChatRoomFriendsSelect.class);
            intent.putExtra("friend_choice_mode", 100);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAllContentObservers();
    }

    /**
     * Static, so it keeps no hidden reference to the presenter; it reaches the presenter only
     * through getPresenter.
     */
    static class ChatRoomListLoader extends PresenterDataLoader<Cursor, IPresenter> {

        public ChatRoomListLoader(Context context, GroupChatListPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Cursor loadInBackground() {
            // The background load only returns the processor's cursor; all handling happens in
            // onLoadFinished.
            return queryChatRooms();
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            deliverCursor(loader, data);
        }

        public Cursor queryChatRooms() {
            return ProcessorFactory.getProcessor(ChatRoomPresenter.class)
                    .queryChatRooms();
        }

        /**
         * The cast holds because the constructor only accepts a GroupChatListPresenter.
         */
        public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
            ((GroupChatListPresenter) getPresenter()).onChatListLoaded(loader, cursor);
        }
    }

    /**
     * True until the first non-null cursor has been scanned for nameless rooms.
     */
    private boolean firstLoad = true;

    void onChatListLoaded(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor skips both the display and the scan, but the loader is still destroyed
        // below.
        if (cursor != null) {
            getView().showCursor(cursor, false);
            if (firstLoad) {
                firstLoad = false;
                // Collect chat rooms that have neither a name nor a local name.
                ArrayList<String> chatGroups = new ArrayList<>();
                if (cursor.moveToFirst()) {
                    do {
                        // The numeric _id is turned into its decimal text, for example 42 becomes
                        // "42", before it goes to the member processor.
                        String id = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
                        String name = cursor.getString(cursor.getColumnIndex("_name"));
                        String local_name = cursor.getString(cursor.getColumnIndex("_local_name"));
                        // TextUtils.isEmpty counts null and "" alike. A room with name null and
                        // local_name "" is collected; one with local_name "Study" is not.
                        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(local_name)) {
                            chatGroups.add(id);
                        }
                    } while (cursor.moveToNext());
                }
                // When no room lacks a name, the member processor is not called at all.
                if (chatGroups.size() > 0) {
                    String[] notifyGroups = chatGroups.toArray(new String[chatGroups.size()]);
                    ProcessorFactory.getProcessor(ChatRoomMemberPresenter.class).
                            notifyMembers(false, notifyGroups);
                }
            }
        }
        // Runs after every delivery, including a null cursor, so each onResume or content change
        // starts a fresh load.
        destroyLoader(loader.getId());
    }

}
