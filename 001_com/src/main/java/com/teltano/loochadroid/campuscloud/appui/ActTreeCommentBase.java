/*
 * An abstract Android activity base for a detail screen that shows one item above a tree of
 * threaded comments in a pull-to-refresh expandable list. Subclasses supply the presenter, the
 * optional header view and the adapter; onCreate installs the presenter, and createPullRefreshView
 * wires the list, header and adapter. The presenter then pushes data back through the
 * ThemeDataView callbacks such as setItem, showCursor and setItemState. Clicks and long clicks
 * from the bottom bar and from adapter rows are routed by view id to the presenter, with the
 * comment carried in the view tag under R.id.cache_element. The activity also drives the shared
 * video player and an accelerometer listener across the lifecycle callbacks.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.PraiseTextView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ThemeCommentPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.ThemeDataView;
import com.teltano.loochadroid.campuscloud.ui.adapter.BaseThemeCommentAdapter;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.CommentPresenter;
import com.teltano.mvp.presenter.content.SpaceCommentPresenter;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.CommentView2;
import com.teltano.mvp.view.ListLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * E is the item shown in the header, F is the comment type, and P is a presenter bound to that
 * same comment type.
 */
public abstract class ActTreeCommentBase<E extends CacheSpaceBase, F extends CacheThemeComment, P extends ThemeCommentPresenter2<F, ? extends ListLoadingView>> extends ActSlidingPullToRefreshListView<P, ExpandableListView> implements View.OnClickListener, View.OnLongClickListener, ExpandableListView.OnGroupClickListener, ThemeDataView<E, F> {

    private static final String TAG3 = ActTreeCommentBase.class.getSimpleName();
    /**
     * Filled by createPullRefreshView from createAdapter(), which may return null; setSelectedIds
     * and setEditMode check for null before using it.
     */
    protected BaseThemeCommentAdapter<F> commentAdapter;
    /**
     * The three bottom-bar views are looked up lazily on the first updateBottomBar call, and a
     * null newCommentView marks that they are not yet bound.
     */
    protected TextView newCommentView;
    protected TextView newShareView;
    protected PraiseTextView praiseView;
    protected PullToRefreshExpandableListView refreshListView;
    /**
     * Set by setItem and compared with the current user in showTitle, so the item's publisher is
     * offered delete on every comment.
     */
    protected String publisherId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // newPresenter() is a subclass hook, and its result is installed before the superclass
        // onCreate runs.
        setPresenter(this.newPresenter());
        super.onCreate(savedInstanceState);

