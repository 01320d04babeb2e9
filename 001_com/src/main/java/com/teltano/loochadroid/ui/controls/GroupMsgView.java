/*
 * A group chat screen with pull-to-refresh: a ListView shows the group's messages from cursors
 * delivered by a GroupChatPresenter, and a send editor below it is driven by a GroupSendPresenter
 * that is added to the chat presenter as a sub-presenter. getPullToRefreshBase builds the list,
 * adapter, editor and listeners, and setGroup then points both presenters at a group. Editor
 * touches, keyboard detection, scrolling, item selection and cursor updates each set the list's
 * transcript mode, so new rows pull the list to the bottom only when the user is at or heading to
 * the bottom. Touches outside message items, drags, flings, resume and pause all close the
 * editor's panels and keyboard.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.mvp.presenter.KeywordPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupChatPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupSendPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PMSendView;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.GroupMessageAdapter;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.ViewHitUtil;
import com.teltano.mvp.presenter.EditorPresenter;
import com.teltano.mvp.view.CommentPanelView;

public class GroupMsgView extends PullToRefreshLayout<KeywordPresenter<PMSendView>, ListView>
        implements View.OnTouchListener, PMSendView, GroupMessageAdapter.AvatarLongClickListener,EditorPresenter.PresenterListener,
        CommentPanelView.PanelCallback{

    PullToRefreshListView pullToRefreshListView;
    GroupMessageAdapter adapter;
    /**
     * Set by resetAtUser so that the next non-null cursor takes the always-scroll path in
     * showCursor, which then clears it; a null cursor leaves it set.
     */
    protected boolean suppressAutoScroll = false;
    private PMSendEditorView sendEditorView;
    private GroupSendPresenter sendEditorPresenter;

    /**
     * Called from every constructor after super, so load-more is off and the footer's loading area
     * is hidden, when the footer has one, before the view is used.
     */
    private void setupLoadingArea() {
        setLoadMoreEnabled(false);
        if (footerView != null) {
            View loadingArea = footerView.findViewById(R.id.id_campus_loading_area);
            if (loadingArea != null) {
                loadingArea.setVisibility(View.GONE);
            }
        }
    }

    public GroupMsgView(Context context) {
        super(context);
        setupLoadingArea();
    }

    public GroupMsgView(Context context, AttributeSet attribute) {
        super(context, attribute);
        setupLoadingArea();
    }

    public GroupMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupLoadingArea();
    }

    public void scrollToPosition2(int position) {
        if (adapter != null && adapter.getCount() > 0) {
            // The position counts back from the end of the list: with 20 items, position 3 scrolls
            // to index 17, and any position of 20 or more scrolls to index 0.
            position = position >= adapter.getCount() ? 0 : adapter.getCount() - position;
            pullToRefreshListView.getRefreshableView().smoothScrollToPosition(position);
        }
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        pullToRefreshListView.getRefreshableView().setOnScrollListener(listener);
    }

    public ListView getListView(){
        return pullToRefreshListView.getRefreshableView();
    }

    public boolean hasEnoughVisibleItems(int pageCount) {
        int first = pullToRefreshListView.getRefreshableView().getFirstVisiblePosition();
        // Counts visible rows inclusively: first 4 and last 13 give 10 rows, which is true for any
        // pageCount up to 10.
        return pullToRefreshListView.getRefreshableView().getLastVisiblePosition() - first + 1 >= pageCount;
    }

    public void setGroup(final CacheGroup group) {
        // The send presenter and the adapter stay null until getPullToRefreshBase has run, so
        // those steps are skipped before setup; the chat presenter is always asked to load the
        // group's messages.
        if (sendEditorPresenter != null) {
            sendEditorPresenter.setOwnerId(group.id);
            sendEditorPresenter.setTargetName(group.name);
        }
        getPresenter().search(group.id);
        if (adapter != null) {
            adapter.setOwnerId(group.managerId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on getPullToRefreshBase having created the editor.
        sendEditorView.hidePanels();
        sendEditorView.hideKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        sendEditorView.hidePanels();
        sendEditorView.hideKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (MusicService.getInstance() != null) {
            // Undoes the adapter registration made in getPullToRefreshBase, when the service
            // instance exists.
            MusicService.getInstance().removeStateListener(adapter);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // VISIBLE resumes the presenter; INVISIBLE and GONE both pause it.
        if (ViewGroup.VISIBLE == visibility)
            getPresenter().onResume();
        else
            getPresenter().onPause();
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected int getLayoutResourceId() {
        return com.teltano.loochadroid.college.R.layout.layout_chat_base;
    }



    @Override
    protected PullToRefreshBase getPullToRefreshBase() {
        // Besides returning the list, this builds everything the view depends on; the adapter,
        // editor and presenters are null until it runs.
        pullToRefreshListView = (PullToRefreshListView) findViewById(com.teltano.loochadroid.vr.R.id.list);
        pullToRefreshListView.getRefreshableView().setStackFromBottom(false);
        // Starting in normal mode means arriving rows don't drag the list down until something
        // switches to always-scroll.
        pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        pullToRefreshListView.setPullLabel(getContext().getString(R.string.pull_to_refresh_from_bottom_load_more),
                PullToRefreshBase.Mode.PULL_FROM_START);
        // Routes the list's touches to onTouch below.
        pullToRefreshListView.setOnPullToRefreshBaseOnTouchListener(this);

        setPresenter(new GroupChatPresenter());

        adapter = new GroupMessageAdapter(getContext(),(ViewGroup) pullToRefreshListView.getRefreshableView());
        adapter.setAvatarListener(this);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(adapter);
        }
        // ViewStub.inflate replaces the stub in its parent, so this setup can run only once per
        // view.
        ViewStub stubSend = (ViewStub)findViewById(com.teltano.loochadroid.college.R.id.id_send_editor);
        stubSend.setLayoutResource(com.teltano.loochadroid.college.R.layout.layout_personal_chat_send_editor);
        View sendEditorContainer = stubSend.inflate();
        sendEditorView = (PMSendEditorView)sendEditorContainer.findViewById(com.teltano.loochadroid.college.R.id.send_editor);
        // the editor stays for the next message (and its tabs' panels), as the chat screens keep theirs
        sendEditorView.setNeedInVisiblieAtFirstTime(false);
        sendEditorPresenter = new GroupSendPresenter();
        sendEditorView.setPresenter(sendEditorPresenter);

        sendEditorView.setOnPanelShowListener(this);
        // A press on the editor's text field switches to always-scroll and refreshes the adapter,
        // so the list follows to the bottom as the keyboard opens; returning false lets the text
        // field still handle the touch.
        sendEditorView.setOnEditTextTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        // This view hears onItemSelected from the editor's presenter, and the chat presenter takes
        // that presenter as a sub-presenter.
        sendEditorView.getPresenter().setListener(this);
        getPresenter().addSubPresenter(sendEditorView.getPresenter());
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // a large gap to the root view means the soft keyboard is shown
                int heightDiff = getRootView().getHeight() - GroupMsgView.this.getHeight();
                // The 100dp threshold is converted to pixels, so on a 3x density screen a gap over
                // 300 pixels counts as an open keyboard.
                if(heightDiff > ConvertUtil.convertDpToPixel(100.0f)){
                    pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
            }
        });

        return pullToRefreshListView;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On a press, each visible row is checked for message content, trying the group item
        // first, then the answer content, then the card content whenever the earlier one is
        // missing or GONE.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean pointHitMessageItem = false;
            ListView checkListView = pullToRefreshListView.getRefreshableView();
            int checkDisplayItemsCount = checkListView.getChildCount();
            for(int index = 0; index < checkDisplayItemsCount; index++){
                View checkHitItem = checkListView.getChildAt(index);
                View itemView = checkHitItem.findViewById(com.teltano.loochadroid.college.R.id.id_item_group);
                if (itemView == null || itemView.getVisibility() == View.GONE) {
                    itemView = checkHitItem.findViewById(com.teltano.loochadroid.college.R.id.id_answer_content);
                }
                if (itemView == null || itemView.getVisibility() == View.GONE) {
                    itemView = checkHitItem.findViewById(com.teltano.loochadroid.college.R.id.id_card_content);
                }
                Resources res = getContext().getResources();
                int titleBarHeight = res.getDimensionPixelSize(R.dimen.theme_dimen_title_bar_height);
                int tabBarHeight = res.getDimensionPixelOffset(R.dimen.theme_dimen_sub_title_tab_bar_height);
                int stateBarHeight = ApplicationUtil.getStatusBarHeight(getContext());
                int screenX = (int) event.getX();
                // The touch y is relative to the list, so the title bar, tab bar and status bar
                // heights are added to bring it to screen coordinates; x is used as is.
                int screenY = titleBarHeight + tabBarHeight + (int) event.getY() + stateBarHeight;
                if (ViewHitUtil.isPointInViewOnScreen(itemView, screenX, screenY)) {
                    pointHitMessageItem = true;
                    break;
                }
            }
            // a touch outside every message item closes the editor
            if (!pointHitMessageItem) {
                sendEditorView.hidePanels();
                sendEditorView.hideKeyboard();
            }
        }
        // Returning false leaves the event to the pull-to-refresh list.
        return false;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only dragging and flinging close the editor; reaching the idle state does nothing.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            sendEditorView.hidePanels();
            sendEditorView.hideKeyboard();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // When the last item is not in view, normal mode stops new rows from yanking the user
        // away: first 10 with 8 visible out of 30 gives 18 < 30.
        if(firstVisibleItem + visibleItemCount < totalItemCount){
            pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    @Override
    public void showCursor(Cursor cursor, boolean isAddMode) {
        if (cursor != null) {
            int oldDataCount = adapter.getCount();
            int currentShowViewCount = pullToRefreshListView.getRefreshableView().getLastVisiblePosition() + 1;
            boolean isScrollToBottom = false;
            int oldTop = -1;
            // When every row is shown up to the last visible one, the list sits at the bottom, so
            // always-scroll keeps new rows in view; a pending suppressAutoScroll forces this path
            // too.
            if (suppressAutoScroll || oldDataCount == currentShowViewCount) {
                pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                adapter.changeCursor(cursor);
            } else {
                // keep the visible item in place when older messages are inserted above it
                pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                int oldPosition = pullToRefreshListView.getRefreshableView().getFirstVisiblePosition();
                // adapter.getItemId still reads the old cursor here; a different _id at the same
                // position in the new cursor means rows were inserted above the first visible one,
                // and the child's top offset is saved.
                int diffCount = cursor.getCount() - oldDataCount;
                if (cursor.getCount() != oldDataCount) {
                    long newItemId = adapter.getItemId(oldPosition);
                    if (cursor.moveToPosition(oldPosition)) {
                        if (cursor.getLong(cursor.getColumnIndexOrThrow("_id")) != newItemId) {
                            View v = pullToRefreshListView.getRefreshableView().getChildAt(0);
                            if (v != null) {
                                oldTop = v.getTop();
                                isScrollToBottom = true;
                            }
                        }
                    }
                }
                adapter.changeCursor(cursor);
                if (isScrollToBottom) {
                    // Restores the same row at the same offset: if 20 older messages grow 30 rows
                    // to 50 while row 0 sits at top -12, row 20 is selected at -12.
                    pullToRefreshListView.getRefreshableView().setSelectionFromTop(oldPosition + diffCount, oldTop);
                }
            }
            suppressAutoScroll = false;
        } else {
            // A null cursor is passed to the adapter as is, without touching the transcript mode.
            adapter.changeCursor(cursor);
        }
    }

	@Override
	public void resetAtUser() {
		// Clears the @-mention and makes the next cursor update scroll to the bottom.
		getSendEditorView().setAtUser(null);
        suppressAutoScroll = true;
	}

	@Override
	public PMSendEditorView getSendEditorView() {
		return sendEditorView;
	}

    @Override
    public void showSendCursor(Cursor cursor, boolean isAddMode, boolean isSend) {
        showCursor(cursor,isAddMode);
        // After a send, the last row is selected so the new message is shown.
        if (isSend)
            pullToRefreshListView.getRefreshableView().setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onItemSelected() {
        if(pullToRefreshListView != null) {
            // Called through the listener set on the editor's presenter; always-scroll plus a
            // refresh moves the list to the bottom.
            pullToRefreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onAvatarLongClick(CacheUser user) {
        // A long press on a message avatar inserts an @-mention of that user into the editor.
        getSendEditorView().insertAtUser(user);
    }
}
