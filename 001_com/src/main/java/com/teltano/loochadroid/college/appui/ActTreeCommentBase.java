/*
 * Base activity for a threaded comment screen. It shows a detail header with praise, share and
 * comment counters, a pull-to-refresh expandable list of comments fed from a cursor, and a comment
 * bar for posting and replying. Subclasses supply the presenter, the adapter and an optional
 * header view. The presenter pushes data back through showDetail, showCursor, updateExpandedFloors
 * and updateAdapter. Taps on a comment either start loading a collapsed floor or pick that comment
 * as the reply target, and long presses open a delete or resend menu.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.animated.drawable.lib.core.AnimatedDrawable;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltano.mvp.presenter.CommentBarPresenter;
import com.teltano.mvp.presenter.impl.CommentBarPresenterImpl;
import com.teltano.mvp.view.CommentBarView;
import com.teltano.mvp.view.CommentPanelView;
import com.teltano.mvp.view.ListDataView;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.CommentContentView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.TreeCommentView;
import com.teltano.loochadroid.college.mvp.presenter.CommentPresenter;
import com.teltano.loochadroid.college.ui.adapter.CommentExpandableAdapter;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.view.FloorLayout;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.statistic.StatisticManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * E is the detail item, F the comment row type, and P a presenter bound to F, so comments taken
 * from view tags can be cast to F and handed back to it.
 */