        this.setTitleResource(R.string.informationdetail);
        // The first call binds the bottom-bar views and shows zero counts until setItem supplies
        // real ones.
        this.updateBottomBar(0, false, 0, 0);
        this.initCommentBar();
        this.commentView.setVisibility(View.INVISIBLE);
        // Both objects are created once here and later used by updateSensorListening and onPause.
        orientationListener = new NiceVideoPlayer.SimpleOrientationListener();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen-change callback is cleared in onPause, so it is set again here. onPause
        // unregisters the sensor but leaves sensorListening true, so a listener that was active
        // before the pause is re-registered.
        NiceVideoPlayer.setOnScreenChangeListener(mode -> updateSensorListening(mode));
        if (sensorListening) {
            updateSensorListening(11);
        }
    }

    SensorManager sensorManager;
    NiceVideoPlayer.SimpleOrientationListener orientationListener;
    private boolean sensorListening;
    /**
     * Mode 11 registers the accelerometer at normal delay, mode 10 unregisters it, and any other
     * mode changes nothing; sensorListening records which of the two happened last.
     */
    void updateSensorListening(int currentMode) {
        if (currentMode == 11) {
            // 监听设备屏幕方向的改变
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(orientationListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorListening = true;
        } else if (currentMode == 10) {
            // 释放对设备方向的监听
            sensorManager.unregisterListener(orientationListener);
            sensorListening = false;
        }
    }

    protected abstract P newPresenter();

    /**
     * May return null, in which case no header is added to the list.
     */
    protected abstract View createHeaderView();

    protected abstract BaseThemeCommentAdapter<F> createAdapter();

    /**
     * Example: (5, true, 3, 2) shows "5" with the praised icon and the praise view disabled so it
     * cannot be tapped again, "2" on share and "3" on comments.
     */
    public void updateBottomBar(int commendCount, boolean isCommended, int commentCount, int transmitCount) {
        if (newCommentView == null) {
            newCommentView = (TextView) findViewById(R.id.id_new_comment);
            newShareView = (TextView) findViewById(R.id.id_new_share);
            praiseView = (PraiseTextView) findViewById(R.id.id_new_praise);
            newCommentView.setOnClickListener(this);
            newShareView.setOnClickListener(this);
            praiseView.setOnClickListener(this);
        }
        praiseView.setDrawables(isCommended ? R.drawable.icon_new_praised : R.drawable.icon_new_praise, 0, 0, 0);
        praiseView.setText(String.valueOf(commendCount));
        praiseView.setEnabled(!isCommended);
        newShareView.setText(String.valueOf(transmitCount));
        newCommentView.setText(String.valueOf(commentCount));
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH enables pull-down refresh and pull-up loading.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ExpandableListView> createPullRefreshView() {
        refreshListView = (PullToRefreshExpandableListView) findViewById(R.id.id_list);
        // Dividers, the group indicator and the selector are stripped so the adapter's own row
        // layouts draw the tree.
        refreshListView.getRefreshableView().setDividerHeight(0);
        refreshListView.getRefreshableView().setGroupIndicator(null);
        refreshListView.getRefreshableView().setSelector(R.drawable.transparent);
        refreshListView.getRefreshableView().setOnGroupClickListener(this);
        setCommentBarTouchDismissView(refreshListView.getRefreshableView());
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers.
        View header = createHeaderView();
        if (header != null) {
            refreshListView.getRefreshableView().addHeaderView(header);
        }
        commentAdapter = createAdapter();
        if (commentAdapter != null) {
            commentAdapter.setClickListener(this);
            commentAdapter.setLongClickListener(this);
            refreshListView.getRefreshableView().setAdapter(commentAdapter);
        }
        return refreshListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_topic_detail;
    }

    @Override
    public boolean isRefreshAnimEnabled() {
        return false;
    }

    @Override
    public void onRefreshAnimShow() {
        // The list stays hidden while a refresh animation shows, and finishRefreshAnim makes it
        // visible again.
        refreshListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void finishRefreshAnim() {
        super.finishRefreshAnim();
        refreshListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setItem(E item) {
        // publisherId comes first from the item of the type-0 message content, otherwise from the
        // cached publisher id unless that id is "0". If neither applies, any earlier value is
        // kept.
        if (item != null) {
            if (item.getMessage_content().getMContentByType(0) != null) {
                this.publisherId = (item.getMessage_content().getMContentByType(0).getItem());
            } else if (!TextUtils.equals(item.getCache_content().publisher.publisher_id, "0")) {
                this.publisherId = (item.getCache_content().publisher.publisher_id);
            }

            CacheRealtimeInfo infos = item.getRealtime_info();
            updateBottomBar(infos.getCommended_count(), infos.isCommended(), infos.getComment_count(), infos.getShare_count());
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        super.onPullDownToRefresh(refreshView);
        StatisticManager.getInstance().onBegin(this);
    }

    @Override
    public void showCursor(Cursor cursor, boolean reset) {
        // The reset flag is not used; the adapter simply swaps in the new cursor.
        commentAdapter.changeCursor(cursor);
    }

    @Override
    public void setSelectedIds(Set<String> ids) {
        if (commentAdapter != null) {
            // Invalidating rather than notifying forces the list to rebuild every row against the
            // new visible set.
            commentAdapter.setVisibleIds(ids);
            commentAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onClick(View v) {
        // A logged-in campus admin whose profile still needs completion is sent to the profile
        // screen, and the tap is dropped.
        if (LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()) {
            CampusActivityManager.openProfileCompletion();
            return;
        }
        // Row views carry their comment in the R.id.cache_element tag, so one listener serves the
        // bottom bar and every adapter row.
        switch (v.getId()) {
            case R.id.id_comment_add_parise:
                Object praiseTag = v.getTag(R.id.cache_element);
                if (praiseTag != null) {
                    CacheThemeComment comment = (CacheThemeComment) praiseTag;
                    ((ThemeCommentPresenter2) getPresenter()).praiseComment(comment);
                }
                break;
            case R.id.id_new_share:
                ((ThemeCommentPresenter2) getPresenter()).share();
                break;
            case R.id.id_new_comment:
                ((ThemeCommentPresenter2) getPresenter()).replyComment(null);
                showCommentBar();
                break;
            case R.id.id_new_praise:
                ((ThemeCommentPresenter2) getPresenter()).praise();
                break;
            case R.id.id_floor_view:
                // The R.id.id_expand_floor tag chooses between replying to the tapped comment and
                // expanding a collapsed run of floors.
                boolean expand = ConvertUtil.returnBoolean(((Boolean) v.getTag(R.id.id_expand_floor)));
                if (!expand) {
                    Object obj = v.getTag(R.id.cache_element);
                    if (obj != null) {
                        CacheThemeComment comment = (CacheThemeComment) obj;
                        // Comments with an empty create_time are skipped, and a comment whose text
                        // equals the deleted-comment string cannot be replied to.
                        if (!TextUtils.isEmpty(comment.create_time)) {
                            if (getResources().getString(R.string.this_comment_is_deleted).equals(comment.getCommentText())) {
                                ToastHelper.showToast(this, R.string.this_comment_is_deleted_not_replay, Toast.LENGTH_SHORT);
                                return;
                            } else {
                                ((ThemeCommentPresenter2) getPresenter()).replyComment(comment);
                                showCommentBar();
                            }
                        }
                    }
                } else {
                    // For expansion, the top comment id is the plain tag and the floor is under
                    // R.id.id_floor. addExpandedFloor returning false stops repeated taps on the
                    // same thread from sending the request again.
                    String topCommentId = (String) v.getTag();
                    String floor = (String) v.getTag(R.id.id_floor);
                    if (topCommentId != null && floor != null && commentAdapter.addExpandedFloor(topCommentId)) {
                        TextView expandFloorView = (TextView) v.findViewById(R.id.id_expand_floor);
                        com.aviary.android.feather.graphics.AnimatedRotateDrawable loading = (com.aviary.android.feather.graphics.AnimatedRotateDrawable) expandFloorView.getTag();
                        if (expandFloorView != null) {
                            // The loading drawable is kept in the expand view's tag; it is shown
                            // and started while the presenter is asked with the top comment id and
                            // floor.
                            expandFloorView.setText(R.string.id_expanding_floor);
                            expandFloorView.setCompoundDrawablesWithIntrinsicBounds(loading, null, null, null);
                            loading.start();
                        }
                        ((ThemeCommentPresenter2) getPresenter()).replyComment(topCommentId, floor);
                    }
                }
                break;
            case R.id.id_report:
                Object obj = v.getTag(R.id.cache_element);
                if (obj != null) {
                    // The loading state is shown before the report request goes to the presenter.
                    this.showLoading();
                    CacheThemeComment comment = (CacheThemeComment) obj;
                    ((ThemeCommentPresenter2) getPresenter()).reportComment(comment);
                }
                break;
            default:
                // Any other view carrying a comment starts a reply, with the same empty
                // create_time rule as above.
                obj = v.getTag(R.id.cache_element);
                if (obj != null) {
                    CacheThemeComment comment = (CacheThemeComment) obj;
                    if (!TextUtils.isEmpty(comment.create_time)) {
                        ((ThemeCommentPresenter2) getPresenter()).replyComment(comment);
                        showCommentBar();
                    }
                }
        }
    }

    @Override
    public void clearData() {
        // Clearing data here only plays the praise animation on the bottom bar.
        praiseView.playPraiseAnimation();
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press is consumed only when the view carries a comment, which then opens the
        // comment menu.
        boolean result = false;
        Object obj = v.getTag(R.id.cache_element);
        if (obj != null) {
            result = true;
            CacheThemeComment comment = (CacheThemeComment) obj;
            this.showCommentMenu((F) comment);
        }
        return result;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true consumes every group click, so tapping a group never collapses or expands
        // it.
        return true;
    }

    public void showCommentMenu(F comment){
        // The presenter gets the first chance to show its own menu, and the default menu is built
        // only when it returns false.
        if (!((ThemeCommentPresenter2) getPresenter()).showCommentMenu(comment)){
            resetMenu();
            // && binds tighter than ||, so delete is offered when the logged-in user wrote the
            // comment, when isMine() is true, or when the viewer published the item; report is
            // offered otherwise.
            if(LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(comment.publisher.publisher_id) || comment.isMine() || showTitle(publisherId)){
                addMenuItem(R.id.id_delete, getString(R.string.menu_delete_comment_post), comment);
            }else{
                addMenuItem(R.id.id_report, getString(R.string.group_chat_report), comment);
            }
            // Status 1 adds resend and a further delete entry. Example: the user's own comment
            // with status 1 lists delete, resend, delete.
            if (comment.getStatus() == 1) {
                addMenuItem(R.id.id_resend_sms, getString(R.string.menu_space_comment_resend), comment);
                addMenuItem(R.id.id_delete, getString(R.string.menu_delete_comment_post), comment);
            }
            setMenuTitleRes(R.string.menu_dialog_default_title);
            this.showMenu();

        }
    }

    private boolean showTitle(String s) {
        // TextUtils.equals also treats two nulls as equal.
        return TextUtils.equals(LoochaCookie.getLoochaUserId(),s);
    }

    @Override
    public void onItemSelected(int resId, Object data) {
        switch (resId) {
            case R.id.id_resend_sms:
                ((ThemeCommentPresenter2) getPresenter()).resendComment((CacheThemeComment) data);
                break;
            case R.id.id_delete:
                ((ThemeCommentPresenter2) getPresenter()).deleteComment((CacheThemeComment) data);
                break;
            case R.id.id_report:
                this.showLoading();
                ((ThemeCommentPresenter2) getPresenter()).reportComment((CacheThemeComment) data);
                break;
            default:
                break;
        }
    }

    @Override
    public void setItemComment(E item, F comment) {
        showCommentReply(item, (CacheComment) comment);
    }

    public void scrollToFirstItem(boolean moveNext) {
        if (moveNext) {
            // Position 1 skips flat position 0, which holds the header when createHeaderView
            // returned one.
            refreshListView.getRefreshableView().setSelection(1);
        }
    }

    @Override
    public void setEditMode(boolean editMode) {
        if (editMode && commentAdapter != null) {
            commentAdapter.notifyDataSetChanged(false);
        }
    }

    @Override
    public void setItemState(String topCommentId, boolean moveNext) {
        // Removing the in-progress marker lets addExpandedFloor accept the thread again, and the
        // expanded state is recorded for the adapter. The list is redrawn only when moveNext is
        // true.
        commentAdapter.removeExpandedFloor(topCommentId);
        commentAdapter.putExpandState(topCommentId, true);
        if (moveNext) {
            commentAdapter.notifyDataSetChanged(false);
        }
    }

    @Override
    protected CommentPresenter createCommentPresenter() {
        return new CommentPostPresenter();
    }

    /**
     * Subclasses override this to show the anonymous option in the comment panel.
     */
    protected boolean isAnonymousEnabled() {
        return false;
    }

    /**
     * Configures the comment panel and turns the typed input into the comment and the list of
     * parts that are sent.
     */
    class CommentPostPresenter extends SpaceCommentPresenter<Context, CommentView2> {

        @Override
        protected void onInitAttachments() {
            getView().showEmotionPanel();
            getView().showButtons(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO);
            getView().showFunctionPanel();
            getView().setAnonymousEnabled(ActTreeCommentBase.this.isAnonymousEnabled());
        }

        @Override
        protected CacheComment buildComment() {
            // The new comment is tied to spaceBase, points at the replied-to comment when there is
            // one, and stores anonymity as "1" or "0".
            CacheThemeComment comment = new CacheThemeComment(spaceBase);
            if (replyComment != null) {
                comment.repCommentId = replyComment.comment_id;
            }
            comment.anonymous = getView().isAnonymous() ? "1" : "0";
            return comment;
        }

        @Override
        protected List<Object> buildSendItems(String template, final String text) {
            List<Object> items = new ArrayList<Object>();
            if (!TextUtils.isEmpty(text)) {
                items.add(text.trim());
            }
            if (!TextUtils.isEmpty(template)) {
                MContent content = new MContent();
                content.setType(String.valueOf(12));
                content.setMessage(template);
                items.add(content);
            }
            items.addAll(getCachedFiles());
            if (getPendingFile() != null) {
                items.add(getPendingFile());
            }
            if (replyComment != null) {
                MContent content = new MContent();
                content.setType(String.valueOf(20));
                content.setItem(replyComment.publisher.publisher_id);
                content.setObject_data(new UserEntity(replyComment.publisher.publisher_id, String.valueOf(replyComment.getFloor())));
                items.add(content);
            }
            return items;
        }
    }

    @Override
    public void onBackPressed() {
        // The video player handles back first, and the activity only goes back when the player
        // does not consume it.
        if (!VideoPlayerManager.getInstance().onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        // Playback is paused and the screen callback and sensor listener are released while the
        // activity is in the background.
        VideoPlayerManager.getInstance().pauseCurrent();
        NiceVideoPlayer.setOnScreenChangeListener(null);
        sensorManager.unregisterListener(orientationListener);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // onStop pauses playback, onRestart resumes it and onDestroy releases the current player.
        VideoPlayerManager.getInstance().pauseCurrent();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        VideoPlayerManager.getInstance().resumeCurrent();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        VideoPlayerManager.getInstance().releaseCurrent();
        super.onDestroy();
    }

}
