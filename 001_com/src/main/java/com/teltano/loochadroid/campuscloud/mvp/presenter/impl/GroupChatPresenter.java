/*
 * Drives a group chat screen: it shows the group's messages from the local database page by page,
 * restores and saves the unsent draft, and opens a member picker when "@" is typed. search must
 * set groupId first, because the draft loader, the message query and the notification flags all
 * key on it. ChatMessageLoader reads the newest currentPage × PAGE_SIZE rows and hands the cursor
 * to onChatCursorLoaded. That method either ends the refresh or asks the base class for more data
 * when the table holds fewer rows than the page needs. onResume and onPause pair up to add and
 * remove a notification flag for this group.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.UniverseDataCollection;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActGroupMemberList;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EditMsgPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.KeywordPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageBaseProcessor;
import com.teltano.loochadroid.campuscloud.mvp.cache.GroupMsgProcessor;
import com.teltano.loochadroid.campuscloud.mvp.view.PMSendView;
import com.teltano.loochadroid.campuscloud.task.EditMsgLoader;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.EditMsg;
import com.teltano.loochadroid.model.server.campus.GMEditMsg;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.UniverseDataProcessor;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.SettingsCache;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupChatPresenter extends BasePresenter3<PMSendView> implements EditMsgPresenter<PMSendView>,
		KeywordPresenter<PMSendView> {

    /**
     * Number of pages shown, starting at 1; the query keeps the newest currentPage × PAGE_SIZE
     * rows, so raising it reveals older messages.
     */
    private int currentPage = 1;
    private String groupId;
    Map<String, Long> atUserMap = new HashMap<>();
    /**
     * Passed to showSendCursor and cleared once a non-empty cursor has been shown.
     */
    private boolean firstLoad = true;
    /**
     * Page number of the last cursor handled; onChatCursorLoaded uses it to stop asking for more
     * data when the same page is delivered again.
     */
    private int lastLoadedPage = -1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_index", currentPage);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to page 1 when the bundle holds no saved index.
        currentPage = savedInstanceState.getInt("page_index", 1);
    }

    @Override
    public void initUIData() {
        // The "type" and "userId" keys match the UniverseDataCollection written in onPause, so the
        // loader restores the draft saved for this group.
        Bundle args = new Bundle();
        args.putString("type", GMEditMsg.class.getName());
        args.putString("userId", groupId);
        initLoader(R.id.id_edit_chat_restore, args, new EditMsgLoader(getContext(), this, GMEditMsg.class));
        // Content changes on the group message URI reach onContentChange, which reloads the
        // cursor.
        registerContentObserver(getLocalDBQueryUri());
    }

    @Override
    public void onResume() {
        // Notification work runs on a pool thread; it clears pending notifications of this type
        // and flags this group, and onPause removes the flag.
        ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_5});
                NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_TYPE_5, groupId);
            }
        });
        super.onResume();
    }

    @Override
    public void onInnerStart() {
		// The network refresh runs only until refreshLoaded is set; the local reload below runs on
		// every start.
		if (!refreshLoaded && needLoadNetDataOnStart()) {
			// 网络刷新
			super.refreshData();
		}
		if (needAutoRefreshDataOnlyOnce()) {
			refreshLoaded = true;
		}
        reloadChatMessages();
	}

    @Override
    protected void onContentChange(Uri uri) {
        if (uri == getLocalDBQueryUri()) {
            reloadChatMessages();
        }
    }

	@Override
	public void onDestroy() {
		this.unregisterAllContentObservers();
        // Messages are marked read only when the cookie lists the current user as a member of this
        // group.
        if (LoochaCookie.containsGroupMember("group_set", groupId, LoochaCookie.getLoochaUserId())) {
            ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).markRead(groupId);
        }
		super.onDestroy();
	}

	@Override
	public void search(String searchKey) {
		// The search key is used as the group id; reloadChatMessages does nothing while it is
		// empty.
		this.groupId = searchKey;
	}

    public void openAtUserList() {
        Intent intent = new Intent(getContext(), ActGroupMemberList.class);
        intent.putExtra("group_Id", groupId);
        ArrayList<String> idList = new ArrayList<>();
        // The picker receives a list holding only the current user's id.
        idList.add(LoochaCookie.getLoochaUserId());
        intent.putExtra("user_list", idList);
        // Request code 81 is the one onActivityResult checks before inserting the chosen users.
        CampusActivityManager.launchIntentForResult(getContext(), intent, 81);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == 81) {
            ArrayList<CacheUser> content = (ArrayList<CacheUser>) data.getSerializableExtra("cacheContent");
            // Each chosen user is inserted into the editor as an @ mention, in the order returned.
            for(CacheUser current : content){
                getView().getSendEditorView().insertAtUser(current);
            }
        }
    }

    @Override
    public void refreshData() {
        // Refreshing here pages back through local history: the page grows by one and the cursor
        // is re-queried with a larger limit.
        currentPage++;
        reloadChatMessages();
    }

    @Override
    public void loadMoreData() {
        // Maps the load-more action onto the base class's network refresh.
        super.refreshData();
    }

    @Override
    public Uri getLocalDBQueryUri() {
        return ContentUris2.groupMessageQueryUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_owner_id=?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{groupId};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        return "_create_time ASC";
    }

    @Override
    public String getLocalDBQueryLimit() {
        // Yields, for example, " LIMIT " followed by 3 × PAGE_SIZE when currentPage is 3.
        return " LIMIT " + currentPage * GroupMsgProcessor.PAGE_SIZE;
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) {
    }

    @Override
	public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Server call for the current page index of this group.
        return ProcessorFactory.getProcessor(SpaceMessageBaseProcessor.class).countReplies(getPageIndex(), groupId);
	}

	@Override
	public void onPause() {
        // The draft is saved twice: as a GMEditMsg with its @ map through UniverseDataProcessor,
        // which initUIData's loader reads back, and as plain text in SettingsCache under key "6".
        PMSendEditorView sendEditorView = getView().getSendEditorView();
        String message = sendEditorView.getEditText();
        GMEditMsg gmEditMsg = new GMEditMsg();
        gmEditMsg.atUser = sendEditorView.getAtListMap();
        gmEditMsg.message = message;
        UniverseDataCollection cacheData = new UniverseDataCollection();
        cacheData.userId = groupId;
        cacheData.type = GMEditMsg.class.getName();
        cacheData.dataList = new ArrayList<Object>();
        cacheData.dataList.add(gmEditMsg);
        ProcessorFactory.getProcessor(UniverseDataProcessor.class).loadUniverseData(cacheData, "", null, null, null, 1, null);
        ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class).updateChatRoomCache(groupId, 6);
        SettingsCache.getInstance().save(String.valueOf(6), groupId, message);
        super.onPause();
        ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_5, groupId);
                NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_5});
            }
        });
    }

    @Override
    public void onEditLoaded(Loader<EditMsg> loader, EditMsg data) {
        // The restore loader runs once; destroying it stops the draft from being applied again.
        destroyLoader(loader.getId());
        final PMSendEditorView sendEditorView = getView().getSendEditorView();
        if (data != null) {
            // A stored draft fills the editor only when it is empty, so text already typed is
            // kept.
            if (data.message != null && TextUtils.isEmpty(sendEditorView.getEditText())) {
                sendEditorView.setEditText(TextFormatUtil.format(data.message, getContext()));
            }
            if (data instanceof GMEditMsg) {
                sendEditorView.setAtUser(((GMEditMsg) data).atUser);
            }
        }
        // The watcher is added after the draft is restored, so setEditText above does not trigger
        // the @ check.
        sendEditorView.addTextWatcher(new TextWatcher() {
            int beforeLength = -1;
            int afterLength = -1;
            int changeStart = 0;
            int changeCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                afterLength = s == null ? 0 : s.length();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                beforeLength = s == null ? 0 : s.length();
                changeStart = start;
                // after is the length of the inserted text, so
                // changeStart..changeStart+changeCount covers exactly what was just inserted.
                changeCount = after;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s!= null) {
                    // Typing "@" at the end of "hello" gives start 5 and after 1, so substring(5,
                    // 6) is "@" and the picker opens; pasting "@a" gives "@a" and does not.
                    String atCache = s.toString().substring(changeStart,changeStart + changeCount);
                    if(afterLength > beforeLength
                            && (TextUtils.equals(atCache,"@") || TextUtils.equals(atCache,"＠"))){
                        openAtUserList();
                    }
                    // Runs on every edit, so mentions whose text was removed are dropped from the
                    // editor's @ map.
                    sendEditorView.removeStaleAtUsers(s.toString());
                }
            }
        });
    }

    private void reloadChatMessages() {
        if (!TextUtils.isEmpty(groupId)) {
            Bundle args = new Bundle();
            args.putString("group_Id", groupId);
            args.putInt("page_index", currentPage);
            // restartLoader discards any query still running under this id, so only the latest
            // page index is delivered.
            restartLoader(R.id.id_group_chat, args, new ChatMessageLoader(getContext(), this));
        }
    }

    void onChatCursorLoaded(Loader<Cursor> loader, Cursor data) {
        destroyLoader(loader.getId());
        // The refresh ends when there is no cursor, on page 1, when the table already holds a full
        // page, or when this page was already handled; otherwise the base class's loadMoreData is
        // called. For example, at page 2 with fewer than 2 × PAGE_SIZE rows and lastLoadedPage 1,
        // more data is requested; a later reload still at page 2 then ends the refresh.
        if(data == null || currentPage == 1 || data.getCount() >= currentPage * GroupMsgProcessor.PAGE_SIZE
                || lastLoadedPage == currentPage) {
            onRefreshCompleted();
        } else {
            super.loadMoreData();
        }
        getView().showSendCursor(data, false, firstLoad);
        if(data != null && data.getCount() > 0) {
            firstLoad = false;
        }
        lastLoadedPage = currentPage;
    }

    /**
     * Static nested class, so it reaches the presenter only through the base loader's
     * getPresenter.
     */
    static class ChatMessageLoader extends PresenterDataLoader {

        public ChatMessageLoader(Context context, GroupChatPresenter presenter) {
            super(context, presenter);
        }

        /**
         * The inner query takes the newest rows by descending time and the outer query reorders
         * them ascending. The chat therefore reads oldest first while still ending at the newest
         * message.
         */
        public Cursor queryChatMessages() {
            String groupId = getBundleArgs().getString("group_Id");
            // Take the newest rows of the group, then return them oldest first
            String left = "(SELECT * FROM _group_msg WHERE _owner_id=? ORDER BY _create_time DESC LIMIT "
                    + getBundleArgs().getInt("page_index") * GroupMsgProcessor.PAGE_SIZE + ") ";
            StringBuffer buffer = new StringBuffer();
            buffer.append("SELECT * FROM ");
            buffer.append(left).append(" ORDER BY ").append("_create_time").
                    append(" ASC ");
            // Reads from the database of the user in the cookie; the group id is bound as a
            // parameter, not concatenated.
            DatabaseHelper2 databaseHelper = DatabaseHelper2.getInstanceForUser(LoochaCookie.getLoochaUserId());
            return databaseHelper.getReadableDatabase().rawQuery(buffer.toString(), new String[]{groupId});
        }

        @Override
        public Object loadInBackground() {
            return queryChatMessages();
        }

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            // The cursor is passed back unchanged; onCursorDelivered drops it if the presenter is
            // gone.
            onCursorDelivered(loader, (Cursor) o);
        }

        public void onCursorDelivered(Loader<Cursor> loader, Cursor cursor) {
            if (getPresenter() != null) {
                ((GroupChatPresenter) getPresenter()).onChatCursorLoaded(loader, cursor);
            }
        }
    }

}