public abstract class ActTreeCommentBase<E extends CacheSpaceBase, F extends CacheThemeComment, P extends CommentPresenter<F, ? extends ListDataView>> extends ActSlidingPullToRefreshListView<P, ExpandableListView>
		implements View.OnClickListener, View.OnLongClickListener, ExpandableListView.OnGroupClickListener, TreeCommentView<E, F> {

	private static final String simpleName = ActTreeCommentBase.class.getSimpleName();

	protected CommentExpandableAdapter<F> adapter;
	protected PullToRefreshExpandableListView listView;
	protected TextView newCommentView;
	protected TextView newShareView;
	protected TextView newPraiseView;
	/**
	 * Publisher of the shown detail, set in showDetail; that user may delete any comment through
	 * showCommentMenu.
	 */
	protected String publisherId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The presenter is attached before the superclass onCreate, so getPresenter already works
		// during base setup.
		attachPresenter(createPresenter());
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.informationdetail);
		// The first call with zero counts also looks up the three counter views and registers this
		// activity as their click listener, so showRequesting can use newPraiseView afterwards.
		updateActionCounts(0,false, 0, 0);
		initCommentBar();
		actionView.setVisibility(View.INVISIBLE);
	}

	protected abstract P createPresenter();

	@Override
	protected CommentBarPresenter createDataTask() {
		return new CommentPoster();
	}

	/**
	 * Comment-bar presenter that offers only the voice and photo panel buttons and builds outgoing
	 * theme comments for commentTarget, linked to replyComment when one is set.
	 */
	class CommentPoster extends CommentBarPresenterImpl<Context, CommentBarView> {
		@Override
		protected void configureView() {
			getAttachedView().clearOptions();
			getAttachedView().setOptions(CommentPanelView.PanelButton.VOICE, CommentPanelView.PanelButton.PHOTO);
			getAttachedView().refreshOptions();
			getAttachedView().setAnonymousEnabled(isAnonymousEnabled());
		}

		@Override
		protected CacheComment createComment() {
			CacheThemeComment cacheComment = new CacheThemeComment(commentTarget);
			if (replyComment != null) {
				cacheComment.repCommentId = replyComment.comment_id;
			}
			// The anonymous flag is stored as the string "1" or "0", taken from the comment bar's
			// checkbox.
			cacheComment.anonymous = getAttachedView().isAnonymousChecked() ? "1" : "0";
			return cacheComment;
		}

		@Override
		protected List<Object> buildContents(String filePath, String content) {
			List<Object> listData = new ArrayList<Object>();
			if (!TextUtils.isEmpty(content)) {
				listData.add(content.trim());
			}
			if (!TextUtils.isEmpty(filePath)) {
				MContent attachmentData2 = new MContent();
				attachmentData2.setType(String.valueOf(12));
				attachmentData2.setMessage(filePath);
				listData.add(attachmentData2);
			}
			List<Object> listAttachment = getAttachments();
			listData.addAll(listAttachment);
			if (getExtraContent() != null) {
				listData.add(getExtraContent());
			}
			if (replyComment != null) {
				// mention the publisher of the comment being replied to
				MContent attachmentData = new MContent();
				attachmentData.setType(String.valueOf(20));
				attachmentData.setItem(replyComment.publisher.publisher_id);
				attachmentData.setObject_data(new UserEntity(replyComment.publisher.publisher_id, String.valueOf(replyComment.getFloor())));
				listData.add(attachmentData);
			}
			return listData;
		}
	}

	/**
	 * Defaults to false; subclasses override it to let the comment bar enable anonymous posting.
	 */
	protected boolean isAnonymousEnabled() {
		return false;
	}

	/**
	 * Once praised, the praise view switches icon and is disabled so it cannot be tapped again.
	 * For example (5, true, 0, 2) shows "5" with the praised icon, disabled, and share "2".
	 */
	public void updateActionCounts(int praise,boolean isPraised, int comment, int share) {
        if (newCommentView == null) {
            newCommentView = (TextView) findViewById(R.id.id_new_comment);
            newShareView = (TextView) findViewById(R.id.id_new_share);
            newPraiseView = (TextView) findViewById(R.id.id_new_praise);
            newCommentView.setOnClickListener(this);
            newShareView.setOnClickListener(this);
            newPraiseView.setOnClickListener(this);
        }
		newPraiseView.setCompoundDrawablesWithIntrinsicBounds(isPraised? R.drawable.icon_new_praised:R.drawable.icon_new_praise,0,0,0);
		newPraiseView.setText(String.valueOf(praise));
		newPraiseView.setEnabled(!isPraised);
		newShareView.setText(String.valueOf(share));
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// BOTH allows pull-down refresh and pull-up loading at the end of the list.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ExpandableListView> createRefreshView() {
		// The group indicator, dividers and selector are removed, and onGroupClick consumes group
		// taps, so the rows look and behave as flat comments.
		listView = (PullToRefreshExpandableListView) findViewById(R.id.id_list);
		listView.getRefreshableView().setDividerHeight(0);
		listView.getRefreshableView().setGroupIndicator(null);
		listView.getRefreshableView().setSelector(R.drawable.transparent);
		listView.getRefreshableView().setOnGroupClickListener(this);
		setCommentBarTouchDismissView(listView.getRefreshableView());
		View headerView = getHeaderView();
		// The header is added before setAdapter, which list views on older Android versions
		// require.
		if (headerView != null) {
			listView.getRefreshableView().addHeaderView(headerView);
		}
		// A subclass may return null; then no adapter or row listeners are set, and
		// updateExpandedFloors and refreshAdapter skip their work.
		adapter = createAdapter();
		if (adapter != null) {
			adapter.setOnClickListener((View.OnClickListener) this);
			adapter.setOnLongClickListener((View.OnLongClickListener) this);
			listView.getRefreshableView().setAdapter(adapter);
		}
		return listView;
	}

	protected abstract CommentExpandableAdapter<F> createAdapter();

	@Override
	protected int getBodyLayout() {
		return R.layout.layout_topic_detail;
	}

	protected View getHeaderView() {
		return null;
	}

	@Override
	public void showDetail(E space) {
		// publisherId comes from the type 0 content item when there is one, otherwise from the
		// cached publisher unless that id is "0". If neither applies, the previous value stays.
		// Counters are then refreshed from the realtime info.
		if (space != null) {
			if (space.getMessage_content().getMContentByType(0) != null) {
				publisherId = space.getMessage_content().getMContentByType(0).getItem() ;
			} else if(!TextUtils.equals(space.getCache_content().publisher.publisher_id,"0")){
				publisherId = space.getCache_content().publisher.publisher_id;
			}
			CacheRealtimeInfo cacheRealtimeInfo = space.getRealtime_info();
			updateActionCounts(cacheRealtimeInfo.getCommended_count(), cacheRealtimeInfo.isCommended(), cacheRealtimeInfo.getComment_count(), cacheRealtimeInfo.getShare_count());
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
		super.onPullDownToRefresh(refreshView);
		// Statistics timing starts after the base class has handled the pull.
		StatisticManager.getInstance().onBegin(this);
	}

	@Override
	public void showCursor(Cursor cursor, boolean clearData) {
		// The new cursor replaces the adapter's current one whatever clearData says.
		adapter.changeCursor(cursor);
	}

	@Override
	public void updateExpandedFloors(Set<String> floors) {
		if (adapter != null) {
			adapter.setExpandedFloors(floors);
			// Invalidation makes the list rebuild every row, so floors that were expanded or
			// collapsed are laid out again.
			adapter.notifyDataSetInvalidated();
		}
	}

	public static class UserCommentHolder {
		public UserAvatarView avatarView;
		public TextView nameView;
		public TextView timeView;
		public TextView contentView;
	}

	public static class FloorHolder {
		public View rootView;
		public FloorLayout floorLayout;
		public TextView nameView;
		public TextView floorView;
		public TextView timeView;
		public CommentContentView contentView;
		public TextView expandView;
		public AnimatedDrawable expandingDrawable;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_floor_view:
			// A floor tagged as expandable starts loading only when it carries both a comment id
			// and a floor tag and the adapter accepts tryExpandFloor. The expand label then shows
			// the expanding text with the animated drawable stored in its tag, and the presenter
			// fetches the floor. updateAdapter later clears that state. The break runs either way,
			// so tapping a collapsed floor never opens a reply.
			if (DensityUtil.isTrue((Boolean) view.getTag(R.id.id_expand_floor))) {
				String commentId = (String) view.getTag();
				String floor = (String) view.getTag(R.id.id_floor);
				if (commentId != null && floor != null && adapter.tryExpandFloor(commentId)) {
					TextView expandView = (TextView) view.findViewById(R.id.id_expand_floor);
					AnimatedDrawable drawable = (AnimatedDrawable) expandView.getTag();
					if (expandView != null) {
						expandView.setText(R.string.id_expanding_floor);
						expandView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						drawable.start();
					}
					getPresenter().expandFloor(commentId, floor);
				}
				break;
			}
			// Any other tap on a floor picks that comment as the reply target. Comments without a
			// create_time are ignored, and a comment whose text equals the deleted placeholder
			// shows a toast instead.
			Object tag = view.getTag(R.id.cache_element);
			if (tag != null) {
				F comment = (F) tag;
				if (!TextUtils.isEmpty(comment.create_time)) {
					if (getResources().getString(R.string.this_comment_is_deleted).equals(comment.getCommentText())) {
						ToastUtil.showToast(this, R.string.this_comment_is_deleted_not_replay, Toast.LENGTH_SHORT);
					} else {
						getPresenter().setReplyComment(comment);
						showCommentInput();
					}
				}
			}
			break;
		case R.id.id_new_comment:
			// A null reply comment makes the next post a top-level comment.
			getPresenter().setReplyComment((F) null);
			showCommentInput();
			break;
		case R.id.id_new_share:
			getPresenter().share();
			break;
		case R.id.id_new_praise:
			getPresenter().praise();
			break;
		default:
			// Other views carrying a comment tag follow the same reply path, but without the
			// deleted-text check.
			tag = view.getTag(R.id.cache_element);
			if (tag != null) {
				F comment = (F) tag;
				if (!TextUtils.isEmpty(comment.create_time)) {
					getPresenter().setReplyComment(comment);
					showCommentInput();
				}
			}
			break;
		}
	}

	@Override
	public void showRequesting() {
		// The praise count is replaced by the requesting text until the next updateActionCounts
		// call.
		newPraiseView.setText(R.string.requesting);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onLongClick(View view) {
		// The long press is consumed only when the view carries a comment, so other views keep
		// their default handling.
		boolean result = false;
		Object tag = view.getTag(R.id.cache_element);
		if (tag != null) {
			F comment = (F) tag;
			showCommentMenu(comment);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true stops ExpandableListView from collapsing or expanding groups on tap.
		return true;
	}

	public void showCommentMenu(F comment) {
		// The presenter gets the first chance to handle the long press; the menu is built only if
		// it declines. Because && binds tighter than ||, delete is offered to the logged-in
		// publisher of the comment, for comments marked isMine, or to the detail's publisher.
		if (!getPresenter().handleLongClick(comment)) {
			clearMenuItems();
			if (AccountManager.isLoggedIn() &&
					AccountManager.getUserId().equals(comment.publisher.publisher_id)
					|| comment.isMine()
					||  isCurrentUser(publisherId)) {
				addMenuItem(R.id.id_delete, getString(R.string.menu_delete_comment_post), comment);
			}
			// Status 1 adds both resend and delete for the comment.
			if (comment.getStatus() == 1) {
				addMenuItem(R.id.id_resend_sms, getString(R.string.menu_space_comment_resend), comment);
				addMenuItem(R.id.id_delete, getString(R.string.menu_delete_comment_post), comment);
			}
			showMenu();
		}
	}

	private boolean isCurrentUser(String userId){
		return TextUtils.equals(AccountManager.getUserId(),userId);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onItemSelected(int itemId, Object object) {
		// The object is the comment that showCommentMenu passed to addMenuItem.
		switch (itemId) {
		case R.id.id_resend_sms:
			getPresenter().resendComment((F) object);
			break;
		case R.id.id_delete:
			getPresenter().deleteComment((F) object);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCommentReply(E space, F comment) {
		replyToComment(space, (CacheComment) comment);
	}

	@Override
	public void scrollToFirstComment(boolean scroll) {
		if (scroll) {
			// When the header view is present it takes position 0, so position 1 is the first
			// comment row.
			listView.getRefreshableView().setSelection(1);
		}
	}

	@Override
	public void refreshAdapter(boolean open) {
		if (open && adapter != null) {
			adapter.notifyDataSetChanged(false);
		}
	}

	@Override
	public void updateAdapter(String commentId, boolean updateAll) {
		// Called once a floor has loaded: the expanding marker is cleared and the floor stays
		// expanded, and the whole list is redrawn only when updateAll is set.
		adapter.clearExpanding(commentId);
		adapter.setFloorExpanded(commentId, true);
		if (updateAll) {
			adapter.notifyDataSetChanged(false);
		}
	}

}
