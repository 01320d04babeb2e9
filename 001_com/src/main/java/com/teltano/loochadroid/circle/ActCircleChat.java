/*
 * Shows a circle's chat as a pull-to-refresh list stacked from the bottom, with a send editor, a
 * banner holding logo, name and unread badge, and a floating jump-to-unread label. The presenter
 * pushes data in through the CircleChatView callbacks: setMessageCursor swaps the adapter cursor,
 * setCommunityInfo fills the banner, and showUnreadCount drives the jump label. Where the list
 * lands is steered by switching its transcript mode. ALWAYS_SCROLL is used when the keyboard
 * opens, the input is touched or refreshAdapter runs, and NORMAL when rows arrive while the user
 * reads older ones. onScroll caches the visible range that the unread logic reads.
 */
package com.teltano.loochadroid.circle;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.circle.adapter.CircleMessageAdapter;
import com.teltano.loochadroid.circle.presenter.CircleChatPresenter;
import com.teltano.loochadroid.circle.presenter2.CircleChatMembersPresenter;
import com.teltano.loochadroid.circle.presenter2.CircleDetailPresenter;
import com.teltano.loochadroid.circle.view.CircleChatView;
import com.teltano.loochadroid.circle.view.imp.CircleSendEditorView;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.loochadroid.utils.ViewHitUtil;
import com.teltano.mvp.presenter.EditorPresenter;
import com.teltano.mvp.view.CommentPanelView;

