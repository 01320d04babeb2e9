/*
 * Base for a space message detail screen whose list rows are comments and whose header is a
 * DetailHeadBase made by a subclass. The activity's presenter is a ListPresenter2, reached through
 * findViews. In onCreate the head view's own presenter, a SpacePresenter holding the current
 * space, is added to it as a sub-presenter, and the list presenter becomes the head's detail-load
 * listener. Comment pages arrive in showSpaceCursorPaged and feed commentAdapter, while loading,
 * empty and recommend states are passed on to the head view.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpacePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessagePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceBaseView2;
import com.teltano.loochadroid.campuscloud.ui.view.DetailHeadBase;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class ActSpaceMessageDetailBase extends ActSpaceCommentsBase<BasePresenter<SpaceBaseView2>> implements View.OnClickListener, SpaceBaseView2 {
	protected DetailHeadBase headView;

	protected abstract DetailHeadBase createHeadView();
	@Override
	public BasePresenter<SpaceBaseView2> getPresenter() {
		// Every caller of getPresenter, this class included, gets the base presenter cast to
		// ListPresenter2.
		return findViews();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Defaults to true when there is no intent or the extra is absent.
		boolean showHeadText = true;
		if(getIntent() != null)
			showHeadText = getIntent().getBooleanExtra("show_head_click_text",true);
		super.onCreate(savedInstanceState);
		// headView is created only in getHeaderView, so this wiring is skipped if that has not run
		// yet.
		if(headView!=null){
			findViews().addSubPresenter(headView.getPresenter());
			headView.setOnLoadSpaceDetailListener(findViews());
			headView.setShowHeadClickText(showHeadText);
		}
		overlayView.setVisibility(View.INVISIBLE);
	}

	@Override
	protected String getSpaceOwnerId() {
		// There is no null check, so callers must only ask after the head view exists.
		return headView.publisherId;
	}

	@Override
	public String getPageId() {
		// The page id follows the current space: type 5 gives P_15_18, a pk message gives P_13_10,
		// and anything else gives P_13_4. Without a head view or a loaded space, the base class id
		// is kept.
		String id = super.getPageId();
		if(headView!=null) {
			SpacePresenter presenter = (SpacePresenter) headView.getPresenter();
			if(presenter!=null&&presenter.current()!=null) {
				CacheSpaceBase cacheSpaceBase = presenter.current();
				if(cacheSpaceBase.getSpace_type() == 5) {
					id = "P_15_18";
				}else if (cacheSpaceBase.isPkMessage()) {
					id = "P_13_10";
				}else {
					id = "P_13_4";
				}
			}
		}
		return id;
	}

	@Override
	protected View getHeaderView() {
		if (headView == null) {
			headView = createHeadView();
		}
		return headView;
	}
	@Override
	protected AdapterRecommendInfo.OnMessageActionListener getRecommendInfoCallback() {
		// presenter must also implement these interfaces, or the casts here and in
		// getCommentActionPresenter throw ClassCastException.
		return (AdapterRecommendInfo.OnMessageActionListener) presenter;
	}

	@Override
	protected LoaderPresenter getCommentActionPresenter() {
		return (LoaderPresenter) presenter;
	}

	@Override
	public void loadMore() {
		findViews().loadMoreData();
	}

	@Override
	public void showSpaceCursor(Cursor cursor) {
		if (adapter != null && cursor != null) {
			List<CacheSpeakMessage> list = new ArrayList<CacheSpeakMessage>();
			// Every row becomes a CacheSpeakMessage, and an empty cursor still replaces the
			// adapter's messages with an empty list. The cursor is left open.
			if (cursor.moveToFirst()) {
				do {
					list.add(new CacheSpeakMessage(cursor));
				} while (cursor.moveToNext());
			}
			adapter.updateMessages(list, false);
		}
	}

	@Override
	public void setSpaceRefreshing(boolean value) {
		// When refreshing ends, the head is told that more can be loaded before the adapter's
		// refresh state changes.
		if(!value){
			onLoadMoreStateChanged(true);
		}
		if(adapter!=null){
			adapter.setRefreshing(value);
		}
	}

	@Override
	public void setSpaceEditable(boolean editable) {
		String label = editable ? getString(R.string.str_collected) : getString(R.string.str_collection);
		// The collection item keeps the same id and icon, and only its label follows editable.
		addPopupStyledItem(R.id.id_collection, label, R.drawable.ic_collection, 0, -1, true);
	}

	@Override
	protected void onAdapterAttached(CursorAdapter adapter) {
		headView.setRecommendAdapter(adapter);
	}

	@Override
	protected void onHasCommentsChanged(boolean hasComments) {
		headView.setRecommendVisible(hasComments);
	}

	@Override
	protected void onLoadMoreStateChanged(boolean hasMore) {
		headView.setRecommendLoading(hasMore);
	}

	@Override
	protected void onReplyComment(final CacheComment cacheComment) {
		if(headView!=null){
			SpacePresenter presenter = (SpacePresenter) headView.getPresenter();
			if(presenter!=null&&presenter.current()!=null) {
				showCommentReply(presenter.current(), cacheComment);
			}
		}
	}

	@Override
	protected void onCommentPrepared(CacheComment cacheComment) {
		if(headView!=null){
			SpacePresenter presenter = (SpacePresenter) headView.getPresenter();
			if(presenter!=null&&presenter.current()!=null) {
				cacheComment.setUploadInfo(presenter.current());
			}
		}
	}

	public ListPresenter2<SpaceBaseView2> findViews(){
		return (ListPresenter2<SpaceBaseView2>)super.getPresenter();
	}

	/**
	 * 赞一下
	 */
	public void sendPraise(){
		// The head's presenter sends the praise of the space shown.
		if (headView != null && headView.getPresenter() instanceof SpaceMessagePresenter2) {
			((SpaceMessagePresenter2) headView.getPresenter()).like();
		}
	}

	@Override
	public void onClick(View v) {
		// Profile completion opens only when the user is logged in, is a campus admin and needs
		// profile completion. In every other case the click is handled here.
		if (!LoochaCookie.isLoggedIn() || !LoochaCookie.isCampusAdmin()
				|| !LoochaCookie.needsProfileCompletion()) {
			switch (v.getId()) {
				case R.id.id_new_praise:
					// The praise is sent only when logged in, but the head's loading indicator is
					// hidden either way.
					if (LoochaCookie.isLoggedIn()) {
						sendPraise();
					}
					headView.hideLoading3();
					break;
				case R.id.id_new_comment:
					headView.refreshData();
					// the comment view answers the post shown (it is ignored until the post is loaded)
					showComment(headView.getCacheSpace());
					break;
				case R.id.id_new_share:
					headView.shareMessage(4095);
					break;
			}
		} else {
			CampusActivityManager.openProfileCompletion();
		}
	}

	@Override
	public void showSpaceLoading() {
		if (headView != null) {
			headView.setSpaceLoading(true);
		}
	}

	@Override
	public void showSpaceEmpty() {
		if(headView!=null){
			headView.loadMore();
		}
	}

	@Override
	public void onPraise(String value) {
		findViews().setLabel(value);
	}

	@Override
	public void showSpaceCursorPaged(Cursor cursor, boolean hasMore) {
		if(cursor != null){
			// The loaders own their cursors (and hand them again at onStart), so the previous one is
			// swapped out, not closed. A null cursor leaves the current one in place.
			commentAdapter.swapCursor(cursor);
			// The head view is handed the adapter again each time a new cursor arrives.
			onAdapterAttached(commentAdapter);
			// the list's rows are the comments of the cursor
			showCursorComments(cursor, !hasMore);
		}
	}

	@Override
	protected void onPraiseChanged(int pos, boolean priase) {
		findViews().setItemChecked(pos, priase);
	}
}
