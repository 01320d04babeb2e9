/*
 * Shows the personal-message chat with one friend. Messages are paged from a content provider into
 * a list that stacks from the bottom. The control also loads and saves the text draft for that
 * friend, syncs newer messages in the background, and shows a task progress panel. setChatFriend
 * supplies friendId, which every draft query, message query, sync and progress request relies on,
 * so it should run before loading. Each pull-down raises pageIndex and reloads; prepareLoadParams
 * rebuilds the query arguments, and onCursorLoaded and onDataLoaded then fix the page state and
 * scroll position. Results from picker activities come back through handleActivityResult and go to
 * the edit control or to forwarding and sharing.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Process;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusShareToFriends;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.messaging.MessageTypeChecker;
import com.teltano.loochadroid.model.CacheFile;
import com.teltano.loochadroid.model.ChatFriend;
import com.teltano.loochadroid.model.Conversation;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.TaskProgressInfo;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ChatSyncProcessor;
import com.teltano.loochadroid.provider.processor.PersonalMessageProcessor;
import com.teltano.loochadroid.provider.processor.requests.RequestProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.ChatMessageAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.controls.sends.AbstractEditControl;
import com.teltano.loochadroid.ui.controls.sends.AbstractLoochaEditControl;
import com.teltano.loochadroid.ui.controls.sends.PersonalMessageEditControl;
import com.teltano.loochadroid.ui.view.CircleProgressBar;
import com.teltano.loochadroid.utils.QueryHandler;
import com.teltano.loochadroid.utils.IdParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A pull-to-refresh list control that also receives the edit panel's expand and send events. The
 * base adapter field is cast to ChatMessageAdapter throughout, so getLoadContentAdapter must keep
 * returning that type.
 */
public class PersonalMessageControl extends AbstractControlPullToRefresh implements AbstractEditControl.ExpandListener, AbstractLoochaEditControl.MessageSendListener {

    /**
     * Kept so that an adapter created later by getLoadContentAdapter also gets the friend.
     */
    private ChatFriend chatFriend;

    /**
     * The key for the draft row (_reciver_id), the message query arguments, the sync call and the
     * task progress request.
     */
    private String friendId;
    private PersonalMessageEditControl editControl;
    private View taskView;
    private TextView taskRemindView;
    private CircleProgressBar taskProgressBar;
    /**
     * Stays true until onDataLoaded sees a non-empty cursor. saveDraft clears unread and syncs
     * only after that.
     */
    private boolean initialLoad = true;
    /**
     * Counts the older pages pulled in, rising by one per pull-down. onCursorLoaded compares the
     * row count against (pageIndex + 1) * pageSize.
     */
    private int pageIndex = 0;
    private boolean refreshing = false;
    private int pageSize = PersonalMessageProcessor.PAGE_SIZE;
    private Context context;
    /**
     * Written on the UI thread by TaskProgressTask. UnreadCountTask reads it and adds counts to it
     * in its background step.
     */
    private TaskProgressInfo taskProgressInfo;

    /**
     * A one-shot flag. requestScrollToBottom sets it, and the next onDataLoaded acts on it and
     * resets it.
     */
    private boolean scrollToBottomPending = false;

    public PersonalMessageControl(Context context) {
        super(context);
        this.context = context;
    }

    public PersonalMessageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Queries the draft row for friendId asynchronously. queryCallback then puts any saved text
     * into the edit control.
     */
    public void loadDraft() {
        QueryHandler.getInstance().startGroupedQuery(queryCallback, ProviderUris.PM_DRAFT_QUERY_URI, null, "_reciver_id =?",
                new String[]{friendId}, null, null);
    }

