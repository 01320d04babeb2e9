/*
 * Lists the messages of the user's school hall in a pull-to-refresh list fed by
 * AreaListPresenterImpl. createPullRefreshView builds the list, a header with a post action, and
 * an empty view with a post button. Both post actions open the rich editor for the self profile's
 * school group. The presenter drives the list through the AreaListView callbacks: bindCursor
 * replaces the adapter's cursor, while setHasMore and setEmptyVisible toggle the empty view. Video
 * playback and decoding pause and resume with the activity lifecycle and while the list is flung.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.AreaListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AreaListPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.AreaListView;
import com.teltano.loochadroid.campuscloud.ui.view.SchoolInfoHeaderView;
import com.teltano.loochadroid.ui.adapter.AdapterCampusSchoolInfo;
import com.teltano.microvideo.MicroVideoManager;
import com.teltano.microvideo.VideoDecoder;

/**
 * 校务厅界面
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusSchoolInfo extends ActSlidingPullToRefreshListView<AreaListPresenter<AreaListView>, ListView> implements AreaListView {

	private PullToRefreshListView listView;
	private AdapterCampusSchoolInfo adapter;
	private View emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.my_university_hall);
		setPresenter(new AreaListPresenterImpl());
	}

	@Override
	public String getPageName() {
		return "P_13_14";
	}

	@Override
	public int getThemeResId() {
		return R.style.WhiteBgTheme;
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// BOTH allows pulling down at the top and pulling up at the bottom of the list.
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		listView = (PullToRefreshListView) findViewById(R.id.id_list);
		// A zero height and a null divider remove the separators between rows.
		listView.getRefreshableView().setDividerHeight(0);
		listView.getRefreshableView().setDivider(null);

		SchoolInfoHeaderView headerView = new SchoolInfoHeaderView(this);
		headerView.setPostClickListener(postClickListener);
		// The header is added before setAdapter. On older Android versions, adding a header after
		// the adapter is set throws an IllegalStateException.
		listView.getRefreshableView().addHeaderView(headerView);

		emptyView = findViewById(R.id.id_empty_group);
		ImageView emptyImageView = (ImageView) emptyView.findViewById(R.id.id_empty);
		emptyImageView.setBackgroundResource(R.drawable.empty_schoolinfo);
		Button postBtn = (Button) emptyView.findViewById(R.id.id_post_msg);
		postBtn.setVisibility(View.VISIBLE);
		postBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // These arguments match the header's post listener below; change both together.
			    PublishDialog.openRichEditorWithTitle(ActCampusSchoolInfo.this, CampusSettings.getSelfProfile().school_group_id, String.valueOf(4),
                        String.valueOf(0), false, null,true);
			}
		});

		adapter = new AdapterCampusSchoolInfo(ActCampusSchoolInfo.this);

		listView.getRefreshableView().setAdapter(adapter);
		return listView;
	}

	private SchoolInfoHeaderView.PostClickListener postClickListener = new SchoolInfoHeaderView.PostClickListener() {
		@Override
		public void onPostClick() {
		    PublishDialog.openRichEditorWithTitle(ActCampusSchoolInfo.this, CampusSettings.getSelfProfile().school_group_id, String.valueOf(4),
                    String.valueOf(0), false, null,true);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from any started activity, such as the editor, scrolls the list back to its
		// first row (the header) before the base class handles the result.
		listView.getRefreshableView().setSelection(0);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getBodyLayoutId() {
		return R.layout.layout_campus_message_new;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so playback and decoding resume whenever the screen is visible
		// again.
		MicroVideoManager.getInstance().resume();
		VideoDecoder.getInstance().resumeAllTasks();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MicroVideoManager.getInstance().pause();
		VideoDecoder.getInstance().pauseAllTasks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Video playback is stopped only after the base class has run its own teardown.
		MicroVideoManager.getInstance().stop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fling pauses all decoding and going idle resumes it. SCROLL_STATE_TOUCH_SCROLL leaves
		// the current state unchanged.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			VideoDecoder.getInstance().pauseAllTasks();
		} else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			VideoDecoder.getInstance().resumeAllTasks();
		}
	}

	@Override
	public void bindCursor(Cursor cursor, boolean clear) {
		// The clear flag is ignored; the adapter always takes the new cursor.
		adapter.changeCursor(cursor);
	}

	@Override
	public void setEmptyVisible(boolean isVisible) {
		emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	/**
	 * True when neither the local cache nor the server has any message: the empty view shows.
	 */
	@Override
	public void setHasMore(boolean noData) {
		setEmptyVisible(noData);
	}

	/**
	 * The server's first page came back empty.
	 */
	@Override
	public void showFooter(Object footer) {
		// The footer argument is not used; the base class's empty display is shown instead.
		showEmpty();
	}

}