public class ActCircleChat extends ActCirclePullToRefreshBase<CircleChatPresenter<CircleChatView>, ListView>
        implements View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener, CircleChatView, EditorPresenter.PresenterListener, CommentPanelView.PanelCallback {
    private PullToRefreshListView pullToRefreshList;
    private CircleSendEditorView sendEditor;
    private CircleMessageAdapter chatAdapter;
    private LoadableImageView avatarImage;
    private TextView contentText;
    private TextView countText;
    private ImageView moreButton;
    private TextView jumpText;

    /**
     * Set once the jump label is clicked; after that showUnreadCount and onScroll leave the label
     * alone, and no code in this class clears it.
     */
    boolean jumpClicked;
    /**
     * Latest values from onScroll, read by showUnreadCount and jumpToUnread; they stay 0 until the
     * first scroll callback arrives.
     */
    private int totalItemCount;
    private int firstVisibleItem;
    /**
     * Last count accepted by showUnreadCount; onScroll uses it to hide the label and
     * onItemSelected(int) passes it to openDetail.
     */
    private int unreadCount;
    private int visibleItemCount;

    private ViewGroup bannerLayout;
    /**
     * One-shot: only the first keyboard-open layout pass forces a rebind; later passes just set
     * the transcript mode.
     */
    boolean needsScrollToBottom = true;

    /**
     * Set by markForceScrollToBottom and cleared after the next non-null cursor, making that
     * cursor scroll to the newest row even if the user had scrolled up.
     */
    protected boolean forceScrollToBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAutoRefresh(false);
        // Must come before initSendEditor below, which calls getPresenter() to add the editor's
        // presenter as a sub-presenter of this one.
        setPresenter(new CircleDetailPresenter());

        avatarImage = (LoadableImageView) findViewById(R.id.id_avatar);
        contentText = (TextView) findViewById(R.id.id_text);
        ViewStub vstub = (ViewStub) findViewById(R.id.id_send_editor);
        vstub.setLayoutResource(R.layout.layout_circle_chat_send_editor);
        sendEditor = initSendEditor(vstub.inflate());
        sendEditor.setOnPanelShowListener(this);
        moreButton = (ImageView) findViewById(R.id.id_more);
        countText = (TextView) findViewById(R.id.id_count);
        bannerLayout = (ViewGroup) findViewById(R.id.id_banner);
        // Stays hidden until setCommunityInfo receives a positive unread count.
        countText.setVisibility(View.GONE);
        jumpText = (TextView) findViewById(R.id.id_jump);
        countText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);
        jumpText.setOnClickListener(this);
        // Runs after every layout pass and compares the root view's height with the pane's. For
        // example, a 1920 px root over a 1500 px pane differs by 420, which is over 250, so the
        // list switches to always follow the last row.
        foregroundPane.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // the soft keyboard is showing
                if (foregroundPane.getRootView().getHeight() - foregroundPane.getHeight() > 250) {
                    ActCircleChat.this.pullToRefreshList.getRefreshableView().setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    if (needsScrollToBottom) {
                        needsScrollToBottom = false;
                        // With ALWAYS_SCROLL set, a data-set change makes the ListView scroll to
                        // its last row; the null check covers layouts that run before
                        // createRefreshView has built the adapter.
                        if (chatAdapter != null) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        // The popup item registered under id_jump is the one onItemSelected(int) reacts to.
        addPopupIconItem(R.id.id_jump, null, R.drawable.ic_circle_group, 0);
    }

    /**
     * Binds the editor inside the inflated stub and gives it a CircleChatMembersPresenter, which
     * setCommunityId and setCommunityName later cast to. That presenter reports back to this
     * activity and is chained under the activity's presenter.
     */
    protected CircleSendEditorView initSendEditor(View rootView) {
        sendEditor = (CircleSendEditorView) rootView.findViewById(R.id.send_editor);
        sendEditor.setNeedInVisiblieAtFirstTime(false);
        sendEditor.setPresenter(new CircleChatMembersPresenter());
        // Touching the input pins the list to the bottom before the keyboard appears; returning
        // false lets the edit text still handle the touch and take focus.
        sendEditor.setOnEditTextTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    ActCircleChat.this.pullToRefreshList.getRefreshableView().setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
        sendEditor.getPresenter().setListener(this);
        getPresenter().addSubPresenter(sendEditor.getPresenter());
        return sendEditor;
    }

    /**
     * Only pulling at the top edge starts a refresh.
     */
    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    public String getPageId() {
        return "P_35_3";
    }


    /**
     * Stacking from the bottom keeps short chats next to the editor, and NORMAL transcript mode
     * auto-scrolls on data changes only when the last row is already visible. chatAdapter is
     * assigned only here, which is why other handlers check it for null.
     */
    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView pdListView = (PullToRefreshListView) findViewById(R.id.list);
        pdListView.getRefreshableView().setStackFromBottom(true);
        pdListView.getRefreshableView().setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_NORMAL);
        pdListView.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_load_more), PullToRefreshBase.Mode.PULL_FROM_START);
        // Routes touches to onTouch below, which closes the keyboard and panels on taps that miss
        // every row.
        pdListView.setOnPullToRefreshBaseOnTouchListener(this);
        pullToRefreshList = pdListView;
        chatAdapter = new CircleMessageAdapter(this, pullToRefreshList);
        pdListView.getRefreshableView().setAdapter(chatAdapter);
        pdListView.getRefreshableView().setOnScrollListener(this);
        return pdListView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_circle_chat;
    }

    /**
     * Swaps in a new cursor and chooses how the list moves. If a bottom scroll was forced, or the
     * newest row is on screen, the list switches to ALWAYS_SCROLL and lands on the newest row.
     * Otherwise the user is reading older rows. If the count changed and the row now at the first
     * visible index has a different _id, rows were inserted above, so the first visible row's
     * pixel offset is kept at its shifted index.
     */
    @Override
    public void setMessageCursor(Cursor cursor, boolean isNeedRefresh) {
        if (cursor != null) {
            int newLength = cursor.getCount();
            int oldLength = chatAdapter.getCount();
            // Index just past the last visible row; it equals oldLength only when the newest row
            // is showing.
            int position = pullToRefreshList.getRefreshableView().getLastVisiblePosition() + 1;
            if (!forceScrollToBottom && oldLength != position) {
                // keep the first visible item in place when items are added above it
                pullToRefreshList.getRefreshableView().setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_NORMAL);
                int top = -1, first = pullToRefreshList.getRefreshableView().getFirstVisiblePosition();
                // Example: 20 old rows, 30 new and first visible index 5 give selection 15, the
                // same message shifted down by the 10 rows added above.
                int selection = newLength - oldLength + first;
                boolean scroll = false;
                if (newLength != oldLength) {
                    long id = chatAdapter.getItemId(first);
                    // If the _id at the old first index is unchanged, rows were added below and
                    // the view is left alone; the cursor must carry an _id column or
                    // getColumnIndexOrThrow throws.
                    if (cursor.moveToPosition(first) && (cursor.getLong(cursor.getColumnIndexOrThrow("_id")) != id)) {
                        View itemView = pullToRefreshList.getRefreshableView().getChildAt(0);
                        if (itemView != null) {
                            scroll = true;
                            // Pixel offset of the first visible child, so the restored row keeps
                            // its spot on screen instead of snapping to the top.
                            top = itemView.getTop();
                        }
                    }
                }
                chatAdapter.changeCursorAndReset(cursor, false);
                if (scroll) {
                    pullToRefreshList.getRefreshableView().setSelectionFromTop(selection, top);
                }
            } else {
                pullToRefreshList.getRefreshableView().setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                chatAdapter.changeCursorAndReset(cursor, true);
            }
            // The force flag is consumed by any non-null cursor, whichever branch ran.
            forceScrollToBottom = false;
        } else {
            // A null cursor still reaches the adapter, and forceScrollToBottom stays set for the
            // next real cursor.
            chatAdapter.changeCursorAndReset(cursor, true);
        }
    }

    /**
     * Rebinds under ALWAYS_SCROLL so the list jumps to the newest row; the null checks let it be
     * called before createRefreshView has run.
     */
    @Override
    public void refreshAdapter() {
        if (pullToRefreshList != null) {
            pullToRefreshList.getRefreshableView().setTranscriptMode(android.widget.ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void markForceScrollToBottom() {
        forceScrollToBottom = true;
    }

    /**
     * The editor's panel opened: the list follows the newest row.
     */
    @Override
    public void onItemSelected() {
        refreshAdapter();
    }

    /**
     * A message went out: the next bind scrolls to it.
     */
    @Override
    public void clearInput() {
        markForceScrollToBottom();
    }

    @Override
    public void setCommunityId(String text) {
        ((CircleChatMembersPresenter) sendEditor.getPresenter()).setEnterpriseId(text);
    }

    @Override
    public void setCommunityName(String chatName) {
        setTitleText(chatName);
        ((CircleChatMembersPresenter) sendEditor.getPresenter()).setChatName(chatName);
    }

    /**
     * With neither logo nor name, the avatar is hidden and a placeholder string shown; otherwise
     * logo and name are each shown when present. The unread badge appears only for a positive
     * count. The adapter's self flag is set only when creatorName equals the decimal text of
     * Integer.MAX_VALUE or of 116.
     */
    @Override
    public void setCommunityInfo(String logo, String circleName, int unread, String creatorName) {
        if (TextUtils.isEmpty(logo) && TextUtils.isEmpty(circleName)) {
            avatarImage.setVisibility(View.GONE);
            contentText.setText(R.string.str_circle_banner_none);
        } else {
            if (!TextUtils.isEmpty(logo)) {
                avatarImage.load(logo);
                avatarImage.setVisibility(View.VISIBLE);
            } else {
                avatarImage.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(circleName)) {
                // Leading and trailing whitespace, line breaks included, is trimmed before
                // display.
                circleName = circleName.trim();
                if (circleName.endsWith("\n")) {
                    circleName = circleName.substring(0, circleName.length() - 2);
                }
            }
            contentText.setText(circleName);
        }
        if (unread > 0) {
            countText.setText(String.valueOf(unread));
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        if (TextUtils.equals(creatorName, String.valueOf(Integer.MAX_VALUE)) || TextUtils.equals(creatorName, String.valueOf(116))) {
            chatAdapter.setSelf(true);
        } else {
            chatAdapter.setSelf(false);
        }
    }

    /**
     * After the jump label was clicked, counts are ignored and not stored. The label shows only
     * when unread exceeds the rows on screen and more than one row is visible. For example, 12
     * unread with 8 visible shows it, and 5 unread with 8 visible hides it because they already
     * fit.
     */
    @Override
    public void showUnreadCount(int unread) {
        if (!jumpClicked) {
            this.unreadCount = unread;
            if (unread > visibleItemCount && unread > 0 && visibleItemCount > 1) {
                jumpText.setVisibility(View.VISIBLE);
                jumpText.setText(getString(R.string.str_unread_count, unread));
            } else {
                jumpText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * position counts back from the newest row, so the target index is totalItemCount - position -
     * 1; 50 rows with position 9 gives 40. If the target is not loaded or the list is already at
     * the top, it scrolls to row 0 and a second later asks the presenter to reload with a jump
     * pending.
     */
    @Override
    public void jumpToUnread(final int position) {
        if (position >= totalItemCount || firstVisibleItem == 0) {
            pullToRefreshList.getRefreshableView().smoothScrollToPosition(0);
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getPresenter().setJumpPending(true);
                    getPresenter().refreshData();
                }
            }, 1000);
        } else {
            pullToRefreshList.getRefreshableView().smoothScrollToPosition(totalItemCount - position - 1);
            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The repeat rereads the totalItemCount field, so it uses the row count
                    // current one second later.
                    pullToRefreshList.getRefreshableView().smoothScrollToPosition(totalItemCount - position - 1);
                }
            }, 1000);
        }
    }

    /**
     * On ACTION_DOWN it tests whether the touch lands on any visible row's id_item_group; if none
     * is hit, the keyboard and editor panels close. The Y tested is the event Y plus the header
     * height and the status bar height, e.g. 300 + 120 + 60 = 480. Returning false leaves the
     * event for the list to scroll and click.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean clickOutOfList = true;
            ListView listView = pullToRefreshList.getRefreshableView();
            int listChildCount = listView.getChildCount();

            for (int i = 0; i < listChildCount; i++) {
                View child = listView.getChildAt(i);
                child = child.findViewById(R.id.id_item_group);
                int bannerHeight = headView.getHeight();
                int statusBarHeight = SystemUtil.getStatusBarHeight(this);
                int downX = (int) event.getX();
                int downY = bannerHeight + (int) event.getY() + statusBarHeight;
                if (ViewHitUtil.isPointInView(child, downX, downY)) {
                    clickOutOfList = false;
                    break;
                }
            }
            if (clickOutOfList) {
                sendEditor.hideKeyboard();
                sendEditor.hidePanels();
            }
            return false;
        }
        return false;
    }

    /**
     * Used for the delayed jump scrolls; field initializers run at construction, so it exists
     * before any callback uses it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The adapter listens to the music service only while the activity is started; if no service
     * instance exists at this point, nothing is registered until the next onStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (null != MusicService.getInstance())
            MusicService.getInstance().addStateListener(chatAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != MusicService.getInstance())
            MusicService.getInstance().removeStateListener(chatAdapter);
    }

    /**
     * The id_jump popup item opens the detail with the last count stored by showUnreadCount.
     */
    @Override
    public void onItemSelected(int action) {
        if (action == R.id.id_jump) {
            getPresenter().openDetail(unreadCount);
        }
    }

    /**
     * Clicking the jump label hides it and sets jumpClicked; every click, that one included, is
     * then passed to the presenter by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_jump) {
            jumpClicked = true;
            jumpText.setVisibility(View.GONE);
        }
        getPresenter().onViewClick(v.getId());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Caches the visible range and hides the jump label once the first visible row is exactly the
     * first unread one; 40 rows with 10 unread hide it when row 30 reaches the top.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        this.firstVisibleItem = firstVisibleItem;
        if (!jumpClicked) {
            if (totalItemCount > unreadCount && firstVisibleItem == totalItemCount - unreadCount) {
                jumpText.setVisibility(View.GONE);
            }
        }
    }
}