    @Override
    public void initViews(Context context) {
        // The list stacks from the bottom so the newest messages sit at the end. Pulling down at
        // the top loads older pages, which the pull label states.
        super.initViews(context);
        taskView = findViewById(R.id.id_loocha_pmessage_chat_task);
        taskRemindView = (TextView) findViewById(R.id.id_loocha_pmessage_chat_task_remind);
        taskProgressBar = (CircleProgressBar) findViewById(R.id.id_loocha_pmessage_chat_task_progress);
        if (pullToRefreshListView != null) {
            ((ListView) pullToRefreshListView.getRefreshableView()).setStackFromBottom(true);
            ((ListView) pullToRefreshListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            pullToRefreshListView.setPullLabel(getContext().getString(R.string.pull_to_refresh_from_bottom_load_more), getMode());
        }
        // Registers the adapter with MusicService so playback events reach the chat rows.
        // releaseViews unregisters the same adapter.
        if (MusicService.getInstance() != null)
            MusicService.getInstance().registerListener((ChatMessageAdapter) adapter);
        editControl = (PersonalMessageEditControl) findViewById(R.id.id_loocha_pmessage_chat_edit_control);
        editControl.setExpandListener(this);
        editControl.setOnMessageSendListener(this);
        ((ListView) pullToRefreshListView.getRefreshableView()).setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts as at the bottom when the last visible row is within two of the end.
                // Example: first 10, visible 8, total 20 gives 18 >= 18, which is true.
                atBottom = (firstVisibleItem + visibleItemCount) >= (totalItemCount - 2);
            }
        });
        ((ListView) pullToRefreshListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
    }

    @Override
    public void saveDraft() {
        super.saveDraft();
        if (!initialLoad) {
            ChatSyncProcessor.getInstance().clearUnread(hostContext, friendId, "1");
            syncMessages(friendId);
        }
        String content = editControl.getText();
        QueryHandler draftManager = QueryHandler.getInstance();
        ContentValues cv = new ContentValues();
        // When StringUtils.isNotEmpty rejects the text, an empty string is stored, so any older
        // draft text is overwritten.
        content = !StringUtils.isNotEmpty(content) ? "" : content;
        cv.put("_text", content);
        draftManager.startUpdate(updateCallback.hashCode(), updateCallback, ProviderUris.PM_DRAFT_UPDATE_URI, cv, "_reciver_id =?", new String[]{friendId});
    }

    @Override
    public void releaseViews() {
        if (editControl != null)
            editControl.release();
        if (MusicService.getInstance() != null)
            MusicService.getInstance().unregisterListener((ChatMessageAdapter) adapter);
        super.releaseViews();
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_personal_message_control;
    }

    /**
     * A null friend is ignored. The friend goes to the edit control and the adapter only if they
     * already exist; otherwise getLoadContentAdapter picks it up later. A pm flag of 3 or 1 starts
     * a progress fetch for this friend.
     */
    public void setChatFriend(ChatFriend friend) {
        if (friend != null) {
            if (editControl != null) editControl.setChatFriend(friend);
            this.chatFriend = friend;
            if (adapter != null)
                ((ChatMessageAdapter) adapter).setChatFriend(friend);
            setChatFriendId(friend.getFriendId());
            if (friend.getPmFlag() == 3 || friend.getPmFlag() == 1) {
                new TaskProgressTask(this).execute(friendId);
            }
        }
    }

    /**
     * Static, holding the control through a WeakReference, so a slow request does not keep the
     * control alive. The result is applied only if the control still exists and the result is
     * non-null.
     */
    private static class TaskProgressTask extends AsyncTask<String, Void, TaskProgressInfo> {
        private WeakReference<PersonalMessageControl> controlRef;

        public TaskProgressTask(PersonalMessageControl control) {
            super();
            controlRef = new WeakReference<>(control);
        }

        @Override
        protected TaskProgressInfo doInBackground(String... params) {
            return loadTaskProgress(params);
        }

        @Override
        protected void onPostExecute(TaskProgressInfo taskProgressInfo) {
            onTaskProgressLoaded(taskProgressInfo);
        }

        protected TaskProgressInfo loadTaskProgress(String... params) {
            TaskProgressInfo taskProgressInfo = null;
            try {
                // Any failure is printed and yields null, which onTaskProgressLoaded then ignores.
                taskProgressInfo = RequestProcessor.getInstance().getTaskProgress(String.valueOf(1), params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return taskProgressInfo;
        }

        protected void onTaskProgressLoaded(TaskProgressInfo taskProgressInfo) {
            if (controlRef != null && controlRef.get() != null && taskProgressInfo != null) {
                controlRef.get().taskProgressInfo = taskProgressInfo;
                controlRef.get().showTaskProgress();
            }

        }
    }

    /**
     * An inner class, so it reads the control's taskProgressInfo and friendId directly. It returns
     * false when there is no progress info. It also returns false when new counts arrive while
     * complete is 0; in that case it starts a fresh progress fetch instead of showing stale
     * numbers.
     */
    private class UnreadCountTask extends AsyncTask<String, Void, Boolean> {

        public UnreadCountTask() {
            super();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadUnreadCounts(params);
        }

        @Override
        protected void onPostExecute(Boolean loadSuccess) {
            onCountsLoaded(loadSuccess);
        }

        protected Boolean loadUnreadCounts(String... params) {
            boolean loadSuccess = true;
            if (taskProgressInfo == null) loadSuccess = false;
            else {
                int[] counts = PersonalMessageProcessor.getInstance().getNewCounts(friendId, String.valueOf(taskProgressInfo.getServer_time()));
                if (counts[0] > 0 && taskProgressInfo.getComplete() == 0) {
                    new TaskProgressTask(PersonalMessageControl.this).execute(friendId);
                    loadSuccess = false;
                } else {
                    // Index 1 of the counts goes to the u addend and index 0 to the r addend.
                    // showTaskProgress sums both into the progress.
                    taskProgressInfo.setU_count_add(counts[1]);
                    taskProgressInfo.setR_count_add(counts[0]);
                }
            }
            return loadSuccess;
        }

        protected void onCountsLoaded(Boolean loadSuccess) {
            if (loadSuccess) showTaskProgress();
        }
    }

    private void showTaskProgress() {
        // The panel is drawn only when complete is 1. progress adds the base and added r and u
        // counts, and max adds the two sys counts.
        if (taskProgressInfo != null && (1 == taskProgressInfo.getComplete())) {
            int progress = taskProgressInfo.getR_count() + taskProgressInfo.getU_count() + taskProgressInfo.getR_count_add() + taskProgressInfo.getU_count_add();
            int max = taskProgressInfo.getR_count_sys() + taskProgressInfo.getU_count_sys();
            // An integer percentage. Example: progress 30 and max 120 give temp 25.
            int temp = progress * 100 / max;
            // pick the message of the highest threshold below the current percentage
            int finalum = 0;
            // Keys must be strictly below temp. With keys {0, 20, 50} and temp 25, finalum is 20;
            // with temp 20 it stays 0, so the entry at key 0 is used.
            for (int i : taskProgressInfo.getMessages().keySet()) {
                if (i < temp) {
                    finalum = Math.max(finalum, i);
                }
            }
            String remaind = (String) taskProgressInfo.getMessages().get(finalum);
            // The bar gets the raw counts, not the percentage, so it scales them itself.
            taskProgressBar.setMaxProgress(max);
            taskProgressBar.setProgress(progress);
            taskProgressBar.setText(getResources().getString(R.string.charting));
            taskRemindView.setText(remaind);
            taskView.setVisibility(View.VISIBLE);
            taskProgressInfo.isComplete();
        }
    }

    /**
     * Resets selectionArgs to just the friend id. prepareLoadParams rebuilds the full list before
     * each query.
     */
    private void setChatFriendId(String friendId) {
        this.friendId = friendId;
        selectionArgs.clear();
        selectionArgs.add(friendId);
    }

    @Override
    public void prepareLoadParams() {
        selectionArgs.clear();
        selectionArgs.add(friendId);
        selectionArgs.add(String.valueOf(pageIndex));
        selectionArgs.add(String.valueOf(pageSize));
        String particle = "0";
        if (adapter != null) {
            particle = ((ChatMessageAdapter) adapter).getQueryMarker();
        }
        selectionArgs.add(particle);
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        adapter = new ChatMessageAdapter(getContext());
        if (chatFriend != null)
            ((ChatMessageAdapter) adapter).setChatFriend(chatFriend);
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 1302;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.PM_MESSAGES_QUERY_URI;
    }

    @Override
    public int getAsyncUpdateToken() {
        return 1311;
    }

    @Override
    public Uri getAsyncUpdateUri() {
        return ProviderUris.PM_MESSAGES_UPDATE_URI;
    }

    @Override
    protected int getDividerHeight() {
        return 18;
    }

    @Override
    public void onDataLoaded(Cursor data) {
        if (data != null && data.getCount() > 0)
            initialLoad = false;
        final int lastIndex = data.getCount() - adapter.getCount();
        final int firstVisiblePosition = ((ListView) pullToRefreshListView.getRefreshableView()).getFirstVisiblePosition();
        View topV = ((ListView) pullToRefreshListView.getRefreshableView()).getChildAt(0);
        final int top = topV != null ? topV.getTop() : 0;
        // A pending bottom scroll uses ALWAYS_SCROLL so the swap jumps to the newest message.
        // Otherwise NORMAL scrolls only when the list is already at the end.
        if (scrollToBottomPending) {
            ((ListView) pullToRefreshListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        } else {
            ((ListView) pullToRefreshListView.getRefreshableView()).setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
        super.onDataLoaded(data);

        // Older rows are inserted above, so the old view is restored shifted by the added count.
        // Example: 20 rows shown, 40 loaded, first visible 0 at top -12 selects row 20 at -12. The
        // 50 ms delay lets the list lay out the new rows first.
        if (!scrollToBottomPending && lastIndex > 0) {
            pullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ListView) pullToRefreshListView.getRefreshableView()).setSelectionFromTop(firstVisiblePosition + lastIndex, top);
                }
            }, 50);
        }
        scrollToBottomPending = false;
    }

    /**
     * Runs on the background executor at display priority. Anonymous users sync as "1". Nothing is
     * requested when the adapter has no sync marker or the marker is "0".
     */
    public void syncMessages(final String friendId) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
                String userId = !AccountManager.isAnonymous() ? AccountManager.getUserId() : "1";
                String particle = null;
                if (adapter != null) {
                    particle = ((ChatMessageAdapter) adapter).getSyncMarker();
                }
                if (StringUtils.isEmpty(particle) || "0".equals(particle)) {
                    return;
                }
                PersonalMessageProcessor.getInstance().syncMessages(friendId, userId, particle);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Codes 33 and 3 also need non-null data, while the other
        // branches pass data on as given.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                editControl.handlePhotoResult(-1, data);
            } else if (requestCode == 32) {
                editControl.handleAlbumResult(32, data);
            } else if (data != null && requestCode == 33) {
                editControl.handleRecordResult(33, data);
            } else if (data != null && requestCode == 3) {
                editControl.handleFileResult(-1, data);
            } else if (requestCode == 8) {
                editControl.handleLocationResult(-1, data);
            } else if (requestCode == 4) {
                //转发文件的ACTIVITY
                if (data.hasExtra("cacheFileList")) {
                    ArrayList cacheFileList = (ArrayList) data.getSerializableExtra("cacheFileList");
                    editControl.setCacheFiles(cacheFileList);
                    // The forwarded cache files are put on the edit control and sent at once, with
                    // no further input.
                    editControl.sendMessage();
                }
            } else if (requestCode == 7 && data != null) {
                //选择多个好友时候的回执
                ArrayList<String> userIds = data.getStringArrayListExtra("chat_friend_list");
                String messageId = data.getStringExtra("personal_message_id");
                String sendText = data.getStringExtra("input_text");
                int category = data.getIntExtra("conversation", Conversation.CATEGORY_NORMAL);
                // Items are collected before the receivers are checked, so the message contents
                // are read even when no friend was picked. Category 9 shares the message; any
                // other category forwards the collected items.
                List<Object> cacheFileList = collectForwardItems(messageId, sendText);
                if (userIds != null && !userIds.isEmpty()) {
                    if (category == 9) {
                        new ShareMessageTask(messageId, userIds).start(1, new Void[0]);
                    } else {
                        forwardMessages(userIds, cacheFileList);
                    }
                }

            }
        }
    }

    private void forwardMessages(ArrayList<String> userIds, List<Object> cacheFileList) {
        // One message carries every receiver. The enterprise id is set on each pass with the same
        // value.
        MessageSent messageSent = new MessageSent();
        messageSent.setType(0);
        for (String userId : userIds) {
            messageSent.setEnterpriseId("1");
            messageSent.addReceiver(userId);
        }
        // Sends only when there are both receivers and items. The success toast and the clearing
        // of the list happen either way.
        if (!messageSent.getReceivers().isEmpty() && !cacheFileList.isEmpty()) {
            UploadManager.getInstance().sendMessage(messageSent, cacheFileList, null);
        }
        Toast.makeText(context, context.getResources().getString(R.string.message_forward_success), Toast.LENGTH_SHORT).show();
        cacheFileList.clear();
    }

    private List<Object> collectForwardItems(String messageId, String sendText) {
        // Any typed text goes first, followed by one CacheFile per stored content. Each content's
        // base must be a SyncFile, or the cast throws.
        List<MContent> contents = PersonalMessageProcessor.getInstance().getContents(messageId);
        List<Object> cacheFileList = new ArrayList<>();
        if (!StringUtils.isEmpty(sendText)) {
            cacheFileList.add(sendText);
        }
        for (MContent mContent : contents) {
            SyncFile syncFile = (SyncFile) mContent.getBase();
            CacheFile cacheFile = new CacheFile(syncFile.getLocal_uri(), syncFile, 1);
            cacheFileList.add(cacheFile);
        }
        return cacheFileList;
    }

    /**
     * Finds the share info attached to the message in the background, then hands the receivers to
     * ActCampusShareToFriends' share task on the UI side.
     */
    private class ShareMessageTask extends TaskUtils.AsyncTaskBase<Void, Void, PMShareMessageInfo> {
        private String messageId;
        private ArrayList<String> userIds;

        private ShareMessageTask(String messageId, ArrayList<String> userIds) {
            this.messageId = messageId;
            this.userIds = userIds;
        }

        @Override
        protected PMShareMessageInfo doInBackground2(Void... params) {
            PMShareMessageInfo info = null;
            if (userIds != null && !userIds.isEmpty()) {
                // Fetches contents of types 7, 54 and 53. Only type 54 is kept, and the last one
                // found wins. A non-numeric type makes parseInt throw.
                List<MContent> contents = PersonalMessageProcessor.getInstance().getContentsByTypes(messageId, String.valueOf(7), String.valueOf(54), String.valueOf(53));
                if (contents != null && !contents.isEmpty()) {
                    for (MContent mContent : contents) {
                        switch (Integer.parseInt(mContent.getType())) {
                            case 54:
                                info = (PMShareMessageInfo) mContent.getBase();
                                break;
                            default:
                        }
                    }
                }
            }
            return info;
        }

        @Override
        protected void onPostExecute2(PMShareMessageInfo messageInfo) {
            if (messageInfo != null) {
                ArrayList<Long> shareFriendIds = new ArrayList<>();
                for (String friendId : userIds) {
                    shareFriendIds.add(IdParser.toLong(friendId));
                }
                String messageId = messageInfo.getMessage_id();
                // Share-type messages are sent as type 1 and all others as 0. The task starts only
                // with a non-empty message id and at least one receiver.
                int msgType = MessageTypeChecker.isShareType(messageInfo.getMessage_type()) ? 1 : 0;

                if (!StringUtils.isEmpty(messageId) && !shareFriendIds.isEmpty()) {
                    new ActCampusShareToFriends.ShareToFriendsTask(messageId, msgType, shareFriendIds).start(2, new Void[0]);
                }
            }
        }
    }

    @Override
    protected PullToRefreshBase.Mode getMode() {
        return PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH;
    }

    @Override
    public void scrollToBottom() {
        try {
            post(new Runnable() {
                @Override
                public void run() {
                    if (((ListView) pullToRefreshListView.getRefreshableView()).getAdapter() != null)
                        ((ListView) pullToRefreshListView.getRefreshableView()).setSelection(
                                ((ListView) pullToRefreshListView.getRefreshableView()).getAdapter().getCount() - 1);
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshView.setLastUpdatedLabel(DateUtils.formatDateTime(getContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
        refreshing = true;
        canScrollToBottom = true;
        pageIndex++;
        reload();
    }

    /**
     * Reads _text from the first draft row and sets it on the edit control's thread. It uses
     * TextFormatUtil's spannable when that is non-null, else plain text. The cursor is closed
     * whether or not a row exists.
     */
    private QueryHandler.QueryListener queryCallback = new QueryHandler.QueryListener() {
        @Override
        public void onQueried(Cursor result) {
            if (result != null && result.moveToFirst()) {
                final String text = result.getString(result.getColumnIndex("_text"));
                if (StringUtils.isNotEmpty(text)) {
                    editControl.post(new Runnable() {
                        @Override
                        public void run() {
                            SpannableString ss = TextFormatUtil.format(null, text, getContext(), false);
                            if (ss != null) {
                                editControl.setText(ss);
                            } else {
                                editControl.setText(text);
                            }
                        }
                    });
                }
            }
            if (result != null) {
                result.close();
            }
        }
    };

    /**
     * Does nothing. Its hashCode only serves as the update token in saveDraft.
     */
    private QueryHandler.UpdateListener updateCallback = new QueryHandler.UpdateListener() {
        @Override
        public void onUpdated(int result) {

        }
    };

    @Override
    public void onCursorLoaded(Cursor data) {
        // A full page means more rows may exist, so bottom scrolling is turned off. Example:
        // pageIndex 0 with pageSize rows loaded sets canScrollToBottom to false.
        if (data != null && data.getCount() == (pageIndex + 1) * pageSize) {
            canScrollToBottom = false;
        }
        if (data == null || data.getCount() == 0) {
            dataEmpty = true;
        }
        super.onCursorLoaded(data);
        // After each load, unless complete is 2, the added counts are refreshed, which may redraw
        // the progress panel.
        if (taskProgressInfo != null && taskProgressInfo.getComplete() != 2) {
            new UnreadCountTask().execute();
        }
    }

    @Override
    protected void onLoadStateChanged(int state, boolean validateState) {
        super.onLoadStateChanged(state, validateState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (!handled) {
            if (editControl != null) {
                editControl.hidePanels();
            }
        }
        return handled;
    }

    @Override
    public void requestScrollToBottom() {
        scrollToBottomPending = true;
    }

    /**
     * Updated by the scroll listener set up in initViews.
     */
    boolean atBottom = false;

}
