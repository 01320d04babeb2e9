/*
 * An abstract chat screen that builds a pull-to-refresh message list, inflates a subclass-chosen
 * send editor (and optional toolbar) from view stubs, and runs a sliding "trick" button group
 * whose shown or hidden state is kept in CampusSettings. onCreate creates the main presenter
 * first, and initSendEditor then attaches the editor's presenter to it as a sub-presenter. Message
 * cursors arrive in showCursor, which either keeps the reader's position while older messages load
 * or follows the newest ones. The list's transcript mode is the shared state: keyboard detection,
 * edit-text touches, scrolling, sent messages and panel selection each switch it. Touches outside
 * message content, and user scrolls, hide the keyboard and panels.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.PersonalMessageAdapter;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ViewHitUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.EditorPresenter;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.CursorView;

public abstract class ActChatBase<P extends BasePresenter<? extends CursorView<Cursor>>, E extends PMSendEditorView> extends ActSlidingPullToRefreshListView<P,ListView> implements OnClickListener, OnTouchListener, EditorPresenter.PresenterListener, CommentPanelView.PanelCallback,CursorView<Cursor> {

	/**
	 * Set by clearInput when the editor sends. The next showCursor reads it to jump to the bottom,
	 * then clears it.
	 */
	protected boolean messageSent = false;
	protected PullToRefreshListView refreshListView;
	protected ImageView trickButton;
    AnimationDrawable trickAnimation;
	protected RelativeLayout trickGroup;
	protected ImageView exitTrickButton;
    protected E sendEditor;
    protected PersonalMessageAdapter chatAdapter;
    TextView noticeButton;
    Handler handler;
    /**
     * Lets the adapter refresh on keyboard detection happen only the first time the keyboard is
     * seen.
     */
    boolean firstLayout = true;
    /**
     * Set by animationOut so that a second call does not start another slide.
     */
    boolean animating = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFooterEnabled(false);
        noticeButton=(TextView)findViewById(R.id.id_btn_notice_2);
        noticeButton.setOnClickListener(this);
        handler=new Handler();
        // The presenter must exist before initSendEditor runs, because initSendEditor adds the
        // editor's presenter to it as a sub-presenter.
        setPresenter(createPresenter());
        int layoutId = getSendEditorLayoutId();
		ViewStub viewStub = (ViewStub) findViewById(R.id.id_send_editor);
		viewStub.setLayoutResource(layoutId);
		// initSendEditor assigns the sendEditor field, which the next line relies on.
		initSendEditor(viewStub.inflate());
		sendEditor.setOnPanelShowListener(this);
		trickButton = (ImageView) findViewById(R.id.id_trick);
		trickButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the exit button is hidden the group is collapsed, so a tap slides it in.
				// Once it is expanded, taps go to the activity's onClick for subclasses to handle.
				if (!exitTrickButton.isShown()) {
					animateTrick(true);
				}
				else{
					ActChatBase.this.onClick(v);
				}
			}
		});
		trickGroup = (RelativeLayout) findViewById(R.id.id_trick_group);
		exitTrickButton = (ImageView) findViewById(R.id.id_exit_trick);
		exitTrickButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exitTrickButton.isShown()) {
					animateTrick(false);
				}
			}

		});
		int toolbarLayoutId = getToolBarLayoutId();
		// 0 is the default from getToolBarLayoutId and means no toolbar stub is inflated.
		if (toolbarLayoutId!=0){
			ViewStub toolbarViewStub=(ViewStub)findViewById(R.id.id_char_tool_bar);
			toolbarViewStub.setLayoutResource(toolbarLayoutId);
			onToolBarInflated(toolbarViewStub.inflate());
		}
        setupMenu();
        foregroundPane.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // a height difference above this is taken as the soft keyboard being shown
                int h = 250;
                // For example, a root height of 1920 px and a pane height of 1100 px give a
                // difference of 820. That is above 250, so the list switches to always-scroll and
                // the newest messages stay above the keyboard.
                int heightDiff = foregroundPane.getRootView().getHeight()
                        - foregroundPane.getHeight();
                if (heightDiff > h) {
                    refreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    if(firstLayout){
                        firstLayout=false;
                        if(chatAdapter!=null){
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        });
		// Restores the saved trick state. If the group has not been measured yet, applyTrickState
		// falls back to the width that animateTrick saved.
		boolean trickStatus = CampusSettings.getTrickStatus();
		applyTrickState(trickStatus);
    }
    /**
     * Counts visible list positions from first to last, inclusive. For example, first 3 and last 9
     * give 7, so this is true for any count up to 7.
     */
    public boolean hasEnoughVisibleItems(int count){
        return (refreshListView.getRefreshableView().getLastVisiblePosition() - refreshListView.getRefreshableView().getFirstVisiblePosition() + 1)>=count;

    }
    /**
     * An optional extra scroll listener, called after the activity and the adapter by the combined
     * listener from createPullRefreshView; when null it is skipped.
     */
    OnScrollListener onScrollListener2;
    public void setOnScrollListener2(OnScrollListener onScrollListener){
        onScrollListener2 = onScrollListener;
    }
    public ListView getListView(){
        return refreshListView.getRefreshableView();
    }
    /**
     * The argument counts back from the end of the list. With 50 items, 5 scrolls to position 45.
     * Any value of 50 or more scrolls to 0. With no adapter or an empty one, nothing happens.
     */
    public void smoothScrollToItem(int lastVisibleItem){
        if(refreshListView.getRefreshableView().getAdapter()!=null
                &&refreshListView.getRefreshableView().getAdapter().getCount()>0){
            lastVisibleItem=(lastVisibleItem>=refreshListView.getRefreshableView().getAdapter().getCount())?0:refreshListView.getRefreshableView().getAdapter().getCount() - lastVisibleItem;
            refreshListView.getRefreshableView().smoothScrollToPosition(lastVisibleItem);
        }
    }

    /**
     * Slides the view right by its own width over 500 ms. It is visible during the slide and
     * INVISIBLE once the slide ends.
     */
    public void animationOut(final View view) {
        if(!animating) {
            animating=true;
            TranslateAnimation animationOut= new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animationOut.setDuration(500);
            animationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(animationOut);
        }
    }
    @Override
    public int getThemeResId() {
        return R.style.GrayBgTheme;
    }



    /**
     * Applies the final margins and visibility at once through applyTrickState, then plays the
     * slide and fade animations. Both buttons are disabled while the slide runs so taps cannot
     * overlap it. After a show, the button's frame animation is started.
     */
    void animateTrick(final boolean show) {
        Animation translateAnimation;
        Animation alphaAnimation;
        if (show) {
            translateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_trick_translate_show);
            alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_trick_exit_show);
        } else {
            translateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_trick_translate_hide);
            alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_trick_exit_hide);
        }
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                trickButton.setEnabled(false);
                exitTrickButton.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trickButton.setEnabled(true);
                exitTrickButton.setEnabled(true);
                if (trickAnimation != null) {
                    if (show) {
                        trickAnimation.start();
                    }
                }
            }
        });
        applyTrickState(show);
        trickGroup.startAnimation(translateAnimation);
        exitTrickButton.startAnimation(alphaAnimation);
        // Saves the state and half the measured width so a later onCreate can restore the same
        // layout before the group is measured.
        CampusSettings.saveTrickStatus(show, trickGroup.getMeasuredWidth() / 2);
    }


    /**
     * When hidden, a negative right margin of half the group's width shifts the group. For
     * example, width 160 gives margin -80. When shown, the margin goes back to 0 and the exit
     * button becomes visible.
     */
    private void applyTrickState(boolean show) {
        int halfWidth = trickGroup.getMeasuredWidth() / 2;
        if (halfWidth == 0) {
            halfWidth = CampusSettings.getTrickWidth();
        }
        // Hiding stops the running frame animation. Otherwise the button background, expected to
        // be an AnimationDrawable, is stored for later start and stop calls.
        if (trickAnimation != null && !show) {
            trickAnimation.stop();
        } else {
            trickAnimation = (AnimationDrawable) trickButton.getBackground();
        }
        if (!show) {
            exitTrickButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) trickGroup.getLayoutParams();
            rl.setMargins(rl.leftMargin, rl.topMargin, -halfWidth, rl.bottomMargin);
            trickGroup.setLayoutParams(rl);
        } else {
            exitTrickButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) trickGroup.getLayoutParams();
            rl.setMargins(rl.leftMargin, rl.topMargin, 0, rl.bottomMargin);
            trickGroup.setLayoutParams(rl);
        }
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_chat_base;
    }

    /**
     * Finds the editor inside the inflated stub and gives it a new editor presenter. The activity
     * is registered as that presenter's listener, which is how clearInput reaches it.
     */
    protected E initSendEditor(View parent) {
        sendEditor = (E) parent.findViewById(R.id.send_editor);
        sendEditor.setNeedInVisiblieAtFirstTime(false);
        sendEditor.setPresenter(createEditorPresenter());
        sendEditor.setOnEditTextTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the first touch of the edit text the list switches to always-scroll, so it
                // follows to the bottom as the keyboard opens. Returning false lets the edit text
                // still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    refreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
        sendEditor.getPresenter().setListener(this);
        ((BasePresenter) getPresenter()).addSubPresenter(sendEditor.getPresenter());
        return sendEditor;
    }

    public E getSendEditor(){
        return sendEditor;
    }

    protected abstract EditorPresenter createEditorPresenter() ;

    protected int getToolBarLayoutId(){
        return 0;
    }
    protected void onToolBarInflated(View toolbar){

    }

    /**
     * The delete item comes back through onItemSelected(int), which calls onDeleteAll.
     */
    protected void setupMenu() {
        addPopupIconItem(R.id.delete_data, null, R.drawable.ic_delete_all_msg, 0);
    }
    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.PULL_FROM_START;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        refreshListView = (PullToRefreshListView) this.findViewById(R.id.list);
        refreshListView.getRefreshableView().setStackFromBottom(false);
        refreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        refreshListView.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_load_more),PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnPullToRefreshBaseOnTouchListener(this);
        refreshListView.getRefreshableView().setOnScrollListener(this);
        // The adapter is created here because the combined scroll listener below forwards events
        // to it.
        chatAdapter = createAdapter((ViewGroup) refreshListView.getRefreshableView());
        // ListView keeps a single scroll listener, so this one replaces the listener set just
        // above. It passes each event to the activity, then the adapter, then onScrollListener2.
        refreshListView.getRefreshableView().setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ActChatBase.this.onScrollStateChanged(view, scrollState);
                chatAdapter.onScrollStateChanged(view, scrollState);
                if (onScrollListener2 != null) onScrollListener2.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ActChatBase.this.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                chatAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                if (onScrollListener2 != null) onScrollListener2.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        refreshListView.getRefreshableView().setAdapter(chatAdapter);
        return refreshListView;
    }
    protected abstract PersonalMessageAdapter createAdapter(ViewGroup viewGroup);
    protected abstract int getSendEditorLayoutId();
    protected abstract P createPresenter() ;
    protected abstract void onDeleteAll();

    @Override
    public void showCursor(Cursor cursor, boolean noMoreData) {
        if (cursor != null) {
            int serverCount = cursor.getCount();
            int localCount = chatAdapter.getCount();
            int size = refreshListView.getRefreshableView().getLastVisiblePosition() + 1;
            // While the adapter is in animation mode, the first cursor only marks a pending reset.
            // The next cursor clears the animation flags and the selection (selectedPos -1).
            if (chatAdapter.inAnimationMode) {
                if (chatAdapter.pendingReset) {
                    chatAdapter.inAnimationMode = false;
                    chatAdapter.pendingReset = false;
                    chatAdapter.overflowed = false;
                    chatAdapter.inAnimationMode = false;
                    chatAdapter.selectedPos = -1;
                } else {
                    chatAdapter.pendingReset = true;
                }
            }
            if (!messageSent && (localCount != size)) {
                // keep the first visible item in place when older messages are added above it
                refreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                int index = refreshListView.getRefreshableView().getFirstVisiblePosition();
                int top = -1;
                boolean checkTop = false;
                // If the cursor's row at the first visible index has a different _id, rows were
                // added above it. The first child's top offset is kept so the same message can be
                // reselected after the swap.
                if (serverCount != localCount) {
                    long id = chatAdapter.getItemId(index);
                    View v;
                    if (cursor.moveToPosition(index) && cursor.getLong(cursor.getColumnIndexOrThrow("_id")) != id
                            && (v = refreshListView.getRefreshableView().getChildAt(0)) != null) {
                        checkTop = true;
                        top = v.getTop();
                    }
                }
                chatAdapter.changeCursorAndScroll(cursor, false);
                if (checkTop) {
                    // For example, 20 local rows, 30 in the cursor and first visible 0 at top -12
                    // select position 10 at -12. The same message then stays where it was.
                    refreshListView.getRefreshableView().setSelectionFromTop(index + (serverCount - localCount), top);
                }
            } else {
                refreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                chatAdapter.changeCursorAndScroll(cursor, true);

            }
            // The flag covers only one cursor delivery.
            messageSent = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the screen is visible the adapter is a MusicService state listener; onStop removes
        // it. Both steps are skipped when no service instance exists.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(chatAdapter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(chatAdapter);
        }
    }


    @Override
    public void onItemSelected(int itemId) {
        switch (itemId) {
            case R.id.delete_data:
                onDeleteAll();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ListView listView = refreshListView.getRefreshableView();
            int childCount = listView.getChildCount();
            boolean isContentsItemClick = false;
            for (int i = 0; i < childCount && !isContentsItemClick; i++) {
                View view = listView.getChildAt(i);
                View item = view.findViewById(R.id.id_item_group);
                if (item == null || item.getVisibility() == View.GONE) {
                    item = view.findViewById(R.id.id_answer_content);
                }
                if (item == null || item.getVisibility() == View.GONE) {
                    item = view.findViewById(R.id.id_card_content);
                }
                int actionBarHeight = headView.getHeight();
                int adrHeight = ApplicationUtil.getStatusBarHeight(this);
                // The event y is made a screen y by adding the header and status bar heights. For
                // example, 300 + 96 + 48 gives 444.
                int y = (int) event.getY() + actionBarHeight + adrHeight;
                isContentsItemClick = ViewHitUtil.isPointInViewOnScreen(item, (int) event.getX(), y);
            }
            if (!isContentsItemClick) {
                sendEditor.hideKeyboard();
                sendEditor.hidePanels();
            }
        }
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Only a user drag or a fling closes the keyboard and panels; going idle does not.
        if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL||scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
            sendEditor.hideKeyboard();
            sendEditor.hidePanels();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // When the last item is off screen, normal mode stops new data from pulling the reader
        // down. For example, 10 + 8 < 30.
        if (firstVisibleItem + visibleItemCount < totalItemCount) {
            refreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        }
    }

    @Override
    public void clearInput() {
        messageSent = true;
    }

    private void startTrickAnimation(){
        trickAnimation = (AnimationDrawable) trickButton.getBackground();
        trickAnimation.start();
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Mode 1 selects one background and any other value selects the other. The old frame animation
     * is dropped and the new one starts only when the exit button is visible, which means the
     * group is expanded.
     */
    public void setTeaseMode(int teaseModel) {
        if (trickAnimation != null) {
            trickAnimation.stop();
            trickAnimation = null;
        }
        trickGroup.setVisibility(View.VISIBLE);
        if (teaseModel == 1) {
            trickButton.setVisibility(View.VISIBLE);
            trickButton.setBackgroundResource(R.drawable.bg_anonymous_tease_her);
            if (exitTrickButton.getVisibility() == View.VISIBLE) {
                startTrickAnimation();
            }
        } else {
            trickButton.setVisibility(View.VISIBLE);
            trickButton.setBackgroundResource(R.drawable.bg_anonymous_tease_him);
            if (exitTrickButton.getVisibility() == View.VISIBLE) {
                startTrickAnimation();
            }
        }

    }


    @Override
    public void onItemSelected() {
        if (refreshListView != null) {
            refreshListView.getRefreshableView().setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Stops the frame animation before the activity is torn down.
        if (trickAnimation != null) {
            trickAnimation.stop();
            trickAnimation = null;
        }
        super.onDestroy();
    }
}
